/*
 * Feeds a two-level expandable list from a fixed array of categories, with each category as a
 * group row and each of its subcategories as a child row. Both view methods inflate a layout only
 * when no recycled view is passed in, and they store a holder in the view tag so reused rows skip
 * the findViewById lookups. Group rows show the category name and an expanded or collapsed
 * triangle, and child rows show the subcategory name and a divider. The array is held by
 * reference.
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
import it.edo.models.Category;

public class CategoryListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final Category[] categories;

    public CategoryListAdapter(final Context context, final Category[] categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return this.categories[groupPosition];
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Every group and child has id 0, which is why hasStableIds has to keep returning false.
        return 0L;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        // The child's text comes from the group's category, so the group is looked up first and
        // childPosition then indexes into its subcategories.
        final Category category = (Category)this.getGroup(groupPosition);
        SubCategoryViewHolder holder;
        // A null convertView means no recycled row is available, so a new view is inflated and its
        // holder is attached through the tag for later reuse.
        if (convertView == null) {
            convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_sub_category, parent, false);
            (holder = new SubCategoryViewHolder()).nameText = convertView.findViewById(R.id.textview_name);
            holder.dividerView = convertView.findViewById(R.id.view_divider);
            convertView.setTag(holder);
        }
        else {
            // The cast assumes the recycled row was created by this method, with a
            // SubCategoryViewHolder in its tag.
            holder = (SubCategoryViewHolder)convertView.getTag();
        }
        // childPosition must be below getChildrenCount(groupPosition).
        holder.nameText.setText(category.getSubCategories().get(childPosition).getName());
        // The divider is only shown below the last child of a group.
        holder.dividerView.setVisibility(isLastChild ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // This sets the valid child range: a category with two subcategories gives children 0 and
        // 1, and getChildView reads them by those indexes.
        return this.categories[groupPosition].getSubCategories().size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return this.categories[groupPosition];
    }

    @Override
    public int getGroupCount() {
        // An empty array yields no groups, and a null array throws a NullPointerException here.
        return this.categories.length;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return 0L;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        final Category category = (Category)this.getGroup(groupPosition);
        CategoryViewHolder holder;
        if (convertView == null) {
            convertView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_category, parent, false);
            (holder = new CategoryViewHolder()).nameText = convertView.findViewById(R.id.textview_name);
            holder.stateIcon = convertView.findViewById(R.id.image_view_state);
            convertView.setTag(holder);
        }
        else {
            holder = (CategoryViewHolder)convertView.getTag();
        }
        holder.nameText.setText(category.getName());
        // The icon is reset on every bind, because a recycled row may still show the opposite
        // expansion state.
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

    private static class SubCategoryViewHolder {
        TextView nameText;
        View dividerView;
    }

    private static class CategoryViewHolder {
        TextView nameText;
        ImageView stateIcon;
    }
}
