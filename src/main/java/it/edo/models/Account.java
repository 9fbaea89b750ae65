/*
 * Holds the account data the service returns on login, account creation and account lookup. Gson
 * maps it from snake_case JSON keys through the SerializedName annotations, and it moves between
 * Android components as a Parcelable. The no-argument constructor gives every field a non-null
 * default. The Parcel constructor reads fields back in exactly the order writeToParcel writes
 * them, so the two must always be changed together.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Account implements Parcelable {

    /**
     * The JSON keys come only from these annotations. Renaming a Java field leaves the mapping
     * intact, but changing an annotation value breaks it.
     */
    @SerializedName("user_id")
    private int Id;
    @SerializedName("token")
    private String Token;
    @SerializedName("premium")
    private boolean Premium;
    @SerializedName("ads_free")
    private boolean AdsFree;
    @SerializedName("ad_type")
    private int AdType;
    @SerializedName("premium_expiration_date")
    private String PremiumExpirationDate;
    @SerializedName("email")
    private String Email;
    @SerializedName("registration_date")
    private String RegistrationDate;
    @SerializedName("email_confirmed")
    private boolean EmailConfirmed;
    @SerializedName("social_account")
    private boolean SocialAccount;
    @SerializedName("profiled")
    private boolean Profiled;
    @SerializedName("db_country")
    private String DbCountry;
    @SerializedName("unit_system")
    private String UnitSystem;
    @SerializedName("newbie_free_trial")
    private boolean NewbieFreeTrial;

    /**
     * Defaults are zero, false and empty strings rather than null. Gson uses this constructor when
     * one exists, so keys missing from a reply keep these values.
     */
    public Account() {
        Id = 0;
        Token = "";
        Premium = false;
        AdsFree = false;
        AdType = 0;
        PremiumExpirationDate = "";
        Email = "";
        RegistrationDate = "";
        EmailConfirmed = false;
        SocialAccount = false;
        Profiled = false;
        DbCountry = "";
        UnitSystem = "";
        NewbieFreeTrial = false;
    }

    /**
     * Reads in the order writeToParcel writes: int, string, two booleans, int, three strings,
     * three booleans, two strings, one boolean. Any mismatch shifts every later read.
     */
    protected Account(Parcel in) {
        Id = in.readInt();
        Token = in.readString();
        // A boolean travels as one byte, and any nonzero byte reads back as true.
        Premium = in.readByte() != 0;
        AdsFree = in.readByte() != 0;
        AdType = in.readInt();
        PremiumExpirationDate = in.readString();
        Email = in.readString();
        RegistrationDate = in.readString();
        EmailConfirmed = in.readByte() != 0;
        SocialAccount = in.readByte() != 0;
        Profiled = in.readByte() != 0;
        DbCountry = in.readString();
        UnitSystem = in.readString();
        NewbieFreeTrial = in.readByte() != 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild single accounts and arrays of
     * accounts from a Parcel.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    public int getAdType() {
        return AdType;
    }

    public boolean getAdsFree() {
        return AdsFree;
    }

    public String getDbCountry() {
        return DbCountry;
    }

    public String getEmail() {
        return Email;
    }

    public boolean getEmailConfirmed() {
        return EmailConfirmed;
    }

    public int getId() {
        return Id;
    }

    public boolean getNewbieFreeTrial() {
        return NewbieFreeTrial;
    }

    public boolean getPremium() {
        return Premium;
    }

    public String getPremiumExpirationDate() {
        return PremiumExpirationDate;
    }

    public boolean getProfiled() {
        return Profiled;
    }

    public boolean getSocialAccount() {
        return SocialAccount;
    }

    public String getToken() {
        return Token;
    }

    public String getUnitSystem() {
        return UnitSystem;
    }

    /**
     * Only some fields have setters. Email confirmation, the social and profiled flags and the
     * registration date are set only by Gson or a Parcel.
     */
    public void setAdType(int adType) {
        AdType = adType;
    }

    public void setAdsFree(boolean adsFree) {
        AdsFree = adsFree;
    }

    public void setDbCountry(String dbCountry) {
        DbCountry = dbCountry;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setNewbieFreeTrial(boolean newbieFreeTrial) {
        NewbieFreeTrial = newbieFreeTrial;
    }

    public void setPremium(boolean premium) {
        Premium = premium;
    }

    public void setPremiumExpirationDate(String premiumExpirationDate) {
        PremiumExpirationDate = premiumExpirationDate;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setUnitSystem(String unitSystem) {
        UnitSystem = unitSystem;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout that the protected constructor reads.
        // writeString accepts null, so a null string set through a setter comes back as null.
        dest.writeInt(Id);
        dest.writeString(Token);
        dest.writeByte((byte) (Premium ? 1 : 0));
        dest.writeByte((byte) (AdsFree ? 1 : 0));
        dest.writeInt(AdType);
        dest.writeString(PremiumExpirationDate);
        dest.writeString(Email);
        dest.writeString(RegistrationDate);
        dest.writeByte((byte) (EmailConfirmed ? 1 : 0));
        dest.writeByte((byte) (SocialAccount ? 1 : 0));
        dest.writeByte((byte) (Profiled ? 1 : 0));
        dest.writeString(DbCountry);
        dest.writeString(UnitSystem);
        dest.writeByte((byte) (NewbieFreeTrial ? 1 : 0));
    }
}
