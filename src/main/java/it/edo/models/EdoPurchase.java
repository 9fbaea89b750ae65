/*
 * Holds a purchase identifier and a free-trial duration that Gson parses from JSON, and passes
 * them between Android components as a Parcelable, string first and then int, in the same order
 * for writing and reading. When the JSON lacks these keys, Id stays an empty string and the
 * duration stays 0.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EdoPurchase implements Parcelable {

    @SerializedName("id")
    private String Id = "";

    @SerializedName("free_trial_duration")
    private int FreeTrialDuration = 0;

    /**
     * Must read in the order writeToParcel writes: the string Id first, then the int duration.
     */
    protected EdoPurchase(Parcel in) {
        Id = in.readString();
        FreeTrialDuration = in.readInt();
    }

    public static final Creator<EdoPurchase> CREATOR = new Creator<EdoPurchase>() {
        @Override
        public EdoPurchase createFromParcel(Parcel in) {
            return new EdoPurchase(in);
        }

        @Override
        public EdoPurchase[] newArray(int size) {
            return new EdoPurchase[size];
        }
    };

    public EdoPurchase() {
    }

    public String getId() {
        return Id;
    }

    public int getFreeTrialDuration() {
        return FreeTrialDuration;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setFreeTrialDuration(int freeTrialDuration) {
        FreeTrialDuration = freeTrialDuration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Id);
        dest.writeInt(FreeTrialDuration);
    }
}
