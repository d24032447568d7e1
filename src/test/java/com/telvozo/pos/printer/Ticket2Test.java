package com.telvozo.pos.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.junit.Test;

public class Ticket2Test {

    private static final Charset CP1252 = Charset.forName("Windows-1252");
    private static final String RESET = "\u001b@\u001bt\u0010 ";

    private static byte[] array(List<? extends Number> list) {
        byte[] out = new byte[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i).byteValue();
        }
        return out;
    }

    private static String text(Ticket2 ticket) {
        return new String(array(ticket.bytes), CP1252);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void composesTheReceiptTextInWindows1252() {
        Ticket2.init("  Chez Léa ", " Merci ");
        Ticket2 ticket = new Ticket2(32, 20);
        ticket.addHeader();
        ticket.addNewLine("Commande %d", 12);
        ticket.addNewLine(Ticket2.ALIGN_LEFT_RIGHT, "Crêpe", "4.50");
        ticket.centerWithDashes("Total");
        ticket.centerWithSpaces("12.00");
        ticket.addLineOfStars();
        ticket.addLineOfDashes();
        ticket.blankLine(1);
        ticket.addFooter();
        ticket.prepend("AB");
        Ticket2 other = new Ticket2(32, 20);
        other.append("Z");
        ticket.append(other);

        String stars = new String(new char[32]).replace("\0", "#");
        String dashes = new String(new char[32]).replace("\0", "-");
        assertEquals("AB" + RESET
                + "\u001d!\u0001\u001ba\u0001Chez Léa\u001d!\u0000\n\n"
                + "Commande 12\n"
                + "Crêpe                       4.50\n"
                + "------------ Total ------------\n"
                + "      12.00       \n"
                + stars + "\n" + dashes + "\n\n"
                + "\n\u001ba\u0001Merci\n\n"
                + RESET + "Z", text(ticket));
    }

    @Test
    public void textBranches() {
        Ticket2 ticket = new Ticket2(10, 5);
        ticket.addNewLine("A");
        ticket.addNewLine(Ticket2.ALIGN_RIGHT, "B");
        ticket.addNewLine(Ticket2.ALIGN_LEFT_RIGHT, "abcdefgh", "1234");
        ticket.centerWithDashes("abcdefghij");
        assertEquals(RESET + "A\n\u001ba\u0002B\n\u001ba\u0000abcdefgh1234\n abcdefghij \n", text(ticket));
        assertEquals("abcde", ticket.formatMax("abcdefgh"));
        assertEquals("abc", ticket.formatMax("abc"));
    }

    @Test
    public void emptyHeaderAndFooterAreSkipped() {
        Ticket2.init("  ", "");
        Ticket2 ticket = new Ticket2(32, 32);
        ticket.addHeader();
        ticket.addFooter();
        assertEquals(RESET, text(ticket));
    }

    @Test
    public void stylesAndPrinterControl() {
        Ticket2 ticket = new Ticket2(32, 32);
        ticket.setBoldText(true);
        ticket.setTextSize(2, 2);
        ticket.setReversedText(true);
        ticket.cut();
        ticket.openCashDrawer();
        assertArrayEquals(concat(RESET.getBytes(CP1252), new byte[]{
                0x1B, 0x45, 1, 0x1D, 0x21, 0x11, 0x1D, 0x42, 1,
                0x1D, 0x56, 0, 0x1B, 0x70, 0, 50, (byte) 250}), array(ticket.bytes));
    }

    @Test
    public void barcode() {
        Ticket2 ticket = new Ticket2(32, 32);
        ticket.appendCodeBar("0042");
        assertEquals(RESET + "\u001ba\u0001\u001dk\u00050042\u0000", text(ticket));
    }

    @Test
    public void qrCodePrintedByThePrinter() {
        Ticket2 ticket = new Ticket2(32, 32);
        ticket.appendQRCode("Café");
        assertTrue(ticket.has_qrCode);
        assertArrayEquals(concat(new byte[]{
                0x1D, 0x28, 0x6B, 4, 0, 49, 65, 50, 0,
                0x1D, 0x28, 0x6B, 3, 0, 49, 67, 6,
                0x1D, 0x28, 0x6B, 3, 0, 49, 69, 50,
                0x1D, 0x28, 0x6B, 8, 0, 49, 80, 48, 'C', 'a', 'f', (byte) 0xC3, (byte) 0xA9,
                0x1D, 0x28, 0x6B, 3, 0, 49, 81, 48, 0}), array(ticket.bytes_qrCode));
    }

    @Test
    public void emptyQrContentGivesOnlyTheEndByte() {
        Ticket2 ticket = new Ticket2(32, 32);
        ticket.appendQRCode("");
        assertFalse(ticket.has_qrCode);
        assertArrayEquals(new byte[]{0}, array(ticket.bytes_qrCode));
    }

    @Test
    public void rasterImagesAsBandsOf24Dots() {
        // 3 x 30 pixels: two bands. Black and red are dark, light grey is not.
        BufferedImage image = new BufferedImage(3, 30, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 3; x++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        image.setRGB(0, 0, 0x000000);
        image.setRGB(2, 9, 0xFF0000);
        image.setRGB(1, 1, 0xC8C8C8);
        image.setRGB(1, 25, 0x000000);
        byte[] spacing24 = {0x1B, 0x33, 24};
        byte[] spacing30 = {0x1B, 0x33, 30};
        byte[] band1 = {0x1B, 0x2A, 33, 3, 0, (byte) 0x80, 0, 0, 0, 0, 0, 0, 0x40, 0, 0x0A};
        byte[] band2 = {0x1B, 0x2A, 33, 3, 0, 0, 0, 0, 0x40, 0, 0, 0, 0, 0, 0x0A};

        Ticket2 bis = new Ticket2(32, 32);
        bis.addImageBis(image);
        assertArrayEquals(concat(spacing24, band1, spacing24, band2, new byte[]{0x0A}, spacing30),
                array(bis.bytes_qrCode));

        Ticket2 ticket = new Ticket2(32, 32);
        ticket.addImage(image);
        assertArrayEquals(concat(spacing24, band1, band2, spacing30), array(ticket.bytes_qrCode));
        assertEquals(RESET + "\n\n\n\n\n\n\n\n\n\n", text(ticket));
    }
}
