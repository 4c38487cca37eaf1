package com.movilitas.zenlaro.client.core.screens;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A screen as the server defines it: id, title, header, ref values and its items, each item a
 * JSON object of the screen definition.
 */
public class ScreenModel {

    protected final JSONObject data;
    protected final List<JSONObject> items = new ArrayList<JSONObject>();
    private String refValues;

    public ScreenModel(JSONObject data) {
        this.data = data;
        JSONArray array = data.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        refValues = data.isNull("refValues") ? null : data.optString("refValues");
    }

    public int getScreenId() {
        return data.optInt("id");
    }

    public String getScreenTitle() {
        return data.optString("title");
    }

    public String getHeader() {
        return data.optString("header");
    }

    public byte getBorderStyle() {
        return (byte) data.optInt("borderStyle");
    }

    public String getRefValues() {
        return refValues;
    }

    public void setRefValues(String refValues) {
        this.refValues = refValues;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * The items that the comma separated ref values select: those without a ref and those whose
     * ref is one of the values, in index order.
     */
    public int[] getVisibleItemIndexes(String refValues) {
        List<String> refs = Arrays.asList(refValues.split(","));
        int[] visible = new int[items.size()];
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).has("ref") || refs.contains(items.get(i).optString("ref"))) {
                visible[count++] = i;
            }
        }
        return Arrays.copyOf(visible, count);
    }
}
