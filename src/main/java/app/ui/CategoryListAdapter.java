package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.edo.R;
import it.edo.models.Category;

/**
 * Groups are the categories; children are each category's sub-categories.
 */
public class CategoryListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final Category[] categories;

    public CategoryListAdapter(final Context context, final Category[] categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Object getChild(final int n, final int n2) {
        return this.categories[n];
    }

    @Override
    public long getChildId(final int n, final int n2) {
        // Every id is 0, which is consistent only with hasStableIds returning false.
        return 0L;
    }

    @Override
    public View getChildView(final int n, final int n2, final boolean b, View inflate, final ViewGroup viewGroup) {
        final Category category = (Category)this.getGroup(n);
        SubCategoryViewHolder tag;
        // Inflate and look up the views only for a new row. Recycled rows reuse the holder kept in
        // their tag.
        if (inflate == null) {
            inflate = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.row_sub_category, viewGroup, false);
            (tag = new SubCategoryViewHolder()).nameText = (TextView)inflate.findViewById(R.id.textview_name);
            tag.dividerView = inflate.findViewById(R.id.view_divider);
            inflate.setTag(tag);
        }
        else {
            tag = (SubCategoryViewHolder)inflate.getTag();
        }
        // Sub-category elements are cast to Category. n2 must be below getChildrenCount(n).
        tag.nameText.setText(((Category)category.getSubCategories().get(n2)).getName());
        // The divider is only shown below the last child of a group.
        tag.dividerView.setVisibility(b ? 0 : 4);
        return inflate;
    }

    @Override
    public int getChildrenCount(final int n) {
        // getSubCategories() must not return null, or counting children fails.
        return this.categories[n].getSubCategories().size();
    }

    @Override
    public Object getGroup(final int n) {
        return this.categories[n];
    }

    @Override
    public int getGroupCount() {
        // An empty array gives an empty list.
        return this.categories.length;
    }

    @Override
    public long getGroupId(final int n) {
        return 0L;
    }

    @Override
    public View getGroupView(final int n, final boolean b, View inflate, final ViewGroup viewGroup) {
        final Category category = (Category)this.getGroup(n);
        CategoryViewHolder tag;
        if (inflate == null) {
            inflate = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.row_category, viewGroup, false);
            (tag = new CategoryViewHolder()).nameText = (TextView)inflate.findViewById(R.id.textview_name);
            tag.stateIcon = (ImageView)inflate.findViewById(R.id.image_view_state);
            inflate.setTag(tag);
        }
        else {
            tag = (CategoryViewHolder)inflate.getTag();
        }
        tag.nameText.setText(category.getName());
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

    private static class SubCategoryViewHolder {
        TextView nameText;
        View dividerView;
    }

    private static class CategoryViewHolder {
        TextView nameText;
        ImageView stateIcon;
    }
}
