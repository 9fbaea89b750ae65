/*
 * Carries two purchase flags, ads-free and premium, which Gson maps to the keys ads_free and
 * premium and Android passes between components as a Parcelable, each flag stored as one byte.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Receipt implements Parcelable {

    @SerializedName("ads_free") private boolean AdsFree;
    @SerializedName("premium") private boolean Premium;

    /**
     * Premium is not assigned here and keeps Java's default false, so a new receipt has both flags
     * off.
     */
    public Receipt() {
        AdsFree = false;
    }

    public boolean getAdsFree() {
        return AdsFree;
    }

    public boolean getPremium() {
        return Premium;
    }

    public void setAdsFree(boolean ads_free) {
        this.AdsFree = ads_free;
    }

    public void setPremium(boolean premium) {
        this.Premium = premium;
    }

    /**
     * Reads the two bytes in the order writeToParcel writes them; non-zero means true.
     */
    protected Receipt(Parcel in) {
        AdsFree = in.readByte() != 0;
        Premium = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (AdsFree ? 1 : 0));
        dest.writeByte((byte) (Premium ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Receipt> CREATOR = new Parcelable.Creator<Receipt>() {
        @Override
        public Receipt createFromParcel(Parcel in) {
            return new Receipt(in);
        }

        @Override
        public Receipt[] newArray(int size) {
            return new Receipt[size];
        }
    };
}
