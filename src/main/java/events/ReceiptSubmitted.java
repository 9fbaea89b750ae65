package events;

import it.edo.models.Receipt;

/**
 * The receipt returned by EdoApiClient.submitReceipt, with the caller's tag.
 */
public class ReceiptSubmitted {
    public final Receipt data;
    public final String tag;

    public ReceiptSubmitted(Receipt data, String tag) {
        this.data = data;
        this.tag = tag;
    }
}
