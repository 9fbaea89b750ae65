/*
 * Feeds an expandable list from a fixed array of features, with one group row per feature and
 * exactly one child row under it. The group row shows the short description, a level indicator
 * image and an expand triangle, and the child row shows the long description. Views are inflated
 * only when no recycled view is given, and each keeps its holder in the tag. The indicator image
 * is resolved by name at bind time from the feature's level and type.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.edo.R;
import it.edo.models.Feature;

public class FeatureListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final Feature[] features;

    public FeatureListAdapter(final Context context, final Feature[] features) {
        this.context = context;
        this.features = features;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return this.features[groupPosition];
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return 0L;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        // The only child shows its group's feature, so the lookup depends on groupPosition alone.
        final Feature feature = (Feature)this.getGroup(groupPosition);
        FeatureDescriptionViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_child_feature, parent, false);
            (holder = new FeatureDescriptionViewHolder()).descriptionText = convertView.findViewById(R.id.textview_text);
            convertView.setTag(holder);
        }
        else {
            holder = (FeatureDescriptionViewHolder)convertView.getTag();
        }
        // The text is set on every bind, so a recycled row never keeps another feature's
        // description.
        holder.descriptionText.setText(feature.getLongDescription());
        return convertView;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // Always one child per group, so getChildView ignores childPosition.
        return 1;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return this.features[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return this.features.length;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return 0L;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final Feature feature = (Feature)this.getGroup(groupPosition);
        FeatureViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_feature, parent, false);
            (holder = new FeatureViewHolder()).levelIcon = convertView.findViewById(R.id.image_view_level);
            holder.descriptionText = convertView.findViewById(R.id.textview_text);
            holder.stateIcon = convertView.findViewById(R.id.image_view_state);
            convertView.setTag(holder);
        }
        else {
            holder = (FeatureViewHolder)convertView.getTag();
        }
        // The indicator drawable name is built from the feature level.
        String indicatorName = "feature_indicator_";
        final String level = feature.getLevel();
        // A switch on a String calls hashCode on level, so a null level throws a
        // NullPointerException here.
        switch (level) {
            // For example, a positive feature of type 16 gives feature_indicator_yellow, and a
            // positive feature of any other type gives feature_indicator_green.
            case "positive": {
                final StringBuilder sb = new StringBuilder();
                sb.append("feature_indicator_");
                sb.append(feature.getType() == 16 ? "yellow" : "green");
                indicatorName = sb.toString();
                break;
            }
            // Negative maps to the red indicator, and neutral, below, maps to blue.
            case "negative": {
                final StringBuilder sb = new StringBuilder();
                sb.append("feature_indicator_");
                sb.append("red");
                indicatorName = sb.toString();
                break;
            }
            case "neutral": {
                final StringBuilder sb = new StringBuilder();
                sb.append("feature_indicator_");
                sb.append("blue");
                indicatorName = sb.toString();
                break;
            }
            // An unknown level keeps the bare prefix as the resource name.
            default: {
                break;
            }
        }
        // getIdentifier looks the name up among this package's mipmap resources at run time and
        // returns 0 when no resource has that name. The result goes straight to setImageResource.
        final int identifier = this.context.getResources().getIdentifier(indicatorName, "mipmap", this.context.getPackageName());
        holder.levelIcon.setImageResource(identifier);
        holder.descriptionText.setText(feature.getShortDescription());
        // Expansion state is redrawn on every bind, because rows are recycled.
        holder.stateIcon.setImageResource(isExpanded ? R.mipmap.triangle_expanded : R.mipmap.triangle_collapsed);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    private static class FeatureDescriptionViewHolder {
        TextView descriptionText;
    }

    private static class FeatureViewHolder {
        ImageView levelIcon;
        TextView descriptionText;
        ImageView stateIcon;
    }
}
