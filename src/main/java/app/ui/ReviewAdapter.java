/*
 * Shows review texts in a RecyclerView, one row_review row per string. The list is empty until
 * setItems supplies one. onCreateViewHolder inflates a row and caches its text view, and
 * onBindViewHolder writes the string at that position into it.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.edo.R;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before setItems runs.
     */
    private List<String> reviews = new ArrayList<>();

    @Override public int getItemCount() {
        return reviews.size();
    }

    @Override public void onBindViewHolder(ReviewViewHolder holder, int position) {
        holder.textView.setText(reviews.get(position));
    }

    @Override public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_review, parent, false);

        return new ReviewViewHolder((view));
    }

    /**
     * Keeps the caller's list by reference and rebinds all rows. Changing that list later without
     * another notify call leaves the RecyclerView out of sync with it.
     */
    public void setItems(ArrayList<String> reviews) {
        this.reviews = reviews;
        notifyDataSetChanged();
    }

    /**
     * Static holder that caches the single text view of a review row.
     */
    static class ReviewViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;

        ReviewViewHolder(View view) {
            super(view);

            textView = view.findViewById(R.id.textview_text);
        }
    }
}
