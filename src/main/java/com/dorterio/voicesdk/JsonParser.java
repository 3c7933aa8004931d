package com.dorterio.voicesdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the dictation JSON of one result: the first candidate word ("cw"[0]."w") of each segment
 * ("ws"), joined.
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate of each segment is kept; a segment with an empty cw
                // array throws here and ends the loop.
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSON error this is the text joined before the error, possibly nothing; no
        // exception reaches the caller.
        return ret.toString();
    }
}
