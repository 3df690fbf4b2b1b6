/*
 * Serializable string pair turned into a one-entry JSON object, with key as the field name.
 */
package com.obromex.tagmap.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDateBean implements Serializable {

    private static final long serialVersionUID = -5314381343865074105L;
    String key = "";
    String value = "";

    public SyncDateBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public JSONObject getJSONObject() {

        JSONObject obj = new JSONObject();

        // If put throws, the error is dropped and an empty object is returned.
        try {
            obj.put(key, value);
        } catch (JSONException e) {

        }

        return obj;
    }

}
