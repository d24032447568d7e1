/*
 * Holds one order's number, type, total and lines, set once in the constructor and read through
 * getters. The list reference is stored as passed, and the total is kept as given rather than
 * computed from the lines.
 */
package com.telvozo.pos.ticket;

import java.util.List;

/**
 * An order: its number, type, total and lines.
 */
public class TicketInfo {

    private final int numero_order;
    private final String type;
    private final double total;
    private final List<TicketLineInfo> lines;

    public TicketInfo(int numero_order, String type, double total, List<TicketLineInfo> lines) {
        this.numero_order = numero_order;
        this.type = type;
        this.total = total;
        this.lines = lines;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public String getType() {
        return type;
    }

    public double getTotal() {
        return total;
    }

    public List<TicketLineInfo> getLines() {
        return lines;
    }
}
