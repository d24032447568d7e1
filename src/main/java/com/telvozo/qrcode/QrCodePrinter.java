package com.telvozo.qrcode;

import java.nio.charset.StandardCharsets;

/**
 * Builds the ESC/POS commands (GS ( k) that make the printer draw a QR code itself.
 */
public class QrCodePrinter {

    private static final byte GS = 0x1D;
    /**
     * Each QR module is 6 dots wide.
     */
    private static final byte MODULE_SIZE = 6;
    // Error correction level Q, as QrCodeHelper uses: 48 is L, 49 M, 50 Q, 51 H.
    private static final byte LEVEL_Q = 50;

    /**
     * Returns the commands that print content as a QR code, or an empty array for empty content.
     */
    public static byte[] toQrCode(String content) {
        // No commands are built for empty content.
        if (content.isEmpty()) {
            return new byte[0];
        }
        // The text is sent as UTF-8. "Café" is 5 bytes, so storeLength is 8.
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        // The stored length pL pH counts the data and its 3 bytes cn fn m.
        int storeLength = data.length + 3;
        byte[] head = {
                GS, 0x28, 0x6B, 4, 0, 49, 65, 50, 0,        // model 2
                GS, 0x28, 0x6B, 3, 0, 49, 67, MODULE_SIZE,  // module size in dots
                GS, 0x28, 0x6B, 3, 0, 49, 69, LEVEL_Q,      // error correction level
                GS, 0x28, 0x6B, (byte) (storeLength & 0xFF), (byte) ((storeLength >> 8) & 0xFF), 49, 80, 48
        };
        // fn 81 prints the symbol stored by fn 80, so it must come after the data.
        byte[] print = {GS, 0x28, 0x6B, 3, 0, 49, 81, 48};

        byte[] result = new byte[head.length + data.length + print.length];
        System.arraycopy(head, 0, result, 0, head.length);
        System.arraycopy(data, 0, result, head.length, data.length);
        System.arraycopy(print, 0, result, head.length + data.length, print.length);
        return result;
    }
}
