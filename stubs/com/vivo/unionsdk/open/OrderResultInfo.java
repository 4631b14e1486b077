// Stand-in for the vivo Union SDK's order result (no registry serves the SDK).
package com.vivo.unionsdk.open;

/**
 * Holds one order's numbers, status and extUid, all fixed at construction; extUid has no getter.
 */
public class OrderResultInfo {
    public enum OrderStatus { PAID, UNPAID, UNKNOWN }

    private final String cpOrderNumber;
    private final String transNo;
    private final OrderStatus orderStatus;
    final String extUid;

    OrderResultInfo(String cpOrderNumber, String transNo, OrderStatus orderStatus, String extUid) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
        this.orderStatus = orderStatus;
        this.extUid = extUid;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }
}
