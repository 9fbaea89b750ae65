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

/**
 * Groups are features, each with exactly one child row that shows its long description.
 */
public class FeatureListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final Feature[] features;

    public FeatureListAdapter(final Context context, final Feature[] features) {
        this.context = context;
        this.features = features;
    }

    @Override
    public Object getChild(final int n, final int n2) {
        return this.features[n];
    }

    @Override
    public long getChildId(final int n, final int n2) {
        return 0L;
    }

    @Override
    public View getChildView(final int n, final int n2, final boolean b, View inflate, final ViewGroup viewGroup) {
        final Feature feature = (Feature)this.getGroup(n);
        FeatureDescriptionViewHolder tag;
        // Inflate and look up the views only for a new row. Recycled rows reuse the holder kept in
        // their tag.
        if (inflate == null) {
            inflate = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.row_child_feature, viewGroup, false);
            (tag = new FeatureDescriptionViewHolder()).descriptionText = (TextView)inflate.findViewById(R.id.textview_text);
            inflate.setTag(tag);
        }
        else {
            tag = (FeatureDescriptionViewHolder)inflate.getTag();
        }
        tag.descriptionText.setText(feature.getLongDescription());
        return inflate;
    }

    @Override
    public int getChildrenCount(final int n) {
        // Always one child per group, so getChildView ignores n2.
        return 1;
    }

    @Override
    public Object getGroup(final int n) {
        return this.features[n];
    }

    @Override
    public int getGroupCount() {
        return this.features.length;
    }

    @Override
    public long getGroupId(final int n) {
        return 0L;
    }

    @Override
    public View getGroupView(final int n, final boolean b, View inflate, final ViewGroup viewGroup) {
        final Feature feature = (Feature)this.getGroup(n);
        FeatureViewHolder tag;
        if (inflate == null) {
            inflate = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.row_feature, viewGroup, false);
            (tag = new FeatureViewHolder()).levelIcon = (ImageView)inflate.findViewById(R.id.image_view_level);
            tag.descriptionText = (TextView)inflate.findViewById(R.id.textview_text);
            tag.stateIcon = (ImageView)inflate.findViewById(R.id.image_view_state);
            inflate.setTag(tag);
        }
        else {
            tag = (FeatureViewHolder)inflate.getTag();
        }
        // The indicator drawable name is built from the feature level.
        String s = "feature_indicator_";
        // Switching on a null String throws NullPointerException, so every feature needs a level.
        final String level = feature.getLevel();
        switch (level) {
            case "positive": {
                final StringBuilder sb = new StringBuilder();
                sb.append("feature_indicator_");
                // Positive features of type 16 get yellow, other positive ones get green. For
                // example, type 3 gives "feature_indicator_green".
                sb.append(feature.getType() == 16 ? "yellow" : "green");
                s = sb.toString();
                break;
            }
            case "negative": {
                final StringBuilder sb = new StringBuilder();
                sb.append("feature_indicator_");
                sb.append("red");
                s = sb.toString();
                break;
            }
            case "neutral": {
                final StringBuilder sb = new StringBuilder();
                sb.append("feature_indicator_");
                sb.append("blue");
                s = sb.toString();
                break;
            }
            // Any other level keeps the bare prefix as the resource name.
            default: {
                break;
            }
        }
        // The resource is looked up by name at run time, so these mipmap names must exist.
        // getIdentifier returns 0 when no resource has that name.
        final int identifier = this.context.getResources().getIdentifier(s, "mipmap", this.context.getPackageName());
        tag.levelIcon.setImageResource(identifier);
        tag.descriptionText.setText(feature.getShortDescription());
        // Reset on every bind, because a recycled row keeps the icon of its previous group.
        tag.stateIcon.setImageResource(b ? R.mipmap.triangle_expanded : R.mipmap.triangle_collapsed);
        return inflate;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(final int n, final int n2) {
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
