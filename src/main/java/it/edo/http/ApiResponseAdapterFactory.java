/*
 * Gson factory that wraps each type's normal adapter so API envelopes are stripped before mapping.
 * Writing is unchanged; reading parses a JSON tree, swaps in the inner element and lets the normal
 * adapter map it.
 */
package it.edo.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

// Unwraps the "data" (or object "error") member of API responses before deserializing
class ApiResponseAdapterFactory implements TypeAdapterFactory {
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the delegate is the adapter Gson would use
        // without it, and reading does not recurse.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        // nullSafe maps a JSON null straight to null without entering read.
        return new TypeAdapter<T>() {
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            public T read(JsonReader in) throws IOException {
                JsonElement item = elementAdapter.read(in);
                if (item.isJsonObject()) {
                    JsonObject wrapper = item.getAsJsonObject();
                    JsonElement unwrapped;

                    // {"data":[...]} hands the array to a List adapter and {"data":true} gives
                    // Boolean true; a JSON null data matches no branch, so the whole wrapper is
                    // mapped.
                    if (wrapper.has("data")) {
                        unwrapped = wrapper.get("data");
                        if (unwrapped.isJsonPrimitive()) {
                            item = unwrapped.getAsJsonPrimitive();
                        } else if (unwrapped.isJsonObject()) {
                            item = unwrapped;
                        } else if (unwrapped.isJsonArray()) {
                            item = unwrapped.getAsJsonArray();
                        }
                    } else if (wrapper.has("error")) {
                        // error is unwrapped only when data is absent and error is an object; a
                        // string error leaves the wrapper as is.
                        unwrapped = wrapper.get("error");
                        if (unwrapped.isJsonObject()) {
                            item = unwrapped;
                        }
                    }
                }
                return delegate.fromJsonTree(item);
            }
        }.nullSafe();
    }
}
