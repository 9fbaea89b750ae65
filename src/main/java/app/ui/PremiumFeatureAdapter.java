/*
 * Lists premium features as rows that show an icon, a title and a text. The adapter starts with no
 * rows, and setItems supplies the list and triggers a full rebind. onCreateViewHolder inflates a
 * row and caches its views, and onBindViewHolder copies one feature's icon, title and text into
 * them.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.edo.R;
import it.edo.models.PremiumFeature;

import java.util.ArrayList;
import java.util.List;

public class PremiumFeatureAdapter extends RecyclerView.Adapter<PremiumFeatureAdapter.PremiumFeatureViewHolder> {
    /**
     * Empty until setItems is called, so the list shows nothing at first rather than failing on
     * null.
     */
    private List<PremiumFeature> features = new ArrayList<>();

    @Override public int getItemCount() {
        return features.size();
    }

    @Override public void onBindViewHolder(PremiumFeatureViewHolder holder, int position) {
        // The drawable comes ready-made from the model, so no resource lookup happens while
        // binding.
        holder.iconView.setImageDrawable(features.get(position).getIcon());
        holder.titleView.setText(features.get(position).getTitle());
        holder.textView.setText(features.get(position).getText());
    }


    @Override public PremiumFeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_premium_feature, parent, false);

        return new PremiumFeatureViewHolder(view);
    }

    /**
     * Replaces the list by reference and then calls notifyDataSetChanged, so every visible row
     * rebinds. Because the whole set is reported as changed, RecyclerView plays no per-item
     * animations.
     */
    public void setItems(ArrayList<PremiumFeature> features) {
        this.features = features;
        notifyDataSetChanged();
    }

    /**
     * Static, so a holder keeps no reference to its adapter. It caches the three views found by id
     * in the inflated row.
     */
    static class PremiumFeatureViewHolder extends RecyclerView.ViewHolder {

        TextView  titleView;
        TextView  textView;
        ImageView iconView;

        PremiumFeatureViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.textview_title);
            textView  = view.findViewById(R.id.textview_text);
            iconView  = view.findViewById(R.id.imageview_icon);
        }
    }
}
