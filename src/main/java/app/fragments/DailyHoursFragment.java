/*
 * Edits a profile's split of a day into seven hour categories plus a main exercise sport, and
 * sends only the edited fields to the server. onActivityCreated renders any cached profile at
 * once, then requests a fresh copy. Responses arrive as EventBus events that carry TAG, so the
 * fragment acts only on its own requests. Picker dialogs target this fragment and report back
 * through onDialogResult, which updates the shown text, the in-memory profile and changedValues
 * together. Saving from the menu or from the unsaved-changes dialog first checks that the hours
 * total exactly 24 and that exercise hours come with a sport.
 */
package app.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import it.edo.R;
import it.edo.activities.AthleteActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.TutorialActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Profile;

import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import app.constants.SportConstants;
import app.dialogs.ConfirmDialog;
import app.dialogs.NumberPickerDialog;
import app.dialogs.ProgressMessageDialog;
import app.dialogs.SportPickerDialog;
import app.dialogs.UnsavedChangesDialog;
import events.ApiErrorEvent;
import events.ProfileLoadedEvent;
import events.ProfileSavedEvent;
import events.SessionExpiredEvent;
import app.listeners.DialogResultListener;
import app.prefs.LocalStorage;
import utils.NetworkUtils;

import java.util.Arrays;
import java.util.HashMap;

public class DailyHoursFragment extends Fragment implements DialogResultListener {
  /**
   * Passed as the tag of every API call and SessionExpiredEvent here, and compared against each
   * incoming event's tag so that events for other requesters are ignored.
   */
  private static final String TAG = DailyHoursFragment.class.getSimpleName();

  private View loader;
  private ViewGroup rootView;
  private ViewGroup scrollContainer;
  private TextView totalHoursText;
  /**
   * The host cast to AthleteActivity, set in onActivityCreated; it finishes it after a save or
   * discard, and uses it for dialogs, LocalStorage and network checks.
   */
  private AthleteActivity activity;

  private Account account;
  /**
   * Replaced whole on each ProfileLoadedEvent and then changed in place by picker results, so
   * totalHours and the save checks always see the edited values.
   */
  private Profile profile;

  private final EdoApiClient profileApi = new EdoApiClient();
  /**
   * Pending edits keyed by API field name with string values, one entry per field, so a field
   * edited twice keeps only its last value. A non-empty map means unsaved changes. It is cleared
   * on each profile load and after a successful save.
   */
  private final HashMap<String, String> changedValues = new HashMap<>();

  /**
   * Shared index into sportNames and SportConstants.sports, set from the loaded profile or from
   * the sport picker's exercise_id.
   */
  private int exerciseIndex = 0;
  private String[] sportNames;
  /**
   * API value of the chosen sport, used to reopen the sport picker at its current position.
   */
  private String exerciseName = "";

  /**
   * With pending edits, shows a non-cancelable dialog tagged unsaved_changes and targeted at this
   * fragment, so the user's choice comes back through onDialogResult or onDialogDismiss. With no
   * edits, the activity is finished after a 200 ms delay.
   */
  public void confirmExit() {
    if (changedValues.size() > 0) {
      UnsavedChangesDialog dialog = new UnsavedChangesDialog();
      dialog.setCancelable(false);
      dialog.setTargetFragment(this, 0);
      dialog.show(this.getFragmentManager(), "unsaved_changes");
    } else {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          activity.finish();
        }
      }, 200L);
    }
  }

  /**
   * Sum of the seven hour fields. For example, 8 sleep + 2 light + 4 rest + 8 office + 0 hard + 0
   * heavy + 2 exercise gives 24, the only total that save accepts.
   */
  private int totalHours() {
    return profile.getSleepHours()
            + profile.getLightActivityHours()
            + profile.getRestHours()
            + profile.getOfficeWorkHours()
            + profile.getHardWorkHours()
            + profile.getHeavyWorkHours()
            + profile.getExerciseHours();
  }

  /**
   * First hides the loader and removes any dialog tagged dialog_loading, so a failed load or save
   * never leaves a spinner up. Each branch then chooses by whether content is already shown,
   * meaning profile is non-null and scrollContainer is not INVISIBLE. Shown content gets a modal
   * error dialog and stays usable; otherwise a tap-to-refresh overlay replaces it.
   */
  private void showErrorForCode(final int code) {
    loader.setVisibility(View.GONE);

    final Fragment loadingDialog = activity.getFragmentManager().findFragmentByTag("dialog_loading");
    if (loadingDialog != null) {
      activity.getFragmentManager()
              .beginTransaction()
              .remove(loadingDialog)
              .commit();
    }

    switch (code) {
      case 11000:
      case 11100:
        if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
          showErrorDialog(getString(R.string.error), getString(R.string.please_update));
        } else {
          showTapToRefresh(getString(R.string.please_update));
        }
        break;
      // These codes end the session. Stored preferences are wiped, SessionExpiredEvent is posted
      // and the login screen is started.
      case 20000:
      case 22000:
      case 23000:
        LocalStorage.clearAllPreferences(activity);
        EventBus.INSTANCE.post(
                new SessionExpiredEvent(TAG)
        );
        this.startActivity(
                new Intent(activity, LoginSignupActivity.class)
        );
        break;
      // Java matches cases by value, not position, so 0 and 22100 below still reach their own
      // branches. Only codes matched by no case fall here.
      default:
        if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
          showErrorDialog(getString(R.string.error), getString(R.string.unknown_error_occured));
        } else {
          showTapToRefresh(getString(R.string.unknown_error_occured));
        }
        break;
      case 0:
        // no network connection
        if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
          showErrorDialog(getString(R.string.error), getString(R.string.connection_needed));
        } else {
          showTapToRefresh(getString(R.string.connection_error_occured));
        }
        break;
      // As the last case it needs no break.
      case 22100:
        if (profile != null && scrollContainer.getVisibility() != View.INVISIBLE) {
          showErrorDialog(getString(R.string.under_maintenance), getString(R.string.under_maintenance_try_later));
        } else {
          showTapToRefresh(getString(R.string.under_maintenance_dot));
        }
    }
  }

  /**
   * Needs profile non-null and rootView inflated. It runs on each profile load, re-binding every
   * text and listener.
   */
  private void setupViews() {
    // The position of a name in this array must match the position of the same sport in
    // SportConstants.sports. exerciseIndex indexes both arrays: this one gives the shown label and
    // sports gives the value stored and sent.
    sportNames = getResources().getStringArray(R.array.sports);

    totalHoursText = ((TextView) rootView.findViewById(R.id.textview_total_hours));
    totalHoursText.setText(getString(R.string.total_hours_per_day, totalHours()));
    final LinearLayout sleepHoursLayout = ((LinearLayout) rootView.findViewById(R.id.linear_sleep_hours));
    final TextView sleepHoursText = ((TextView) rootView.findViewById(R.id.textview_sleep_hours));
    // Only positive values are written, so a zero leaves whatever text the layout starts with. The
    // click handler reads an empty text as 0.
    if (profile.getSleepHours() > 0) {
      sleepHoursText.setText(String.valueOf(profile.getSleepHours()));
    }
    // The click parses the row's current text, with empty read as 0, to preset a 0–24 picker. The
    // TextView id is passed as the dialog's id and comes back as "id" in onDialogResult, where it
    // selects which field to update. The other hour rows follow the same pattern.
    sleepHoursLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int number;
        if (!sleepHoursText.getText().equals("")) {
          number = Integer.valueOf(sleepHoursText.getText().toString());
        } else {
          number = 0;
        }
        NumberPickerDialog dialog = NumberPickerDialog.newInstance(
                getString(R.string.sleep_hours), 0, 24, number, "", R.id.textview_sleep_hours
        );
        dialog.setTargetFragment(DailyHoursFragment.this, 0);
        dialog.show(getFragmentManager(), "dialog_number_picker");
      }
    });

    final LinearLayout lightActivityHoursLayout = ((LinearLayout) rootView.findViewById(R.id.linear_light_activity_hours));
    final TextView lightActivityHoursText = rootView.findViewById(R.id.textview_light_activity_hours);
    if (profile.getLightActivityHours() > 0) {
      lightActivityHoursText.setText(String.valueOf(profile.getLightActivityHours()));
    }
    lightActivityHoursLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int number;
        if (!lightActivityHoursText.getText().equals("")) {
          number = Integer.valueOf(lightActivityHoursText.getText().toString());
        } else {
          number = 0;
        }
        NumberPickerDialog dialog = NumberPickerDialog.newInstance(
                getString(R.string.light_activity_hours), 0, 24, number, "", R.id.textview_light_activity_hours
        );
        dialog.setTargetFragment(DailyHoursFragment.this, 0);
        dialog.show(getFragmentManager(), "dialog_number_picker");
      }
    });

    final LinearLayout restHoursLayout = ((LinearLayout) rootView.findViewById(R.id.linear_rest_hours));
    final TextView restHoursText = ((TextView) rootView.findViewById(R.id.textview_rest_hours));
    if (profile.getRestHours() > 0) {
      restHoursText.setText(String.valueOf(profile.getRestHours()));
    }
    restHoursLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int number;
        if (!restHoursText.getText().equals("")) {
          number = Integer.valueOf(restHoursText.getText().toString());
        } else {
          number = 0;
        }
        // The rest row's picker is titled with the inactivity_hours string.
        NumberPickerDialog dialog = NumberPickerDialog.newInstance(
                getString(R.string.inactivity_hours), 0, 24, number, "", R.id.textview_rest_hours
        );
        dialog.setTargetFragment(DailyHoursFragment.this, 0);
        dialog.show(getFragmentManager(), "dialog_number_picker");
      }
    });

    // findViewById returns null when the inflated layout has no view with this id, so the help
    // listener is attached only when the button exists. The tutorial screen gets the layout
    // resource to show as its "layout" extra.
    final ImageButton restHoursHelpButton = ((ImageButton) rootView.findViewById(R.id.image_button_question_mark_1));
    if (restHoursHelpButton != null) {
      restHoursHelpButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(activity, TutorialActivity.class);
          intent.putExtra("layout", R.layout.fragment_rest_hours_tutorial);
          startActivity(intent);
        }
      });
    }

    final LinearLayout officeWorkHoursLayout = ((LinearLayout) rootView.findViewById(R.id.linear_office_work_hours));
    final TextView officeWorkHoursText = ((TextView) rootView.findViewById(R.id.textview_office_work_hours));
    if (profile.getOfficeWorkHours() > 0) {
      officeWorkHoursText.setText(String.valueOf(profile.getOfficeWorkHours()));
    }
    officeWorkHoursLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NumberPickerDialog dialog;
        int number;
        if (!officeWorkHoursText.getText().equals("")) {
          number = Integer.valueOf(officeWorkHoursText.getText().toString());
        } else {
          number = 0;
        }
        dialog = NumberPickerDialog.newInstance(
                getString(R.string.office_work_hours), 0, 24, number, "", R.id.textview_office_work_hours
        );
        dialog.setTargetFragment(DailyHoursFragment.this, 0);
        dialog.show(getFragmentManager(), "dialog_number_picker");
      }
    });

    final LinearLayout hardWorkHoursLayout = ((LinearLayout) rootView.findViewById(R.id.linear_hard_work_hours));
    final TextView hardWorkHoursText = ((TextView) rootView.findViewById(R.id.textview_hard_work_hours));
    if (profile.getHardWorkHours() > 0) {
      hardWorkHoursText.setText(String.valueOf(profile.getHardWorkHours()));
    }
    hardWorkHoursLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NumberPickerDialog dialog;
        int number;
        if (!hardWorkHoursText.getText().equals("")) {
          number = Integer.valueOf(hardWorkHoursText.getText().toString());
        } else {
          number = 0;
        }
        dialog = NumberPickerDialog.newInstance(
                getString(R.string.hard_work_hours), 0, 24, number, "", R.id.textview_hard_work_hours
        );
        dialog.setTargetFragment(DailyHoursFragment.this, 0);
        dialog.show(getFragmentManager(), "dialog_number_picker");
      }
    });

    final LinearLayout heavyWorkHoursLayout = ((LinearLayout) rootView.findViewById(R.id.linear_heavy_work_hours));
    final TextView heavyWorkHoursText = ((TextView) rootView.findViewById(R.id.textview_heavy_work_hours));
    if (profile.getHeavyWorkHours() > 0) {
      heavyWorkHoursText.setText(String.valueOf(profile.getHeavyWorkHours()));
    }
    heavyWorkHoursLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int number;
        if (!heavyWorkHoursText.getText().equals("")) {
          number = Integer.valueOf(heavyWorkHoursText.getText().toString());
        } else {
          number = 0;
        }
        NumberPickerDialog dialog = NumberPickerDialog.newInstance(
                getString(R.string.heavy_work_hours), 0, 24, number, "", R.id.textview_heavy_work_hours
        );
        dialog.setTargetFragment(DailyHoursFragment.this, 0);
        dialog.show(getFragmentManager(), "dialog_number_picker");
      }
    });

    final ImageButton workHoursHelpButton = ((ImageButton) rootView.findViewById(R.id.image_button_question_mark_2));
    if (workHoursHelpButton != null) {
      workHoursHelpButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(activity, TutorialActivity.class);
          intent.putExtra("layout", R.layout.fragment_work_hours_tutorial);
          startActivity(intent);
        }
      });
    }

    final LinearLayout sportSelectionLayout = ((LinearLayout) rootView.findViewById(R.id.linear_exercise_type));
    final TextView exerciseTypeText = ((TextView) rootView.findViewById(R.id.textview_exercise_type));
    // A stored non-empty exercise is looked up in SportConstants.sports to get exerciseIndex, and
    // the localized label at that index is shown.
    if (profile.getExercise() != null && !profile.getExercise().equals("")) {
      exerciseName = profile.getExercise();
      exerciseIndex = (Arrays.asList(SportConstants.sports).indexOf(exerciseName));
      exerciseTypeText.setText(sportNames[exerciseIndex]);
    }
    sportSelectionLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SportPickerDialog dialog;
        int position;
        // While the label still reads the "choose" string, no sport has been picked and the picker
        // opens at 0. Otherwise it opens at the position of exerciseName.
        if (!exerciseTypeText.getText().equals(getString(R.string.choose))) {
          position = (Arrays.asList(SportConstants.sports).indexOf(exerciseName));
        } else {
          position = 0;
        }
        // The exercise_type TextView id passed here is how the picker's result gets back to this
        // fragment's handling.
        dialog = SportPickerDialog.create(
                getString(R.string.exercise_type),
                R.id.textview_exercise_type,
                position
        );
        dialog.setTargetFragment(
                DailyHoursFragment.this,
                0
        );
        dialog.show(getFragmentManager(), "dialog_single_choice"
        );
      }
    });

    final LinearLayout exerciseHoursLayout = ((LinearLayout) rootView.findViewById(R.id.linear_exercise_hours));
    final TextView exerciseHoursText = ((TextView) rootView.findViewById(R.id.textview_exercise_hours));
    if (profile.getExerciseHours() > 0) {
      exerciseHoursText.setText(String.valueOf(profile.getExerciseHours()));
    }
    exerciseHoursLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NumberPickerDialog dialog;
        int number;
        if (!exerciseHoursText.getText().equals("")) {
          number = Integer.valueOf(exerciseHoursText.getText().toString());
        } else {
          number = 0;
        }
        dialog = NumberPickerDialog.newInstance(
                getString(R.string.exercise_hours), 0, 24, number, "", R.id.textview_exercise_hours
        );
        dialog.setTargetFragment(DailyHoursFragment.this, 0);
        dialog.show(getFragmentManager(), "dialog_number_picker");
      }
    });

    final ImageButton exerciseHoursHelpButton = ((ImageButton) rootView.findViewById(R.id.image_button_question_mark_3));
    if (exerciseHoursHelpButton != null) {
      exerciseHoursHelpButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(activity, TutorialActivity.class);
          intent.putExtra("layout", R.layout.fragment_exercise_hours_tutorial);
          startActivity(intent);
        }
      });
    }
  }

  /**
   * Sends only the changed fields with the account token and TAG. The outcome arrives as a
   * ProfileSavedEvent or ApiErrorEvent carrying that tag.
   */
  private void saveChanges() {
    this.profileApi.updateProfile(this.account.getToken(), this.changedValues, DailyHoursFragment.TAG);
  }

  /**
   * Targeted at this fragment, so its callbacks also reach onDialogResult and onDialogDismiss. Its
   * tag, dialog_error, matches no case in their tag switches.
   */
  private void showErrorDialog(String title, String message) {
    ConfirmDialog dialog = ConfirmDialog.create(title, message);
    dialog.setTargetFragment(this, 0);
    dialog.setCancelable(false);
    dialog.show(this.activity.getFragmentManager(), "dialog_error");
  }

  /**
   * The dialog_loading tag is what showErrorForCode and onEvent(ProfileSavedEvent) look up to
   * remove this dialog.
   */
  private void showLoadingDialog(String title) {
    DialogFragment dialogFragment = ProgressMessageDialog.create(title);
    dialogFragment.setCancelable(false);
    dialogFragment.show(this.activity.getFragmentManager(), "dialog_loading");
  }

  private void showTapToRefresh(String message) {
    // The overlay is added only if one is not already present, so repeated errors never stack
    // overlays. With a message, it is inflated detached, its text is set, and it is added. With no
    // message, it is inflated straight into rootView with its default text.
    if (rootView.findViewById(R.id.relative_tap_to_refresh) == null) {
      final LayoutInflater inflater = activity.getLayoutInflater();
      if (message != null && !message.isEmpty()) {
        View view = inflater.inflate(R.layout.tap_to_refresh, rootView, false);
        ((TextView) view.findViewById(R.id.textview_error)).setText(message);
        rootView.addView(view);
      } else {
        inflater.inflate(R.layout.tap_to_refresh, rootView, true);
      }
      // Makes the whole root tappable. Online, a tap turns that off, removes the overlay, shows
      // the loader and refetches. Offline, showErrorForCode(0) keeps the existing overlay, because
      // this method then finds it present and adds nothing.
      rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (NetworkUtils.isNetworkAvailable(activity)) {
            rootView.setClickable(false);

            RelativeLayout layout = rootView.findViewById(R.id.relative_tap_to_refresh);
            if (layout != null) {
              rootView.removeView(layout);
            }
            loader.setVisibility(View.VISIBLE);

            profileApi.getProfile(account.getToken(), DailyHoursFragment.TAG);
          } else {
            showErrorForCode(0);
          }
        }
      });
    }
  }

  @Override
  public void onDialogResult(DialogFragment dialog, Bundle result) {
    if (result != null) {
      if (result.containsKey("id") && result.getInt("id", 0) != 0) {
        // A number-picker result needs a non-zero "id" and a non-negative "value". The sport
        // picker's result reaches the exercise_id branch only if it also carries a non-zero "id"
        // and no non-negative "value".
        if (result.containsKey("value") && result.getDouble("value", 0.0) >= 0.0) {
          // Pickers return a double that is truncated to int. For example, 7.0 becomes 7 in the
          // TextView, as "7" in changedValues, and as 7 in the profile.
          double value = result.getDouble("value");
          switch (result.getInt("id")) {
            case R.id.textview_sleep_hours: {
              TextView sleepHours = ((TextView) rootView.findViewById(R.id.textview_sleep_hours));
              sleepHours.setText(String.valueOf((int) value));
              changedValues.put("sleep_hours", String.valueOf((int) value));
              this.profile.setSleepHours((int) value);
              break;
            }
            case R.id.textview_rest_hours: {
              TextView restHours = ((TextView) rootView.findViewById(R.id.textview_rest_hours));
              restHours.setText(String.valueOf((int) value));
              changedValues.put("rest_hours", String.valueOf((int) value));
              this.profile.setRestHours((int) value);
              break;
            }
            case R.id.textview_light_activity_hours: {
              TextView lightActivityHours = ((TextView) rootView.findViewById(R.id.textview_light_activity_hours));
              lightActivityHours.setText(String.valueOf((int) value));
              changedValues.put("light_activity_hours", String.valueOf((int) value));
              this.profile.setLightActivityHours((int) value);
              break;
            }
            case R.id.textview_office_work_hours: {
              TextView officeWorkHours = ((TextView) rootView.findViewById(R.id.textview_office_work_hours));
              officeWorkHours.setText(String.valueOf((int) value));
              changedValues.put("office_work_hours", String.valueOf((int) value));
              this.profile.setOfficeWorkHours((int) value);
              break;
            }
            case R.id.textview_heavy_work_hours: {
              TextView heavyWorkHours = ((TextView) rootView.findViewById(R.id.textview_heavy_work_hours));
              heavyWorkHours.setText(String.valueOf((int) value));
              changedValues.put("heavy_work_hours", String.valueOf((int) value));
              this.profile.setHeavyWorkHours((int) value);
              break;
            }
            case R.id.textview_hard_work_hours: {
              TextView hardWorkHours = ((TextView) rootView.findViewById(R.id.textview_hard_work_hours));
              hardWorkHours.setText(String.valueOf((int) value));
              changedValues.put("hard_work_hours", String.valueOf((int) value));
              this.profile.setHardWorkHours((int) value);
              break;
            }
            case R.id.textview_exercise_hours: {
              TextView exerciseHours = ((TextView) rootView.findViewById(R.id.textview_exercise_hours));
              exerciseHours.setText(String.valueOf((int) value));
              changedValues.put("exercise_hours", String.valueOf((int) value));
              this.profile.setExerciseHours((int) value);
              break;
            }
          }
          // The label turns red only when the total exceeds 24. A total below 24 stays gray, even
          // though save accepts exactly 24 and nothing else.
          if (totalHours() > 24) {
            totalHoursText.setTextColor(ContextCompat.getColor(activity, R.color.red));
          } else {
            totalHoursText.setTextColor(ContextCompat.getColor(activity, R.color.gray_4));
          }
          totalHoursText.setText(getString(R.string.total_hours_per_day, totalHours()));
        } else if (result.containsKey("exercise_id")) {
          // exercise_id is an index valid for both sportNames and SportConstants.sports.
          exerciseIndex = result.getInt("exercise_id");
          TextView exerciseType = ((TextView) rootView.findViewById(R.id.textview_exercise_type));
          exerciseType.setText(sportNames[exerciseIndex]);
          // The pending map and the profile get the API value from sports, not the localized label
          // shown above.
          changedValues.put("exercise", SportConstants.sports[exerciseIndex]);
          this.profile.setExercise(SportConstants.sports[exerciseIndex]);
          exerciseName = this.profile.getExercise();
        }
      }
    } else {
      // A null result is acted on only for the unsaved-changes dialog. It finishes the activity
      // after 200 ms without saving, which discards the pending edits.
      String dialogTag = dialog.getTag();
      switch (dialogTag) {
        case "unsaved_changes":
          new android.os.Handler().postDelayed(
                  new Runnable() {
                    public void run() {
                      activity.finish();
                    }
                  }, 200L);
          break;
      }
    }
  }

  @Override
  public void onDialogDismiss(DialogFragment dialog) {
    String dialogTag = dialog.getTag();
    switch (dialogTag) {
      case "unsaved_changes":
        // Saving from here is checked as the save action is.
        if (totalHours() != 24) {
          showErrorDialog(getString(R.string.warning), getString(R.string.total_hours_exact_value));
        } else if (this.profile.getExerciseHours() > 0 && TextUtils.isEmpty(this.profile.getExercise())) {
          showErrorDialog(getString(R.string.warning), getString(R.string.select_main_exercise));
        } else if (changedValues.size() > 0) {
          if (NetworkUtils.isNetworkAvailable(this.activity)) {
            showLoadingDialog(this.getString(R.string.profile_update_wait));
            saveChanges();
          } else {
            showErrorForCode(0);
          }
        }
        break;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Runs after onCreateView, so rootView, scrollContainer and loader are already set when the
    // views are built or errors are shown.
    super.onActivityCreated(savedInstanceState);

    activity = (AthleteActivity) getActivity();
    account = LocalStorage.getAccount(activity);
    profile = LocalStorage.getProfile(activity);

    // With no stored account the session is treated as expired: preferences are wiped,
    // SessionExpiredEvent is posted and login is started.
    if (account != null) {
      if (profile != null) {
        // A cached profile is rendered at once by calling the handler directly with this
        // fragment's TAG, so it passes the tag filter.
        onEvent(
                new ProfileLoadedEvent(profile, DailyHoursFragment.TAG)
        );
      }
      // A fresh copy is requested even when a cached one was shown. Offline, showErrorForCode(0)
      // shows a dialog over cached content, or tap-to-refresh when nothing is shown.
      if (NetworkUtils.isNetworkAvailable(activity)) {
        profileApi.getProfile(account.getToken(), DailyHoursFragment.TAG);
      } else {
        showErrorForCode(0);
      }
    } else {
      LocalStorage.clearAllPreferences(activity);
      EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
      startActivity(new Intent(activity, LoginSignupActivity.class));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration here pairs with the unregister in onDestroy, keeping the event handlers live
    // for the fragment's whole lifetime. setHasOptionsMenu lets action_save reach
    // onOptionsItemSelected.
    EventBus.INSTANCE.register(this);
    this.setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Keeps the root, scroll container and loader so that later handlers can show, hide and
    // overlay them without looking them up again.
    View view = inflater.inflate(R.layout.fragment_athlete, container, false);
    rootView = (ViewGroup) view;
    scrollContainer = (ViewGroup) view.findViewById(R.id.scroll_view_container);
    loader = view.findViewById(R.id.loader);
    return view;
  }

  @Override
  public void onDestroy() {
    EventBus.INSTANCE.unregister(this);
    super.onDestroy();
  }

  @Subscribe
  public void onEvent(final ProfileLoadedEvent event) {
    // The loaded profile is also written to LocalStorage, so the next launch can render it before
    // the network answers.
    if (event.tag != null && event.tag.equals(TAG)) {
      this.profile = event.profile;
      LocalStorage.saveProfile(activity, profile);
      // setupViews runs on every load, once for the cached profile and again for the server copy,
      // and rebinds all texts and click listeners. Edits made on the replaced copy are dropped
      // with it.
      changedValues.clear();
      this.setupViews();
      loader.setVisibility(View.GONE);
      scrollContainer.setVisibility(View.VISIBLE);
    }
  }

  @Subscribe
  public void onEvent(final ProfileSavedEvent event) {
    // The activity null check skips the handling when the fragment is not attached to a host.
    if (event.tag != null && event.tag.equals(TAG)) {
      if (activity != null) {
        Fragment loadingDialog = activity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialog != null) {
          activity.getFragmentManager().beginTransaction().remove(loadingDialog).commit();
        }
        // The in-memory profile already holds every edit, so storing it keeps the local copy in
        // step with what was sent. Clearing changedValues means confirmExit would no longer
        // prompt, and the activity then finishes after 200 ms.
        LocalStorage.saveProfile(this.activity, this.profile);
        changedValues.clear();
        new android.os.Handler().postDelayed(
                new Runnable() {
                  public void run() {
                    activity.finish();
                  }
                }, 200L);
      }
    }
  }

  @Subscribe
  public void onEvent(ApiErrorEvent event) {
    if (event.tag != null && event.tag.equals(TAG)) {
      // Hands the error's internal code to showErrorForCode, which chooses between a dialog,
      // tap-to-refresh or logout.
      showErrorForCode(event.error.getInternalCode());
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_save:
        // The total must be exactly 24. For example, 8+1+3+8+2+0+1 = 23 is rejected with a warning
        // and nothing is sent.
        if (totalHours() != 24) {
          showErrorDialog(getString(R.string.warning), getString(R.string.total_hours_exact_value));
          return true;
        } else {
          // Any exercise hours need a chosen sport, and "" or null means none was chosen.
          if (this.profile.getExerciseHours() > 0 && TextUtils.isEmpty(this.profile.getExercise())) {
            showErrorDialog(getString(R.string.warning), getString(R.string.select_main_exercise));
          } else {
            // With no pending edits, save sends nothing and does not finish the activity. The item
            // is still reported as handled.
            if (changedValues.size() > 0) {
              if (NetworkUtils.isNetworkAvailable(this.activity)) {
                showLoadingDialog(this.getString(R.string.profile_update_wait));
                saveChanges();
              } else {
                showErrorForCode(0);
              }
            }
          }
          return true;
        }
      default:
        // Other items, such as home navigation, go to the default handling.
        return super.onOptionsItemSelected(item);
    }
  }
}
