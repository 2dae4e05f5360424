/*
 * Turns JSON text into a HashMap of its top-level fields, without converting nested values.
 */
package cn.jiguang.share.android.helper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class HashHelper {

    /** The top-level fields of a JSON object; null when the text holds none. */
    public HashMap<String, Object> fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Values stay as org.json gives them, so nested objects stay JSONObject and JSON
                // null stays JSONObject.NULL.
                map.put(key, object.get(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }
}
