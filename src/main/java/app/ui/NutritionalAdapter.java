/*
 * Shows nutritional entries in a RecyclerView, one row per item with its name, quantity and unit.
 * onCreateViewHolder inflates a row and caches its three text views in a holder. onBindViewHolder
 * then fills those views from the item at the bound position, so each row is inflated once and
 * rebound many times.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.edo.R;
import it.edo.models.Nutritional;

import java.util.ArrayList;
import java.util.List;

public class NutritionalAdapter extends RecyclerView.Adapter<NutritionalAdapter.NutritionalViewHolder> {
    /**
     * Starts as an empty list, so the no-argument constructor gives zero rows instead of a null
     * list. The other constructor stores the caller's list itself and there is no setter to
     * replace it later.
     */
    private List<Nutritional> items = new ArrayList<>();

    public NutritionalAdapter() {
    }
    public NutritionalAdapter(List<Nutritional> items) {
        this.items = items;
    }

    @Override public int getItemCount () { return items.size(); }

    @Override public void onBindViewHolder(NutritionalViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getName());
        // String.valueOf turns the value into text, so setText always receives a CharSequence
        // whatever type the getter returns.
        holder.valueView.setText(String.valueOf(items.get(position).getQuantity()));
        holder.unitView.setText(String.valueOf(items.get(position).getUnit()));
    }

    @Override public NutritionalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nutritional, parent, false);

        return new NutritionalViewHolder(view);
    }

    /**
     * Looks up the three text views once per inflated row, so binding does no repeated
     * findViewById searches.
     */
    class NutritionalViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final TextView valueView;
        final TextView unitView;

        NutritionalViewHolder(View view) {
            super(view);

            nameView  = view.findViewById(R.id.textview_name);
            valueView = view.findViewById(R.id.textview_value);
            unitView  = view.findViewById(R.id.textview_unit);
        }
    }
}
