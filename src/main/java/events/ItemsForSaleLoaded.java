package events;

import it.edo.models.EdoPurchase;

import java.util.List;

/**
 * The items for sale from EdoApiClient.getItemsForSale, with the caller's tag.
 */
public class ItemsForSaleLoaded {
    public final List<EdoPurchase> items;
    public final String tag;

    public ItemsForSaleLoaded(List<EdoPurchase> items, String tag) {
        this.items = items;
        this.tag = tag;
    }
}
