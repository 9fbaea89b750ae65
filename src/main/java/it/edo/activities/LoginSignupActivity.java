package it.edo.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;

import app.fragments.LoginFragment;

import bus.EventBus;

/**
 * Log-in screen hosting LoginFragment; sign-up and password reset start from it. Session expiry
 * anywhere ends here, so unlike its siblings it does not subscribe to SessionExpiredEvent and
 * stays open. It is not registered on the bus: it has no subscriber of its own.
 */
public class LoginSignupActivity extends AppCompatActivity {

    private Tracker tracker;

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            // No up button: nothing lies behind this screen once a session has ended.
            if (actionBar != null) {
                actionBar.setTitle(R.string.log_in);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);

        tracker = ((EdoApplication) getApplication()).getTracker();

        setupToolbar();

        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.relative_content, new LoginFragment(), "login");
            ft.commit();
        }
    }

    @Override
    public void onPause() {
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
        tracker.setScreenName("Login Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        Log.d("Analytics", "Login Screen");
    }

}
