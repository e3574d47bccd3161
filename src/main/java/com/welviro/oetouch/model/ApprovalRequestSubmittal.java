/*
 * Builds a reduced approval submittal from an OrderSubmittal through fromOrderSubmittal, copying
 * the header fields and turning each OrderLine into one nested Item. Each Item keeps only product
 * id, quantity, uom, uomQty and comment; prices and descriptions are not carried over. The rest of
 * the class is plain accessors, and Item's boxed accessors sit over primitive int fields.
 */
package com.welviro.oetouch.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApprovalRequestSubmittal {

    private String customerId;

    private Date requiredDate;

    private String orderStatus;

    private String shipVia;

    private String shipBranch;

    private String customerPo;

    private String releaseNumber;

    private Address shiptoAddress;

    private List<Item> products;

    /**
     * Returns null for a null input. Fields are written directly because the nested Item's private
     * fields are reachable from the enclosing class. getOrderLines must not return null, or the
     * loop throws NullPointerException; an empty list yields an empty products list.
     */
    public static ApprovalRequestSubmittal fromOrderSubmittal(OrderSubmittal orderSubmittal) {
        if (orderSubmittal == null)
            return null;
        ApprovalRequestSubmittal apprSubmittal = new ApprovalRequestSubmittal();
        apprSubmittal.customerId = orderSubmittal.getCustomerId();
        apprSubmittal.customerPo = orderSubmittal.getCustomerPo();
        apprSubmittal.releaseNumber = orderSubmittal.getReleaseNumber();
        apprSubmittal.requiredDate = orderSubmittal.getRequiredDate();
        apprSubmittal.orderStatus = orderSubmittal.getOrderStatus();
        apprSubmittal.shipVia = orderSubmittal.getShipVia();
        apprSubmittal.shipBranch = orderSubmittal.getShipBranch();
        // The address object is stored as getShippingAddress returns it; Address.copy is not
        // applied, so both submittals may refer to one object.
        apprSubmittal.shiptoAddress = orderSubmittal.getShippingAddress();
        // A fresh list is made on each call, and items are added in the order getOrderLines
        // iterates.
        apprSubmittal.products = new ArrayList<Item>();
        for (OrderLine line : orderSubmittal.getOrderLines()) {
            Item item = new Item();
            item.productId = line.getProductId();
            // The cast narrows the line quantity to int; if it is a floating value the fraction is
            // dropped, so 3.75 becomes 3.
            item.quantity = (int) line.getOrderQuantity();
            item.uom = line.getOrderUom();
            item.uomQty = line.getOrderUomQty();
            item.comment = line.getProductComment();
            apprSubmittal.products.add(item);
        }
        return apprSubmittal;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerPo() {
        return customerPo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public List<Item> getProducts() {
        return products;
    }

    public String getReleaseNumber() {
        return releaseNumber;
    }

    public Date getRequiredDate() {
        return requiredDate;
    }

    public String getShipBranch() {
        return shipBranch;
    }

    public String getShipVia() {
        return shipVia;
    }

    public Address getShiptoAddress() {
        return shiptoAddress;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerPo(String customerPo) {
        this.customerPo = customerPo;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setProducts(List<Item> products) {
        this.products = products;
    }

    public void setReleaseNumber(String releaseNumber) {
        this.releaseNumber = releaseNumber;
    }

    public void setRequiredDate(Date requiredDate) {
        this.requiredDate = requiredDate;
    }

    public void setShipBranch(String shipBranch) {
        this.shipBranch = shipBranch;
    }

    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    public void setShiptoAddress(Address shiptoAddress) {
        this.shiptoAddress = shiptoAddress;
    }

    public static class Item {
        private String productId;

        private int quantity;

        private String uom;

        private int uomQty;

        private String comment;

        public String getComment() {
            return comment;
        }

        public String getProductId() {
            return productId;
        }

        /**
         * Boxes the int field, so this never returns null; an unset quantity comes back as 0.
         */
        public Integer getQuantity() {
            return quantity;
        }

        public String getUom() {
            return uom;
        }

        public Integer getUomQty() {
            return uomQty;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        /**
         * Passing null throws NullPointerException when it is unboxed into the int field; the same
         * holds for setUomQty.
         */
        public void setQuantity(Integer quantity) {
            this.quantity = quantity;
        }

        public void setUom(String uom) {
            this.uom = uom;
        }

        public void setUomQty(Integer uomQty) {
            this.uomQty = uomQty;
        }

    }
}
