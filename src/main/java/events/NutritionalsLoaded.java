package events;

import it.edo.models.Nutritional;

import java.util.List;

/**
 * A product's nutritional values from EdoApiClient.getNutritionals, with the caller's tag.
 */
public class NutritionalsLoaded {
    public final List<Nutritional> nutritionals;
    public final String tag;

    public NutritionalsLoaded(List<Nutritional> nutritionals, String tag) {
        this.nutritionals = nutritionals;
        this.tag = tag;
    }
}
