package com.jw.plugin;

import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a map as one JSON object, its entries in the map's own order.
 */
public class JsonUtil {
    private Map map;

    public JsonUtil(Map map) {
        this.map = map;
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}
