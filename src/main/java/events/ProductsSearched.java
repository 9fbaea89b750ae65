package events;

import it.edo.models.Product;

import java.util.List;

/**
 * The search results from EdoApiClient.searchProducts; origin is the caller's tag.
 */
public class ProductsSearched {
    public final List<Product> products;
    public final String origin;

    public ProductsSearched(List<Product> products, String origin) {
        this.products = products;
        this.origin = origin;
    }
}
