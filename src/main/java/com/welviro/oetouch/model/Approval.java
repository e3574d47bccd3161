/*
 * Holds one approval record's id, date, separate time string and deny reason, plus ApprovalList,
 * which wraps a list of them for paging through ItemsProvider.
 */
package com.welviro.oetouch.model;

import java.util.Date;
import java.util.List;

import app.paging.ItemsProvider;

public class Approval {
	
	private String approvalId;
	
	/**
	 * Date and time are stored apart; time is a plain string and nothing here combines it with
	 * date or checks it.
	 */
	private Date date;
	
	private String time;

	private String denyReason;
	
	public String getApprovalId() {
		return approvalId;
	}

	public Date getDate() {
		return date;
	}

	public String getDenyReason() {
		return denyReason;
	}

	public String getTime() {
		return time;
	}

	public void setApprovalId(String approvalId) {
		this.approvalId = approvalId;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setDenyReason(String denyReason) {
		this.denyReason = denyReason;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public static class ApprovalList implements ItemsProvider<Approval> {
		private List<Approval> approvals;

		public List<Approval> getApprovals() {
			return approvals;
		}

		/**
		 * Returns the same list as getApprovals, which is null until setApprovals is called.
		 */
		@Override
		public List<Approval> getItems() {
			return approvals;
		}

		public void setApprovals(List<Approval> approvals) {
			this.approvals = approvals;
		}
	}
}
