package events;

import it.edo.models.Feature;

/**
 * A product's features from EdoApiClient.getFeatures, with the caller's tag.
 */
public class FeaturesLoaded {
    public final Feature[] features;
    public final String tag;

    public FeaturesLoaded(Feature[] features, String tag) {
        this.features = features;
        this.tag = tag;
    }
}
