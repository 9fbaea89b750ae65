package events;

import it.edo.models.Product;

/**
 * A product from EdoApiClient.getProduct, or one a screen already holds, with a tag.
 */
public class ProductLoadedEvent {
    public final Product product;
    public final String tag;

    public ProductLoadedEvent(Product product, String tag) {
        this.product = product;
        this.tag = tag;
    }
}
