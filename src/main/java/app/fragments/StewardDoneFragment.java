/*
 * Shows the closing screen hosted by StewardDoneActivity: onCreateView inflates the layout and,
 * once the activity exists, onActivityCreated wires the thanks button to finish that activity.
 */
package app.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import it.edo.R;
import it.edo.activities.StewardDoneActivity;

public class StewardDoneFragment extends Fragment {
    private StewardDoneActivity activity;
    private ViewGroup rootView;
    /**
     * Relies on rootView from onCreateView, which runs first, and on activity being assigned
     * before this call.
     */
    private void setupButton() {
        final Button mBtnThanks = rootView.findViewById(R.id.button_thanks);

        mBtnThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes the host is StewardDoneActivity, since the button calls finish on it.
        activity = (StewardDoneActivity) getActivity();
        setupButton();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_steward_done, container, false);
        return rootView;
    }
}
