package events;

import it.edo.models.Category;

/**
 * The categories from EdoApiClient.getCategories, with the caller's tag.
 */
public class CategoriesLoaded {
    public final Category[] categories;
    public final String tag;

    public CategoriesLoaded(Category[] categories, String tag) {
        this.categories = categories;
        this.tag = tag;
    }
}
