package com.telvozo.pos.ticket;

/**
 * An option chosen on an order line: the supplement's id and name, its price, how many were taken
 * and how many of those are free.
 */
public class OptionItemOrder {

    /**
     * The supplement's id, written as "id" in the order JSON.
     */
    private final int supplement;
    private final String nameSupplement;
    private final double price;
    private final int numberOption;
    private final int number_free;

    /**
     * Nothing is checked: the price can be any double, and number_free is not bounded by
     * numberOption.
     */
    public OptionItemOrder(int supplement, String nameSupplement, double price, int numberOption,
            int number_free) {
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.price = price;
        this.numberOption = numberOption;
        this.number_free = number_free;
    }

    public int getSupplement() {
        return supplement;
    }

    public String getNameSupplement() {
        return nameSupplement;
    }

    public double getPrice() {
        return price;
    }

    public int getNumberOption() {
        return numberOption;
    }

    public int getNumber_free() {
        return number_free;
    }
}
