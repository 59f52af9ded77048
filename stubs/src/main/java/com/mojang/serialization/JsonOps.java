// Stand-in for Mojang's DataFixerUpper JsonOps (the library can't be had here): gson JSON to and from the plain value tree, kept plain.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public Object toTree(JsonElement input) {
        if (input == null || input.isJsonNull()) {
            return null;
        }
        if (input.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : input.getAsJsonObject().entrySet()) {
                m.put(e.getKey(), toTree(e.getValue()));
            }
            return m;
        }
        if (input.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : input.getAsJsonArray()) {
                l.add(toTree(e));
            }
            return l;
        }
        JsonPrimitive p = input.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            // Whole numbers under 9.0E15 come back as Long and others as Double, so 2 gives 2L and
            // 2.5 gives 2.5; the library's JsonOps hands codecs gson's own Number instead.
            return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) p.getAsLong() : (Object) d;
        }
        return p.getAsString();
    }

    @Override
    public JsonElement fromTree(Object tree) {
        if (tree == null) {
            return JsonNull.INSTANCE;
        }
        if (tree instanceof Map<?, ?> m) {
            JsonObject o = new JsonObject();
            m.forEach((k, v) -> o.add(String.valueOf(k), fromTree(v)));
            return o;
        }
        if (tree instanceof List<?> l) {
            JsonArray a = new JsonArray();
            l.forEach(v -> a.add(fromTree(v)));
            return a;
        }
        if (tree instanceof Boolean b) {
            return new JsonPrimitive(b);
        }
        if (tree instanceof Number n) {
            return new JsonPrimitive(n);
        }
        return new JsonPrimitive(String.valueOf(tree));
    }
}
