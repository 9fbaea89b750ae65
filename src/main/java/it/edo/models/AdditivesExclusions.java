/*
 * Holds four on/off flags for additive types, read from and written to JSON by Gson under the
 * annotated keys and passed between components as a Parcelable. All four default to false. Each
 * flag travels in a Parcel as a single byte, in the same order in the writer and in the reading
 * constructor.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdditivesExclusions implements Parcelable {

    @SerializedName("dyes")
    private boolean Dyes;
    @SerializedName("preservatives")
    private boolean Preservatives;
    @SerializedName("sweeteners")
    private boolean Sweeteners;
    @SerializedName("enhancers")
    private boolean Enhancers;

    /**
     * Gson uses this constructor, so flags missing from the JSON stay false.
     */
    public AdditivesExclusions() {
        Dyes = false;
        Preservatives = false;
        Sweeteners = false;
        Enhancers = false;
    }

    /**
     * The order must match writeToParcel: dyes, preservatives, sweeteners, enhancers. A nonzero
     * byte reads as true.
     */
    protected AdditivesExclusions(Parcel in) {
        Dyes = in.readByte() != 0;
        Preservatives = in.readByte() != 0;
        Sweeteners = in.readByte() != 0;
        Enhancers = in.readByte() != 0;
    }

    public static final Creator<AdditivesExclusions> CREATOR = new Creator<AdditivesExclusions>() {
        @Override
        public AdditivesExclusions createFromParcel(Parcel in) {
            return new AdditivesExclusions(in);
        }

        @Override
        public AdditivesExclusions[] newArray(int size) {
            return new AdditivesExclusions[size];
        }
    };

    public boolean getDyes() {
        return Dyes;
    }

    public boolean getEnhancers() {
        return Enhancers;
    }

    public boolean getPreservatives() {
        return Preservatives;
    }

    public boolean getSweeteners() {
        return Sweeteners;
    }

    public void setDyes(boolean dyes) {
        Dyes = dyes;
    }

    public void setEnhancers(boolean enhancers) {
        Enhancers = enhancers;
    }

    public void setPreservatives(boolean preservatives) {
        Preservatives = preservatives;
    }

    public void setSweeteners(boolean sweeteners) {
        Sweeteners = sweeteners;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 for true and 0 for false, four bytes in total, in the order the Parcel
        // constructor reads them.
        dest.writeByte((byte) (Dyes ? 1 : 0));
        dest.writeByte((byte) (Preservatives ? 1 : 0));
        dest.writeByte((byte) (Sweeteners ? 1 : 0));
        dest.writeByte((byte) (Enhancers ? 1 : 0));
    }
}
