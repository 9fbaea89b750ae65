/*
 * Carries an API error made of an HTTP status, an internal code and a message. Gson fills the
 * internal code and message from the JSON keys code and message; HttpCode has no annotation, and
 * the caller sets it through setHttpCode. The object travels as a Parcelable, with the three
 * values written and read in the same order.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ErrorAPI implements Parcelable {
    private int HttpCode;

    @SerializedName("code")
    private int InternalCode;

    @SerializedName("message")
    private String Message = "";

    /**
     * Reads HttpCode, then InternalCode, then Message, mirroring writeToParcel.
     */
    protected ErrorAPI(Parcel in) {
        HttpCode = in.readInt();
        InternalCode = in.readInt();
        Message = in.readString();
    }

    public static final Creator<ErrorAPI> CREATOR = new Creator<ErrorAPI>() {
        @Override
        public ErrorAPI createFromParcel(Parcel in) {
            return new ErrorAPI(in);
        }

        @Override
        public ErrorAPI[] newArray(int size) {
            return new ErrorAPI[size];
        }
    };

    public ErrorAPI() {
    }

    /**
     * Builds an error from a message alone and leaves both codes at 0.
     */
    public ErrorAPI(String stringErrorMessage) {
        Message = stringErrorMessage;
    }

    public int getHttpCode() {
        return HttpCode;
    }

    public int getInternalCode() {
        return InternalCode;
    }

    public String getMessage() {
        return Message;
    }

    public void setHttpCode(int httpCode) {
        HttpCode = httpCode;
    }

    public void setInternalCode(int internalCode) {
        InternalCode = internalCode;
    }

    public void setMessage(String message) {
        Message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(HttpCode);
        dest.writeInt(InternalCode);
        dest.writeString(Message);
    }
}
