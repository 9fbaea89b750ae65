/*
 * Base for Retrofit callbacks that turns every request failure into an ApiErrorEvent on the shared
 * EventBus, tagged with the request tag given at construction; success handling stays with
 * subclasses.
 */
package it.edo.http;

import it.edo.models.ErrorAPI;

import retrofit.Callback;
import retrofit.RetrofitError;

import events.ApiErrorEvent;

import bus.EventBus;

abstract class ApiCallback<T> implements Callback<T> {

    private final EventBus bus = EventBus.INSTANCE;
    private final String requestTag;

    public ApiCallback(String requestTag) {
        this.requestTag = requestTag;
    }

    private void postError(ErrorAPI error, String requestTag) {
        bus.post(new ApiErrorEvent(error, requestTag));
    }

    @Override
    public void failure(RetrofitError cause) {
        ErrorAPI error = null;
        try {
            error = (ErrorAPI) cause.getBodyAs(ErrorAPI.class);
        } catch (RuntimeException notJson) {
            // getBodyAs wraps the converter's failure, e.g. on an HTML error page
        }
        // A body that is empty or not JSON leaves error null, so the RetrofitError message becomes
        // the error.
        if (error == null) {
            postError(new ErrorAPI(cause.getMessage()), requestTag);
        } else {
            postError(error, requestTag);
        }
    }

}
