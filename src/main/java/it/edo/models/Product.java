/*
 * Holds one product as Gson maps it from the JSON keys named in the SerializedName annotations,
 * and flattens it into an Android Parcel and back so it can be passed between components.
 * writeToParcel writes every field in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so adding or moving a field means changing both.
 * The no-argument constructor sets defaults that Gson keeps for keys absent from the JSON: zeros,
 * empty strings, false, Compatibility true and an empty CompatibilityAlerts. All state is mutable
 * through setters, and the nested CompatibilityAlerts travels as its own Parcelable.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Product record with identity, grade, weights, diet and allergen markers, and user state (liked,
 * bookmarked). Each field is tied to a lowercase key by its SerializedName annotation and is passed between
 * components as a Parcelable.
 */
public class Product implements Parcelable {

    /**
     * Starts at 0 from the no-argument constructor, and stays 0 when the JSON object has no id
     * key.
     */
    @SerializedName("id")
    private int Id;

    @SerializedName("name")
    private String Name;

    @SerializedName("brand")
    private String Brand;

    @SerializedName("likes")
    private int Likes;

    @SerializedName("grade")
    private double Grade;

    @SerializedName("portion")
    private double Portion;

    @SerializedName("total_weight")
    private double TotalWeight;

    @SerializedName("piece_weight")
    private double PieceWeight;

    @SerializedName("portion_desc")
    private String PortionDesc;

    /**
     * Held as an int rather than a boolean, so Gson expects a numeric JSON value here; nothing in
     * this class limits it to 0 or 1, and the value passes through unchanged.
     */
    @SerializedName("vegetarian")
    private int Vegetarian;

    @SerializedName("vegan")
    private int Vegan;

    @SerializedName("gluten_compatible")
    private int GlutenCompatible;

    @SerializedName("lactose_compatible")
    private int LactoseCompatible;

    @SerializedName("palm_oil_free")
    private int PalmOilFree;

    @SerializedName("category_name")
    private String CategoryName;

    /**
     * Boxed Double, unlike Grade; getCategoryMinGrade and writeToParcel unbox it to a primitive
     * double.
     */
    @SerializedName("category_min_grade")
    private Double CategoryMinGrade;

    @SerializedName("category_max_grade")
    private Double CategoryMaxGrade;

    @SerializedName("liked")
    private boolean Liked;

    @SerializedName("bookmarked")
    private boolean Bookmarked;

    /**
     * LactoseFree and GlutenFree are booleans, while LactoseCompatible and GlutenCompatible above
     * are ints; the two pairs come from different JSON keys and are stored independently of each
     * other.
     */
    @SerializedName("lactose_free")
    private boolean LactoseFree;

    @SerializedName("gluten_free")
    private boolean GlutenFree;

    @SerializedName("celiac")
    private boolean Celiac;

    /**
     * The only boolean that the no-argument constructor sets to true; every other boolean here
     * starts false.
     */
    @SerializedName("compatibility")
    private boolean Compatibility;

    /**
     * Nested object that Gson fills from the compatibility_alerts key, and that the Parcel code
     * writes and reads as a separate Parcelable.
     */
    @SerializedName("compatibility_alerts")
    private CompatibilityAlerts CompatibilityAlerts;

    /**
     * Kept as the raw JSON string; this class never parses it.
     */
    @SerializedName("timestamp")
    private String Timestamp;

    /**
     * The Java name differs from the JSON key url_image, so the annotation alone drives the
     * mapping; changing the annotation breaks deserialization of this value.
     */
    @SerializedName("url_image")
    private String ImageUrl;

    @SerializedName("amazon_url")
    private String AmazonUrl;

    /**
     * First of twelve int allergen markers that end the field list; like Vegetarian they are ints,
     * not booleans, and they sit last in the Parcel too.
     */
    @SerializedName("eggs_free")
    private int EggsFree;

    @SerializedName("peanuts_free")
    private int PeanutsFree;

    @SerializedName("milk_free")
    private int MilkFree;

    @SerializedName("soy_free")
    private int SoyFree;

    @SerializedName("nuts_free")
    private int NutsFree;

    @SerializedName("sesame_free")
    private int SesameFree;

    @SerializedName("lupine_free")
    private int LupineFree;

    @SerializedName("celery_free")
    private int CeleryFree;

    @SerializedName("mustard_free")
    private int MustardFree;

    @SerializedName("legumes_free")
    private int LegumesFree;

    @SerializedName("fish_free")
    private int FishFree;

    @SerializedName("shellfish_free")
    private int ShellfishFree;

    public int getLactoseCompatible() {
        return LactoseCompatible;
    }

    public int getPalmOilFree() {
        return PalmOilFree;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Each read consumes the next
     * value in the Parcel, so one missing or swapped read shifts every later field; reading Brand
     * before Name, for example, would swap the two strings.
     */
    protected Product(Parcel in) {
        this.Id = in.readInt();
        this.Name = in.readString();
        this.Brand = in.readString();
        this.Likes = in.readInt();
        this.Grade = in.readDouble();
        this.Portion = in.readDouble();
        this.TotalWeight = in.readDouble();
        this.PieceWeight = in.readDouble();
        this.PortionDesc = in.readString();
        this.Vegetarian = in.readInt();
        this.Vegan = in.readInt();
        this.GlutenCompatible = in.readInt();
        this.LactoseCompatible = in.readInt();
        this.PalmOilFree = in.readInt();
        this.CategoryName = in.readString();
        // readDouble returns a primitive double, which is autoboxed into the Double field.
        this.CategoryMinGrade = in.readDouble();
        this.CategoryMaxGrade = in.readDouble();
        // Booleans were written as the byte 1 or 0, and any nonzero byte reads back as true.
        this.Liked = in.readByte() != 0;
        this.Bookmarked = in.readByte() != 0;
        this.LactoseFree = in.readByte() != 0;
        this.GlutenFree = in.readByte() != 0;
        this.Celiac = in.readByte() != 0;
        this.Compatibility = in.readByte() != 0;
        // Passes the class loader of CompatibilityAlerts so the Parcel can instantiate that class
        // by name; a null written by writeParcelable comes back as null.
        this.CompatibilityAlerts = in.readParcelable(it.edo.models.CompatibilityAlerts.class.getClassLoader());
        this.Timestamp = in.readString();
        this.ImageUrl = in.readString();
        this.AmazonUrl = in.readString();
        this.EggsFree = in.readInt();
        this.PeanutsFree = in.readInt();
        this.MilkFree = in.readInt();
        this.SoyFree = in.readInt();
        this.NutsFree = in.readInt();
        this.SesameFree = in.readInt();
        this.LupineFree = in.readInt();
        this.CeleryFree = in.readInt();
        this.MustardFree = in.readInt();
        this.LegumesFree = in.readInt();
        this.FishFree = in.readInt();
        this.ShellfishFree = in.readInt();
    }

    /**
     * Defaults used both for direct construction and by Gson. Strings start empty rather than
     * null, so a key absent from the JSON yields "" from its getter.
     */
    public Product() {
        this.Id = 0;
        this.Name = "";
        this.Brand = "";
        this.Likes = 0;
        this.Grade = 0;
        this.Portion = 0;
        this.TotalWeight = 0;
        this.PieceWeight = 0;
        this.PortionDesc = "";
        this.Vegetarian = 0;
        this.Vegan = 0;
        this.GlutenCompatible = 0;
        this.LactoseCompatible = 0;
        this.PalmOilFree = 0;
        this.CategoryName = "";
        // Written as 0.0 because the fields are boxed Double: an int literal like 0 does not
        // autobox to Double.
        this.CategoryMinGrade = 0.0;
        this.CategoryMaxGrade = 0.0;
        this.Liked = false;
        this.Bookmarked = false;
        this.LactoseFree = false;
        this.GlutenFree = false;
        this.Celiac = false;
        // Starts true, so the product reads as compatible until the JSON or setCompatibility says
        // otherwise.
        this.Compatibility = true;
        // A non-null empty alerts object, so when compatibility_alerts is absent from the JSON,
        // getCompatibilityAlerts returns this object instead of null.
        this.CompatibilityAlerts = new CompatibilityAlerts();
        this.Timestamp = "";
        this.ImageUrl = "";
        this.AmazonUrl = "";
        this.EggsFree = 0;
        this.PeanutsFree = 0;
        this.MilkFree = 0;
        this.SoyFree = 0;
        this.NutsFree = 0;
        this.SesameFree = 0;
        this.LupineFree = 0;
        this.CeleryFree = 0;
        this.MustardFree = 0;
        this.LegumesFree = 0;
        this.FishFree = 0;
        this.ShellfishFree = 0;
    }

    public String getAmazonUrl() {
        return AmazonUrl;
    }

    public boolean getBookmarked() {
        return Bookmarked;
    }

    public String getBrand() {
        return Brand;
    }

    /**
     * Unboxes the Double field to a primitive double on every call.
     */
    public double getCategoryMaxGrade() {
        return CategoryMaxGrade;
    }

    public double getCategoryMinGrade() {
        return CategoryMinGrade;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public int getCeleryFree() {
        return CeleryFree;
    }

    public boolean getCeliac() { return Celiac; }

    public boolean getCompatibility() {
        return Compatibility;
    }

    public CompatibilityAlerts getCompatibilityAlerts() {
        return CompatibilityAlerts;
    }

    public int getEggsFree() {
        return EggsFree;
    }

    public int getFishFree() {
        return FishFree;
    }

    public int getGlutenCompatible() {
        return GlutenCompatible;
    }

    public boolean getGlutenFree() {
        return GlutenFree;
    }

    public double getGrade() {
        return Grade;
    }

    public int getId() {
        return Id;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public boolean getLactoseFree() {
        return LactoseFree;
    }

    public int getLegumesFree() {
        return LegumesFree;
    }

    public boolean getLiked() {
        return Liked;
    }

    public int getLikes() {
        return Likes;
    }

    public int getLupineFree() {
        return LupineFree;
    }

    public int getMilkFree() {
        return MilkFree;
    }

    public int getMustardFree() {
        return MustardFree;
    }

    public String getName() {
        return Name;
    }

    public int getNutsFree() {
        return NutsFree;
    }

    public int getPeanutsFree() {
        return PeanutsFree;
    }

    public double getPieceWeight() {
        return PieceWeight;
    }

    public double getPortion() {
        return Portion;
    }

    public String getPortionDesc() {
        return PortionDesc;
    }

    public int getSesameFree() {
        return SesameFree;
    }

    public int getShellfishFree() {
        return ShellfishFree;
    }

    public int getSoyFree() {
        return SoyFree;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public double getTotalWeight() {
        return TotalWeight;
    }

    public int getVegan() {
        return Vegan;
    }

    public int getVegetarian() {
        return Vegetarian;
    }

    public void setBookmarked(boolean bookmarked) {
        Bookmarked = bookmarked;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    /**
     * The primitive argument is autoboxed into the Double field.
     */
    public void setCategoryMaxGrade(double categoryMaxGrade) {
        CategoryMaxGrade = categoryMaxGrade;
    }

    public void setCategoryMinGrade(double categoryMinGrade) {
        CategoryMinGrade = categoryMinGrade;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setCeleryFree(int celeryFree) {
        CeleryFree = celeryFree;
    }

    public void setCeliac(boolean celiac) { Celiac = celiac; }

    public void setCompatibility(boolean compatibility) {
        Compatibility = compatibility;
    }

    public void setEggsFree(int eggsFree) {
        EggsFree = eggsFree;
    }

    public void setFishFree(int fishFree) {
        FishFree = fishFree;
    }

    public void setGlutenCompatible(int glutenCompatible) {
        GlutenCompatible = glutenCompatible;
    }

    public void setGlutenFree(boolean glutenFree) {
        GlutenFree = glutenFree;
    }

    public void setGrade(double grade) {
        Grade = grade;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setLactoseCompatible(int lactoseCompatible) {
        LactoseCompatible = lactoseCompatible;
    }

    public void setLactoseFree(boolean lactoseFree) {
        LactoseFree = lactoseFree;
    }

    public void setLegumesFree(int legumesFree) {
        LegumesFree = legumesFree;
    }

    public void setLiked(boolean liked) {
        Liked = liked;
    }

    public void setLikes(int likes) {
        Likes = likes;
    }

    public void setLupineFree(int lupineFree) {
        LupineFree = lupineFree;
    }

    public void setMilkFree(int milkFree) {
        MilkFree = milkFree;
    }

    public void setMustardFree(int mustardFree) {
        MustardFree = mustardFree;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setNutsFree(int nutsFree) {
        NutsFree = nutsFree;
    }

    public void setPalmOilFree(int palmOilFree) {
        PalmOilFree = palmOilFree;
    }

    public void setPeanutsFree(int peanutsFree) {
        PeanutsFree = peanutsFree;
    }

    public void setPieceWeight(double pieceWeight) {
        PieceWeight = pieceWeight;
    }

    public void setPortion(double portion) {
        Portion = portion;
    }

    public void setPortionDesc(String portionDesc) {
        PortionDesc = portionDesc;
    }

    public void setSesameFree(int sesameFree) {
        SesameFree = sesameFree;
    }

    public void setShellfishFree(int shellfishFree) {
        ShellfishFree = shellfishFree;
    }

    public void setSoyFree(int soyFree) {
        SoyFree = soyFree;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    public void setTotalWeight(double totalWeight) {
        TotalWeight = totalWeight;
    }

    public void setVegan(int vegan) {
        Vegan = vegan;
    }

    public void setVegetarian(int vegetarian) {
        Vegetarian = vegetarian;
    }

    /**
     * Android rebuilds Products from a Parcel through this field; it must stay public, static and
     * named CREATOR for the framework to find it.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no field, including the nested alerts, holds a file descriptor here.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with the Parcel constructor: identity, grade and weight
        // values first, then the diet ints, the category, the booleans as single bytes, the nested
        // CompatibilityAlerts, the remaining strings, and finally the allergen ints.
        dest.writeInt(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.Brand);
        dest.writeInt(this.Likes);
        dest.writeDouble(this.Grade);
        dest.writeDouble(this.Portion);
        dest.writeDouble(this.TotalWeight);
        dest.writeDouble(this.PieceWeight);
        dest.writeString(this.PortionDesc);
        dest.writeInt(this.Vegetarian);
        dest.writeInt(this.Vegan);
        dest.writeInt(this.GlutenCompatible);
        dest.writeInt(this.LactoseCompatible);
        dest.writeInt(this.PalmOilFree);
        dest.writeString(this.CategoryName);
        // Both category grades are unboxed here, so the reader receives plain doubles.
        dest.writeDouble(this.CategoryMinGrade);
        dest.writeDouble(this.CategoryMaxGrade);
        // Each boolean becomes the byte 1 or 0; for example, Liked=true writes 1, and the
        // constructor maps any nonzero byte back to true.
        dest.writeByte((byte) (this.Liked ? 1 : 0));
        dest.writeByte((byte) (this.Bookmarked ? 1 : 0));
        dest.writeByte((byte) (this.LactoseFree ? 1 : 0));
        dest.writeByte((byte) (this.GlutenFree ? 1 : 0));
        dest.writeByte((byte) (this.Celiac ? 1 : 0));
        dest.writeByte((byte) (this.Compatibility ? 1 : 0));
        // Writes the nested object's class name followed by its contents and passes the flags on;
        // a null here is written as a null marker that readParcelable turns back into null.
        dest.writeParcelable(this.CompatibilityAlerts, flags);
        dest.writeString(this.Timestamp);
        dest.writeString(this.ImageUrl);
        dest.writeString(this.AmazonUrl);
        // The twelve allergen ints come last, from EggsFree to ShellfishFree, in the same order
        // the constructor reads them.
        dest.writeInt(this.EggsFree);
        dest.writeInt(this.PeanutsFree);
        dest.writeInt(this.MilkFree);
        dest.writeInt(this.SoyFree);
        dest.writeInt(this.NutsFree);
        dest.writeInt(this.SesameFree);
        dest.writeInt(this.LupineFree);
        dest.writeInt(this.CeleryFree);
        dest.writeInt(this.MustardFree);
        dest.writeInt(this.LegumesFree);
        dest.writeInt(this.FishFree);
        dest.writeInt(this.ShellfishFree);
    }
}
