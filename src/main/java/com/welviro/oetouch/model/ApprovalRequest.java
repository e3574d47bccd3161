/*
 * Holds one approval request: the order header fields, the approval id, date, time and deny
 * reason, and a list of Item lines with product, quantity and pricing. The class is a plain bean
 * with no logic, so a reader gets back exactly what was set, including nulls. Item keeps price and
 * unitPrice as Double, so an absent price stays null, while quantity, uomQty and sellPackQty are
 * int and default to 0.
 */
package com.welviro.oetouch.model;

import java.util.Date;
import java.util.List;

public class ApprovalRequest {

    private String approvalId;

    private String customerName;

    private String shipToCustomerName;

    private String contactName;

    /**
     * requiredDate and approvalDate are mutable Date objects returned by reference from their
     * getters, so callers that change them change this request.
     */
    private Date requiredDate;

    /**
     * orderStatus is an unchecked string; no set of allowed values is enforced here.
     */
    private String orderStatus;

    private String shipVia;

    private String shipBranch;

    private String customerPo;

    private String orderId;

    private String shippingInstructions;

    /**
     * denyReason is stored as given; nothing here requires it to be empty or set depending on
     * approvalDate.
     */
    private String denyReason;

    private Date approvalDate;

    /**
     * approvalTime is held apart from approvalDate as a string, so any combining or parsing is
     * left to the caller.
     */
    private String approvalTime;

    /**
     * products may be null until set; the getter returns the stored list itself, not a copy.
     */
    private List<Item> products;

    public Date getApprovalDate() {
        return approvalDate;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public String getApprovalTime() {
        return approvalTime;
    }

    public String getContactName() {
        return contactName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPo() {
        return customerPo;
    }

    public String getDenyReason() {
        return denyReason;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public List<Item> getProducts() {
        return products;
    }

    public Date getRequiredDate() {
        return requiredDate;
    }

    public String getShipBranch() {
        return shipBranch;
    }

    public String getShipToCustomerName() {
        return shipToCustomerName;
    }

    public String getShipVia() {
        return shipVia;
    }

    public String getShippingInstructions() {
        return shippingInstructions;
    }

    public void setApprovalDate(Date approvalDate) {
        this.approvalDate = approvalDate;
    }

    public void setApprovalId(String approvalId) {
        this.approvalId = approvalId;
    }

    public void setApprovalTime(String approvalTime) {
        this.approvalTime = approvalTime;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerPo(String customerPo) {
        this.customerPo = customerPo;
    }

    public void setDenyReason(String denyReason) {
        this.denyReason = denyReason;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setProducts(List<Item> products) {
        this.products = products;
    }

    public void setRequiredDate(Date requiredDate) {
        this.requiredDate = requiredDate;
    }

    public void setShipBranch(String shipBranch) {
        this.shipBranch = shipBranch;
    }

    public void setShipToCustomerName(String shipToCustomerName) {
        this.shipToCustomerName = shipToCustomerName;
    }

    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    public void setShippingInstructions(String shippingInstructions) {
        this.shippingInstructions = shippingInstructions;
    }

    /**
     * One requested product line; unlike ApprovalRequestSubmittal.Item it also carries
     * description, url, prices and sellPackQty.
     */
    public static class Item {
        private String productId;

        private String description;

        /**
         * url is kept as a plain string and is not parsed or checked.
         */
        private String url;

        /**
         * quantity, uomQty and sellPackQty are primitive int, so a line built without them reads
         * 0, which cannot be told apart from an explicit zero.
         */
        private int quantity;

        private String uom;

        /**
         * price and unitPrice are boxed Double and stay null when not supplied; unboxing either
         * into a double without a check throws NullPointerException.
         */
        private Double price;

        private String comment;

        private Double unitPrice;

        private int uomQty;

        private int sellPackQty;

        public String getComment() {
            return comment;
        }

        public String getDescription() {
            return description;
        }

        public Double getPrice() {
            return price;
        }

        public String getProductId() {
            return productId;
        }

        public int getQuantity() {
            return quantity;
        }

        public int getSellPackQty() {
            return sellPackQty;
        }

        public Double getUnitPrice() {
            return unitPrice;
        }

        public String getUom() {
            return uom;
        }

        public int getUomQty() {
            return uomQty;
        }

        public String getUrl() {
            return url;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setSellPackQty(int sellPackQty) {
            this.sellPackQty = sellPackQty;
        }

        public void setUnitPrice(Double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }

        public void setUomQty(int uomQty) {
            this.uomQty = uomQty;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
