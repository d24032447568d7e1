/*
 * Builds an ESC/POS print job for a receipt printer as a list of byte values. Text is encoded in
 * Windows-1252 and placed in `bytes`, mixed with control sequences for alignment, text size, bold,
 * reverse video, barcodes, paper cut and the cash drawer. The header and footer are static and
 * shared by every ticket, so `init` must run before `addHeader` or `addFooter`. Images and QR
 * codes go to a separate list, `bytes_qrCode`, and `has_qrCode` records that a QR code produced
 * data.
 */
package com.telvozo.pos.printer;

import com.telvozo.pos.printer.escpos.ESCPOS;
import com.telvozo.qrcode.QImage;
import com.telvozo.qrcode.QrCodePrinter;

import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class Ticket2 {

    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy à HH:mm");
    /**
     * Shared by all instances and set only by init; it stays null until then, so addHeader throws
     * a NullPointerException.
     */
    private static String TICKET_HEADER;
    private static String TICKET_FOOTER;
    /**
     * Each element is one byte. Command bytes are stored as 0–255, but encoded text is stored
     * signed, so a character encoded as 0xE9 is held as -23. Only the low 8 bits of each element
     * matter.
     */
    public final List<Integer> bytes = new ArrayList<>();

    /**
     * alignement à gauche.
     */
    public static final int ALIGN_LEFT = 0;
    /**
     * alignement centré.
     */
    public static final int ALIGN_CENTER = 1;
    /**
     * alignement à droite.
     */
    public static final int ALIGN_RIGHT = 2;

    /**
     * Non parsé, permet de placer le texte à gauche puis à droite est de mettre
     * les espaces pour faire le remplissage.
     */
    public static final int ALIGN_LEFT_RIGHT = 3;

    /**
     * Characters per printed line, used for dash and star rules and for padding. AVAILABLE_WIDTH
     * is read only by formatMax.
     */
    protected final int TICKET_WIDTH;
    protected final int AVAILABLE_WIDTH;

    private final String LINE_OF_DASHES;
    private final String LINE_OF_STARS;
    /**
     * A second output stream, separate from `bytes`, that holds raster images and QR code data.
     */
    public final List<Byte> bytes_qrCode = new ArrayList<>();
    public boolean has_qrCode = false;
    public BufferedImage qr_image = null;


    /**
     * Calling trim on a null header or footer throws a NullPointerException, so both must be given
     * as strings.
     */
    public static void init(final String header, final String footer) {
        Ticket2.TICKET_HEADER = header.trim();
        Ticket2.TICKET_FOOTER = footer.trim();
    }

    public Ticket2(final int ticketWidth, final int availableWidth) {
        this.TICKET_WIDTH = ticketWidth;
        this.AVAILABLE_WIDTH = availableWidth;

        // A new char array is filled with '\0', and replace turns each one into a dash, so a width
        // of 32 gives 32 dashes and a newline. A negative width throws.
        this.LINE_OF_DASHES = new String(new char[ticketWidth]).replace("\0", "-") + '\n';
        this.LINE_OF_STARS = new String(new char[ticketWidth]).replace("\0", "#") + '\n';

        // Initialisation de l'imprimante et sélection de la table de caractères 16
        this.bytes.add(0x1B);
        this.bytes.add(0x40);
        this.bytes.add(0x1B);
        this.bytes.add(0x74);
        this.bytes.add(16);
        try {
            // After the reset and code-table commands, one encoded space is added. An encoding
            // failure is silently ignored.
            for (int i : " ".getBytes("Windows-1252")) {
                this.bytes.add(i);
            }
        } catch (UnsupportedEncodingException ex) {
        }
    }

    /**
     * Scratch buffer used only by blankLine. It is cleared on each call, so two threads must not
     * share an instance.
     */
    private final StringBuilder builder = new StringBuilder(1024);

    /**
     * Zero or a negative count appends an empty string, which adds no bytes.
     */
    public void blankLine(final int numLines) {
        this.builder.setLength(0);
        for (int i = 0; i < numLines; ++i) {
            this.builder.append('\n');
        }
        this.append(builder.toString());
    }

    /**
     * -1 means no ESC a command is sent, so the current alignment stays in force.
     */
    public void addNewLine(final String message, final Object... args) {
        this.addNewLine(-1, message, args);
    }

    /**
     * For ALIGN_LEFT_RIGHT, message is the left text and args[0] the right text. If args[0] is
     * missing, an ArrayIndexOutOfBoundsException is thrown; if it is not a String, a
     * ClassCastException. For any other explicit alignment, left alignment is restored after the
     * line so later text is not affected.
     */
    public void addNewLine(final int alignment, final String message, final Object... args) {
        if (alignment == ALIGN_LEFT_RIGHT) {
            this.alignLeftRight(message, (String) args[0]);
        } else {
            if (alignment != -1) {
                this.bytes.add(0x1B);
                this.bytes.add(0x61);
                this.bytes.add(alignment);
            }

            // The message is formatted only when arguments are given, so a '%' in a message
            // without arguments is printed as it is.
            if (args != null && args.length != 0) {
                this.append(String.format(message, args) + '\n');
            } else {
                this.append(message + '\n');
            }

            if (alignment != -1) {
                this.bytes.add(0x1B);
                this.bytes.add(0x61);
                this.bytes.add(ALIGN_LEFT);
            }
        }
    }

    /**
     * Neither a newline nor a reset to left alignment is added, so the alignment also applies to
     * later text.
     */
    public void align(final int alignment, final String message) {
        this.bytes.add(0x1B);
        this.bytes.add(0x61);
        this.bytes.add(alignment);
        this.append(message);
    }


    public void centerWithDashes(final String message) {
        // Dashes per side for a width of 32 and a 10-character message: (32 - 10 - 2) / 2 = 10, so
        // 10 + 1 + 10 + 1 + 10 = 32 characters. An odd remainder leaves the line one character
        // short. A message too long for any dash is printed with its two spaces only.
        final int numDashes = (this.TICKET_WIDTH - message.length() - 2) / 2;
        final String dashes = new String(new char[Math.max(0, numDashes)]).replace("\0", "-");
        this.append(String.format("%s %s %s\n", dashes, message, dashes));
    }


    public void centerWithSpaces(final String message) {
        // Width 32 with a 10-character message: numSpace1 = 22 / 4 = 5. Since 5*4 + 10 = 30 is not
        // 32, numSpace2 = (32 - 20) / 2 = 6, giving "%5s%s%6s", or 21 characters. When less than 4
        // characters are left over, numSpace1 is 0; the padded branch is skipped because "%0s" is
        // not a valid format.
        final int numSpace1 = (this.TICKET_WIDTH - message.length()) / 4;
        if (numSpace1 > 0) {
            final int numSpace2;
            if ((numSpace1 * 4) + message.length() != this.TICKET_WIDTH) {
                numSpace2 = (this.TICKET_WIDTH - (numSpace1 * 2 + message.length())) / 2;
            } else {
                numSpace2 = numSpace1;
            }
            this.append(String.format("%" + numSpace1 + "s%s%" + numSpace2 + "s\n", "", message, ""));
        } else {
            this.append(message + '\n');
        }
    }

    private void alignLeftRight(final String message1, final String message2) {
        // Width 32 with "Total" and "12,50" gives 22 spaces between them. When the two texts fill
        // or exceed the width, they are joined with no gap, because "%0s" would be an invalid
        // format and a negative count is not allowed.
        final int numSpace = this.TICKET_WIDTH - message1.length() - message2.length();
        if (numSpace > 0) {
            this.append(String.format("%s%" + numSpace + "s%s\n", message1, "", message2));
        } else {
            this.append(String.format("%s%s\n", message1, message2));
        }
    }

    /**
     * Cuts the text to AVAILABLE_WIDTH characters, not TICKET_WIDTH.
     */
    public String formatMax(final String mes) {
        return (mes.length() > this.AVAILABLE_WIDTH) ? mes.substring(0, this.AVAILABLE_WIDTH) : mes;

    }

    /**
     * Prints the header at double height and centered, then restores normal size. Center alignment
     * stays in force for the blank lines and for all text until another alignment command.
     */
    public void addHeader() {
        if (!TICKET_HEADER.isEmpty()) {
            this.setTextSize(1, 2);
            this.align(ALIGN_CENTER, TICKET_HEADER);
            this.setTextSize(1, 1);
            this.blankLine(2);
        }
    }

    public void addFooter() {
        if (!TICKET_FOOTER.isEmpty()) {
            this.blankLine(1);
            this.align(ALIGN_CENTER, TICKET_FOOTER);
            this.blankLine(2);
        }
    }

    public void addLineOfStars() {
        this.append(LINE_OF_STARS);
    }

    public void addLineOfDashes() {
        this.append(LINE_OF_DASHES);
    }

    public void cut() {
        this.bytes.add(0x1D);
        this.bytes.add(0x56);
        this.bytes.add(0);
    }

    /**
     * ESC p on pin 0 with pulse times 50 and 250. The standard counts these in 2 ms units, so the
     * drawer is driven for 100 ms and released for 500 ms.
     */
    public void openCashDrawer() {
        this.bytes.add(0x1B);
        this.bytes.add(0x70);
        this.bytes.add(0);
        this.bytes.add(50);
        this.bytes.add(250);
    }

    public void setBoldText(final boolean bold) {
        this.bytes.add(0x1B);
        this.bytes.add(0x45);
        this.bytes.add(bold ? 1 : 0);
    }

    /**
     * GS ! packs the width multiplier minus one in the high nibble and the height multiplier minus
     * one in the low nibble. For example, (1, 2) gives 0x01 and (2, 2) gives 0x11. Values outside
     * 1–8 are not checked.
     */
    public void setTextSize(final int width, final int height) {
        this.bytes.add(0x1D);
        this.bytes.add(0x21);
        this.bytes.add(((width - 1) << 4) | (height - 1));
    }

    public void setReversedText(final boolean reversed) {
        this.bytes.add(0x1D);
        this.bytes.add(0x42);
        this.bytes.add(reversed ? 1 : 0);
    }

    public void append(final String message) {
        try {
            final byte[] newBytes = message.getBytes("Windows-1252");
            for (int a : newBytes) {
                this.bytes.add(a);
            }
        } catch (UnsupportedEncodingException ex) {
        }
    }

    /**
     * Inserts the text at index 0, ahead of the reset and code-table commands that the constructor
     * added.
     */
    public void prepend(final String message) {
        try {
            final byte[] newBytes = message.getBytes("Windows-1252");
            this.bytes.addAll(0, this.asIntegers(newBytes));
        } catch (UnsupportedEncodingException ex) {
        }
    }

    /**
     * Only the text stream is copied, including the other ticket's own reset sequence. Its
     * bytes_qrCode and has_qrCode are not copied.
     */
    public void append(final Ticket2 ticket) {
        this.bytes.addAll(ticket.bytes);
    }

    /**
     * Centers the barcode, then sends GS k with system 5 in its form where the data ends with a
     * NUL byte. Center alignment stays in force afterwards.
     */
    public void appendCodeBar(final String content) {
        this.bytes.add(0x1B);
        this.bytes.add(0x61);
        this.bytes.add(ALIGN_CENTER);
        this.bytes.add(0x1D);
        this.bytes.add(0x6B);
        this.bytes.add(5);
        this.append(content);
        this.bytes.add(0);
    }


    private byte[] buildPOSCommand(final byte[] command, final byte... args) {
        final byte[] posCommand = new byte[command.length + args.length];
        System.arraycopy(command, 0, posCommand, 0, command.length);
        System.arraycopy(args, 0, posCommand, command.length, args.length);
        return posCommand;
    }

    /**
     * Pixels are stored row by row at bit y*width + x. A bit is set, meaning a printed dot, when
     * the weighted luminance is below 127; pure red (255, 0, 0) gives 76, so it prints.
     */
    private BitSet getBitsImageData(final BufferedImage image) {
        final int threshold = 127;
        int index = 0;
        final int dimensions = image.getWidth() * image.getHeight();
        final BitSet imageBitsData = new BitSet(dimensions);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                final int color = image.getRGB(x, y);
                final int red = (color & 0x00ff0000) >> 16;
                final int green = (color & 0x0000ff00) >> 8;
                final int blue = (color & 0x000000ff);
                final int luminance = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                imageBitsData.set(index, luminance < threshold);
                index++;
            }
        }

        return imageBitsData;
    }

    /**
     * Works in bands of 24 rows. The band width is sent low byte first after the bit-image
     * command, followed by one slice per column from QImage and a line feed.
     */
    public void addImageBis(final BufferedImage image) {
        final QImage img = new QImage();
        final int[][] pixels = img.getPixelsSlow(image);
        for (int y = 0; y < pixels.length; y += 24) {
            bytes_qrCode.addAll(this.asBytes(ESCPOS.LINE_SPACE_24));
            bytes_qrCode.addAll(this.asBytes(ESCPOS.SELECT_BIT_IMAGE_MODE));
            bytes_qrCode.addAll(this.asBytes(new byte[]{
                    (byte) (0x00ff & pixels[y].length),
                    (byte) ((0xff00 & pixels[y].length) >> 8)
            }));
            for (int x = 0; x < pixels[y].length; x++) {
                bytes_qrCode.addAll(this.asBytes(img.recollectSlice(y, x, pixels)));
            }
            bytes_qrCode.addAll(this.asBytes(ESCPOS.CTL_LF));
        }
        bytes_qrCode.addAll(this.asBytes(ESCPOS.CTL_LF));
        bytes_qrCode.addAll(this.asBytes(ESCPOS.LINE_SPACE_30));
    }


    /**
     * Each 24-dot band sends the bit-image command, then 3 bytes per column, top pixel in the high
     * bit, then a line feed. The blank lines before and after go to `bytes`, not to bytes_qrCode.
     */
    public void addImage(final BufferedImage image) {
        final BitSet imageBits = this.getBitsImageData(image);
        final byte widthLSB = (byte) (image.getWidth() & 0xFF);
        final byte widthMSB = (byte) ((image.getWidth() >> 8) & 0xFF);
        final byte[] selectBitImageModeCommand = this.buildPOSCommand(ESCPOS.SELECT_BIT_IMAGE_MODE, widthLSB, widthMSB);

        this.bytes_qrCode.addAll(this.asBytes(ESCPOS.LINE_SPACE_24));
        this.blankLine(5);
        for (int offset = 0; offset < image.getHeight(); offset += 24) {
            for (byte b : selectBitImageModeCommand) {
                bytes_qrCode.add(b);
            }
            int imageDataLineIndex = 0;
            final byte[] imageDataLine = new byte[3 * image.getWidth()];

            for (int x = 0; x < image.getWidth(); x++) {
                for (int k = 0; k < 3; k++) {
                    byte slice = 0;
                    for (int b = 0; b < 8; b++) {
                        // With offset 24, k = 1 and b = 0, y = (3 + 1) * 8 + 0 = 32, which is the
                        // first row of the band's second byte.
                        final int y = (((offset / 8) + k) * 8) + b;
                        final int i = (y * image.getWidth()) + x;
                        boolean v = false;
                        // Positions past the last dark pixel, including rows below the image in
                        // the final band, are treated as white.
                        if (i < imageBits.length()) {
                            v = imageBits.get(i);
                        }
                        slice |= (v ? 1 : 0) << (7 - b);
                    }
                    imageDataLine[imageDataLineIndex + k] = slice;
                }
                imageDataLineIndex += 3;
            }

            for (byte b : imageDataLine) {
                bytes_qrCode.add(b);
            }
            this.bytes_qrCode.addAll(this.asBytes(ESCPOS.CTL_LF));

        }
        this.bytes_qrCode.addAll(this.asBytes(ESCPOS.LINE_SPACE_30));
        this.blankLine(5);
    }

    /**
     * A NUL byte is appended even when the QR encoder returns no data; in that case has_qrCode
     * stays unchanged.
     */
    public void appendQRCode(final String content) {
        final byte[] result = QrCodePrinter.toQrCode(content);

        if (result.length > 0) {
            has_qrCode = true;
            for (byte b : result) {
                bytes_qrCode.add(b);
            }
        }

        bytes_qrCode.add((byte) 0);
    }


    private List<Byte> asBytes(final byte[] arrays) {
        final List<Byte> list = new ArrayList<Byte>();
        for (final byte b : arrays) {
            list.add(b);
        }
        return list;
    }

    /**
     * The cast keeps the sign, so these values match the signed form that append stores.
     */
    private List<Integer> asIntegers(final byte[] arrays) {
        final List<Integer> list = new ArrayList<Integer>();
        for (final byte b : arrays) {
            list.add((int) b);
        }
        return list;
    }

}
