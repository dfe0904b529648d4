// Stand-in for the host engine's app description: the feature settings of the app's config,
// handed in by the engine as {feature: {param: value}}.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class AppInfo {
    private final JSONObject mFeatures;

    public AppInfo(JSONObject features) {
        mFeatures = features;
    }

    /** The param's value in the feature, null when either is absent. */
    public String getFeatureValue(String feature, String param) {
        JSONObject values = mFeatures.optJSONObject(feature);
        if (values == null || !values.has(param)) {
            return null;
        }
        return values.optString(param);
    }
}
