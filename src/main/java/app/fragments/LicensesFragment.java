/*
 * Lists the open-source licenses bundled in the app's assets in an expandable list, with at most
 * one group open at a time. onActivityCreated checks for a stored account and then either builds
 * the list through setupLicenses or clears preferences and opens the login screen. loadLicenses
 * reads licenses.json, checks that it is valid JSON and parses it with Gson into License objects.
 * On a read failure or invalid content it shows a toast and returns null, and setupLicenses then
 * leaves the list without an adapter.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import it.edo.R;
import it.edo.activities.InfoActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.models.Account;
import it.edo.models.License;

import bus.EventBus;
import events.SessionExpiredEvent;
import app.prefs.LocalStorage;
import app.ui.LicenseListAdapter;
import utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicensesFragment extends Fragment {

    private static final String TAG = LicensesFragment.class.getSimpleName();

    private InfoActivity infoActivity;
    private ExpandableListView licensesList;
    private ViewGroup rootView;
    /**
     * Position of the most recently expanded group, -1 before any expansion. Collapsing a group
     * does not reset it.
     */
    private int expandedGroup = -1;

    /************************************************************************
     * CUSTOM METHODS
     ***********************************************************************/

    private License[] loadLicenses() {
        // Try-with-resources closes the reader and the asset stream on every path, including the
        // exception path.
        try (InputStream inputStream = infoActivity.getAssets().open("licenses.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops line breaks, so the lines are joined end to end into one string.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String json = builder.toString();
            // Content that fails the validity check is thrown as an IOException into the same
            // catch as a read failure, so both cases show the toast and return null.
            if (NetworkUtils.isValidJson(json))
                return new Gson().fromJson(json, License[].class);
            else throw new IOException();
        } catch (IOException e) {
            Toast.makeText(
                    infoActivity,
                    getString(R.string.error_while_retrieving_licenses),
                    Toast.LENGTH_LONG
            ).show();
            Log.e(TAG, "Error while reading licenses file.");
            e.printStackTrace();
        }
        // Reached only from the catch block, since every successful parse returns earlier.
        return null;
    }

    private void setupLicenses() {
        TextView openSourceThanks = rootView.findViewById(R.id.textview_open_source_thanks);
        openSourceThanks.setText(getString(R.string.open_source_thanks, "6.0.5"));
        licensesList = rootView.findViewById(R.id.expandable_list_licenses);
        licensesList.setGroupIndicator(null);
        licensesList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the previously expanded group before recording the new one. For
                // example, with group 2 open, expanding group 5 collapses 2 and stores 5.
                // Re-expanding the stored group skips the collapse.
                if (expandedGroup != -1 && groupPosition != expandedGroup) {
                    licensesList.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });
        licensesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Tapping a license's content collapses its group; returning false leaves the
                // click unconsumed.
                parent.collapseGroup(groupPosition);
                return false;
            }
        });

        // If loading returns null, no adapter is set and the list stays empty.
        if (loadLicenses() != null) {
            LicenseListAdapter adapter = new LicenseListAdapter(infoActivity, loadLicenses());
            licensesList.setAdapter(adapter);
        }
    }

    /************************************************************************
     * OVERRIDES
     ***********************************************************************/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be InfoActivity; the stored account only decides whether
        // the list is shown.
        infoActivity = (InfoActivity) getActivity();
        Account account = LocalStorage.getAccount(infoActivity);
        if (account != null) {
            setupLicenses();
        } else {
            LocalStorage.clearAllPreferences(infoActivity);
            EventBus.INSTANCE.post(
                    new SessionExpiredEvent(TAG)
            );
            startActivity(
                    new Intent(infoActivity, LoginSignupActivity.class)
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_info, container, false);
        return rootView;
    }

}
