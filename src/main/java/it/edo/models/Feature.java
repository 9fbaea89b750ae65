/*
 * Describes a feature with an id, a level string, a numeric type, long and short descriptions and
 * a priority, filled from JSON by Gson or through setters, and passes it between Android
 * components as a Parcelable. Ints and strings alternate in the Parcel, so the constructor and
 * writeToParcel must keep the same sequence: Id, Level, Type, LongDescription, ShortDescription,
 * Priority. Keys missing from the JSON leave the defaults of 0 and the empty string, since Gson
 * builds the object through the no-argument constructor first.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Feature implements Parcelable {
    @SerializedName("id")
    private int Id = 0;

    @SerializedName("level")
    private String Level = "";

    @SerializedName("type")
    private int Type = 0;

    @SerializedName("long_description")
    private String LongDescription = "";

    @SerializedName("short_description")
    private String ShortDescription = "";

    @SerializedName("priority")
    private int Priority = 0;

    /**
     * Any change in this read sequence misaligns the Parcel; reading Type before Level, for
     * example, would interpret the Level string data as an int.
     */
    protected Feature(Parcel in) {
        Id = in.readInt();
        Level = in.readString();
        Type = in.readInt();
        LongDescription = in.readString();
        ShortDescription = in.readString();
        Priority = in.readInt();
    }

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            return new Feature(in);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    public Feature() {
    }

    public int getId() {
        return Id;
    }

    public String getLevel() {
        return Level;
    }

    public int getType() {
        return Type;
    }

    public String getLongDescription() {
        return LongDescription;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public int getPriority() {
        return Priority;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setLevel(String level) {
        Level = level;
    }

    public void setType(int type) {
        Type = type;
    }

    public void setLongDescription(String longDescription) {
        LongDescription = longDescription;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    public void setPriority(int priority) {
        Priority = priority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Priority is written last; a field added here must be added at the matching position in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(Level);
        dest.writeInt(Type);
        dest.writeString(LongDescription);
        dest.writeString(ShortDescription);
        dest.writeInt(Priority);
    }
}
