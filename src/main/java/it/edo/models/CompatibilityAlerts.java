/*
 * Holds a product's diet and allergen compatibility codes, which Gson reads from JSON, carries
 * them between Android components through a Parcel, and turns them into user-facing messages. Each
 * code is an int: -2 means the key was absent, 0 means incompatible and -1 means in doubt, as the
 * checks in getAlertsString and hasAlerts read them. getAlerts exposes the raw codes in a fixed
 * order, getAlertsString builds localized text from Context resources, and hasAlerts tells whether
 * any code was supplied at all. The Parcel constructor and writeToParcel share one field order, so
 * a field added to one must be added to the other at the same position.
 */
package it.edo.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import it.edo.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import com.google.gson.annotations.SerializedName;

public class CompatibilityAlerts implements Parcelable {

    /**
     * The -2 default on every field survives Gson parsing when a key is missing, because Gson
     * builds the object through the public no-argument constructor before it assigns the keys that
     * are present. hasAlerts relies on that value to mean "not supplied".
     */
    @SerializedName("gluten_compatible")
    private int GlutenCompatible = -2;

    @SerializedName("lactose_compatible")
    private int LactoseCompatible = -2;

    @SerializedName("palm_oil_free")
    private int PalmOilFree = -2;

    @SerializedName("vegan")
    private int Vegan = -2;

    @SerializedName("vegetarian")
    private int Vegetarian = -2;

    @SerializedName("dye_free")
    private int DyeFree = -2;

    @SerializedName("preservative_free")
    private int PreservativeFree = -2;

    @SerializedName("sweetener_free")
    private int SweetenerFree = -2;

    @SerializedName("flavor_enhancer_free")
    private int FlavorEnhancerFree = -2;

    @SerializedName("eggs_free")
    private int EggsFree = -2;

    @SerializedName("peanuts_free")
    private int PeanutsFree = -2;

    @SerializedName("milk_free")
    private int MilkFree = -2;

    @SerializedName("soy_free")
    private int SoyFree = -2;

    @SerializedName("nuts_free")
    private int NutsFree = -2;

    @SerializedName("sesame_free")
    private int SesameFree = -2;

    @SerializedName("lupine_free")
    private int LupineFree = -2;

    @SerializedName("celery_free")
    private int CeleryFree = -2;

    @SerializedName("mustard_free")
    private int MustardFree = -2;

    @SerializedName("legumes_free")
    private int LegumesFree = -2;

    @SerializedName("fish_free")
    private int FishFree = -2;

    @SerializedName("shellfish_free")
    private int ShellfishFree = -2;

    /**
     * Reads the 21 ints in exactly the order writeToParcel writes them; a mismatch would silently
     * shift every later value into the wrong field.
     */
    protected CompatibilityAlerts(Parcel in) {
        GlutenCompatible = in.readInt();
        LactoseCompatible = in.readInt();
        PalmOilFree = in.readInt();
        Vegan = in.readInt();
        Vegetarian = in.readInt();
        DyeFree = in.readInt();
        PreservativeFree = in.readInt();
        SweetenerFree = in.readInt();
        FlavorEnhancerFree = in.readInt();
        EggsFree = in.readInt();
        PeanutsFree = in.readInt();
        MilkFree = in.readInt();
        SoyFree = in.readInt();
        NutsFree = in.readInt();
        SesameFree = in.readInt();
        LupineFree = in.readInt();
        CeleryFree = in.readInt();
        MustardFree = in.readInt();
        LegumesFree = in.readInt();
        FishFree = in.readInt();
        ShellfishFree = in.readInt();
    }

    /**
     * Parcelable requires this so Android can rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<CompatibilityAlerts> CREATOR = new Creator<CompatibilityAlerts>() {
        @Override
        public CompatibilityAlerts createFromParcel(Parcel in) {
            return new CompatibilityAlerts(in);
        }

        @Override
        public CompatibilityAlerts[] newArray(int size) {
            return new CompatibilityAlerts[size];
        }
    };

    public CompatibilityAlerts() {
    }

    /**
     * Returns a new LinkedHashMap on each call, so callers iterate the entries in the insertion
     * order below and can change the map without touching this object.
     */
    public LinkedHashMap<String, Integer> getAlerts() {
        LinkedHashMap<String, Integer> alerts = new LinkedHashMap<>();

        alerts.put("gluten_compatible", GlutenCompatible);
        alerts.put("lactose_compatible", LactoseCompatible);
        alerts.put("palm_oil_free", PalmOilFree);
        alerts.put("vegan", Vegan);
        alerts.put("vegetarian", Vegetarian);
        alerts.put("dye_free", DyeFree);
        alerts.put("preservative_free", PreservativeFree);
        alerts.put("sweetener_free", SweetenerFree);
        alerts.put("flavor_enhancer_free", FlavorEnhancerFree);
        // From here on the allergen entries use keys ending in "_compatible" rather than their
        // JSON names ending in "_free"; code reading the map must look them up by these keys.
        alerts.put("eggs_compatible", EggsFree);
        alerts.put("peanuts_compatible", PeanutsFree);
        alerts.put("milk_compatible", MilkFree);
        alerts.put("soy_compatible", SoyFree);
        alerts.put("nuts_compatible", NutsFree);
        alerts.put("sesame_compatible", SesameFree);
        alerts.put("lupine_compatible", LupineFree);
        alerts.put("celery_compatible", CeleryFree);
        alerts.put("mustard_compatible", MustardFree);
        alerts.put("legumes_compatible", LegumesFree);
        alerts.put("fish_compatible", FishFree);
        alerts.put("shellfish_compatible", ShellfishFree);

        return alerts;
    }

    /**
     * Builds the messages in a fixed order: first incompatibilities (code 0) for the nine diet and
     * additive fields, then doubts (code -1) for gluten, lactose, vegan and vegetarian only, then
     * at most one combined allergen message. Codes other than 0 and -1, such as -2 or a positive
     * value, add nothing, so an all-default object returns an empty list.
     */
    public ArrayList<String> getAlertsString(Context context) {
        ArrayList<String> alerts = new ArrayList<>();

        if (GlutenCompatible == 0)
            alerts.add(context.getString(R.string.gluten_incompatible));

        if (LactoseCompatible == 0)
            alerts.add(context.getString(R.string.lactose_incompatible));

        if (PalmOilFree == 0)
            alerts.add(context.getString(R.string.palm_oil_free_incompatible));

        if (Vegan == 0)
            alerts.add(context.getString(R.string.vegan_incompatible));

        if (Vegetarian == 0)
            alerts.add(context.getString(R.string.vegetarian_incompatible));

        if (DyeFree == 0)
            alerts.add(context.getString(R.string.product_contains_dye_free));

        if (PreservativeFree == 0)
            alerts.add(context.getString(R.string.product_contains_preservatives));

        if (SweetenerFree == 0)
            alerts.add(context.getString(R.string.product_contains_sweeteners));

        if (FlavorEnhancerFree == 0)
            alerts.add(context.getString(R.string.product_contains_flavor_enhancers));


        // Only these four fields produce a doubt message; a -1 on palm oil, dyes, preservatives,
        // sweeteners or flavor enhancers is not reported.
        if (GlutenCompatible == -1)
            alerts.add(context.getString(R.string.gluten_doubt));

        if (LactoseCompatible == -1)
            alerts.add(context.getString(R.string.lactose_doubt));

        if (Vegan == -1)
            alerts.add(context.getString(R.string.vegan_doubt));

        if (Vegetarian == -1)
            alerts.add(context.getString(R.string.vegetarian_doubt));

        // The twelve allergen fields collapse into one message, and incompatibility wins over
        // doubt. With EggsFree = -1 and MilkFree = 0, only allergy_incompatible is added; with
        // EggsFree = -1 and every other allergen at -2, only allergy_doubt is added.
        if (EggsFree == 0 || PeanutsFree == 0 || MilkFree == 0 || SoyFree == 0 || NutsFree == 0 || SesameFree == 0 || LupineFree == 0 || CeleryFree == 0 || MustardFree == 0 || LegumesFree == 0 || FishFree == 0 || ShellfishFree == 0)
            alerts.add(context.getString(R.string.allergy_incompatible));
        else if (EggsFree == -1 || PeanutsFree == -1 || MilkFree == -1 || SoyFree == -1 || NutsFree == -1 || SesameFree == -1 || LupineFree == -1 || CeleryFree == -1 || MustardFree == -1 || LegumesFree == -1 || FishFree == -1 || ShellfishFree == -1)
            alerts.add(context.getString(R.string.allergy_doubt));

        return alerts;
    }

    /**
     * True as soon as any one of the 21 codes is above the -2 default, whether or not it signals a
     * problem. A product with every code at 1 still returns true, while getAlertsString returns an
     * empty list for it.
     */
    public boolean hasAlerts() {
        return GlutenCompatible > -2 || LactoseCompatible > -2 || PalmOilFree > -2 || Vegan > -2 || Vegetarian > -2 || DyeFree > -2 || PreservativeFree > -2 || SweetenerFree > -2 || FlavorEnhancerFree > -2 || EggsFree > -2 || PeanutsFree > -2 || MilkFree > -2 || SoyFree > -2 || NutsFree > -2 || SesameFree > -2 || LupineFree > -2 || CeleryFree > -2 || MustardFree > -2 || LegumesFree > -2 || FishFree > -2 || ShellfishFree > -2;
    }

    /**
     * Getters exist only for the nine diet and additive codes; the allergen codes are reachable
     * only through getAlerts.
     */
    public int getGlutenCompatible() {
        return GlutenCompatible;
    }

    public int getLactoseCompatible() {
        return LactoseCompatible;
    }

    public int getPalmOilFree() {
        return PalmOilFree;
    }

    public int getVegan() {
        return Vegan;
    }

    public int getVegetarian() {
        return Vegetarian;
    }

    public int getDyeFree() {
        return DyeFree;
    }

    public int getPreservativeFree() {
        return PreservativeFree;
    }

    public int getSweetenerFree() {
        return SweetenerFree;
    }

    public int getFlavorEnhancerFree() {
        return FlavorEnhancerFree;
    }

    /**
     * Returns 0 because the Parcel holds only primitive ints and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 21 codes as ints without using flags; the order must stay identical to the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(GlutenCompatible);
        dest.writeInt(LactoseCompatible);
        dest.writeInt(PalmOilFree);
        dest.writeInt(Vegan);
        dest.writeInt(Vegetarian);
        dest.writeInt(DyeFree);
        dest.writeInt(PreservativeFree);
        dest.writeInt(SweetenerFree);
        dest.writeInt(FlavorEnhancerFree);
        dest.writeInt(EggsFree);
        dest.writeInt(PeanutsFree);
        dest.writeInt(MilkFree);
        dest.writeInt(SoyFree);
        dest.writeInt(NutsFree);
        dest.writeInt(SesameFree);
        dest.writeInt(LupineFree);
        dest.writeInt(CeleryFree);
        dest.writeInt(MustardFree);
        dest.writeInt(LegumesFree);
        dest.writeInt(FishFree);
        dest.writeInt(ShellfishFree);
    }
}
