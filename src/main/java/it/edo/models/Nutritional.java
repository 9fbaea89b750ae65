package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import w5.c_2;

/**
 * One nutrient row. Quantity is a double, so writeDouble and readDouble must stay paired; reading
 * it with any other width misaligns Unit.
 */
public class Nutritional implements Parcelable {

    @c_2("id")
    private int Id = 0;

    @c_2("name")
    private String Name = "";

    @c_2("quantity")
    private double Quantity = 0;

    @c_2("unit")
    private String Unit = "";

    /**
     * Order Id, Name, Quantity, Unit matches writeToParcel.
     */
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
