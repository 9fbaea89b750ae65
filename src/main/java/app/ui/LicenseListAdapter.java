/*
 * Feeds an expandable list from a fixed array of licenses. Each license is one group row showing
 * its name and an expand triangle, and its only child row shows the license content. Rows are
 * inflated only when no recycled view is supplied, and each keeps a holder in its tag, so
 * rebinding only sets text and icon.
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
import it.edo.models.License;

public class LicenseListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final License[] licenses;

    public LicenseListAdapter(final Context context, final License[] licenses) {
        this.context = context;
        this.licenses = licenses;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // The child's data is the license itself, the same object that getGroup returns for that
        // position.
        return this.licenses[groupPosition];
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return 0L;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        // The content comes from the group's license, so childPosition is never read.
        final License license = (License)this.getGroup(groupPosition);
        LicenseContentViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_child_license, parent, false);
            (holder = new LicenseContentViewHolder()).contentText = convertView.findViewById(R.id.textview_content);
            convertView.setTag(holder);
        }
        else {
            holder = (LicenseContentViewHolder)convertView.getTag();
        }
        // The content is set on every bind, because a recycled row may still hold another
        // license's text.
        holder.contentText.setText(license.getContent());
        return convertView;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // Always one child per group, so getChildView ignores childPosition.
        return 1;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return this.licenses[groupPosition];
    }

    @Override
    public int getGroupCount() {
        // The group count equals the array length, so an empty array gives an empty list.
        return this.licenses.length;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Every group has id 0, and hasStableIds returns false to match.
        return 0L;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final License license = (License)this.getGroup(groupPosition);
        LicenseViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_license, parent, false);
            (holder = new LicenseViewHolder()).nameText = convertView.findViewById(R.id.textview_name);
            holder.stateIcon = convertView.findViewById(R.id.image_view_state);
            convertView.setTag(holder);
        }
        else {
            holder = (LicenseViewHolder)convertView.getTag();
        }
        holder.nameText.setText(license.getName());
        // The state icon follows isExpanded each time the row is bound.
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

    private static class LicenseContentViewHolder {
        TextView contentText;
    }

    private static class LicenseViewHolder {
        TextView nameText;
        ImageView stateIcon;
    }
}
