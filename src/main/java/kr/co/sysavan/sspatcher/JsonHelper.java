/*
 * Read-only view over a JSONObject that returns defaults instead of throwing, except in the
 * required getters. Nested objects are wrapped with the same language, so the localized lookup
 * works at every depth.
 */
package kr.co.sysavan.sspatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject 래퍼, 문자열은 언어별 멤버(이름_언어)를 우선한다
 */
public class JsonHelper {
    private final SsPatcher patcher;
    private final JSONObject json;
    private final String language;

    JsonHelper(SsPatcher patcher, JSONObject json, String language) {
        this.patcher = patcher;
        this.json = json;
        this.language = language;
    }

    public String getString(String name, String def) {
        // For name title and language ko, title_ko wins, then title, then def.
        return json.optString(name + "_" + language, json.optString(name, def));
    }

    /**
     * Throws only when neither key is present, which gives callers a hard requirement on top of
     * the lenient lookup.
     */
    public String getString(String name) throws JSONException {
        String value = getString(name, null);

        if (value == null) {
            throw new JSONException("No value for " + name);
        }
        return value;
    }

    public int getInt(String name, int def) {
        return json.optInt(name, def);
    }

    public double getDouble(String name, double def) {
        return json.optDouble(name, def);
    }

    public boolean getBoolean(String name, boolean def) {
        return json.optBoolean(name, def);
    }

    /**
     * Returns an empty wrapper for a missing object so that chained reads fall back to their
     * defaults; getOptionalObject returns null instead.
     */
    public JsonHelper getObject(String name) {
        JsonHelper value = getOptionalObject(name);

        return value != null ? value : new JsonHelper(patcher, new JSONObject(), language);
    }

    public JsonHelper getOptionalObject(String name) {
        JSONObject value = json.optJSONObject(name);

        return value != null ? new JsonHelper(patcher, value, language) : null;
    }

    public JSONArray getArray(String name) {
        return json.optJSONArray(name);
    }

    public JSONArray getRequiredArray(String name) throws JSONException {
        return json.getJSONArray(name);
    }

    public Object getValue(String name) {
        return json.opt(name);
    }
}
