/*
 * Shows a single product's image from the host ProductImageActivity, loaded from its URL with
 * Picasso. A camera image is shown while loading and whenever loading fails. Tapping anywhere on
 * the root view closes the activity.
 */
package app.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.edo.R;
import it.edo.activities.ProductImageActivity;
import it.edo.models.Product;

public class ProductImageFragment extends Fragment {
    private ProductImageActivity activity;
    private ViewGroup rootView;
    private Product product;

    /**
     * Relies on rootView from onCreateView and on product already being set.
     */
    private void loadProductImage() {
        ImageView imageView = rootView.findViewById(R.id.image_view_product);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        Picasso.with(activity)
                .load(product.getImageUrl())
                .placeholder(R.mipmap.camera_gray_not_found)
                .error(R.mipmap.camera_gray_not_found)
                .into(imageView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (ProductImageActivity) getActivity();
        // The product must be fetched before loading, since the image URL comes from it.
        product = activity.getProduct();

        loadProductImage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_product_image, container, false);

        return rootView;
    }
}
