/*
 * Holds one nutritional value, made of an id, a nutrient name, a numeric quantity and its unit,
 * bound to JSON keys for Gson and passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel use the same order: int, string, double, string.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Nutritional implements Parcelable {

    @SerializedName("id")
    private int Id = 0;

    @SerializedName("name")
    private String Name = "";

    /**
     * A double, so fractional amounts such as 2.5 survive both JSON parsing and the Parcel round
     * trip through writeDouble and readDouble; the unit is kept separately as text.
     */
    @SerializedName("quantity")
    private double Quantity = 0;

    @SerializedName("unit")
    private String Unit = "";

    protected Nutritional(Parcel in) {
        Id = in.readInt();
        Name = in.readString();
        Quantity = in.readDouble();
        Unit = in.readString();
    }

    public static final Creator<Nutritional> CREATOR = new Creator<Nutritional>() {
        @Override
        public Nutritional createFromParcel(Parcel in) {
            return new Nutritional(in);
        }

        @Override
        public Nutritional[] newArray(int size) {
            return new Nutritional[size];
        }
    };

    public Nutritional() {
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public double getQuantity() {
        return Quantity;
    }

    public String getUnit() {
        return Unit;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setQuantity(double quantity) {
        Quantity = quantity;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(Name);
        dest.writeDouble(Quantity);
        dest.writeString(Unit);
    }
}
