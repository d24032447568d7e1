/*
 * Holds one order line: product id and name, quantity, ingredient list and option list, all fixed
 * at construction. The lists are stored as passed and may be null, as both callers shown do for
 * lines without extras.
 */
package com.telvozo.pos.ticket;

import java.util.List;

/**
 * One line of an order: a product, its quantity, its ingredients and its options.
 */
public class TicketLineInfo {

    private final String productID;
    private final String productName;
    /**
     * The quantity is a double, so it is read back as a number such as 2.0.
     */
    private final double multiply;
    /**
     * Null is allowed here; orderToJson turns a null list into an empty "ings" or "options" array.
     */
    private final List<SupplementItemInfo> listIngredientsIN;
    private final List<OptionItemOrder> listSupplements;

    public TicketLineInfo(String productID, String productName, double multiply,
            List<SupplementItemInfo> listIngredientsIN, List<OptionItemOrder> listSupplements) {
        this.productID = productID;
        this.productName = productName;
        this.multiply = multiply;
        this.listIngredientsIN = listIngredientsIN;
        this.listSupplements = listSupplements;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public double getMultiply() {
        return multiply;
    }

    public List<SupplementItemInfo> getListIngredientsIN() {
        return listIngredientsIN;
    }

    public List<OptionItemOrder> getListSupplements() {
        return listSupplements;
    }
}
