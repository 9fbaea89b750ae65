/*
 * Hosts the profile wizard: R.id.relative_content always holds the fragment for the current step
 * index, and showStep rebuilds it each time the index changes. The activity never advances on its
 * own. Its Next button only posts the index on the event bus, and goToNextStep is the only way
 * forward. The activity is subscribed to the bus from onCreate to onDestroy to receive
 * SessionExpiredEvent, and it sets the bus paused from onPause until onPostResume. Each resume
 * also sends a screen view to the application's analytics tracker.
 */
package it.edo.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;
import it.edo.models.Profile;

import app.fragments.ActivityLevelFragment;
import app.fragments.AllergyFragment;
import app.fragments.NutritionalsWizardFragment;
import app.fragments.WizardAdditivesFragment;
import app.fragments.WizardFragment;
import app.fragments.LifestyleFragment;
import app.fragments.WizardStepOneFragment;

import events.SessionExpiredEvent;
import events.WizardStepEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

/**
 * Profile wizard: steps 0 to 6, one fragment at a time, all editing the one Profile held here.
 * "Next" posts a WizardStepEvent with the current step; that step's fragment checks and saves its
 * part and calls goToNextStep. The last step sends the profile and opens Home itself.
 */
public class WizardActivity extends AppCompatActivity {

    private static final String TAG = WizardActivity.class.getSimpleName();

    private Tracker tracker;

    /**
     * There is one instance for the activity's whole life. getProfile returns this same object
     * every time, so what an earlier step writes is still there for the later ones.
     */
    private final Profile profile = new Profile();

    /**
     * Index of the step on screen, 0 at creation; only goToNextStep changes it, one up at a time.
     */
    private int step = 0;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(R.string.wizard_title);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Up in the toolbar goes through onBackPressed, so it does exactly what the system
            // back does.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onBackPressed();
                }
            });
        }
    }

    private void setupNextButton() {
        Button nextButton = findViewById(R.id.button_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // step is read at click time, so the event names the step on screen; the source
                // string is this class's simple name.
                EventBus.INSTANCE.post(new WizardStepEvent(WizardActivity.class.getSimpleName(), step));
            }
        });
    }

    private Fragment createStepFragment() {
        switch (step) {
            case 0:
                return new WizardFragment();
            case 1:
                return new WizardStepOneFragment();
            case 2:
                return new ActivityLevelFragment();
            case 3:
                return new LifestyleFragment();
            case 4:
                return new AllergyFragment();
            case 5:
                return new NutritionalsWizardFragment();
            // Covers step 6 and any larger index, so an index past the last step still gets a
            // fragment instead of an exception.
            default:
                return new WizardAdditivesFragment();
        }
    }

    private void showStep() {
        // replace drops the previous step's fragment, and the tag carries the index, e.g.
        // "wizard_2" for ActivityLevelFragment. No back stack entry is added, so back leaves the
        // wizard rather than going to an earlier step.
        getFragmentManager().beginTransaction()
                .replace(R.id.relative_content, createStepFragment(), "wizard_" + step)
                .commit();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);

        // Registered here and unregistered in onDestroy, so the subscription spans the activity's
        // whole life.
        EventBus.INSTANCE.register(this);
        tracker = ((EdoApplication) getApplication()).getTracker();

        setupToolbar();
        setupNextButton();
        showStep();
    }

    /**
     * The profile every step reads and edits.
     */
    public Profile getProfile() {
        return profile;
    }

    /**
     * Called by the current step once its "next" has been accepted.
     */
    public void goToNextStep() {
        // There is no upper bound: after step 6, each call shows a new WizardAdditivesFragment
        // tagged with the new index.
        step++;
        showStep();
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(final SessionExpiredEvent event) {
        Log.d(TAG, "Finishing activity: " + TAG + ", source: " + event.source);
        finish();
    }

    @Override
    public void onPause() {
        // The flag is set before super.onPause and cleared only after super.onPostResume, once the
        // activity and its fragments have resumed.
        EventBus.INSTANCE.setPaused(true);
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        EventBus.INSTANCE.setPaused(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.setScreenName("Wizard Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d("Analytics", "Wizard Screen");
    }

}
