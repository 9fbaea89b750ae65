/*
 * Describes one analytics event: when and where it happened, which screen, the app and device
 * details, and optional search, barcode, product, category or news data. Gson serializes it under
 * the snake_case keys in its annotations, and Android passes it as a Parcelable. The no-argument
 * constructor stamps the time and device details, after which setters fill in only the
 * event-specific fields. The Parcel constructor and writeToParcel must list the thirteen fields in
 * the same order.
 */
package it.edo.models;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TrackingEvent implements Parcelable {

    /**
     * Milliseconds since the Unix epoch, fixed when the object is created; no setter changes it.
     */
    @SerializedName("event_timestamp") private long EventTimestamp;
    @SerializedName("event_location") private String EventLocation;
    @SerializedName("screen_name") private String ScreenName;
    @SerializedName("app_version") private String AppVersion;
    @SerializedName("device_os") private String DeviceOS;
    @SerializedName("device_os_version") private String DeviceOSVersion;
    @SerializedName("device_model") private String DeviceModel;
    @SerializedName("search_results_count") private int SearchResultsCount;
    @SerializedName("search_string") private String SearchString;
    @SerializedName("barcode") private String Barcode;
    @SerializedName("product_id") private int ProductId;
    @SerializedName("category_id") private int CategoryId;
    @SerializedName("news_id") private int NewsId;

    /**
     * Captures the creation time and the running device's OS release and model from
     * android.os.Build; DeviceOS and AppVersion are fixed strings. The other text fields start
     * empty and the ids start at 0, so unset values serialize as empty strings or 0 rather than
     * null.
     */
    public TrackingEvent() {
        this.EventTimestamp = System.currentTimeMillis();
        this.EventLocation = "";
        this.ScreenName = "";
        this.AppVersion = "6.0.5";
        this.DeviceOS = "android";
        this.DeviceOSVersion = Build.VERSION.RELEASE;
        this.DeviceModel = Build.MODEL;
        this.SearchResultsCount = 0;
        this.SearchString = "";
        this.Barcode = "";
        this.ProductId = 0;
        this.CategoryId = 0;
        this.NewsId = 0;
    }

    public void setBarcode(String barcode) {
        this.Barcode = barcode;
    }

    public void setCategoryId(int category_id) {
        this.CategoryId = category_id;
    }

    public void setEventLocation(String event_location) {
        this.EventLocation = event_location;
    }

    public void setNewsId(int news_id) {
        this.NewsId = news_id;
    }

    public void setProductId(int product_id) {
        this.ProductId = product_id;
    }

    public void setScreenName(String screen_name) {
        this.ScreenName = screen_name;
    }

    public void setSearchResultsCount(int search_results_count) {
        this.SearchResultsCount = search_results_count;
    }

    public void setSearchString(String search_string) {
        this.SearchString = search_string;
    }

    /**
     * Restores all fields from the Parcel, including the original timestamp and device details,
     * instead of running the no-argument constructor. An event created at time t and parcelled
     * later still reports t.
     */
    protected TrackingEvent(Parcel in) {
        EventTimestamp = in.readLong();
        EventLocation = in.readString();
        ScreenName = in.readString();
        AppVersion = in.readString();
        DeviceOS = in.readString();
        DeviceOSVersion = in.readString();
        DeviceModel = in.readString();
        SearchResultsCount = in.readInt();
        SearchString = in.readString();
        Barcode = in.readString();
        ProductId = in.readInt();
        CategoryId = in.readInt();
        NewsId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor's read order, since the Parcel holds only
        // values, not names.
        dest.writeLong(EventTimestamp);
        dest.writeString(EventLocation);
        dest.writeString(ScreenName);
        dest.writeString(AppVersion);
        dest.writeString(DeviceOS);
        dest.writeString(DeviceOSVersion);
        dest.writeString(DeviceModel);
        dest.writeInt(SearchResultsCount);
        dest.writeString(SearchString);
        dest.writeString(Barcode);
        dest.writeInt(ProductId);
        dest.writeInt(CategoryId);
        dest.writeInt(NewsId);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TrackingEvent> CREATOR = new Parcelable.Creator<TrackingEvent>() {
        @Override
        public TrackingEvent createFromParcel(Parcel in) {
            return new TrackingEvent(in);
        }

        @Override
        public TrackingEvent[] newArray(int size) {
            return new TrackingEvent[size];
        }
    };
}
