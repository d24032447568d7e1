package com.telvozo.pos.ticket;

/**
 * An ingredient of an order line.
 */
public class SupplementItemInfo {

    /**
     * Only the id is kept. The order JSON lists it under "ings".
     */
    private final int id_supplement;

    public SupplementItemInfo(int id_supplement) {
        this.id_supplement = id_supplement;
    }

    public int getId_supplement() {
        return id_supplement;
    }
}
