/*
 * Shows a static page inside HomeActivity whose button opens SubsActivity. The view is inflated in
 * onCreateView, and the button is wired in onActivityCreated once the host activity is available.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.edo.R;
import it.edo.activities.HomeActivity;
import it.edo.activities.SubsActivity;

public class PremiumFragment extends Fragment {

    // General
    private static final String TAG = PremiumFragment.class.getSimpleName();

    // Views
    private HomeActivity activity;
    private ViewGroup container;

    private void bindDiscoverButton() {
        Button btnDiscover = container.findViewById(R.id.button_discover_offer);

        btnDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, SubsActivity.class));
            }
        });
    }

    /**
     * Factory that attaches the given arguments. Nothing in this class reads them.
     */
    public static PremiumFragment newInstance(Bundle args) {
        PremiumFragment fragment = new PremiumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast requires a HomeActivity host. activity must be set before the button is wired,
        // because the click intent uses it.
        activity = (HomeActivity) getActivity();

        bindDiscoverButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_why_premium, container, false);
        this.container = (ViewGroup) view;
        return view;
    }
}
