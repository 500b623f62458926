/*
 * Turns JSON text into a list of BookingCategory objects, one for each element of the root's
 * listSvcId array. parse builds the root object and hands it to parseServices. Errors are printed,
 * and the list built so far is returned.
 */
package app.service;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReserveSvcParser {


    public static ArrayList parse(String text) {
        ArrayList services = new ArrayList();
        try {
            // Malformed text throws here, so parse returns an empty list.
            JSONObject jRoot = new JSONObject(text);
            services = parseServices(jRoot);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return services;
    }


    public static ArrayList parseServices(JSONObject jRoot) {
        ArrayList services = new ArrayList();
        try {
            JSONArray jGroup = jRoot.optJSONArray("listSvcId");
            // An absent or non-array listSvcId gives an empty list rather than an error.
            if (jGroup == null) {
                return services;
            }
            for (int i = 0; i < jGroup.length(); i++) {
                JSONObject jLink = (JSONObject) jGroup.get(i);
                BookingCategory bookingCategory = new BookingCategory();
                // BookingCategory.parse catches its own JSON errors, so a bad entry still adds a
                // partly filled category.
                bookingCategory.parse(jLink);
                services.add(bookingCategory);


            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return services;
    }
}
