/*
 * Holds service items by id, an ordered list of Sections and a category map, and flattens the
 * sections into a display list. getVisibleItems walks the sections in order and adds a TitleItem
 * for each non-empty title, followed by that section's items.
 */
package model;

import config.AppState;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemStore {
    HashMap itemsById;
    ArrayList order;
    HashMap categoryMap;
    public ItemStore() {
        itemsById = new HashMap<String, ServiceItem>();
        order = new ArrayList<Section>();
        categoryMap = new HashMap<String, Boolean>();
    }

    public void clearAll() {
        itemsById.clear();
        order.clear();
        categoryMap.clear();
    }

    public ServiceItem getItem(String key) {
        return (ServiceItem)itemsById.get(key);
    }

    /**
     * For example, sections ("Pay",[a,b]) and ("",[c]) give [TitleItem "Pay", a, b, c], minus any
     * id with no entry. An empty order gives an empty list.
     */
    public ArrayList getVisibleItems() {
        ArrayList list = new ArrayList<ServiceItem>();
        int k;
        for(k=0; k < order.size(); k++) {
           Section sec = (Section)order.get(k);
           String title = sec.getTitle();
           if(!title.equals("")) {
               list.add(new TitleItem(title));
           }
           ArrayList ids = sec.getContents();
           int j;
           for(j=0; j< ids.size(); j++) {
               Object id = ids.get(j);
               // Looks ids up in AppState.itemStore's map, not in this store's own itemsById;
               // ids with no entry are skipped.
               HashMap orderMap =  AppState.itemStore.getItemMap();

               ServiceItem item = (ServiceItem) orderMap.get(id);
               if(item != null) {
                   list.add(item);
               }
           }
        }
        return list;
    }

    /**
     * These getters return the live collections, so changes made by callers alter this store.
     */
    public HashMap getSecondaryMap() {
        return categoryMap;
    }

    public HashMap getItemMap() {
        return itemsById;
    }

    public ArrayList getOrder() {
        return order;
    }

    public static class Section {
        String title;
        ArrayList contents;

        /**
         * Title and ContentList are required. The ids keep their ContentList order, and duplicates
         * are kept.
         */
        public Section(JSONObject section) throws JSONException {
            contents = new ArrayList<String>();
            title = section.getString("Title");
            JSONArray id_list = section.getJSONArray("ContentList");
            int k;
            for(k=0; k< id_list.length(); k++) {
                String id = id_list.getString(k);
                contents.add(id);
            }
        }

        public ArrayList getContents() {
            return contents;
        }

        public String getTitle() {
            return title;
        }
    }
}
