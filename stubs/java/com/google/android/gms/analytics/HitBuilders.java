// Stand-in for Google Analytics v4's HitBuilders.ScreenViewBuilder (com.google.android.gms.analytics,
// not served here).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys dimensions as "cd" plus the index and sets no hit type, unlike Google Analytics, whose keys
 * start with "&" and whose builder adds the screenview type.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            hit.put("cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
