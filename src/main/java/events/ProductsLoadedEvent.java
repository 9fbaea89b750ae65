package events;

import it.edo.models.Product;

import java.util.List;

/**
 * A product list from EdoApiClient.getProducts or getBookmarks, with the caller's tag.
 */
public class ProductsLoadedEvent {
    public final List<Product> products;
    public final String tag;

    public ProductsLoadedEvent(List<Product> products, String tag) {
        this.products = products;
        this.tag = tag;
    }
}
