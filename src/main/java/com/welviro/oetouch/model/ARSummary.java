/*
 * Holds a snapshot of bucketed balances, totals, credit figures, terms and the latest sale and
 * payment as plain fields, each with one getter and one setter. Nothing in the class computes,
 * validates or links one value to another, so whoever fills it must keep related figures
 * consistent. Amounts use primitive double, so an amount never set reads as 0.0 rather than null.
 */
package com.welviro.oetouch.model;

import java.util.Date;
import java.util.List;

public class ARSummary {
	
	/**
	 * The balance fields from future through onetwenty are separate values; total is not derived
	 * from them, so setting one bucket leaves total unchanged.
	 */
	private double future;
	private double current;
	private double thirty;
	private double sixty;
	private double ninety;
	private double onetwenty;
	private double total;
	private double deposits;
	private double openOrdersAmount;
	private double mtdAmount;
	private double ytdAmount;
	/**
	 * creditAvail is stored as given and is not recomputed from creditLimit or from any balance.
	 */
	private double creditLimit;
	private double creditAvail;
	private String terms;
	/**
	 * lastSale and lastPayment may be null; their getters hand back the stored Date object itself,
	 * and Date is mutable, so changing it alters this summary.
	 */
	private Date lastSale;
	private Date lastPayment;
	/**
	 * daysToPay is a double, so a fractional count such as 12.5 is kept as is.
	 */
	private double daysToPay;
	private String creditMessage;
	private String warningMessage;

	/**
	 * The bucket labels are held as a plain list; nothing here ties their count or order to the
	 * bucket fields, and the getter returns the list itself.
	 */
	private List<String> arBucketNames; 
	private double lastSaleAmount;
	private double lastPaymentAmount;
	
	public List<String> getArBucketNames() {
		return arBucketNames;
	}

	public double getCreditAvail() {
		return creditAvail;
	}

	public double getCreditLimit() {
		return creditLimit;
	}

	public String getCreditMessage() {
		return creditMessage;
	}

	public double getCurrent() {
		return current;
	}

	public double getDaysToPay() {
		return daysToPay;
	}

	public double getDeposits() {
		return deposits;
	}

	public double getFuture() {
		return future;
	}

	public Date getLastPayment() {
		return lastPayment;
	}

	public double getLastPaymentAmount() {
		return lastPaymentAmount;
	}

	public Date getLastSale() {
		return lastSale;
	}

	public double getLastSaleAmount() {
		return lastSaleAmount;
	}

	public double getMtdAmount() {
		return mtdAmount;
	}

	public double getNinety() {
		return ninety;
	}

	public double getOnetwenty() {
		return onetwenty;
	}

	public double getOpenOrdersAmount() {
		return openOrdersAmount;
	}

	public double getSixty() {
		return sixty;
	}

	public String getTerms() {
		return terms;
	}

	public double getThirty() {
		return thirty;
	}

	public double getTotal() {
		return total;
	}

	public String getWarningMessage() {
		return warningMessage;
	}

	public double getYtdAmount() {
		return ytdAmount;
	}

	public void setArBucketNames(List<String> arBucketNames) {
		this.arBucketNames = arBucketNames;
	}
	public void setCreditAvail(double creditAvail) {
		this.creditAvail = creditAvail;
	}
	public void setCreditLimit(double creditLimit) {
		this.creditLimit = creditLimit;
	}
	public void setCreditMessage(String creditMessage) {
		this.creditMessage = creditMessage;
	}
	public void setCurrent(double current) {
		this.current = current;
	}
	public void setDaysToPay(double daysToPay) {
		this.daysToPay = daysToPay;
	}
	public void setDeposits(double deposits) {
		this.deposits = deposits;
	}
	public void setFuture(double future) {
		this.future = future;
	}
	public void setLastPayment(Date lastPayment) {
		this.lastPayment = lastPayment;
	}
	public void setLastPaymentAmount(double lastPaymentAmount) {
		this.lastPaymentAmount = lastPaymentAmount;
	}
	public void setLastSale(Date lastSale) {
		this.lastSale = lastSale;
	}
	public void setLastSaleAmount(double lastSaleAmount) {
		this.lastSaleAmount = lastSaleAmount;
	}
	public void setMtdAmount(double mtdAmount) {
		this.mtdAmount = mtdAmount;
	}
	public void setNinety(double ninety) {
		this.ninety = ninety;
	}
	public void setOnetwenty(double onetwenty) {
		this.onetwenty = onetwenty;
	}
	public void setOpenOrdersAmount(double openOrdersAmount) {
		this.openOrdersAmount = openOrdersAmount;
	}
	public void setSixty(double sixty) {
		this.sixty = sixty;
	}
	public void setTerms(String terms) {
		this.terms = terms;
	}
	public void setThirty(double thirty) {
		this.thirty = thirty;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}
	public void setYtdAmount(double ytdAmount) {
		this.ytdAmount = ytdAmount;
	}
}
