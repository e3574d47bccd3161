/*
 * Holds an analytics approval record: an approval ID, a free-form status string and the
 * AnalyticsTransaction it concerns. Each value has a getter and setter pair, and no checks are
 * made on what is stored.
 */
package com.welviro.sdk.analytics;

import com.welviro.sdk.util.JsonModel;

@JsonModel
public class AnalyticsApproval {
    private String approvalId;
    private String status;
    private AnalyticsTransaction transaction;

    public String getApprovalId() {
        return approvalId;
    }

    public String getStatus() {
        return status;
    }

    public AnalyticsTransaction getTransaction() {
        return transaction;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransaction(AnalyticsTransaction transaction) {
        this.transaction = transaction;
    }
}
