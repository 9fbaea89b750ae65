/*
 * Shows one tutorial page whose title and content come from the arguments bundle that newInstance
 * attaches; onCreateView inflates the page and onActivityCreated fills its two text views.
 */
package app.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.edo.R;

public class TutorialFragment extends Fragment {

  private ViewGroup rootView;

  /**
   * Both texts are set only when title and content are both present and non-null; otherwise the
   * layout's own texts stay.
   */
  private void populateText() {

    final TextView tvTitle = rootView.findViewById(R.id.textview_title);
    final TextView tvContent = rootView.findViewById(R.id.textview_content);

    Bundle params = getArguments();
    if (params != null &&
        params.containsKey("title") && params.getString("title") != null &&
        params.containsKey("content") && params.getString("content") != null) {

      tvTitle.setText(params.getString("title"));
      tvContent.setText(params.getString("content"));
    }
  }

  /**
   * Attaches params as the fragment's arguments, so the system keeps them when it re-creates the
   * fragment.
   */
  public static TutorialFragment newInstance(Bundle params) {
    TutorialFragment instance = new TutorialFragment();
    instance.setArguments(params);
    return instance;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    this.populateText();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_start_tutorial, container, false);
    this.rootView = (ViewGroup) rootView;
    return rootView;
  }
}
