/*
 * Holds four text blocks of a product label: the ingredient list, what the product contains, what
 * it may contain and what the factory contains, each bound to a JSON key for Gson. It passes
 * between Android components as a Parcelable by writing the four strings in declaration order and
 * reading them back in the same order.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Label implements Parcelable {

    /**
     * All four strings start empty, so a response that omits a key yields "" rather than null. A
     * setter given null still stores null, and the Parcel round trip returns it as null.
     */
    @SerializedName("ingredients")
    private String Ingredients = "";

    @SerializedName("contains")
    private String Contains = "";

    @SerializedName("may_contain")
    private String MayContain = "";

    @SerializedName("factory_contains")
    private String FactoryContains = "";

    protected Label(Parcel in) {
        Ingredients = in.readString();
        Contains = in.readString();
        MayContain = in.readString();
        FactoryContains = in.readString();
    }

    public static final Creator<Label> CREATOR = new Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };

    public Label() {
    }

    public String getIngredients() {
        return Ingredients;
    }

    public String getContains() {
        return Contains;
    }

    public String getMayContain() {
        return MayContain;
    }

    public String getFactoryContains() {
        return FactoryContains;
    }

    public void setIngredients(String ingredients) {
        Ingredients = ingredients;
    }

    public void setContains(String contains) {
        Contains = contains;
    }

    public void setMayContain(String mayContain) {
        MayContain = mayContain;
    }

    public void setFactoryContains(String factoryContains) {
        FactoryContains = factoryContains;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Ingredients);
        dest.writeString(Contains);
        dest.writeString(MayContain);
        dest.writeString(FactoryContains);
    }
}
