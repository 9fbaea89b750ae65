package events;

import it.edo.models.Product;

/**
 * The product found by EdoApiClient.scanProduct; origin is the caller's tag.
 */
public class ProductEvent {
    public final Product product;
    public final String origin;

    public ProductEvent(Product product, String origin) {
        this.product = product;
        this.origin = origin;
    }
}
