package com.jw.plugin;

import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a map as one JSON object, its entries in the map's own order.
 */
public class JsonUtil {
    private Map<String, Object> map;

    public JsonUtil(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}
