/*
 * Wraps a single pitcher string and converts it to and from a one-key JSON object. toJSON writes
 * the key that fromJSON reads back, and fromJSON returns null when the text is not an object or
 * lacks that key.
 */
package com.obvotix.lvbp.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PitcherBean {

    private String pitcher;
    
    public String getPitcher() {
        return pitcher;
    }
    public void setPitcher(String pitcher) {
        this.pitcher = pitcher;
    }

    @Override
    public String toString() {
        // The pitcher must be set first, because the StringBuilder(String) constructor rejects
        // null.
        StringBuilder sb = new StringBuilder(getPitcher());
        return sb.toString();
    }
    
    /**
     * Stores the value under the key "info_pitcher", the one fromJSON reads. If building the object throws, the empty string is
     * returned.
     */
    public String toJSON() {
        String jsonString = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("info_pitcher", getPitcher());
            jsonString = obj.toString();
        }
        catch (JSONException e) {
            // Do nothing
        }
        return jsonString;
    }
    
    /**
     * With valid input, a round trip through toJSON and then fromJSON gives back an equal pitcher
     * string.
     */
    public static PitcherBean fromJSON(String jsonString) {
        PitcherBean bean = new PitcherBean();
        try {
            JSONObject obj = new JSONObject(jsonString);
            bean.setPitcher(obj.getString("info_pitcher"));
        }
        catch (JSONException e) {
            bean = null;
        }
        return bean;
    }
}
