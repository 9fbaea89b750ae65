/*
 * Runs the fourth wizard step: fourteen tappable allergen labels whose on or off state is read
 * from and written into the Profile that the host WizardActivity supplies. Once the host activity
 * exists, the fragment checks for a stored account. With an account it wires the views; without
 * one it wipes preferences, announces an expired session and opens the login screen. Taps only
 * take effect while a privacy flag is true, and that flag comes from stored preferences, from any
 * allergy already set on the profile, or from a switch the user flips. When the host posts a
 * step-4 WizardStepEvent, the edited profile is saved locally and the wizard advances.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bus.EventBus;
import events.SessionExpiredEvent;
import events.WizardStepEvent;
import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.WizardActivity;
import it.edo.models.Account;
import it.edo.models.Profile;
import app.prefs.LocalStorage;
import org.greenrobot.eventbus.Subscribe;

/**
 * Wizard step that lets the user pick food intolerances and allergies for the profile.
 */
public class AllergyFragment extends Fragment {

    /**
     * Simple class name, used as the source of the SessionExpiredEvent posted when no account is
     * stored.
     */
    private static final String TAG = AllergyFragment.class.getSimpleName();

    /**
     * Host cast in onActivityCreated and null before then. It supplies the profile, serves as the
     * Context for storage and resources, and receives goToNextStep.
     */
    private WizardActivity activity;
    /**
     * Profile returned by activity.getProfile(). Every click listener calls its setters, and the
     * step-4 handler passes this same reference to LocalStorage.saveProfile.
     */
    private Profile profile;

    // Root view
    private ViewGroup rootView;

    // User allergies
    private boolean
            gluten,
            lactose,
            eggs,
            peanuts,
            milk,
            soy,
            nuts,
            sesame,
            lupine,
            celery,
            mustard,
            legumes,
            fish,
            shellfish;
    /**
     * Gates every allergen tap. It starts false, is reloaded from preferences in
     * setupAllergyViews, and can then be set by the stored-allergy check or by the privacy switch
     * in either direction.
     */
    private boolean privacyAccepted = false;

    /**
     * Inflates the step layout and keeps it in rootView, because setupAllergyViews looks up every
     * label and the privacy row through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching here as well would add it twice.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_wizard_4, container, false);
        return rootView;
    }

    /**
     * Runs after the host activity is attached, so getActivity() is usable for the cast, for
     * storage access and for getProfile.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the fragment to be hosted by WizardActivity; any other host throws
        // ClassCastException here.
        activity = (WizardActivity) getActivity();
        Account account = LocalStorage.getAccount(activity);
        profile = activity.getProfile();
        // The profile is fetched before this branch either way. Without a stored account
        // setupAllergyViews never runs, so no click listener is attached and the labels stay inert
        // while the login screen is launched.
        if(null != account) {
            setupAllergyViews();
        } else {
            // Preferences are cleared before the event is posted and the login activity started,
            // so anything reacting to the expired session already sees empty storage.
            LocalStorage.clearAllPreferences(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(activity, LoginSignupActivity.class));
        }
    }

    /**
     * Subscribes to the bus as soon as the fragment is created, which is before onActivityCreated
     * has set activity and profile.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy. Without that call the bus would keep the
        // destroyed fragment reachable and keep delivering events to it.
        EventBus.INSTANCE.register(this);
    }

    /**
     * Unregisters before calling super, so no WizardStepEvent reaches the fragment during or after
     * its teardown.
     */
    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    /**
     * Acts only when the source equals WizardActivity's simple name and the step is 4. The null
     * check on source comes first so that equals is never called on null. For example, step 3 from
     * WizardActivity, or step 4 from another source, does nothing.
     */
    @Subscribe
    public void onEvent(WizardStepEvent event) {
        if(event.source != null
                && event.source.equals(WizardActivity.class.getSimpleName()) && event.step == 4) {
            // Saving comes before goToNextStep, so the stored profile already holds every toggle
            // from this screen by the time the next step begins.
            LocalStorage.saveProfile(activity, profile);
            activity.goToNextStep();
        }
    }

    /**
     * Reads the privacy state, shows the consent row when needed, and then handles each allergen
     * in turn: it seeds the matching field from the profile, draws the "on" look when it is set,
     * and attaches a toggle listener. Requires rootView and profile to be set, which
     * onActivityCreated guarantees before calling it.
     */
    private void setupAllergyViews() {
        // Final because the switch listener captures it. That same bundle instance is mutated and
        // saved again on every switch change.
        final Bundle usrPrefs = LocalStorage.getPreferencesBundle(activity);

        // A missing key reads as false, so with no stored answer the screen starts unaccepted.
        privacyAccepted = usrPrefs.getBoolean("privacy_acceptance", false);

        // Any stored allergy counts as an earlier privacy acceptance
        if(    (!privacyAccepted && profile.getGlutenIntolerant())
                || (profile.getLactoseIntolerant())
                || (profile.getEggsAllergy())
                || (profile.getPeanutsAllergy())
                || (profile.getMilkAllergy())
                || (profile.getSoyAllergy())
                || (profile.getNutsAllergy())
                || (profile.getSesameAllergy())
                || (profile.getLupineAllergy())
                || (profile.getCeleryAllergy())
                || (profile.getMustardAllergy())
                || (profile.getLegumesAllergy())
                || (profile.getFishAllergy())
                || (profile.getShellfishAllergy())
                ) {
            // Writing true back means later calls read acceptance straight from preferences at the
            // read above, even if the profile no longer has any allergy set by then.
            privacyAccepted = true;
            usrPrefs.putBoolean("privacy_acceptance", true);
            LocalStorage.savePreferences(activity, usrPrefs);
        }

        // The consent row is made visible only while acceptance is still false. Otherwise its
        // visibility stays as it was inflated from the layout.
        if(!privacyAccepted) {
            final LinearLayout layout_privacy = rootView.findViewById(R.id.linear_privacy);
            final TextView textview_privacy = rootView.findViewById(R.id.textview_privacy);
            // LinkMovementMethod makes links inside the privacy text respond to taps.
            textview_privacy.setMovementMethod(LinkMovementMethod.getInstance());

            final Switch switch_privacy = rootView.findViewById(R.id.switch_privacy);
            // Runs on every change of the switch, whether it is turned on or off.
            switch_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Turning the switch off sets the flag back to false, which blocks allergen
                    // taps again. Each change is saved at once, so the choice survives leaving the
                    // screen.
                    privacyAccepted = isChecked;

                    usrPrefs.putBoolean("privacy_acceptance", privacyAccepted);
                    LocalStorage.savePreferences(activity, usrPrefs);
                }
            });

            // The row is shown only after the listener is attached, so the switch is never visible
            // without its handler.
            layout_privacy.setVisibility(View.VISIBLE);
        }

        // Every allergen block from here on follows one pattern. Only the "on" look, with the *_on
        // icon above the text and gray_4 text color, is drawn at setup time. A label whose allergy
        // is false keeps whatever look the layout gives it.
        final TextView textview_gluten = (TextView)rootView.findViewById(R.id.textview_gluten);
        // The field starts equal to the profile value, and each tap flips both together, so the
        // two agree after every tap.
        gluten = profile.getGlutenIntolerant();

        if(profile.getGlutenIntolerant()) {
            // Passing (null, drawable, null, null) places the icon above the text at its intrinsic
            // size, replacing any top icon the layout set.
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.gluten_on);
            textview_gluten.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_gluten.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_gluten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before privacy acceptance a tap returns here, so neither the look nor the
                // profile changes.
                if (!privacyAccepted) {
                    return;
                }
                // The branch reads the profile value from before this tap and draws the opposite
                // state: a true value gets the off icon with gray_b text, and a false value gets
                // the on icon with gray_4 text.
                if(profile.getGlutenIntolerant()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.gluten_off);
                    textview_gluten.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_gluten.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.gluten_on);
                    textview_gluten.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_gluten.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                // Example: with gluten stored as true the field starts true. The first tap sees
                // true, draws gluten_off and sets the field and profile to false. A second tap
                // sees false, draws gluten_on and sets both back to true.
                gluten = !gluten;
                profile.setGlutenIntolerant(gluten);
            }
        });

        // Same pattern as gluten. Note that the getter and setter here are the Intolerant pair, as
        // for gluten, while every later allergen uses the Allergy pair.
        final TextView textview_lactose = (TextView)rootView.findViewById(R.id.textview_lactose);
        lactose = profile.getLactoseIntolerant();

        if(profile.getLactoseIntolerant()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.lactose_on);
            textview_lactose.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_lactose.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_lactose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same privacy gate as gluten: no visual or profile change until acceptance.
                if (!privacyAccepted) {
                    return;
                }
                if(profile.getLactoseIntolerant()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.lactose_off);
                    textview_lactose.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_lactose.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.lactose_on);
                    textview_lactose.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_lactose.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                // The flip and the setter must stay together. The branch above reads the profile,
                // so skipping the setter would make the next tap draw the same look again while
                // the field kept flipping.
                lactose = !lactose;
                profile.setLactoseIntolerant(lactose);
            }
        });

        // Eggs follows the same seed, draw-on and toggle steps, using the eggs_on and eggs_off
        // images.
        final TextView textview_eggs = (TextView)rootView.findViewById(R.id.textview_eggs);
        eggs = profile.getEggsAllergy();

        if(profile.getEggsAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.eggs_on);
            textview_eggs.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_eggs.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_eggs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    return;
                }
                // Profile value before the tap picks the look: true gives eggs_off with gray_b
                // text, and false gives eggs_on with gray_4 text.
                if(profile.getEggsAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.eggs_off);
                    textview_eggs.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_eggs.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.eggs_on);
                    textview_eggs.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_eggs.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                eggs = !eggs;
                profile.setEggsAllergy(eggs);
            }
        });

        // Peanuts block uses the same pattern; getPeanutsAllergy seeds both the field and the
        // initial look.
        final TextView textview_peanuts = (TextView)rootView.findViewById(R.id.textview_peanuts);
        peanuts = profile.getPeanutsAllergy();

        if(profile.getPeanutsAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.peanuts_on);
            textview_peanuts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_peanuts.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_peanuts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    return;
                }
                if(profile.getPeanutsAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.peanuts_off);
                    textview_peanuts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_peanuts.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.peanuts_on);
                    textview_peanuts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_peanuts.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                // Flipping the field and writing it back leaves profile and field equal, which the
                // next tap's branch depends on.
                peanuts = !peanuts;
                profile.setPeanutsAllergy(peanuts);
            }
        });

        // Milk block, separate from the lactose intolerance block above; each has its own field,
        // setter and images.
        final TextView textview_milk = (TextView)rootView.findViewById(R.id.textview_milk);
        milk = profile.getMilkAllergy();

        if(profile.getMilkAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.milk_on);
            textview_milk.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_milk.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_milk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    return;
                }
                // As in every block, the branch checks the profile rather than the milk field; the
                // two are equal at this point because they were seeded together and flipped
                // together.
                if(profile.getMilkAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.milk_off);
                    textview_milk.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_milk.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.milk_on);
                    textview_milk.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_milk.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                milk = !milk;
                profile.setMilkAllergy(milk);
            }
        });

        // Soy block follows the same pattern with the soy_on and soy_off images.
        final TextView textview_soy = (TextView)rootView.findViewById(R.id.textview_soy);
        soy = profile.getSoyAllergy();

        if(profile.getSoyAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.soy_on);
            textview_soy.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_soy.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_soy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until privacyAccepted is true, either from stored preferences,
                // a stored allergy, or the switch.
                if (!privacyAccepted) {
                    return;
                }
                if(profile.getSoyAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.soy_off);
                    textview_soy.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_soy.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.soy_on);
                    textview_soy.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_soy.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                soy = !soy;
                profile.setSoyAllergy(soy);
            }
        });

        // Nuts block, distinct from the peanuts block above, with its own getter, setter and
        // images.
        final TextView textview_nuts = (TextView)rootView.findViewById(R.id.textview_nuts);
        nuts = profile.getNutsAllergy();

        if(profile.getNutsAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.nuts_on);
            textview_nuts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_nuts.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_nuts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    return;
                }
                if(profile.getNutsAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.nuts_off);
                    textview_nuts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_nuts.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.nuts_on);
                    textview_nuts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_nuts.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                // Example: stored false, so the field is false and the layout look is kept. A tap
                // after acceptance draws nuts_on, then the field becomes true and
                // setNutsAllergy(true) runs.
                nuts = !nuts;
                profile.setNutsAllergy(nuts);
            }
        });

        // Sesame block repeats the pattern; its initial "on" look is drawn only when
        // getSesameAllergy is true.
        final TextView textview_sesame = (TextView)rootView.findViewById(R.id.textview_sesame);
        sesame = profile.getSesameAllergy();

        if(profile.getSesameAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.sesame_on);
            textview_sesame.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_sesame.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_sesame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    return;
                }
                if(profile.getSesameAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.sesame_off);
                    textview_sesame.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_sesame.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.sesame_on);
                    textview_sesame.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_sesame.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                sesame = !sesame;
                profile.setSesameAllergy(sesame);
            }
        });

        // Lupine block repeats the pattern with the lupine_on and lupine_off images.
        final TextView textview_lupine = (TextView)rootView.findViewById(R.id.textview_lupine);
        lupine = profile.getLupineAllergy();

        if(profile.getLupineAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.lupine_on);
            textview_lupine.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_lupine.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_lupine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    return;
                }
                // The current profile value chooses which image and color to apply before the
                // value is flipped below.
                if(profile.getLupineAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.lupine_off);
                    textview_lupine.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_lupine.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.lupine_on);
                    textview_lupine.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_lupine.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                lupine = !lupine;
                profile.setLupineAllergy(lupine);
            }
        });

        // Celery block follows the same seed, draw-on and toggle steps.
        final TextView textview_celery = (TextView)rootView.findViewById(R.id.textview_celery);
        celery = profile.getCeleryAllergy();

        if(profile.getCeleryAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.celery_on);
            textview_celery.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_celery.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_celery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    return;
                }
                if(profile.getCeleryAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.celery_off);
                    textview_celery.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_celery.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.celery_on);
                    textview_celery.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_celery.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                // The new celery value is written straight into the shared profile; it is
                // persisted only when the step-4 event triggers saveProfile.
                celery = !celery;
                profile.setCeleryAllergy(celery);
            }
        });

        // Mustard block repeats the pattern with the mustard_on and mustard_off images.
        final TextView textview_mustard = (TextView)rootView.findViewById(R.id.textview_mustard);
        mustard = profile.getMustardAllergy();

        if(profile.getMustardAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.mustard_on);
            textview_mustard.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_mustard.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_mustard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    return;
                }
                if(profile.getMustardAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.mustard_off);
                    textview_mustard.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_mustard.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.mustard_on);
                    textview_mustard.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_mustard.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                mustard = !mustard;
                profile.setMustardAllergy(mustard);
            }
        });

        // Legumes block repeats the pattern; getLegumesAllergy seeds the field and decides whether
        // the initial "on" look is drawn.
        final TextView textview_legumes = (TextView)rootView.findViewById(R.id.textview_legumes);
        legumes = profile.getLegumesAllergy();

        if(profile.getLegumesAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.legumes_on);
            textview_legumes.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_legumes.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_legumes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    return;
                }
                if(profile.getLegumesAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.legumes_off);
                    textview_legumes.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_legumes.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.legumes_on);
                    textview_legumes.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_legumes.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                // After this flip the profile holds the new legumes value, so the next tap takes
                // the opposite branch.
                legumes = !legumes;
                profile.setLegumesAllergy(legumes);
            }
        });

        // Fish block, separate from the shellfish block that follows, with its own field and
        // images.
        final TextView textview_fish = (TextView)rootView.findViewById(R.id.textview_fish);
        fish = profile.getFishAllergy();

        if(profile.getFishAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.fish_on);
            textview_fish.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_fish.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_fish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!privacyAccepted) {
                    return;
                }
                if(profile.getFishAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.fish_off);
                    textview_fish.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_fish.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.fish_on);
                    textview_fish.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_fish.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                // The fish field and profile value change together, keeping the look chosen on the
                // next tap consistent with the stored value.
                fish = !fish;
                profile.setFishAllergy(fish);
            }
        });

        // Shellfish is the last block and follows the same pattern as every one before it.
        final TextView textview_shellfish = (TextView)rootView.findViewById(R.id.textview_shellfish);
        shellfish = profile.getShellfishAllergy();

        if(profile.getShellfishAllergy()) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.shellfish_on);
            textview_shellfish.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            textview_shellfish.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
        }
        textview_shellfish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as every other label: nothing changes before acceptance.
                if (!privacyAccepted) {
                    return;
                }
                if(profile.getShellfishAllergy()) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.shellfish_off);
                    textview_shellfish.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_shellfish.setTextColor(ContextCompat.getColor(activity, R.color.gray_b));
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.shellfish_on);
                    textview_shellfish.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    textview_shellfish.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
                }
                // Like every toggle, this changes only the in-memory profile;
                // LocalStorage.saveProfile runs when the step-4 event arrives.
                shellfish = !shellfish;
                profile.setShellfishAllergy(shellfish);
            }
        });
    }
}
