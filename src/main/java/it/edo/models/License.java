/*
 * Holds a license entry with a numeric id, a name and its content text, bound to JSON keys for
 * Gson and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in the same order, Id, Name, Content, because Parcel values carry
 * no names.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class License implements Parcelable {
    @SerializedName("id")
    private int Id = 0;

    @SerializedName("name")
    private String Name = "";

    @SerializedName("content")
    private String Content = "";

    protected License(Parcel in) {
        Id = in.readInt();
        Name = in.readString();
        Content = in.readString();
    }

    public static final Creator<License> CREATOR = new Creator<License>() {
        @Override
        public License createFromParcel(Parcel in) {
            return new License(in);
        }

        @Override
        public License[] newArray(int size) {
            return new License[size];
        }
    };

    /**
     * Gson uses this constructor, as do callers that fill the object through setters; fields keep
     * their 0 and empty-string defaults until set.
     */
    public License() {
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getContent() {
        return Content;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setContent(String content) {
        Content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(Name);
        dest.writeString(Content);
    }
}
