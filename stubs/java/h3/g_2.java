// Stand-in for Google Analytics v4's HitBuilders.ScreenViewBuilder (com.google.android.gms.analytics,
// not served here), under the minified name the app calls: c = setCustomDimension(int, String),
// a = build(). build() is the same call under the name of the app's own hit builder wrapper.
package h3;

import java.util.HashMap;
import java.util.Map;

public class g_2 {
    private final Map<String, String> hit = new HashMap<>();

    /** setCustomDimension */
    public g_2 c(int index, String dimension) {
        hit.put("cd" + index, dimension);
        return this;
    }

    /** build */
    public Map<String, String> a() {
        return new HashMap<>(hit);
    }

    public Map<String, String> build() {
        return a();
    }
}
