/*
 * Shows products in one of four row layouts, chosen per product by whether it has an image URL and
 * whether it is compatible. getItemViewType computes that type, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder recomputes the type to cast the holder and fill
 * it. Compatible rows get a coloured grade badge sampled by gradeColor from a gradient bitmap.
 * Incompatible rows get a gray badge and the icon of their first failed compatibility alert. Rows
 * with an image load it through Picasso, and every holder sends row clicks to the listener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.edo.R;
import it.edo.models.Product;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.listeners.OnItemClickListener;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductBaseViewHolder> {
    /**
     * Stored by reference from the constructor and never copied. It starts empty, so the
     * no-argument constructor shows zero rows.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * May be null. ProductBaseViewHolder checks it before forwarding a click.
     */
    private             OnItemClickListener listener;

    /**
     * Needed for resources, colours and Picasso while binding. With the no-argument constructor it
     * stays null, which is harmless only while the list is empty and nothing is bound.
     */
    private Context context;

    public ProductAdapter() {
    }
    public ProductAdapter(Context context, List<Product> products, OnItemClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.products = products;
    }

    /**
     * Decodes the gradient bitmap on every call, splits its height into ten equal bands, rounds
     * the grade to a band number, and samples the pixel in column 0 counted up from the bottom.
     * For example, a height of 200 gives bands of 20. Grade 7.3 gives band 7 and y = 200 - 140 - 1
     * = 59, while grade 0 gives y = 199, the bottom row.
     */
    private int gradeColor(Double grade) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.gradient_grade_bar);
        int colorHeight = bitmap.getHeight() / 10; // The gradient bar is split into 10 bands
        // Rounds half up for grades that are not negative, so 7.5 becomes 8 and 7.49 becomes 7.
        int position = (int) (grade + 0.5); // Math.round

        int color;
        // With a height of 200, grade 10 gives 20 * 10 = 200, which would make y equal -1, outside
        // the bitmap. The top row (0, 0) is taken instead. When the height is not a multiple of
        // ten, for example 205, the bands cover only 200 rows and the formula stays in range (y =
        // 4).
        if (bitmap.getHeight() == (colorHeight * position))
            color = bitmap.getPixel(0, 0);
        else
            color = bitmap.getPixel(0, bitmap.getHeight() - (colorHeight * position) - 1);

        // Rebuilds the colour with alpha 255, so the badge is opaque even if the sampled pixel is
        // translucent.
        return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override public int getItemCount() {
        return products.size();
    }

    // 0/1: without image, 2/3: with image; 1 and 3 are incompatible products
    @Override public int getItemViewType(int position) {
        int type = 0;

        // A null URL and an empty URL both choose a no-image layout, so Picasso is only asked to
        // load URLs that are not empty. Compatibility then picks the even type (compatible) or the
        // odd type (incompatible).
        if (products.get(position).getImageUrl() == null || products.get(position).getImageUrl().equals(""))
            if (products.get(position).getCompatibility())
                type = 0;
            else
                type = 1;
        else
            if (products.get(position).getCompatibility())
                type = 2;
            else
                type = 3;

        return type;
    }

    /**
     * The holder was created for the type getItemViewType gave when the row was laid out.
     * Recomputing the type here only matches that as long as the product at this position has not
     * changed since, and each cast below depends on it.
     */
    @Override public void onBindViewHolder(ProductBaseViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            ProductGradeViewHolder productGradeViewHolder = (ProductGradeViewHolder) holder;
            Double grade = products.get(position).getGrade();
            // The badge background in the layout must be a GradientDrawable, or this cast throws
            // ClassCastException.
            GradientDrawable gradientDrawable = (GradientDrawable) productGradeViewHolder.gradeView.getBackground();
            // Grades from 0 up to but not including 10 print as given and take a band colour.
            // Exactly 10 prints as "10", and -1 prints the not-available string on gray. Any other
            // value sets neither text nor colour, so a recycled row keeps the badge of the product
            // it showed before.
            if ((grade >= 0) && (grade < 10)) {
                // String.valueOf on a Double always shows a decimal part, for example "7.5" or
                // "7.0".
                productGradeViewHolder.gradeView.setText(String.valueOf(products.get(position).getGrade()));
                gradientDrawable.setColor(gradeColor(grade));
            }
            else if (grade == 10) {
                // Printed as the integer 10, so the badge reads "10" rather than "10.0".
                productGradeViewHolder.gradeView.setText(String.valueOf(10));
                gradientDrawable.setColor(gradeColor(grade));
            }
            else if (grade == -1) {
                productGradeViewHolder.gradeView.setText(context.getResources().getString(R.string.nd));
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.gray_d));
            }
            productGradeViewHolder.nameView.setText(products.get(position).getName());
            productGradeViewHolder.brandView.setText(products.get(position).getBrand());
        }
        else if (getItemViewType(position) == 2) {
            ProductImageViewHolder productImageViewHolder = (ProductImageViewHolder) holder;
            Double grade = products.get(position).getGrade();
            GradientDrawable gradientDrawable = (GradientDrawable) productImageViewHolder.gradeView.getBackground();
            if ((grade >= 0) && (grade < 10)) {
                productImageViewHolder.gradeView.setText(String.valueOf(products.get(position).getGrade()));
                gradientDrawable.setColor(gradeColor(grade));
            }
            else if (grade == 10) {
                productImageViewHolder.gradeView.setText(String.valueOf(10));
                gradientDrawable.setColor(gradeColor(grade));
            }
            else if (grade == -1) {
                productImageViewHolder.gradeView.setText(context.getResources().getString(R.string.nd));
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.gray_d));
            }
            productImageViewHolder.nameView.setText(products.get(position).getName());
            productImageViewHolder.brandView.setText(products.get(position).getBrand());

            // Picasso loads the image asynchronously. It shows the camera placeholder while
            // loading and the same image if the load fails. Calling into() again on a recycled
            // ImageView cancels the earlier request for that view.
            Picasso.with(context).load(products.get(position).getImageUrl())
                                 .placeholder(R.mipmap.camera_gray_not_found_small)
                                 .error(R.mipmap.camera_gray_not_found_small)
                                 .into(productImageViewHolder.imageView);
        }
        else if (getItemViewType(position) == 1) {
            IncompatibleProductViewHolder incompatibleProductViewHolder = (IncompatibleProductViewHolder) holder;
            GradientDrawable  gradientDrawable = (GradientDrawable) incompatibleProductViewHolder.gradeView.getBackground();
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.gray_d));
            incompatibleProductViewHolder.nameView.setText(products.get(position).getName());
            incompatibleProductViewHolder.brandView.setText(products.get(position).getBrand());
            // LinkedHashMap iterates in insertion order, so "first" means the first failed key in
            // the order the map was filled. A value of 0 marks a failed check.
            LinkedHashMap<String,Integer> alerts = products.get(position).getCompatibilityAlerts().getAlerts();
            // Show the symbol of the first failed compatibility
            for (String key : alerts.keySet()) {
                // The Integer value is unboxed for the comparison, so a key mapped to null would
                // throw a NullPointerException here.
                if(alerts.get(key) == 0) {
                    int icon;
                    // Each alert key maps to its own icon, but the four additive-free keys share
                    // one additive icon. Any key not listed falls back to the exclamation mark.
                    switch (key) {
                        case "lactose_compatible":
                            icon = R.mipmap.lactose_red_small;
                            break;
                        case "preservative_free": case "flavor_enhancer_free": case "dye_free": case "sweetener_free":
                            icon = R.mipmap.additive_red_small;
                            break;
                        case "fish_compatible":
                            icon = R.mipmap.fish_red_small;
                            break;
                        case "soy_compatible":
                            icon = R.mipmap.soy_red_small;
                            break;
                        case "gluten_compatible":
                            icon = R.mipmap.gluten_red_small;
                            break;
                        case "milk_compatible":
                            icon = R.mipmap.milk_red_small;
                            break;
                        case "eggs_compatible":
                            icon = R.mipmap.eggs_red_small;
                            break;
                        case "sesame_compatible":
                            icon = R.mipmap.sesame_red_small;
                            break;
                        case "palm_oil_free":
                            icon = R.mipmap.palm_oil_red_small;
                            break;
                        case "celery_compatible":
                            icon = R.mipmap.celery_red_small;
                            break;
                        case "peanuts_compatible":
                            icon = R.mipmap.peanuts_red_small;
                            break;
                        case "lupine_compatible":
                            icon = R.mipmap.lupine_red_small;
                            break;
                        case "shellfish_compatible":
                            icon = R.mipmap.shellfish_red_small;
                            break;
                        case "vegan":
                            icon = R.mipmap.vegan_red_small;
                            break;
                        case "vegetarian":
                            icon = R.mipmap.vegetarian_red_small;
                            break;
                        case "legumes_compatible":
                            icon = R.mipmap.legumes_red_small;
                            break;
                        case "nuts_compatible":
                            icon = R.mipmap.nuts_red_small;
                            break;
                        case "mustard_compatible":
                            icon = R.mipmap.mustard_red_small;
                            break;
                        default:
                            icon = R.mipmap.exclamation_mark_red_small;
                    }
                    // The icon is set as the view's background, not as its image source.
                    incompatibleProductViewHolder.symbolView.setBackgroundResource(icon);
                    // Stops at the first failure. If no alert equals 0, the symbol view keeps the
                    // background from its layout or from the product it was last bound to.
                    break;
                }
            }
        }
        else if (getItemViewType(position) == 3) {
            IncompatibleImageProductViewHolder incompatibleImageProductViewHolder = (IncompatibleImageProductViewHolder) holder;
            GradientDrawable  gradientDrawable = (GradientDrawable) incompatibleImageProductViewHolder.gradeView.getBackground();
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.gray_d));
            incompatibleImageProductViewHolder.nameView.setText(products.get(position).getName());
            incompatibleImageProductViewHolder.brandView.setText(products.get(position).getBrand());

            // Loaded before the alert icon is chosen. The request runs asynchronously, so the
            // order does not delay the icon.
            Picasso.with(context).load(products.get(position).getImageUrl())
                    .placeholder(R.mipmap.camera_gray_not_found_small)
                    .error(R.mipmap.camera_gray_not_found_small)
                    .into(incompatibleImageProductViewHolder.imageView);

            // Same first-failure search and key-to-icon mapping as in the type 1 branch. Any
            // change to the mapping has to be made in both branches.
            LinkedHashMap<String,Integer> alerts = products.get(position).getCompatibilityAlerts().getAlerts();
            // Show the symbol of the first failed compatibility
            for (String key : alerts.keySet()) {
                if(alerts.get(key) == 0) {
                    int icon;
                    switch (key) {
                        case "lactose_compatible":
                            icon = R.mipmap.lactose_red_small;
                            break;
                        case "preservative_free": case "flavor_enhancer_free": case "dye_free": case "sweetener_free":
                            icon = R.mipmap.additive_red_small;
                            break;
                        case "fish_compatible":
                            icon = R.mipmap.fish_red_small;
                            break;
                        case "soy_compatible":
                            icon = R.mipmap.soy_red_small;
                            break;
                        case "gluten_compatible":
                            icon = R.mipmap.gluten_red_small;
                            break;
                        case "milk_compatible":
                            icon = R.mipmap.milk_red_small;
                            break;
                        case "eggs_compatible":
                            icon = R.mipmap.eggs_red_small;
                            break;
                        case "sesame_compatible":
                            icon = R.mipmap.sesame_red_small;
                            break;
                        case "palm_oil_free":
                            icon = R.mipmap.palm_oil_red_small;
                            break;
                        case "celery_compatible":
                            icon = R.mipmap.celery_red_small;
                            break;
                        case "peanuts_compatible":
                            icon = R.mipmap.peanuts_red_small;
                            break;
                        case "lupine_compatible":
                            icon = R.mipmap.lupine_red_small;
                            break;
                        case "shellfish_compatible":
                            icon = R.mipmap.shellfish_red_small;
                            break;
                        case "vegan":
                            icon = R.mipmap.vegan_red_small;
                            break;
                        case "vegetarian":
                            icon = R.mipmap.vegetarian_red_small;
                            break;
                        case "legumes_compatible":
                            icon = R.mipmap.legumes_red_small;
                            break;
                        case "nuts_compatible":
                            icon = R.mipmap.nuts_red_small;
                            break;
                        case "mustard_compatible":
                            icon = R.mipmap.mustard_red_small;
                            break;
                        default:
                            icon = R.mipmap.exclamation_mark_red_small;
                    }
                    incompatibleImageProductViewHolder.symbolView.setBackgroundResource(icon);
                    break;
                }
            }
        }
    }

    /**
     * Maps each view type from getItemViewType to its layout and holder class. The default label
     * shares case 0, so an unexpected type gets the plain grade row, and holder is assigned on
     * every path.
     */
    @Override public ProductBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductBaseViewHolder holder;

        switch(viewType) {
            case 0: default:
                View view0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product, parent, false);
                holder = new ProductGradeViewHolder(view0);
                break;
            case 1:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_incompatible, parent, false);
                holder = new IncompatibleProductViewHolder(view1);
                break;
            case 2:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_image, parent, false);
                holder = new ProductImageViewHolder(view2);
                break;
            case 3:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_incompatible_image, parent, false);
                holder = new IncompatibleImageProductViewHolder(view3);
                break;
        }

        return holder;
    }

    /**
     * Holder for type 0 rows: the grade badge, name and brand.
     */
    private class ProductGradeViewHolder extends ProductBaseViewHolder {
        final TextView gradeView;
        final TextView nameView;
        final TextView brandView;

        ProductGradeViewHolder(View view) {
            super(view);

            gradeView = view.findViewById(R.id.textview_grade);
            nameView  = view.findViewById(R.id.textview_name);
            brandView = view.findViewById(R.id.textview_brand);
        }
    }
    /**
     * Holder for type 2 rows: the views of type 0 plus the product image.
     */
    private class ProductImageViewHolder extends ProductBaseViewHolder {
        final TextView  gradeView;
        final TextView  nameView;
        final TextView  brandView;
        final ImageView imageView;

        ProductImageViewHolder(View view) {
            super(view);

            gradeView = view.findViewById(R.id.textview_grade);
            nameView  = view.findViewById(R.id.textview_name);
            brandView = view.findViewById(R.id.textview_brand);
            imageView = view.findViewById(R.id.image_view_product);
        }
    }

    /**
     * Holder for type 1 rows: the badge, name, brand and the failed-alert symbol.
     */
    private class IncompatibleProductViewHolder extends ProductBaseViewHolder {
        final TextView  gradeView;
        final TextView  nameView;
        final TextView  brandView;
        final ImageView symbolView;

        IncompatibleProductViewHolder(View view) {
            super(view);

            gradeView  = view.findViewById(R.id.textview_grade);
            symbolView = view.findViewById(R.id.image_view_symbol);
            nameView   = view.findViewById(R.id.textview_name);
            brandView  = view.findViewById(R.id.textview_brand);
        }
    }
    /**
     * Holder for type 3 rows: the views of type 1 plus the product image.
     */
    private class IncompatibleImageProductViewHolder extends ProductBaseViewHolder {
        final TextView  gradeView;
        final TextView  nameView;
        final TextView  brandView;
        final ImageView imageView;
        final ImageView symbolView;

        IncompatibleImageProductViewHolder(View view) {
            super(view);

            gradeView  = view.findViewById(R.id.textview_grade);
            symbolView = view.findViewById(R.id.image_view_symbol);
            nameView   = view.findViewById(R.id.textview_name);
            brandView  = view.findViewById(R.id.textview_brand);
            imageView  = view.findViewById(R.id.image_view_product);
        }
    }

    /**
     * Every row holder extends this class. It registers itself as the click listener for the whole
     * row view, and being a non-static inner class lets it read the adapter's listener field.
     */
    class ProductBaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ProductBaseViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
        }

        @Override public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item is being
            // removed or a layout update is pending. That value is passed on to the listener
            // unchanged.
            if (listener != null)
                listener.onItemClick(v, getAdapterPosition());
        }
    }
}
