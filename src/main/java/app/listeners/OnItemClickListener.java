package app.listeners;

import android.view.View;

/**
 * Receives a click on a list row with the row's adapter position.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
