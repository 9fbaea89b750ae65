/*
 * Shared zero-length request body labelled application/json, usable wherever a Retrofit method
 * takes a TypedOutput body with nothing to send.
 */
package it.edo.http;

import java.io.OutputStream;

import retrofit.mime.TypedOutput;

class EmptyTypedOutput implements TypedOutput {

    public static final TypedOutput instance = new EmptyTypedOutput();

    private EmptyTypedOutput() {
    }

    public String fileName() {
        return null;
    }

    public String mimeType() {
        return "application/json";
    }

    public long length() {
        return 0;
    }

    public void writeTo(OutputStream out) {

    }

}
