package app.phonebook;

import android.content.Context;

import java.util.ArrayList;

import app.common.PrefStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One phone book entry; "Name", "Phone" and "Description" are all required, and a missing key
 * throws JSONException.
 */
public class PhoneBookEntry {
    private String name, phone, description;

    public PhoneBookEntry(JSONObject phoneBookEntry) throws JSONException {
        this.name = phoneBookEntry.getString("Name");
        this.phone = phoneBookEntry.getString("Phone");
        this.description = phoneBookEntry.getString("Description");
    }

    /**
     * Returns the entries of every group whose "Group" equals the argument, in stored order; an
     * empty cache or bad JSON gives an empty list.
     */
    public static ArrayList loadByGroup(Context context, String group) {
        String data = PrefStore.getString2(context, PrefStore.dphPrefs, "PhoneBookList", "");
        ArrayList entries = new ArrayList();

        try {
            JSONArray entryGroups = new JSONObject(data).getJSONArray("PhoneBookList");

            for (int index = 0; index < entryGroups.length(); index++) {
                JSONObject entryGroup = entryGroups.getJSONObject(index);

                if (entryGroup.getString("Group").equals(group)) {
                    JSONArray entriesArr = entryGroup.getJSONArray("PhoneList");

                    for (int i = 0; i < entriesArr.length(); i++) {
                        JSONObject entry = entriesArr.getJSONObject(i);
                        entries.add(new PhoneBookEntry(entry));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entries;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
