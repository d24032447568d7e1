/*
 * Serializes a ticket into a compact JSON string. The top-level object holds the order number,
 * type, total and an "items" array. linesToJson builds that array with one object per ticket line.
 * Each line object carries an "ings" array of ingredient ids and an "options" array of option
 * objects.
 */
package com.telvozo.qrcode;

import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.SupplementItemInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelperOrder {



    /**
     * Keys of the top-level order object.
     */
    private static final String KEY_ORDER_NUMBER = "number";
    private static final String KEY_ORDER_TYPE = "type";
    private static final String KEY_ORDER_TOTAL = "total";
    private static final String KEY_ORDER_ITEMS = "items";

    /**
     * Keys of each entry in the "items" array.
     */
    private static final String KEY_LINE_ID = "id";
    private static final String KEY_LINE_NAME = "name";
    private static final String KEY_LINE_QTY = "qty";
    private static final String KEY_LINE_INGS = "ings";
    private static final String KEY_LINE_OPTIONS = "options";


    /**
     * Keeps the list's order and returns an empty array for an empty list; a null list would fail
     * at iterator().
     */
    private static JSONArray linesToJson(List<TicketLineInfo> lines){
        JSONArray array_lines = new JSONArray();

        Iterator<TicketLineInfo> iterator = lines.iterator();
        while (iterator.hasNext()) {
            TicketLineInfo line = iterator.next();


            JSONObject object_line = new JSONObject();

            object_line.put(KEY_LINE_ID, line.getProductID());
            object_line.put(KEY_LINE_NAME, line.getProductName());
            object_line.put(KEY_LINE_QTY, line.getMultiply());


            // Both arrays are always attached, even when empty, so every line object has "ings"
            // and "options" keys.
            JSONArray array_ings = new JSONArray();
            JSONArray array_options = new JSONArray();

            // A null ingredient list gives an empty array. Only each ingredient's supplement id is
            // kept, not its other fields.
            if(line.getListIngredientsIN() != null){
                for (SupplementItemInfo ingredient : line.getListIngredientsIN()) {
                    array_ings.put(ingredient.getId_supplement());
                }
            }

            if(line.getListSupplements() != null){
                for (OptionItemOrder option : line.getListSupplements()) {
                    JSONObject object_option = new JSONObject();

                    // Option keys are literals rather than constants. "qty" reuses the same name
                    // as the line's quantity key, but inside the nested option object.
                    object_option.put("id", option.getSupplement());
                    object_option.put("name", option.getNameSupplement());
                    object_option.put("price", option.getPrice());
                    object_option.put("qty", option.getNumberOption());
                    object_option.put("free", option.getNumber_free());

                    array_options.put(object_option);
                }
            }

            object_line.put(KEY_LINE_INGS, array_ings);
            object_line.put(KEY_LINE_OPTIONS, array_options);

            array_lines.put(object_line);
        }

        return array_lines;
    }


    /**
     * Requires a non-null ticket with a non-null line list. Output looks like
     * {"number":..,"type":..,"total":..,"items":[{"id":..,"name":..,"qty":..,"ings":[..],"options":[..]}]}.
     */
    public static String orderToJson(TicketInfo ticket){
        JSONObject json_order = new JSONObject();

        json_order.put(KEY_ORDER_NUMBER, ticket.getNumero_order());
        json_order.put(KEY_ORDER_TYPE, ticket.getType());
        json_order.put(KEY_ORDER_TOTAL, ticket.getTotal());

        json_order.put(KEY_ORDER_ITEMS, linesToJson(ticket.getLines()));

        return json_order.toString();
    }

}
