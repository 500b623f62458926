/*
 * Turns the carBrands JSON array into an ordered list of brand names and a map from each brand
 * name to its list of model names.
 */
package app.registration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarBrands {
    private ArrayList brands;
    private HashMap subBrands;


    public CarBrands(JSONObject obj) {
        brands = new ArrayList();
        subBrands = new HashMap();

        JSONArray array = obj.optJSONArray("carBrands");
        if (array==null)
            return;
        for (int i=0; i<array.length(); i++){
            JSONObject subObj = array.optJSONObject(i);
            if (subObj==null)
                continue;
            String brand = subObj.optString("name","");
            if (brand.isEmpty())
                continue;
            String modelsKey = "carSubBrand";
            JSONArray models = subObj.optJSONArray(modelsKey);
            // A brand is kept only if its name is non-empty and it has a carSubBrand array, even
            // an empty one. For example, {"name":"A","carSubBrand":[{"name":"x"},{}]} yields brand
            // A with models ["x",""], since optString gives "" for a missing name.
            if (models!=null) {
                ArrayList modelArray = new ArrayList();
                for (int j = 0; j < models.length(); j++) {
                    JSONObject model = models.optJSONObject(j);
                    if (model!=null) {
                        modelArray.add(model.optString("name"));
                    }
                }
                brands.add(brand);
                // A repeated brand name is added to the list again, while the map keeps only the
                // last model list.
                subBrands.put(brand,modelArray);
            }
        }
    }

    public ArrayList getBrands() {
        return brands;
    }

    public ArrayList getSubBrands(String model) {
        ArrayList models = (ArrayList)subBrands.get(model);
        // An unknown name gets a new empty list on each call, while a known name returns the
        // stored list itself.
        return models==null? new ArrayList(): models;
    }
}
