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

/**
 * Groups are licenses, each with exactly one child row that shows the license content.
 */
public class LicenseListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final License[] licenses;

    public LicenseListAdapter(final Context context, final License[] licenses) {
        this.context = context;
        this.licenses = licenses;
    }

    @Override
    public Object getChild(final int n, final int n2) {
        // Returns the license itself; its content is read in getChildView.
        return this.licenses[n];
    }

    @Override
    public long getChildId(final int n, final int n2) {
        // Every id is 0, which is consistent only with hasStableIds returning false.
        return 0L;
    }

    @Override
    public View getChildView(final int n, final int n2, final boolean b, View inflate, final ViewGroup viewGroup) {
        final License license = (License)this.getGroup(n);
        LicenseContentViewHolder tag;
        if (inflate == null) {
            // Inflate and look up the views only for a new row. Recycled rows reuse the holder
            // kept in their tag.
            inflate = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.row_child_license, viewGroup, false);
            (tag = new LicenseContentViewHolder()).contentText = (TextView)inflate.findViewById(R.id.textview_content);
            inflate.setTag(tag);
        }
        else {
            tag = (LicenseContentViewHolder)inflate.getTag();
        }
        tag.contentText.setText(license.getContent());
        return inflate;
    }

    @Override
    public int getChildrenCount(final int n) {
        // Always one child per group, so getChildView ignores n2.
        return 1;
    }

    @Override
    public Object getGroup(final int n) {
        return this.licenses[n];
    }

    @Override
    public int getGroupCount() {
        // An empty array gives an empty list.
        return this.licenses.length;
    }

    @Override
    public long getGroupId(final int n) {
        return 0L;
    }

    @Override
    public View getGroupView(final int n, final boolean b, View inflate, final ViewGroup viewGroup) {
        final License license = (License)this.getGroup(n);
        LicenseViewHolder tag;
        if (inflate == null) {
            inflate = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.row_license, viewGroup, false);
            (tag = new LicenseViewHolder()).nameText = (TextView)inflate.findViewById(R.id.textview_name);
            tag.stateIcon = (ImageView)inflate.findViewById(R.id.image_view_state);
            inflate.setTag(tag);
        }
        else {
            tag = (LicenseViewHolder)inflate.getTag();
        }
        tag.nameText.setText(license.getName());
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

    private static class LicenseContentViewHolder {
        TextView contentText;
    }

    private static class LicenseViewHolder {
        TextView nameText;
        ImageView stateIcon;
    }
}
