package com.telvozo.pos.printer.escpos;

/**
 * ESC/POS commands used by Ticket2.
 */
public class ESCPOS {

    /** ESC * 33: 24-dot double-density bit image; nL nH and the column data follow. */
    public static final byte[] SELECT_BIT_IMAGE_MODE = {0x1B, 0x2A, 33};
    /** ESC 3 n: line spacing of n dots. */
    public static final byte[] LINE_SPACE_24 = {0x1B, 0x33, 24};
    /**
     * ESC 3 30: line spacing of 30 dots, set again after an image.
     */
    public static final byte[] LINE_SPACE_30 = {0x1B, 0x33, 30};
    public static final byte[] CTL_LF = {0x0A};
}
