/*
 * Inflates the layout resource given as a positive integer argument "layout", and falls back to
 * the default tutorial layout when arguments are missing, lack that key or hold zero or less.
 */
package app.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.edo.R;

public class AdditionalDataTutorialFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments() != null && getArguments().containsKey("layout") && getArguments().getInt("layout") > 0 ? getArguments().getInt("layout") : R.layout.fragment_additional_data_tutorial, container, false);
    }
}
