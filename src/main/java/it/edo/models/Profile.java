/*
 * Holds one user's profile data: body measurements, daily hour breakdowns, dietary and allergy
 * flags, and two nested preference objects. Gson reads and writes it as JSON, and Android passes
 * it between components as a Parcelable. Gson maps each field to the snake_case key named in its
 * @SerializedName annotation. The Parcel path goes through writeToParcel and the protected Parcel
 * constructor, which must handle the same fields in the same sequence. The public no-argument
 * constructor supplies starting values, and the getters and setters read and replace single fields
 * with no checks or conversion.
 */
package it.edo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Each field's JSON key comes from its annotation, not its Java name. Renaming a field leaves the
 * JSON unchanged, but editing an annotation string changes the wire format; Sex, for example, is
 * read from and written to the key gender.
 */
public class Profile implements Parcelable {

    @SerializedName("gender") private String Sex;
    @SerializedName("birth_date") private String BirthDate;
    /**
     * Booleans such as this one become JSON true/false under Gson and a single 0 or 1 byte in a
     * Parcel.
     */
    @SerializedName("newsletter") private boolean Newsletter;
    /**
     * Starts at 0 in a new profile and changes only through setIdProfile, Gson or a Parcel.
     */
    @SerializedName("id_profile") private int IdProfile;
    @SerializedName("gluten_intolerant") private boolean GlutenIntolerant;
    @SerializedName("lactose_intolerant") private boolean LactoseIntolerant;
    @SerializedName("palm_oil_free") private boolean PalmOilFree;
    /**
     * Stored as an int rather than a boolean, so it can carry more than two values; nothing here
     * limits its range.
     */
    @SerializedName("veg") private int Veg;
    /**
     * Weight and Lbm are doubles and go into a Parcel with writeDouble, while the other
     * measurements are ints. Changing one of these types means changing the matching read and
     * write calls together.
     */
    @SerializedName("weight") private double Weight;
    @SerializedName("height") private int Height;
    @SerializedName("lbm") private double Lbm;
    @SerializedName("pal") private int Pal;
    @SerializedName("wrist") private int Wrist;
    @SerializedName("waist") private int Waist;
    @SerializedName("hip") private int Hip;
    @SerializedName("sleep_hours") private int SleepHours;
    @SerializedName("rest_hours") private int RestHours;
    @SerializedName("light_activity_hours") private int LightActivityHours;
    @SerializedName("office_work_hours") private int OfficeWorkHours;
    @SerializedName("hard_work_hours") private int HardWorkHours;
    @SerializedName("heavy_work_hours") private int HeavyWorkHours;
    @SerializedName("exercise") private String Exercise;
    @SerializedName("exercise_hours") private int ExerciseHours;
    /**
     * Gson serializes the two nested objects as nested JSON objects, and the Parcel code embeds
     * them as Parcelables through writeParcelable, so their classes have to implement Parcelable.
     */
    @SerializedName("nutritionals_custom") private NutritionalsCustom Custom;
    @SerializedName("additives_exclusion") private AdditivesExclusions Exclusions;
    @SerializedName("gestation_week") private int GestationWeek;
    @SerializedName("eggs_allergy") private boolean EggsAllergy;
    @SerializedName("peanuts_allergy") private boolean PeanutsAllergy;
    @SerializedName("milk_allergy") private boolean MilkAllergy;
    @SerializedName("soy_allergy") private boolean SoyAllergy;
    @SerializedName("nuts_allergy") private boolean NutsAllergy;
    @SerializedName("sesame_allergy") private boolean SesameAllergy;
    @SerializedName("lupine_allergy") private boolean LupineAllergy;
    @SerializedName("celery_allergy") private boolean CeleryAllergy;
    @SerializedName("mustard_allergy") private boolean MustardAllergy;
    @SerializedName("legumes_allergy") private boolean LegumesAllergy;
    @SerializedName("fish_allergy") private boolean FishAllergy;
    @SerializedName("shellfish_allergy") private boolean ShellfishAllergy;
    @SerializedName("servier_code") private String ServierCode;
    @SerializedName("diabetic") private boolean Diabetic;
    @SerializedName("kidney_failure") private boolean KidneyFailure;

    /**
     * Gives a fresh profile empty strings, zero numbers, false flags and new nested objects, so
     * nothing reads as null until a setter or deserialization replaces it. When Gson builds a
     * Profile through this constructor, any key absent from the JSON keeps the value set here.
     */
    public Profile() {
        Sex = "";
        BirthDate = "";
        Newsletter = false;
        IdProfile = 0;
        GlutenIntolerant = false;
        LactoseIntolerant = false;
        PalmOilFree = false;
        Veg = 0;
        Weight = 0.0;
        Height = 0;
        Lbm = 0.0;
        Pal = 0;
        Wrist = 0;
        Waist = 0;
        Hip = 0;
        SleepHours = 0;
        RestHours = 0;
        LightActivityHours = 0;
        OfficeWorkHours = 0;
        HardWorkHours = 0;
        HeavyWorkHours = 0;
        Exercise = "";
        ExerciseHours = 0;
        // The nested objects are built here rather than left null, so getNutritionalsCustom and
        // getExclusions return a usable object on a new profile.
        Custom = new NutritionalsCustom();
        Exclusions = new AdditivesExclusions();
        // GestationWeek is the one number that starts at 1 rather than 0.
        GestationWeek = 1;
        EggsAllergy = false;
        PeanutsAllergy = false;
        MilkAllergy = false;
        SoyAllergy = false;
        NutsAllergy = false;
        SesameAllergy = false;
        LupineAllergy = false;
        CeleryAllergy = false;
        MustardAllergy = false;
        LegumesAllergy = false;
        FishAllergy = false;
        ShellfishAllergy = false;
        ServierCode = "";
        Diabetic = false;
        KidneyFailure = false;
    }

    /**
     * Stores the given reference itself, so later changes to that object are seen through
     * getExclusions. Passing null leaves the field null, which writeParcelable and readParcelable
     * carry through as null.
     */
    public void setAdditivesExclusion(AdditivesExclusions exclusions) {
        this.Exclusions = exclusions;
    }

    public void setBirthDate(String birth_date) {
        this.BirthDate = birth_date;
    }

    public void setCeleryAllergy(boolean celery_allergy) {
        this.CeleryAllergy = celery_allergy;
    }

    public void setDiabetic(boolean diabetic) {
        this.Diabetic = diabetic;
    }

    public void setEggsAllergy(boolean eggs_allergy) {
        this.EggsAllergy = eggs_allergy;
    }

    public void setExercise(String exercise) {
        this.Exercise = exercise;
    }

    public void setExerciseHours(int exercise_hours) {
        this.ExerciseHours = exercise_hours;
    }

    public void setFishAllergy(boolean fish_allergy) {
        this.FishAllergy = fish_allergy;
    }

    public void setGestationWeek(int week) {
        this.GestationWeek = week;
    }

    public void setGlutenIntolerant(boolean gluten_intolerant) {
        this.GlutenIntolerant = gluten_intolerant;
    }

    public void setHardWorkHours(int hours) {
        this.HardWorkHours = hours;
    }

    public void setHeavyWorkHours(int hours) {
        this.HeavyWorkHours = hours;
    }

    public void setHeight(int height) {
        this.Height = height;
    }

    public void setHip(int hip_sized) {
        this.Hip = hip_sized;
    }

    public void setIdProfile(int id_profile) {
        this.IdProfile = id_profile;
    }

    public void setKidneyFailure(boolean kidney_failure) {
        this.KidneyFailure = kidney_failure;
    }

    public void setLactoseIntolerant(boolean lactose_intolerant) {
        this.LactoseIntolerant = lactose_intolerant;
    }

    public void setLbm(double lbm) {
        this.Lbm = lbm;
    }

    public void setLegumesAllergy(boolean legumes_allergy) {
        this.LegumesAllergy = legumes_allergy;
    }

    public void setLightActivityHours(int hours) {
        this.LightActivityHours = hours;
    }

    public void setLupineAllergy(boolean lupine_allergy) {
        this.LupineAllergy = lupine_allergy;
    }

    public void setMilkAllergy(boolean milk_allergy) {
        this.MilkAllergy = milk_allergy;
    }

    public void setMustardAllergy(boolean mustard_allergy) {
        this.MustardAllergy = mustard_allergy;
    }

    public void setNewsletter(boolean newsletter) {
        this.Newsletter = newsletter;
    }

    /**
     * Like setAdditivesExclusion, this keeps the caller's object rather than a copy and accepts
     * null.
     */
    public void setNutritionalsCustom(NutritionalsCustom custom) {
        this.Custom = custom;
    }

    public void setNutsAllergy(boolean nuts_allergy) {
        this.NutsAllergy = nuts_allergy;
    }

    public void setOfficeWorkHours(int hours) {
        this.OfficeWorkHours = hours;
    }

    public void setPal(int PAL) {
        this.Pal = PAL;
    }

    public void setPalmOilFree(boolean no_ole_di_palma) {
        this.PalmOilFree = no_ole_di_palma;
    }

    public void setPeanutsAllergy(boolean peanuts_allergy) {
        this.PeanutsAllergy = peanuts_allergy;
    }

    public void setRestHours(int hours) {
        this.RestHours = hours;
    }

    public void setServierCode(String servier_code) {
        this.ServierCode = servier_code;
    }

    public void setSesameAllergy(boolean sesame_allergy) {
        this.SesameAllergy = sesame_allergy;
    }

    public void setSex(String gender) {
        this.Sex = gender;
    }

    public void setShellfishAllergy(boolean shellfish_allergy) {
        this.ShellfishAllergy = shellfish_allergy;
    }

    public void setSleepHours(int hours) {
        this.SleepHours = hours;
    }

    public void setSoyAllergy(boolean soy_allergy) {
        this.SoyAllergy = soy_allergy;
    }

    public void setVeg(int veg) {
        this.Veg = veg;
    }

    public void setWaist(int waist_sized) {
        this.Waist = waist_sized;
    }

    public void setWeight(double weight) {
        this.Weight = weight;
    }

    public void setWrist(int wrist_sized) {
        this.Wrist = wrist_sized;
    }

    /**
     * Returns the held object itself, so changes made through it alter this profile.
     */
    public AdditivesExclusions getExclusions() {
        return Exclusions;
    }

    public String getBirthDate() {
        return BirthDate;
    }

    public boolean getCeleryAllergy() {
        return CeleryAllergy;
    }

    public boolean getDiabetic() {
        return Diabetic;
    }

    public boolean getEggsAllergy() {
        return EggsAllergy;
    }

    public String getExercise() {
        return Exercise;
    }

    public int getExerciseHours() {
        return ExerciseHours;
    }

    public boolean getFishAllergy() {
        return FishAllergy;
    }

    public int getGestationWeek() {
        return GestationWeek;
    }

    public boolean getGlutenIntolerant() {
        return GlutenIntolerant;
    }

    public int getHardWorkHours() {
        return HardWorkHours;
    }

    public int getHeavyWorkHours() {
        return HeavyWorkHours;
    }

    public int getHeight() {
        return Height;
    }

    public int getHip() {
        return Hip;
    }

    public int getIdProfile() {
        return IdProfile;
    }

    public boolean getKidneyFailure() {
        return KidneyFailure;
    }

    public boolean getLactoseIntolerant() {
        return LactoseIntolerant;
    }

    public double getLbm() {
        return Lbm;
    }

    public boolean getLegumesAllergy() {
        return LegumesAllergy;
    }

    public int getLightActivityHours() {
        return LightActivityHours;
    }

    public boolean getLupineAllergy() {
        return LupineAllergy;
    }

    public boolean getMilkAllergy() {
        return MilkAllergy;
    }

    public boolean getMustardAllergy() {
        return MustardAllergy;
    }

    public boolean getNewsletter() {
        return Newsletter;
    }

    public NutritionalsCustom getNutritionalsCustom() {
        return Custom;
    }

    public boolean getNutsAllergy() {
        return NutsAllergy;
    }

    public int getOfficeWorkHours() {
        return OfficeWorkHours;
    }

    public int getPal() {
        return Pal;
    }

    public boolean getPalmOilFree() {
        return PalmOilFree;
    }

    public boolean getPeanutsAllergy() {
        return PeanutsAllergy;
    }

    public int getRestHours() {
        return RestHours;
    }

    public String getServierCode() {
        return ServierCode;
    }

    public boolean getSesameAllergy() {
        return SesameAllergy;
    }

    public String getSex() {
        return Sex;
    }

    public boolean getShellfishAllergy() {
        return ShellfishAllergy;
    }

    public int getSleepHours() {
        return SleepHours;
    }

    public boolean getSoyAllergy() {
        return SoyAllergy;
    }

    public int getVeg() {
        return Veg;
    }

    public int getWaist() {
        return Waist;
    }

    public double getWeight() {
        return Weight;
    }

    public int getWrist() {
        return Wrist;
    }

    /**
     * Rebuilds a profile from a Parcel by reading fields in exactly the sequence writeToParcel
     * wrote them. A Parcel carries no field names, so reading out of order, or adding a field on
     * only one side, shifts and misreads every later value. For example, swapping the readInt for
     * Height with the readDouble for Lbm would consume bytes meant for the other.
     */
    protected Profile(Parcel in) {
        Sex = in.readString();
        BirthDate = in.readString();
        // A boolean travels as one byte; any non-zero byte reads as true, matching the 1 written
        // for true.
        Newsletter = in.readByte() != 0;
        IdProfile = in.readInt();
        GlutenIntolerant = in.readByte() != 0;
        LactoseIntolerant = in.readByte() != 0;
        PalmOilFree = in.readByte() != 0;
        Veg = in.readInt();
        Weight = in.readDouble();
        Height = in.readInt();
        Lbm = in.readDouble();
        Pal = in.readInt();
        Wrist = in.readInt();
        Waist = in.readInt();
        Hip = in.readInt();
        SleepHours = in.readInt();
        RestHours = in.readInt();
        LightActivityHours = in.readInt();
        OfficeWorkHours = in.readInt();
        HardWorkHours = in.readInt();
        HeavyWorkHours = in.readInt();
        Exercise = in.readString();
        ExerciseHours = in.readInt();
        // The class loader lets the Parcel find the nested class and build it through its CREATOR;
        // a null written by writeParcelable reads back as null here.
        Custom = in.readParcelable(NutritionalsCustom.class.getClassLoader());
        Exclusions = in.readParcelable(AdditivesExclusions.class.getClassLoader());
        GestationWeek = in.readInt();
        EggsAllergy = in.readByte() != 0;
        PeanutsAllergy = in.readByte() != 0;
        MilkAllergy = in.readByte() != 0;
        SoyAllergy = in.readByte() != 0;
        NutsAllergy = in.readByte() != 0;
        SesameAllergy = in.readByte() != 0;
        LupineAllergy = in.readByte() != 0;
        CeleryAllergy = in.readByte() != 0;
        MustardAllergy = in.readByte() != 0;
        LegumesAllergy = in.readByte() != 0;
        FishAllergy = in.readByte() != 0;
        ShellfishAllergy = in.readByte() != 0;
        // Strings, including this one, come back as null when null was written. A profile may
        // therefore hold null strings after a round trip even though the no-argument constructor
        // uses empty ones.
        ServierCode = in.readString();
        Diabetic = in.readByte() != 0;
        KidneyFailure = in.readByte() != 0;
    }

    /**
     * Zero means the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the order the Parcel constructor reads them, passing the flags
     * unchanged to the nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Sex);
        dest.writeString(BirthDate);
        // True is written as 1 and false as 0. For example, Newsletter true gives byte 1, which
        // the reader turns back into true by testing for non-zero.
        dest.writeByte((byte) (Newsletter ? 1 : 0));
        dest.writeInt(IdProfile);
        dest.writeByte((byte) (GlutenIntolerant ? 1 : 0));
        dest.writeByte((byte) (LactoseIntolerant ? 1 : 0));
        dest.writeByte((byte) (PalmOilFree ? 1 : 0));
        dest.writeInt(Veg);
        dest.writeDouble(Weight);
        dest.writeInt(Height);
        dest.writeDouble(Lbm);
        dest.writeInt(Pal);
        dest.writeInt(Wrist);
        dest.writeInt(Waist);
        dest.writeInt(Hip);
        dest.writeInt(SleepHours);
        dest.writeInt(RestHours);
        dest.writeInt(LightActivityHours);
        dest.writeInt(OfficeWorkHours);
        dest.writeInt(HardWorkHours);
        dest.writeInt(HeavyWorkHours);
        dest.writeString(Exercise);
        dest.writeInt(ExerciseHours);
        dest.writeParcelable(Custom, flags);
        dest.writeParcelable(Exclusions, flags);
        dest.writeInt(GestationWeek);
        dest.writeByte((byte) (EggsAllergy ? 1 : 0));
        dest.writeByte((byte) (PeanutsAllergy ? 1 : 0));
        dest.writeByte((byte) (MilkAllergy ? 1 : 0));
        dest.writeByte((byte) (SoyAllergy ? 1 : 0));
        dest.writeByte((byte) (NutsAllergy ? 1 : 0));
        dest.writeByte((byte) (SesameAllergy ? 1 : 0));
        dest.writeByte((byte) (LupineAllergy ? 1 : 0));
        dest.writeByte((byte) (CeleryAllergy ? 1 : 0));
        dest.writeByte((byte) (MustardAllergy ? 1 : 0));
        dest.writeByte((byte) (LegumesAllergy ? 1 : 0));
        dest.writeByte((byte) (FishAllergy ? 1 : 0));
        dest.writeByte((byte) (ShellfishAllergy ? 1 : 0));
        dest.writeString(ServierCode);
        dest.writeByte((byte) (Diabetic ? 1 : 0));
        dest.writeByte((byte) (KidneyFailure ? 1 : 0));
    }

    /**
     * The Android framework looks up this static field by name to rebuild profiles from a Parcel,
     * so it stays public even though no code here refers to it.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor rather than the no-argument one, so
            // none of the starting values apply.
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new Profile[size];
        }
    };
}
