/*
 * Checks the order's JSON text and its QR image against one fixed order of two lines. The first
 * line has an ingredient and an option; the second has null lists. The JSON test parses the text
 * with org.json and checks each short key. The image test blurs the image, decodes it with ZXing
 * and expects exactly the JSON text. Both methods must therefore produce the same string.
 */
package com.telvozo.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class QrCodeHelperTest {

    private static TicketInfo order() {
        TicketLineInfo crepe = new TicketLineInfo("P1", "Crêpe", 2,
                Collections.singletonList(new SupplementItemInfo(7)),
                Collections.singletonList(new OptionItemOrder(3, "Nutella", 1.5, 2, 1)));
        // A line whose lists are null.
        TicketLineInfo boeuf = new TicketLineInfo("P2", "Bœuf", 1, null, null);
        return new TicketInfo(42, "takeaway", 12.5, Arrays.asList(crepe, boeuf));
    }

    @Test
    public void orderToJson() {
        JSONObject json = new JSONObject(JsonHelperOrder.orderToJson(order()));
        assertEquals(42, json.getInt("number"));
        assertEquals("takeaway", json.getString("type"));
        assertEquals(12.5, json.getDouble("total"), 0);
        JSONArray items = json.getJSONArray("items");
        assertEquals(2, items.length());

        JSONObject crepe = items.getJSONObject(0);
        assertEquals("P1", crepe.getString("id"));
        assertEquals("Crêpe", crepe.getString("name"));
        assertEquals(2, crepe.getDouble("qty"), 0);
        // Only the ingredient ids appear, so ingredient 7 becomes [7].
        assertEquals("[7]", crepe.getJSONArray("ings").toString());
        JSONObject option = crepe.getJSONArray("options").getJSONObject(0);
        assertEquals(3, option.getInt("id"));
        assertEquals("Nutella", option.getString("name"));
        assertEquals(1.5, option.getDouble("price"), 0);
        // OptionItemOrder(3, "Nutella", 1.5, 2, 1) maps numberOption 2 to "qty" and number_free 1
        // to "free".
        assertEquals(2, option.getInt("qty"));
        assertEquals(1, option.getInt("free"));

        JSONObject boeuf = items.getJSONObject(1);
        assertEquals("P2", boeuf.getString("id"));
        // getJSONArray throws if the key is absent or null, so this also proves null lists are
        // written as empty arrays.
        assertEquals(0, boeuf.getJSONArray("ings").length());
        assertEquals(0, boeuf.getJSONArray("options").length());
    }

    @Test
    public void orderToImageQrCode() throws Exception {
        // orderToImageQrCode is expected to write this PNG in the temp directory. Deleting it
        // first makes the isFile check at the end see a file written by this run.
        File file = new File(FileUtils.getTempDirectory(), "qrcode-04.png");
        file.delete();
        TicketInfo order = order();

        BufferedImage image = QrCodeHelper.orderToImageQrCode(order);

        // The image is expected to be 400 by 400 pixels.
        assertEquals(400, image.getWidth());
        assertEquals(400, image.getHeight());
        assertTrue(file.isFile());
        // The modules are drawn with thin gaps between them; blur them shut, as a camera would.
        float[] box = new float[9];
        Arrays.fill(box, 1f / 9);
        // Each of the nine kernel weights is 1/9, so every pixel becomes the mean of itself and
        // its eight neighbours. This closes the thin gaps between modules, and filter with a null
        // destination returns a new image.
        BufferedImage seen = new ConvolveOp(new Kernel(3, 3, box)).filter(image, null);
        String decoded = new QRCodeReader().decode(
                new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(seen)))).getText();
        // The decoded text must match the JSON character for character, including the accented and
        // ligature letters.
        assertEquals(JsonHelperOrder.orderToJson(order), decoded);
    }
}
