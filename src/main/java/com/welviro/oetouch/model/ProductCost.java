/*
 * Holds a product's COGS and commission costs, each with a GP figure. The figures are nullable
 * Doubles, so a missing value stays null rather than becoming 0.0, and callers must check before
 * unboxing.
 */
package com.welviro.oetouch.model;

public class ProductCost {
	private Double cogs;
	private Double cogsGP;
	private Double comm;
	private Double commGP;

	public Double getCogs() {
		return cogs;
	}

	public Double getCogsGP() {
		return cogsGP;
	}

	public Double getComm() {
		return comm;
	}

	public Double getCommGP() {
		return commGP;
	}

	public void setCogs(Double cogs) {
		this.cogs = cogs;
	}

	public void setCogsGP(Double cogsGP) {
		this.cogsGP = cogsGP;
	}

	public void setComm(Double comm) {
		this.comm = comm;
	}

	public void setCommGP(Double commGP) {
		this.commGP = commGP;
	}
}
