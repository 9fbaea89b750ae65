/*
 * Fills the product tutorial page from the product held by ProductTutorialActivity, choosing one
 * of three layouts. An incompatible product shows a red icon for its first failed alert. A product
 * with a grade shows a rotated and tinted arrow, a tinted bar and a smile arc. Any other product
 * shows a not-available state. Grades map to angles at 27 degrees per point. Views are bound in
 * onActivityCreated after onCreateView has kept the root, and a tap anywhere closes the activity.
 */
package app.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import animations.GradeArcAnimation;
import androidx.core.graphics.drawable.DrawableCompat;
import it.edo.R;
import it.edo.activities.ProductTutorialActivity;
import it.edo.models.Product;
import it.edo.views.ViewSmile;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class ProductTutorialFragment extends Fragment {

	private ProductTutorialActivity activity;

	private ImageView arrowView;
	private ImageView smileImageView;
	private ImageView gradeBarView;
	private TextView gradeView;
	private TextView titleView;
	private TextView bottomView;
	private ViewSmile smileView;
	private ViewGroup container;

	private Product product;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (ProductTutorialActivity) getActivity();

		product = activity.getProduct();

		bindViews();
		bindContent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_tutorial,
				container, false);

		// The root view is kept so bindViews can search it once the activity is created.
		this.container = (ViewGroup) view;

		return view;
	}

	/**
	 * The arc spans the category's minimum to maximum grade, e.g. 3 to 8 gives 81 to 216 degrees;
	 * a zero duration draws it at its end state at once.
	 */
	private void animateSmile() {
		float fromDegrees = (float) (product.getCategoryMinGrade() * 27.0);
		float toDegrees = (float) (product.getCategoryMaxGrade() * 27.0);

		Animation animation = new GradeArcAnimation(smileView, 324, fromDegrees, toDegrees);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(0);
		smileView.startAnimation(animation);
	}

	private void tintArrow(int color) {
		// mutate gives this view its own drawable state, so the tint doesn't spread to other users
		// of the same image.
		Drawable drawable = arrowView.getDrawable().mutate();
		drawable = DrawableCompat.wrap(drawable);

		if (drawable != null) {
			DrawableCompat.setTint(drawable, color);
			arrowView.setImageDrawable(drawable);
		}

	}

	private void tintGradeBar(int color) {
		Drawable drawable = gradeBarView.getDrawable();
		if (drawable != null) {
			drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			gradeBarView.setImageDrawable(drawable);
		}
	}

	/**
	 * Samples the grade bar gradient at the height of the grade rounded to a whole number, counted
	 * from the bottom. With a 200-pixel bitmap and grade 7.3, the index is 20 * 7 = 140 and the
	 * pixel row is 200 - 140 - 1 = 59. Grade 10 reaches the full height and reads the top row.
	 * Alpha is forced to opaque.
	 */
	private int colorForGrade(Double grade) {
		Bitmap gradientTr = BitmapFactory.decodeResource(
				activity.getResources(), R.mipmap.gradient_grade_bar);
		int pixel;
		int height = gradientTr.getHeight();
		int indexFromBottom = gradientTr.getHeight() / 10 * (int) (grade + 0.5);
		if (height == indexFromBottom) {
			pixel = gradientTr.getPixel(0, 0);
		} else {
			pixel = gradientTr.getPixel(0, height - indexFromBottom - 1);
		}
		return Color.argb(255, Color.red(pixel), Color.green(pixel),
				Color.blue(pixel));
	}

	private void bindViews() {
		titleView = container
				.findViewById(R.id.textview_edo_index_tutorial);
		bottomView = container.findViewById(R.id.textview_bottom);
		gradeBarView = container
				.findViewById(R.id.image_view_grade);
		arrowView = container.findViewById(R.id.image_view_arrow);
		smileImageView = container
				.findViewById(R.id.image_view_smile);
		gradeView = container.findViewById(R.id.textview_grade);
		smileView = container.findViewById(R.id.view_smile);

		// Tapping anywhere on the page closes the tutorial.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	private void rotateArrow() {
		// Grade 5 gives 135 degrees.
		float rotation = (float) product.getGrade() * 27.0F;
		arrowView.setRotation(rotation);
	}

	private void bindContent() {
		if (!product.getCompatibility()) {
			titleView.setText(getString(R.string.tutorial_product_incompatible));
			bottomView.setText(getString(R.string.tutorial_discover_your_alerts));
			smileView.setVisibility(View.GONE);
			smileImageView.setImageResource(R.mipmap.smile_grade_gray);
			arrowView.setVisibility(View.INVISIBLE);

			// LinkedHashMap keeps insertion order, so the first alert with value 0 chooses the
			// icon and the loop stops there; unlisted keys fall back to the exclamation mark.
			LinkedHashMap<String, Integer> alerts = product
					.getCompatibilityAlerts().getAlerts();
			Iterator<String> iterator = alerts.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (alerts.get(key) == 0) {
					int resourceId;
					switch (key) {
					case "gluten_compatible":
						resourceId = R.mipmap.gluten_red;
						break;
					case "lactose_compatible":
						resourceId = R.mipmap.lactose_red;
						break;
					case "vegan":
						resourceId = R.mipmap.vegan_red;
						break;
					case "vegetarian":
						resourceId = R.mipmap.vegetarian_red;
						break;
					case "palm_oil_free":
						resourceId = R.mipmap.palm_oil_red;
						break;
					case "preservative_free":
					case "sweetener_free":
					case "dye_free":
					case "flavor_enhancer_free":
						resourceId = R.mipmap.additive_red;
						break;
					default:
						resourceId = R.mipmap.exclamation_mark_red;
						break;
					}
					gradeBarView.setImageResource(resourceId);
					break;
				}
			}
		} else if (product.getGrade() >= 0.0) {
			titleView.setText(R.string.edo_index_tutorial);
			bottomView.setText(R.string.edo_smile_tutorial);
			int color = colorForGrade(product.getGrade());
			rotateArrow();
			tintArrow(color);
			tintGradeBar(color);
			animateSmile();
			// Shows 10 instead of the decimal text that String.valueOf gives for a double grade.
			if (product.getGrade() == 10){
				gradeView.setText(String.valueOf(10));
			}else{
				gradeView.setText(String.valueOf(product.getGrade()));
			}

		} else {
			titleView.setText(R.string.tutorial_score_not_available);
			smileView.setVisibility(View.GONE);
			smileImageView.setImageResource(R.mipmap.smile_grade_gray);
			arrowView.setVisibility(View.INVISIBLE);
			gradeView.setAllCaps(true);
			gradeView.setText(getString(R.string.nd));
		}

		// The alerts note is shown after any of the three branches whenever the product has
		// alerts.
		if (product.getCompatibilityAlerts().hasAlerts()) {
			container.findViewById(R.id.textview_alerts).setVisibility(
					View.VISIBLE);
		}

	}

}
