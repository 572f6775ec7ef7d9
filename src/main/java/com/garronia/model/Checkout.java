package com.garronia.model;

/**
 * What the member picked in the cart (MyApplication.checkout): the discount's id (0: none) and
 * the points to use (0: none). The confirm screens' totals read it; Member.sendOrder and
 * requestQuotation send it.
 */
public class Checkout {
    public int discountId;
    public int usedPoints;

    /**
     * Member.checkoutParams sends both values as they are, and sends 0 for each when no Checkout
     * is set.
     */
    public Checkout(int discountId, int usedPoints) {
        this.discountId = discountId;
        this.usedPoints = usedPoints;
    }
}
