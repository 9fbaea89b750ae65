package events;

import it.edo.models.Label;

/**
 * A product's ingredients label from EdoApiClient.getIngredients, with the caller's tag.
 */
public class IngredientsLoaded {
    public final Label label;
    public final String tag;

    public IngredientsLoaded(Label label, String tag) {
        this.label = label;
        this.tag = tag;
    }
}
