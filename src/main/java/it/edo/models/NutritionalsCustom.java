/*
 * Holds seven integer nutrient amounts that Gson maps to and from the lower-case keys named in the
 * SerializedName annotations, and that Android passes between components through a Parcel. The
 * no-argument constructor sets every amount to zero. Gson uses that constructor when it builds an
 * object, so any key absent from the JSON leaves its amount at zero. writeToParcel and the Parcel
 * constructor, reached through CREATOR, must handle the fields in the same order, because a Parcel
 * carries values without names.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Seven integer nutrient amounts. Each field is tied to a lower-case key by its SerializedName annotation and
 * travels between components as a Parcelable.
 */
public class NutritionalsCustom implements Parcelable {

    @SerializedName("proteins")
    private int Proteins;

    @SerializedName("carbos")
    private int Carbos;

    @SerializedName("sugars")
    private int Sugars;

    @SerializedName("fats")
    private int Fats;

    @SerializedName("saturated")
    private int Saturated;

    @SerializedName("fiber")
    private int Fiber;

    @SerializedName("sodium")
    private int Sodium;

    public NutritionalsCustom() {
        this.Proteins = 0;
        this.Carbos = 0;
        this.Sugars = 0;
        this.Fats = 0;
        this.Saturated = 0;
        this.Fiber = 0;
        this.Sodium = 0;
    }

    /**
     * Reads the seven ints in exactly the order writeToParcel writes them: proteins, carbos,
     * sugars, fats, saturated, fiber, sodium. Reordering only one side would swap values; for
     * example, the carbos amount would land in Proteins.
     */
    protected NutritionalsCustom(Parcel in) {
        this.Proteins = in.readInt();
        this.Carbos = in.readInt();
        this.Sugars = in.readInt();
        this.Fats = in.readInt();
        this.Saturated = in.readInt();
        this.Fiber = in.readInt();
        this.Sodium = in.readInt();
    }

    public int getCarbos() {
        return Carbos;
    }

    public int getFats() {
        return Fats;
    }

    public int getFiber() {
        return Fiber;
    }

    public int getProteins() {
        return Proteins;
    }

    public int getSaturated() {
        return Saturated;
    }

    public int getSodium() {
        return Sodium;
    }

    public int getSugars() {
        return Sugars;
    }

    public void setCarbos(int carbos) {
        Carbos = carbos;
    }

    public void setFats(int fats) {
        Fats = fats;
    }

    public void setFiber(int fiber) {
        Fiber = fiber;
    }

    public void setProteins(int proteins) {
        Proteins = proteins;
    }

    public void setSaturated(int saturated) {
        Saturated = saturated;
    }

    public void setSodium(int sodium) {
        Sodium = sodium;
    }

    public void setSugars(int sugars) {
        Sugars = sugars;
    }


    /**
     * Android rebuilds instances from a Parcel through this field, and the framework finds it only
     * because it is public, static and named CREATOR.
     */
    public static final Creator<NutritionalsCustom> CREATOR = new Creator<NutritionalsCustom>() {
        @Override
        public NutritionalsCustom createFromParcel(Parcel in) {
            return new NutritionalsCustom(in);
        }

        @Override
        public NutritionalsCustom[] newArray(int size) {
            return new NutritionalsCustom[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Proteins);
        dest.writeInt(this.Carbos);
        dest.writeInt(this.Sugars);
        dest.writeInt(this.Fats);
        dest.writeInt(this.Saturated);
        dest.writeInt(this.Fiber);
        dest.writeInt(this.Sodium);
    }
}
