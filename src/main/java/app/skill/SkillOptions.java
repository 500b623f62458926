/*
 * Parses the skill options reply. skill_list becomes a list of SkillCategory objects, each holding
 * its options as pairs, and title_memo is kept as a separate string.
 */
package app.skill;

import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillOptions {
    private ArrayList<SkillCategory> categories = new ArrayList();
    private String titleMemo;

    /**
     * A non-static inner class, so each category keeps a reference to the SkillOptions that built
     * it.
     */
    public class SkillCategory {
        private String categoryType;
        private String description;
        private ArrayList<Pair<String, String>> options = new ArrayList();

        /**
         * getJSONArray, getJSONObject and getString throw on a missing or wrongly typed entry, so
         * one bad option aborts this category and, through the caller, the whole SkillOptions.
         */
        public SkillCategory(JSONObject json) throws JSONException {
            categoryType = json.optString("cattype");
            description = json.optString("desc");
            JSONArray optionsJson = json.getJSONArray("options");
            for (int i=0; i< optionsJson.length(); i++) {
                JSONObject opt = optionsJson.getJSONObject(i);
                String key = opt.getString("item");
                String item = opt.getString("val");
                // Pair.first holds the option's "item" value and Pair.second its "val" value.
                options.add(new Pair(key,item));
            }
        }

        public ArrayList<Pair<String, String>> getOptions() {
            return options;
        }
    }

    public SkillOptions(JSONObject json) throws JSONException {
        JSONArray skillJson = json.getJSONArray("skill_list");
        for (int i = 0; i < skillJson.length(); i++) {
            JSONObject cat = skillJson.getJSONObject(i);
            categories.add(new SkillCategory(cat));
        }
        // Read after the loop, so a missing title_memo also throws, even after every category has
        // parsed.
        titleMemo = json.getString("title_memo");
    }

    public ArrayList<SkillCategory> getCategories() {
        return categories;
    }

    public String getTitleMemo() {
        return titleMemo;
    }


}
