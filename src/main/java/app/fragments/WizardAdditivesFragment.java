/*
 * Acts as a wizard step. It lets the user toggle four additive exclusions and a palm-oil-free flag
 * on the profile held by the wizard activity, then uploads the whole profile when the activity
 * posts step 6 on the event bus. Switch changes write into the profile and into fields that
 * sendProfileUpdate reads later, so the request reflects the switches at submit time. The upload
 * is tagged with this class name. A matching ProfileSavedEvent saves the profile locally and moves
 * to the home screen, while an ApiErrorEvent leads to a retry dialog whose result resends the
 * request.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.dialogs.ExitRetryDialog;
import app.dialogs.ProgressMessageDialog;
import events.ApiErrorEvent;
import events.ProfileSavedEvent;
import events.SessionExpiredEvent;
import events.WizardStepEvent;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;
import utils.NetworkUtils;
import it.edo.R;
import it.edo.activities.HomeActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.TutorialActivity;
import it.edo.activities.WizardActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.AdditivesExclusions;
import it.edo.models.Profile;

import java.util.HashMap;

public class WizardAdditivesFragment extends Fragment implements DialogResultListener {
  /**
   * Request tag for the API client and the filter applied to ProfileSavedEvent and ApiErrorEvent.
   */
  private static final String TAG = WizardAdditivesFragment.class.getSimpleName();

  private WizardActivity wizardActivity;
  private Account account;
  private Profile profile;
  private final EdoApiClient api = new EdoApiClient();
  /**
   * Reused across attempts: each put overwrites its key, and the map is cleared only after a
   * successful save, so keys from a failed attempt remain present on a retry.
   */
  private final HashMap<String, String> requestParams = new HashMap<>();
  private ViewGroup rootView;

  // User preferences
  private boolean preservatives = false;
  private boolean dyes = false;
  private boolean sweeteners = false;
  private boolean enhancers = false;
  private boolean palmOilFree = false;

  /**
   * Set from profile.getExclusions() in bindAdditivesViews; the four additive switch listeners
   * write into this object.
   */
  private AdditivesExclusions exclusions;

  /**
   * Every dialog shown here offers a retry. Code 0 is the local no-network case. Codes 20000,
   * 22000 and 23000 clear preferences, post SessionExpiredEvent and open the login screen instead
   * of showing a dialog.
   */
  private void showErrorForCode(int errorCode) {
    dismissLoadingDialog();

    switch (errorCode) {
      case 0: // Show generic connection error
        showRetryDialog(getString(R.string.error), getString(R.string.connection_needed));
        break;
      case 11000:
      case 11100:
        showRetryDialog(getString(R.string.error), getString(R.string.please_update));
        break;
      case 20000:
      case 22000:
      case 23000:
        // Clear stored data and go to LoginSignupActivity
        LocalStorage.clearAllPreferences(wizardActivity);
        EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
        startActivity(new Intent(wizardActivity, LoginSignupActivity.class));
        break;
      case 22100:
        showRetryDialog(getString(R.string.under_maintenance), getString(R.string.under_maintenance_try_later));
        break;
      default:
        showRetryDialog(getString(R.string.error), getString(R.string.unknown_error_occured));
    }
  }

  /**
   * Looks up the tag showLoadingDialog uses and does nothing when no loading dialog is present.
   */
  private void dismissLoadingDialog() {
    Fragment dialogFragment = wizardActivity.getFragmentManager().findFragmentByTag("dialog_loading");
    if (dialogFragment != null) {
      wizardActivity.getFragmentManager().beginTransaction().remove(dialogFragment).commit();
    }
  }

  private void bindAdditivesViews() {
    // Runs only after onActivityCreated has set profile and found an account, and it needs
    // rootView from onCreateView.
    exclusions = profile.getExclusions();

    // Preservatives switch
    Switch switchPreservatives = rootView.findViewById(R.id.switch_preservatives);
    LinearLayout linearPreservatives = rootView.findViewById(R.id.linear_preservatives);
    // Tapping the whole row toggles the switch, which in turn fires the checked-change listener
    // below.
    linearPreservatives.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchPreservatives.setChecked(!switchPreservatives.isChecked());
      }
    });
    // Keeps the field read by sendProfileUpdate in step with the switch, and calls the setter only
    // when the value differs from the stored one.
    switchPreservatives.setOnCheckedChangeListener((buttonView, isChecked) -> {
      preservatives = isChecked;
      if (preservatives != exclusions.getPreservatives()) {
        exclusions.setPreservatives(preservatives);
      }
    });

    // Dyes switch
    Switch switchDyes = rootView.findViewById(R.id.switch_dyes);
    LinearLayout linearDyes = rootView.findViewById(R.id.linear_dyes);
    linearDyes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchDyes.setChecked(!switchDyes.isChecked());
      }
    });
    switchDyes.setOnCheckedChangeListener((buttonView, isChecked) -> {
      dyes = isChecked;
      if (dyes != exclusions.getDyes()) {
        exclusions.setDyes(dyes);
      }
    });

    // Sweeteners switch
    Switch switchSweeteners = rootView.findViewById(R.id.switch_sweeteners);
    LinearLayout linearSweeteners = rootView.findViewById(R.id.linear_sweeteners);
    linearSweeteners.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchSweeteners.setChecked(!switchSweeteners.isChecked());
      }
    });
    switchSweeteners.setOnCheckedChangeListener((buttonView, isChecked) -> {
      sweeteners = isChecked;
      if (sweeteners != exclusions.getSweeteners()) {
        exclusions.setSweeteners(sweeteners);
      }
    });

    // Flavor enhancers switch
    Switch switchEnhancers = rootView.findViewById(R.id.switch_enhancers);
    LinearLayout linearEnhancers = rootView.findViewById(R.id.linear_enhancers);
    linearEnhancers.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchEnhancers.setChecked(!switchEnhancers.isChecked());
      }
    });
    switchEnhancers.setOnCheckedChangeListener((buttonView, isChecked) -> {
      enhancers = isChecked;
      if (enhancers != exclusions.getEnhancers()) {
        exclusions.setEnhancers(enhancers);
      }
    });

    // Contextual help for preferences
    final ImageButton imageButtonHelp = rootView.findViewById(R.id.image_button_question_mark_2);
    // The help button may be absent from the layout; when present, it opens the tutorial with the
    // additives tutorial layout passed as the "layout" extra.
    if (imageButtonHelp != null) {
      imageButtonHelp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent tutorialIntent = new Intent(wizardActivity, TutorialActivity.class);
          tutorialIntent.putExtra("layout", R.layout.fragment_additives_tutorial);
          startActivity(tutorialIntent);
        }
      });
    }

    // Palm oil free switch
    Switch switchPalmOil = rootView.findViewById(R.id.switch_palm_oil);
    LinearLayout linearPalmOil = rootView.findViewById(R.id.linear_palm_oil);
    linearPalmOil.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchPalmOil.setChecked(!switchPalmOil.isChecked());
      }
    });
    // The palm oil flag is stored on the profile itself, not on the exclusions object.
    switchPalmOil.setOnCheckedChangeListener((buttonView, isChecked) -> {
      palmOilFree = isChecked;
      if (palmOilFree != profile.getPalmOilFree()) {
        profile.setPalmOilFree(palmOilFree);
      }
    });

    // Checks all switches if preferences are activated
    switchPreservatives.setChecked(exclusions.getPreservatives());
    switchDyes.setChecked(exclusions.getDyes());
    switchSweeteners.setChecked(exclusions.getSweeteners());
    switchEnhancers.setChecked(exclusions.getEnhancers());
    switchPalmOil.setChecked(profile.getPalmOilFree());
  }

  // Profile data submission
  private void sendProfileUpdate() {
    // Upload user profile
    requestParams.put("newsletter", String.valueOf(profile.getNewsletter()));
    // Builds form fields from the profile and the switch-backed fields, then posts them with the
    // account token; the result arrives as a bus event tagged with TAG. Booleans are sent as 1 or
    // 0, and nested values use bracketed keys such as nutritionals_custom[fats].
    requestParams.put("birth_date", profile.getBirthDate());
    requestParams.put("gender", String.valueOf(profile.getSex()));
    // Body measurements are sent only when positive, so 0 or a negative value leaves the key out;
    // pal is skipped only when it is exactly 0.
    if (profile.getHeight() > 0) {
      requestParams.put("height", String.valueOf(profile.getHeight()));
    }
    if (profile.getWeight() > 0) {
      requestParams.put("weight", String.valueOf(profile.getWeight()));
    }
    if (profile.getLbm() > 0) {
      requestParams.put("lbm", String.valueOf(profile.getLbm()));
    }
    if (profile.getHip() > 0) {
      requestParams.put("hip", String.valueOf(profile.getHip()));
    }
    if (profile.getWaist() > 0) {
      requestParams.put("waist", String.valueOf(profile.getWaist()));
    }
    if (profile.getWrist() > 0) {
      requestParams.put("wrist", String.valueOf(profile.getWrist()));
    }
    if (profile.getPal() != 0) {
      requestParams.put("pal", String.valueOf(profile.getPal()));
    }
    requestParams.put("id_profile", String.valueOf(profile.getIdProfile()));
    // Hour fields and exercise are sent only for profile id 1. Each hour field is sent only when
    // not negative, so 0 hours is sent while -1 is left out.
    if (profile.getIdProfile() == 1) {
      if (profile.getSleepHours() >= 0) {
        requestParams.put("sleep_hours", String.valueOf(profile.getSleepHours()));
      }
      if (profile.getLightActivityHours() >= 0) {
        requestParams.put("light_activity_hours", String.valueOf(profile.getLightActivityHours()));
      }
      if (profile.getRestHours() >= 0) {
        requestParams.put("rest_hours", String.valueOf(profile.getRestHours()));
      }
      if (profile.getOfficeWorkHours() >= 0) {
        requestParams.put("office_work_hours", String.valueOf(profile.getOfficeWorkHours()));
      }
      if (profile.getHardWorkHours() >= 0) {
        requestParams.put("hard_work_hours", String.valueOf(profile.getHardWorkHours()));
      }
      if (profile.getHeavyWorkHours() >= 0) {
        requestParams.put("heavy_work_hours", String.valueOf(profile.getHeavyWorkHours()));
      }
      if (profile.getExerciseHours() >= 0) {
        requestParams.put("exercise_hours", String.valueOf(profile.getExerciseHours()));
      }
      // No exercise ("" or null) is not sent.
      if (!TextUtils.isEmpty(profile.getExercise())) {
        requestParams.put("exercise", profile.getExercise());
      }
    }
    // All keys from here down are always sent.
    requestParams.put("veg", String.valueOf(profile.getVeg()));
    requestParams.put("gestation_week", String.valueOf(profile.getGestationWeek()));
    requestParams.put("gluten_intolerant", String.valueOf(profile.getGlutenIntolerant() ? 1 : 0));
    requestParams.put("lactose_intolerant", String.valueOf(profile.getLactoseIntolerant() ? 1 : 0));
    requestParams.put("eggs_allergy", String.valueOf(profile.getEggsAllergy() ? 1 : 0));
    requestParams.put("peanuts_allergy", String.valueOf(profile.getPeanutsAllergy() ? 1 : 0));
    requestParams.put("milk_allergy", String.valueOf(profile.getMilkAllergy() ? 1 : 0));
    requestParams.put("soy_allergy", String.valueOf(profile.getSoyAllergy() ? 1 : 0));
    requestParams.put("nuts_allergy", String.valueOf(profile.getNutsAllergy() ? 1 : 0));
    requestParams.put("sesame_allergy", String.valueOf(profile.getSesameAllergy() ? 1 : 0));
    requestParams.put("lupine_allergy", String.valueOf(profile.getLupineAllergy() ? 1 : 0));
    requestParams.put("celery_allergy", String.valueOf(profile.getCeleryAllergy() ? 1 : 0));
    requestParams.put("mustard_allergy", String.valueOf(profile.getMustardAllergy() ? 1 : 0));
    requestParams.put("legumes_allergy", String.valueOf(profile.getLegumesAllergy() ? 1 : 0));
    requestParams.put("fish_allergy", String.valueOf(profile.getFishAllergy() ? 1 : 0));
    requestParams.put("shellfish_allergy", String.valueOf(profile.getShellfishAllergy() ? 1 : 0));
    requestParams.put("nutritionals_custom[proteins]", String.valueOf(profile.getNutritionalsCustom().getProteins()));
    requestParams.put("nutritionals_custom[carbos]", String.valueOf(profile.getNutritionalsCustom().getCarbos()));
    requestParams.put("nutritionals_custom[sugars]", String.valueOf(profile.getNutritionalsCustom().getSugars()));
    requestParams.put("nutritionals_custom[fats]", String.valueOf(profile.getNutritionalsCustom().getFats()));
    requestParams.put("nutritionals_custom[saturated]", String.valueOf(profile.getNutritionalsCustom().getSaturated()));
    requestParams.put("nutritionals_custom[fiber]", String.valueOf(profile.getNutritionalsCustom().getFiber()));
    requestParams.put("nutritionals_custom[sodium]", String.valueOf(profile.getNutritionalsCustom().getSodium()));
    // The additive values come from the switch-backed fields rather than the exclusions object;
    // bindAdditivesViews keeps the two equal.
    requestParams.put("additives_exclusions[preservatives]", String.valueOf(preservatives ? 1 : 0));
    requestParams.put("additives_exclusions[dyes]", String.valueOf(dyes ? 1 : 0));
    requestParams.put("additives_exclusions[sweeteners]", String.valueOf(sweeteners ? 1 : 0));
    requestParams.put("additives_exclusions[enhancers]", String.valueOf(enhancers ? 1 : 0));
    requestParams.put("palm_oil_free", String.valueOf(palmOilFree ? 1 : 0));
    // Uses the token of the account loaded in onActivityCreated.
    api.createProfile(account.getToken(), requestParams, TAG);
  }

  private void showLoadingDialog(String message) {
    DialogFragment progressMessageDialog = ProgressMessageDialog.create(message);
    progressMessageDialog.setCancelable(false);
    progressMessageDialog.show(wizardActivity.getFragmentManager(), "dialog_loading");
  }

  private void showRetryDialog(String title, String message) {
    DialogFragment exitRetryDialog = ExitRetryDialog.newInstance(title, message);
    // Targeting this fragment routes the dialog's result to onDialogResult, where the
    // "dialog_retry" tag triggers a resend.
    exitRetryDialog.setTargetFragment(this, 0);
    exitRetryDialog.setCancelable(false);
    exitRetryDialog.show(wizardActivity.getFragmentManager(), "dialog_retry");
  }

  @Override
  public void onDialogResult(DialogFragment sender, Bundle data) {
    // Only the retry dialog is handled. With a network, it shows the loading dialog and rebuilds
    // the request. Without one, it shows the connection error again, which reopens the retry
    // dialog.
    switch (sender.getTag()) {
      case "dialog_retry":
        if (NetworkUtils.isNetworkAvailable(wizardActivity)) {
          // Show loading dialog
          showLoadingDialog(getString(R.string.profile_update_wait));
          sendProfileUpdate();
        } else {
          showErrorForCode(0);
        }
        break;
    }
  }

  @Override
  public void onDialogDismiss(DialogFragment sender) {
    switch (sender.getTag()) {

    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    wizardActivity = (WizardActivity) getActivity();
    account = LocalStorage.getAccount(wizardActivity);

    // The profile comes from the wizard activity, not from local storage; it is saved locally only
    // after the server confirms.
    profile = wizardActivity.getProfile();

    if (account != null) {
      bindAdditivesViews();
    } else {
      // Clear stored data and go to LoginSignupActivity
      LocalStorage.clearAllPreferences(wizardActivity);
      EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
      startActivity(new Intent(wizardActivity, LoginSignupActivity.class));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must be registered before the wizard posts step 6; it is unregistered in onDestroy.
    EventBus.INSTANCE.register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_wizard_6, container, false);
    rootView = (ViewGroup) view;
    return view;
  }

  @Override
  public void onDestroy() {
    EventBus.INSTANCE.unregister(this);

    super.onDestroy();
  }

  @Subscribe
  public void onEvent(ProfileSavedEvent profileSavedEvent) {
    if (profileSavedEvent.tag != null && profileSavedEvent.tag.equals(TAG)) {
      // wizardActivity is set only in onActivityCreated, so it is null if the event arrives
      // earlier. The loading dialog is removed the same way dismissLoadingDialog does it.
      if (wizardActivity != null) {
        // Dismiss loading dialog
        Fragment dialogFragment = wizardActivity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (dialogFragment != null) {
          wizardActivity.getFragmentManager().beginTransaction().remove(dialogFragment).commit();
        }

        // Save Profile model locally
        LocalStorage.saveProfile(wizardActivity, profile);

        // Clear requestParams
        requestParams.clear();

        // Go to HomeActivity
        startActivity(new Intent(wizardActivity, HomeActivity.class));
        // Finishing the wizard activity after starting the home screen takes the wizard off the
        // back stack.
        wizardActivity.finish();
      }
    }
  }

  @Subscribe
  public void onEvent(ApiErrorEvent apiErrorEvent) {
    if (apiErrorEvent.tag != null && apiErrorEvent.tag.equals(TAG)) {
      // The error's internal code decides the reaction in showErrorForCode.
      showErrorForCode(apiErrorEvent.error.getInternalCode());
    }
  }

  @Subscribe
  public void onEvent(WizardStepEvent wizardStepEvent) {
    // Step events from other sources or with other step numbers are ignored. A matching event goes
    // through the same network check and loading dialog as a retry before the upload.
    if (wizardStepEvent.source != null &&
        wizardStepEvent.source.equals(WizardActivity.class.getSimpleName()) &&
        wizardStepEvent.step == 6) {
      if (NetworkUtils.isNetworkAvailable(wizardActivity)) {
        // Show loading dialog
        showLoadingDialog(getString(R.string.profile_update_wait));
        sendProfileUpdate();
      } else {
        showErrorForCode(0);
      }
    }
  }
}
