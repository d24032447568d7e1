/*
 * Builds a fixed two-line order, lays out its receipt with Ticket2 (shop header, item lines, bold
 * total, footer) and appends a QR image of that order, prints the order's JSON to standard output,
 * then writes everything to the file given as the only argument. The text bytes are written first,
 * then the image bytes held in bytes_qrCode. Then bytes is cleared and refilled with just the cut,
 * so the paper is cut after the image. Each send returns how many bytes it wrote, and the sum is
 * reported at the end.
 */
import com.telvozo.pos.printer.Ticket2;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.qrcode.JsonHelperOrder;
import com.telvozo.qrcode.QrCodeHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Does the point-of-sale program's part: prints an order's receipt. The file named on the command
 * line stands in for the receipt printer's device file.
 */
public class PrintOrder {

    public static void main(String[] args) throws IOException {
        // Any argument count other than one ends the program with status 2 before anything is
        // built.
        if (args.length != 1) {
            System.err.println("usage: java -cp ... example/PrintOrder.java FILE");
            System.exit(2);
        }

        // Quantity 2, one ingredient with id 7, and one option: Nutella at 1.5, one taken, none
        // free.
        TicketLineInfo crepe = new TicketLineInfo("P1", "Crêpe complète", 2,
                Collections.singletonList(new SupplementItemInfo(7)),
                Collections.singletonList(new OptionItemOrder(3, "Nutella", 1.5, 1, 0)));
        TicketLineInfo cafe = new TicketLineInfo("P2", "Café", 1, null, null);
        // The total 12.5 is given as is; nothing here sums the lines.
        TicketInfo order = new TicketInfo(42, "takeaway", 12.5, Arrays.asList(crepe, cafe));

        // init is static and sets the header and footer text, so it must run before addHeader and
        // addFooter.
        Ticket2.init("Crêperie du Port", "Merci et à bientôt");
        // 42 is the line width used to pad left-right lines, and 32 is the length formatMax cuts
        // names to.
        Ticket2 ticket = new Ticket2(42, 32);
        ticket.addHeader();
        // The prices are literal strings, not derived from the order; the 18-character name is
        // under 32 and passes through formatMax unchanged.
        ticket.addNewLine(Ticket2.ALIGN_LEFT_RIGHT, ticket.formatMax("2 x Crêpe complète"), "9.50");
        ticket.addNewLine(Ticket2.ALIGN_LEFT_RIGHT, ticket.formatMax("1 x Café"), "3.00");
        ticket.addLineOfDashes();
        ticket.setBoldText(true);
        ticket.addNewLine(Ticket2.ALIGN_LEFT_RIGHT, "TOTAL", "12.50");
        // Bold is switched off again so that the footer prints in normal weight.
        ticket.setBoldText(false);
        ticket.addFooter();
        // The image bands go into bytes_qrCode, not bytes, which is why they are sent separately.
        ticket.addImageBis(QrCodeHelper.orderToImageQrCode(order));

        // This is the same text the QR image encodes.
        System.out.println(JsonHelperOrder.orderToJson(order));
        long written;
        try (OutputStream printer = new FileOutputStream(args[0])) {
            written = send(printer, ticket.bytes) + send(printer, ticket.bytes_qrCode);
            // The cut goes last, after the image: send it on its own.
            ticket.bytes.clear();
            ticket.cut();
            written += send(printer, ticket.bytes);
        }
        System.out.println(written + " bytes written to " + args[0]);
    }

    /**
     * byteValue keeps the low 8 bits of each element; the returned size equals the number of bytes
     * written.
     */
    private static int send(OutputStream printer, List<? extends Number> bytes) throws IOException {
        for (Number b : bytes) {
            printer.write(b.byteValue());
        }
        return bytes.size();
    }
}
