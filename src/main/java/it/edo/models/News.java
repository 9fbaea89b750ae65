/*
 * Represents a news article as the API returns it: texts, image URLs, an author, a date string, a
 * category id and name, and a bookmarked flag. Gson fills the fields from snake_case JSON keys,
 * setters let callers change them (for example toggling Bookmarked), and the object moves between
 * Android components as a Parcelable. The 14 values are written and read in one fixed sequence
 * that follows the field declarations, so the Parcel constructor and writeToParcel must change
 * together.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class News implements Parcelable {

    @SerializedName("abstract")
    private String Abstract = "";

    @SerializedName("author")
    private String Author = "";

    /**
     * Defaults to false, so an article without the bookmarked key reads as not bookmarked.
     */
    @SerializedName("bookmarked")
    private boolean Bookmarked = false;

    @SerializedName("bottom_text")
    private String BottomText = "";

    @SerializedName("content_image_url")
    private String ContentImageUrl = "";

    /**
     * Date stays a plain string as received; nothing here parses or checks it.
     */
    @SerializedName("date")
    private String Date = "";

    @SerializedName("extra_image_url")
    private String ExtraImageUrl = "";

    @SerializedName("extra_text")
    private String ExtraText = "";

    @SerializedName("header_image_url")
    private String HeaderImageUrl = "";

    @SerializedName("id")
    private int Id = 0;

    @SerializedName("id_news_category")
    private int IdNewsCategory = 0;

    @SerializedName("news_category")
    private String NewsCategory = "";

    @SerializedName("title")
    private String Title = "";

    @SerializedName("top_text")
    private String TopText = "";

    /**
     * The boolean is read as a byte, and any non-zero value counts as true. The read sequence must
     * match writeToParcel exactly, since a misplaced readByte would shift all the strings and ints
     * that follow.
     */
    protected News(Parcel in) {
        Abstract = in.readString();
        Author = in.readString();
        Bookmarked = in.readByte() != 0;
        BottomText = in.readString();
        ContentImageUrl = in.readString();
        Date = in.readString();
        ExtraImageUrl = in.readString();
        ExtraText = in.readString();
        HeaderImageUrl = in.readString();
        Id = in.readInt();
        IdNewsCategory = in.readInt();
        NewsCategory = in.readString();
        Title = in.readString();
        TopText = in.readString();
    }

    /**
     * Lets Android recreate News objects and arrays from a Parcel, for instance when an article is
     * put into an Intent extra or a Bundle.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    public News() {
    }

    public String getAbstract() {
        return Abstract;
    }

    public String getAuthor() {
        return Author;
    }

    public boolean getBookmarked() {
        return Bookmarked;
    }

    public String getBottomText() {
        return BottomText;
    }

    public String getContentImageUrl() {
        return ContentImageUrl;
    }

    public String getDate() {
        return Date;
    }

    public String getExtraImageUrl() {
        return ExtraImageUrl;
    }

    public String getExtraText() {
        return ExtraText;
    }

    public String getHeaderImageUrl() {
        return HeaderImageUrl;
    }

    public int getId() {
        return Id;
    }

    public int getIdNewsCategory() {
        return IdNewsCategory;
    }

    public String getNewsCategory() {
        return NewsCategory;
    }

    public String getTitle() {
        return Title;
    }

    public String getTopText() {
        return TopText;
    }

    /**
     * The parameter is named abstractText because abstract is a reserved word in Java and cannot
     * serve as an identifier.
     */
    public void setAbstract(String abstractText) {
        Abstract = abstractText;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public void setBookmarked(boolean bookmarked) {
        Bookmarked = bookmarked;
    }

    public void setBottomText(String bottomText) {
        BottomText = bottomText;
    }

    public void setContentImageUrl(String contentImageUrl) {
        ContentImageUrl = contentImageUrl;
    }

    public void setDate(String date) {
        Date = date;
    }

    public void setExtraImageUrl(String extraImageUrl) {
        ExtraImageUrl = extraImageUrl;
    }

    public void setExtraText(String extraText) {
        ExtraText = extraText;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        HeaderImageUrl = headerImageUrl;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setIdNewsCategory(int idNewsCategory) {
        IdNewsCategory = idNewsCategory;
    }

    public void setNewsCategory(String newsCategory) {
        NewsCategory = newsCategory;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setTopText(String topText) {
        TopText = topText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Abstract);
        dest.writeString(Author);
        // The flag is stored as byte 1 for true and 0 for false, which the constructor decodes
        // with != 0.
        dest.writeByte((byte) (Bookmarked ? 1 : 0));
        dest.writeString(BottomText);
        dest.writeString(ContentImageUrl);
        dest.writeString(Date);
        dest.writeString(ExtraImageUrl);
        dest.writeString(ExtraText);
        dest.writeString(HeaderImageUrl);
        dest.writeInt(Id);
        dest.writeInt(IdNewsCategory);
        dest.writeString(NewsCategory);
        dest.writeString(Title);
        dest.writeString(TopText);
    }
}
