/*
 * Turns a ticket into a QR code image. The ticket is first serialized to JSON by JsonHelperOrder,
 * then encoded with ZXing at error-correction level Q as UTF-8. The resulting module matrix is
 * drawn as a union of vector squares, scaled into a 400x400 image with a quiet zone, and saved as
 * a PNG in the temp directory. The image is returned, or null if encoding or drawing throws.
 */
package com.telvozo.qrcode;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;
import com.telvozo.pos.ticket.TicketInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;

public class QrCodeHelper {


    private static ByteMatrix generateMatrix(
            String data,
            ErrorCorrectionLevel level
    ) throws WriterException {


        QRCode qrCode = new QRCode();
        // The UTF-8 hint lets non-ASCII product names encode as bytes. Data too long for level Q
        // makes Encoder throw WriterException.
        Encoder.encode(data, level, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"), qrCode);

        return qrCode.getMatrix();


    }


    private static BufferedImage writeImage(
            String outputFileName,
            String imageFormat,
            ByteMatrix matrix,
            int size
    ) throws FileNotFoundException, IOException {

        // Collects the union of all dark modules as one shape, in module units.
        Area figure = new Area();
        // one module, slightly shrunk inside its unit cell
        Area moduleRect = new Area(new Rectangle2D.Float(0.05f, 0.05f, 0.9f, 0.9f));

        AffineTransform tx = new AffineTransform();

        int width = matrix.getWidth();

        // walk the matrix row by row, moving the module shape one cell at a time
        for (int row = 0; row < width; ++row) {
            for (int col = 0; col < width; ++col) {
                // A value of 1 marks a dark module; get takes (x, y), so the column comes first.
                if (matrix.get(col, row) == 1) {
                    figure.add(moduleRect);
                }
                // After each cell the square shifts one unit right. At row end it moves back by
                // width and down one, so its position always equals (col, row).
                tx.setToTranslation(1, 0);
                moduleRect.transform(tx);
            }
            tx.setToTranslation(-width, 1);
            moduleRect.transform(tx);
        }

        // scale so the code plus a 4-module quiet zone on each side fits the image
        double taille = size;
        // For width 25: coefficient = 25/33 and resizeRatio = 400/25*25/33 ≈ 12.12 pixels per
        // module. The 25 code modules plus 8 quiet ones then span 400 pixels.
        double coefficient = (double) width / (width + 8);
        double resizeRatio = (taille / width) * coefficient;

        // Translating before scaling means the 4-module quiet-zone offset is scaled too.
        tx.setToTranslation(4, 4);
        figure.transform(tx);
        tx.setToScale(resizeRatio, resizeRatio);
        figure.transform(tx);

        BufferedImage bufferedimage = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = (Graphics2D) bufferedimage.getGraphics();
        // Black modules are drawn on a background cleared to white.
        g2d.setPaint(new Color(0));
        g2d.setBackground(new Color(0xFFFFFF));
        g2d.clearRect(0, 0, size, size);
        g2d.fill(figure);

        File imageFile = new File(outputFileName);
        imageFile.setWritable(true);
        // Write errors are only printed, so the image is still returned even when the file was not
        // saved.
        try {
            ImageIO.write(bufferedimage, imageFormat, imageFile);
            imageFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return bufferedimage;
    }



    public static BufferedImage orderToImageQrCode(TicketInfo order){


        try {

            String data = JsonHelperOrder.orderToJson(order);
            // Prints the JSON payload and temp path to standard output.
            System.out.println(data);

            String imageFormat = "png";

            System.out.println("Temp : " + FileUtils.getTempDirectoryPath());

            // Uses a fixed file name, so each call overwrites the previous image.
            final String outputFileName = new File(FileUtils.getTempDirectoryPath(), "qrcode-04." + imageFormat).getPath();

            int size = 400;
            ErrorCorrectionLevel level = ErrorCorrectionLevel.Q;



            ByteMatrix matrix = QrCodeHelper.generateMatrix(data, level);
            return writeImage(outputFileName, imageFormat, matrix, size);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }


}
