package events;

import it.edo.models.Product;

import java.util.List;

/**
 * A product's alternatives from EdoApiClient.getProductAlternatives, with the caller's tag.
 */
public class ProductAlternativesLoaded {
    public final List<Product> alternatives;
    public final String tag;

    public ProductAlternativesLoaded(List<Product> alternatives, String tag) {
        this.alternatives = alternatives;
        this.tag = tag;
    }
}
