package events;

import it.edo.models.ErrorAPI;

/**
 * A failed API call, posted by ApiCallback with the caller's tag. error may be null where a
 * screen reports a failure of its own.
 */
public class ApiErrorEvent {
    public final ErrorAPI error;
    public final String tag;

    public ApiErrorEvent(ErrorAPI error, String tag) {
        this.error = error;
        this.tag = tag;
    }
}
