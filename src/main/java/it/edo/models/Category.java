/*
 * Represents a service category with an id, a name, a url, a list of tip strings, and nested
 * sub-categories of the same type, so a Category forms a tree of any depth. Gson fills it from the
 * annotated keys. The Parcelable methods write and read the whole tree, with each sub-category
 * written through its own writeToParcel.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Category implements Parcelable {

    @SerializedName("id")
    private int Id;
    @SerializedName("name")
    private String Name;
    @SerializedName("url_ac")
    private String UrlAC;
    @SerializedName("tips_ac")
    private List<String> TipsAC;
    @SerializedName("sub_categories")
    private List<Category> SubCategories;

    public Category() {
        Id = 0;
        Name = "";
        UrlAC = "";
        // Both lists start empty rather than null, so keys missing from the JSON leave empty
        // lists.
        TipsAC = new ArrayList<String>();
        SubCategories = new ArrayList<Category>();
    }

    protected Category(Parcel in) {
        Id = in.readInt();
        Name = in.readString();
        UrlAC = in.readString();
        // TipsAC can come back null if null was written. SubCategories is created first and then
        // filled by readList, so it is never null after unparcelling.
        TipsAC = in.createStringArrayList();
        SubCategories = new ArrayList<Category>();
        // The class loader lets readList rebuild each nested element as a Category through its
        // CREATOR.
        in.readList(SubCategories, Category.class.getClassLoader());
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public List<Category> getSubCategories() {
        return SubCategories;
    }

    public List<String> getTipsAC() {
        return TipsAC;
    }

    public String getUrlAC() {
        return UrlAC;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setName(String name) {
        Name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(Name);
        dest.writeString(UrlAC);
        dest.writeStringList(TipsAC);
        // writeList writes each sub-category as a Parcelable value, which recurses into that
        // category's own children.
        dest.writeList(SubCategories);
    }
}
