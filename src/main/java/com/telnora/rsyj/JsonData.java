package com.telnora.rsyj;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrapper over a JSON object for the messages exchanged with Unity.
 */
public class JsonData {

    private final JSONObject mJson;

    public JsonData() {
        mJson = new JSONObject();
    }

    public JsonData(String json) throws JSONException {
        mJson = new JSONObject(json);
    }

    /**
     * A null value removes the key.
     */
    public void setData(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 when the key is absent or not a number.
     */
    public int getDataInt(String key) {
        return mJson.optInt(key, -1);
    }

    /**
     * Returns -1 when the key is absent or not a number.
     */
    public double getDataDouble(String key) {
        return mJson.optDouble(key, -1);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getDataString(String key) {
        return mJson.optString(key, null);
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
