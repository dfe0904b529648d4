// Stand-in for the host engine's key-value collector that com.uzmap.pkg.a.b.e fills.
package com.uzmap.pkg.uzcore.external;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class g {
    private final Map<String, Object> pairs = new LinkedHashMap<>();

    public void a(String key, Object value) {
        pairs.put(key, value);
    }

    /** The pairs collected so far, as a new JSONObject. */
    public JSONObject a() {
        return new JSONObject(pairs);
    }
}
