package com.pelverix.activity;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns server models into one line of text for plain list rows, read from the model's JSON
 * form (the field names the server sends), so a row needs no getter of the model.
 */
public final class RowText {

    private static final String[] KEYS = {"title", "name", "bookTitle", "bookName", "intro",
            "content", "text", "desc", "categoryName", "nickName", "userName"};

    private RowText() {
    }

    /**
     * The rows of a result: a list's items, or the first list found inside an object.
     */
    public static List<JsonObject> rows(Object result) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (result == null)
            return rows;
        JsonElement tree = GsonUtil.getGson().toJsonTree(result);
        JsonArray array = findArray(tree);
        if (array != null) {
            for (JsonElement e : array) {
                if (e.isJsonObject())
                    rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private static JsonArray findArray(JsonElement tree) {
        if (tree == null || tree.isJsonNull())
            return null;
        if (tree.isJsonArray())
            return tree.getAsJsonArray();
        if (tree.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonArray())
                    return e.getValue().getAsJsonArray();
            }
            for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                JsonArray inner = findArray(e.getValue());
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    /**
     * A field of the row, case-insensitive; "" when absent.
     */
    public static String get(JsonObject row, String key) {
        if (row == null)
            return "";
        for (Map.Entry<String, JsonElement> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonPrimitive())
                return e.getValue().getAsString();
        }
        return "";
    }

    /**
     * The first of the usual text fields present, else the first text field.
     */
    public static String text(JsonObject row) {
        for (String key : KEYS) {
            String s = get(row, key);
            if (s.length() > 0)
                return s;
        }
        if (row != null) {
            for (Map.Entry<String, JsonElement> e : row.entrySet()) {
                if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString())
                    return e.getValue().getAsString();
            }
        }
        return "";
    }

    public static List<String> texts(List<JsonObject> rows) {
        List<String> texts = new ArrayList<String>();
        for (JsonObject row : rows) {
            texts.add(text(row));
        }
        return texts;
    }
}
