/*
 * Shows a product's ingredient label and nutrition facts inside ProductActivity: ingredients and
 * allergen text, a nutrient list, a calorie counter, a macronutrient pie, and the minutes of
 * walking, running, cycling and swimming that burn one portion. Loading starts in
 * onActivityCreated, which requests the nutritionals and ingredients when the activity already
 * holds the product, and otherwise requests the product first. Replies arrive as bus events tagged
 * with LOG_TAG. Each of the three load handlers stores its data and reveals the content only once
 * product, nutritionals and label are all present. The pie and counter animations wait in
 * pendingAnimation until the content is shown and the page is visible to the user.
 */
package app.fragments;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.NutritionalAdapter;
import animations.PieRotateAnimation;
import org.greenrobot.eventbus.Subscribe;
import bus.EventBus;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.dialogs.NutritionalsPieDialog;
import events.ApiErrorEvent;
import events.IngredientsLoaded;
import events.NutritionalsLoaded;
import events.PortionChangedEvent;
import events.ProductLoadedEvent;
import events.SessionExpiredEvent;
import utils.NetworkUtils;
import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProductActivity;
import it.edo.activities.SubsActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Label;
import it.edo.models.Nutritional;
import it.edo.models.Product;
import it.edo.models.Profile;
import it.edo.views.ViewPie;

import java.util.List;

public class ProductLabelFragment extends Fragment {

	/**
	 * Used both as the tag on every API request and as the filter in every event handler, so
	 * replies meant for other screens are ignored.
	 */
	public final static String LOG_TAG = ProductLabelFragment.class
			.getSimpleName();

	private ViewGroup rootView;
	private ViewGroup contentView;
	private View loaderView;
	private TextView ingredientsView;
	private TextView containsView;
	private TextView mayContainView;
	private TextView containsTitleView;
	private TextView mayContainTitleView;
	private TextView factoryContainsView;
	private TextView factoryContainsContentView;
	private TextView nutritionalsTitleView;
	private RecyclerView nutritionalsRecyclerView;
	private ViewPie pieView;
	private View pieGrayView;
	private TextView servingSizeView;
	private TextView kcalNumberView;
	private TextView kcalLabelView;

	private ProductActivity activity;
	private Account account;

	private Label label;
	private List<Nutritional> nutritionals;
	private Product product;

	/**
	 * Calories in one portion; -1 means no energy entry has been seen, which computeNutritionals
	 * treats as missing data.
	 */
	private double portionKcal = -1;
	/**
	 * portionKcal truncated to a whole number; it is the counter's end value and also scales both
	 * animation durations.
	 */
	private int kcal = 0;
	/**
	 * Pie angles in degrees; proteinsAngle is cumulative, measured from the start of the circle to
	 * the end of the protein slice.
	 */
	private float carbosAngle = 0, proteinsAngle = 0;
	/**
	 * Set by computeNutritionals when the pie has real data, and cleared by whichever handler or
	 * setUserVisibleHint first plays the animations, so they run once per computation.
	 */
	private boolean pendingAnimation = false;
	/**
	 * Mirrors the last setUserVisibleHint value; animations only start while it is true.
	 */
	private boolean visibleToUser = false;

	/**
	 * Macronutrient shares of the computed calories to one decimal place, passed to the pie
	 * explanation dialog; they stay 0 until a full computation succeeds.
	 */
	private double carbosPercent = 0, proteinsPercent = 0, fatsPercent = 0;

	/**
	 * The values are iterated to refresh all four duration labels after the nutritionals or the
	 * portion change.
	 */
	public enum ExerciseType {
		WALK, RUN, BIKE, SWIM
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = (ProductActivity) getActivity();
		account = LocalStorage.getAccount(activity);
		// Without a stored account there is no token for the API calls, so the user is logged out
		// and sent to the login screen before any view is bound.
		if (account == null) {
			LocalStorage.clearAllPreferences(activity);
			EventBus.INSTANCE.post(new SessionExpiredEvent(LOG_TAG));
			Intent intent = new Intent(activity, LoginSignupActivity.class);
			startActivity(intent);
			return;
		}

		// rootView was set in onCreateView, which runs before this callback.
		bindViews();

		if (activity.getProduct() != null) {
			product = activity.getProduct();
		}

		// With a product available, nutritionals and ingredients are requested together; otherwise
		// only the product is requested, and its ProductLoadedEvent handler then requests the
		// other two.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			if (product != null) {
				fetchNutritionals();
				fetchProductLabel();
			} else { // if we don't receive the product, we should make sure
						// that we receive it, otherwise we couldn't do anything
				fetchProduct();
			}
		} else {
			handleError(0); // connection error
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so the replies to requests made from
		// onActivityCreated are received.
		EventBus.INSTANCE.register(this);
	}

	final private EdoApiClient api = new EdoApiClient();

	private void fetchNutritionals() {
		int productId = activity.getProductId();
		api.getNutritionals(account.getToken(), String.valueOf(productId),
				LOG_TAG);
	}

	private void fetchProduct() {
		int productId = activity.getProductId();
		api.getProduct(account.getToken(), String.valueOf(productId), LOG_TAG);
	}

	private void fetchProductLabel() {
		int productId = activity.getProductId();
		api.getIngredients(account.getToken(), String.valueOf(productId),
				LOG_TAG);
	}

	/**
	 * Maps an API internal code to a message for the tap-to-refresh overlay, always hiding the
	 * loader first. The session codes skip the overlay and log the user out instead, and code 0 is
	 * used locally for a missing connection.
	 */
	private void handleError(int internalCode) {
		loaderView.setVisibility(View.GONE);

		String errorText;
		switch (internalCode) {
		case 0: // connection error
			errorText = getString(R.string.connection_error_occured);
			break;
		case 20000:
		case 22000:
		case 23000:
			// the session is no longer valid: log out
			LocalStorage.clearAllPreferences(activity);
			EventBus.INSTANCE.post(new SessionExpiredEvent(LOG_TAG));
			Intent intent = new Intent(activity, LoginSignupActivity.class);
			startActivity(intent);
			return;
		case 11000:
		case 11100:
			errorText = getString(R.string.please_update);
			break;
		case 22100:
			errorText = getString(R.string.under_maintenance_dot);
			break;
		default:
			errorText = getString(R.string.unknown_error_occured);
			break;
		}
		showTapToRefresh(errorText);
	}

	private void bindViews() {
		loaderView = rootView.findViewById(R.id.loader);

		kcalNumberView = rootView
				.findViewById(R.id.textview_kcal_number);

		servingSizeView = rootView
				.findViewById(R.id.textview_serving_size);

		ingredientsView = rootView
				.findViewById(R.id.textview_ingredients_content);
		containsTitleView = rootView
				.findViewById(R.id.textview_contains);
		containsView = rootView
				.findViewById(R.id.textview_contains_content);
		mayContainTitleView = rootView
				.findViewById(R.id.textview_may_contain);
		mayContainView = rootView
				.findViewById(R.id.textview_may_contain_content);
		factoryContainsView = rootView
				.findViewById(R.id.textview_factory_contains);
		factoryContainsContentView = rootView
				.findViewById(R.id.textview_factory_contains_content);

		nutritionalsTitleView = rootView
				.findViewById(R.id.textview_nutritionals);
		LinearLayout joinPremiumView = rootView
				.findViewById(R.id.linear_join_edo_premium);
		nutritionalsRecyclerView = rootView
				.findViewById(R.id.recycler_view_nutritionals);

		// Non-premium users see the join banner, and computeNutritionals keeps the nutrient list
		// hidden for them.
		joinPremiumView.setVisibility(account.getPremium() ? View.GONE
				: View.VISIBLE);
		joinPremiumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent subsIntent = new Intent(activity, SubsActivity.class);
				startActivity(subsIntent);
			}
		});

		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		nutritionalsRecyclerView.setHasFixedSize(true);
		// use a linear layout manager
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				activity);
		nutritionalsRecyclerView.setLayoutManager(linearLayoutManager);
		nutritionalsRecyclerView.setItemAnimator(new DefaultItemAnimator());
		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
				activity, LinearLayoutManager.VERTICAL);
		nutritionalsRecyclerView.addItemDecoration(itemDecoration);
		// specify an adapter
		NutritionalAdapter adapter = new NutritionalAdapter();
		nutritionalsRecyclerView.setAdapter(adapter);

		pieView = rootView.findViewById(R.id.view_pie);
		pieGrayView = rootView.findViewById(R.id.view_pie_gray);

		kcalLabelView = rootView.findViewById(R.id.textview_kcal);

		ImageButton imageButtonQuestionMark = rootView
				.findViewById(R.id.image_button_question_mark);
		imageButtonQuestionMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog reads the percentages at click time, so it shows zeros until a full
				// computation has run.
				NutritionalsPieDialog dialog = NutritionalsPieDialog
						.newInstance(carbosPercent, proteinsPercent,
								fatsPercent);
				dialog.setTargetFragment(ProductLabelFragment.this, 0);
				dialog.show(getFragmentManager(), "dialog_nutritionals_pie");
			}
		});

	}

	/**
	 * Walks the entries, matching Italian or English names: energy is multiplied by the portion
	 * and divided by 100, and carbohydrate, fat and protein quantities are turned into calories
	 * with factors 4, 9 and 4. For example carbs 40, protein 10 and fat 10 give 160, 40 and 90, a
	 * total of 290, so carbosAngle is about 198.6 and proteinsAngle about 248.3. Entries with
	 * other names are ignored, and an absent nutrient stays at -1.
	 */
	private void computeNutritionals() {
		double carbosKcal = -1, proteinsKcal = -1, fatsKcal = -1;
		for (Nutritional nutritional : nutritionals) {
			String nutritionalName = nutritional.getName();
			switch (nutritionalName) {
			case "Energia":
			case "Energy":
				// E.g. 400 with a portion of 30 gives 120.
				portionKcal = nutritional.getQuantity() * product.getPortion()
						/ 100.0;
				break;
			case "Carboidrati":
			case "Carbohydrate":
				carbosKcal = nutritional.getQuantity() * 4.0;
				break;
			case "Grassi":
			case "Fats":
				fatsKcal = nutritional.getQuantity() * 9.0;
				break;
			case "Proteine":
			case "Protein":
				proteinsKcal = nutritional.getQuantity() * 4.0;
				break;
			}
		}

		double totalCalculatedKcal = carbosKcal + proteinsKcal + fatsKcal;

		carbosAngle = (float) (360 * carbosKcal / totalCalculatedKcal);
		proteinsAngle = carbosAngle
				+ (float) (360 * proteinsKcal / totalCalculatedKcal);

		// The cast truncates, so 120.9 becomes 120.
		kcal = (int) portionKcal;

		servingSizeView.setText(getResources().getString(
				R.string.serving_size_n, String.valueOf(product.getPortion())));
		nutritionalsTitleView.setVisibility(View.VISIBLE);

		nutritionalsRecyclerView.setAdapter(new NutritionalAdapter(
				nutritionals));
		nutritionalsRecyclerView.setNestedScrollingEnabled(false);
		nutritionalsRecyclerView.setVisibility(account.getPremium() ? View.VISIBLE
				: View.GONE);

		// all nutritionals are initialized to -1
		if (portionKcal == -1 || proteinsKcal == -1 || carbosKcal == -1
				|| fatsKcal == -1) {
			// Any missing value shows the gray placeholder instead of the coloured pie.
			pieGrayView.setVisibility(View.VISIBLE);
		} else if (portionKcal == 0) {
			// Zero calories: the number is written directly because no counter animation will run.
			kcalNumberView.setText(String.valueOf(0));
			kcalLabelView.setVisibility(View.VISIBLE);
			pieGrayView.setVisibility(View.VISIBLE);
		} else if (portionKcal < 1 || (proteinsKcal == 0 && carbosKcal == 0 && fatsKcal == 0)) {
			// Under one calorie, or no macronutrient calories: the exact decimal is shown with any
			// comma turned into a dot, and the pie stays gray.
			kcalNumberView.setText(String.valueOf(portionKcal).replace(",", "."));
			kcalLabelView.setVisibility(View.VISIBLE);
			pieGrayView.setVisibility(View.VISIBLE);
		} else {
			// Rounds to one decimal: 160 * 100 / 290 = 55.17, times 10 is 551.7, rounded to 552,
			// divided by 10 gives 55.2.
			carbosPercent = (double) (Math.round(carbosKcal * 100
					/ totalCalculatedKcal * 10)) / 10;
			proteinsPercent = (double) (Math.round(proteinsKcal * 100
					/ totalCalculatedKcal * 10)) / 10;
			fatsPercent = (double) (Math.round(fatsKcal * 100
					/ totalCalculatedKcal * 10)) / 10;

			kcalLabelView.setVisibility(View.VISIBLE);
			pieGrayView.setVisibility(View.GONE);
			// The pie and counter are left to the visibility checks in the event handlers and
			// setUserVisibleHint.
			pendingAnimation = true;
		}
	}

	/**
	 * Turns portionKcal into an exercise duration: minutes = portionKcal / (factor * kg), rounded,
	 * then split into hours and minutes. For 200 kcal and 70 kg, walking gives 200 / 2.8 = 71.4,
	 * so 71 minutes, shown as 1 hour and 11 minutes. The cases differ only in their factor and
	 * target view.
	 */
	private void updateSportTime(ExerciseType type) {
		Profile profile = LocalStorage.getProfile(activity);
		// the profile weight is used only for premium users, otherwise 70 kg
		double kg = account.getPremium() && profile != null && profile.getWeight() > 0 ? profile
				.getWeight() : 70;
		switch (type) {
		case WALK: {
			TextView textview = rootView
					.findViewById(R.id.textview_walk);
			int minutes = (int) Math.round(portionKcal / (0.040 * kg));
			// minutes / 60 is already integer division, so floor changes nothing.
			int hours = (int) Math.floor(minutes / 60);
			minutes -= (60 * hours);
			textview.setText(getString(R.string.sport_duration_format, hours,
					minutes));
			break;
		}
		case RUN: {
			TextView textview = rootView
					.findViewById(R.id.textview_run);
			int minutes = (int) Math.round(portionKcal / (0.180 * kg));
			int hours = (int) Math.floor(minutes / 60);
			minutes -= (60 * hours);
			textview.setText(getString(R.string.sport_duration_format, hours,
					minutes));
			break;
		}
		case BIKE: {
			TextView textview = rootView
					.findViewById(R.id.textview_bike);
			int minutes = (int) Math.round(portionKcal / (0.100 * kg));
			int hours = (int) Math.floor(minutes / 60);
			minutes -= (60 * hours);
			textview.setText(getString(R.string.sport_duration_format, hours,
					minutes));
			break;
		}
		case SWIM: {
			TextView textview = rootView
					.findViewById(R.id.textview_swim);
			int minutes = (int) Math.round(portionKcal / (0.132 * kg));
			int hours = (int) Math.floor(minutes / 60);
			minutes -= (60 * hours);
			textview.setText(getString(R.string.sport_duration_format, hours,
					minutes));
			break;
		}
		}
	}

	/**
	 * Adds the error overlay only when none is present, so repeated errors never stack overlays.
	 */
	private void showTapToRefresh(String text) {
		if (rootView.findViewById(R.id.relative_tap_to_refresh) != null) {
			return;
		}

		LayoutInflater inflater = activity.getLayoutInflater();
		// With a message, the layout is inflated detached so its text can be set before it is
		// added; without one, it is attached as is.
		if (text != null && !text.isEmpty()) {
			View view = inflater.inflate(R.layout.tap_to_refresh, rootView,
					false);
			TextView textView = view
					.findViewById(R.id.textview_error);
			textView.setText(text);
			rootView.addView(view);
		} else {
			inflater.inflate(R.layout.tap_to_refresh, rootView, true);
		}
		// The whole root becomes the retry target; setOnClickListener also makes it clickable
		// again after an earlier retry turned that off.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(activity)) {
					// disable the view for clicks during loading data
					rootView.setClickable(false);
					RelativeLayout relativeTapToRefresh = rootView
							.findViewById(R.id.relative_tap_to_refresh);
					if (relativeTapToRefresh != null) {
						rootView.removeView(relativeTapToRefresh);
					}
					loaderView.setVisibility(View.VISIBLE);

					// Without a product the full chain restarts; with one, replaying
					// ProductLoadedEvent requests only whichever of nutritionals and label is
					// still missing.
					if (product == null) {
						fetchProduct();
					} else {
						onEvent(new ProductLoadedEvent(product, LOG_TAG));
					}
				} else {
					handleError(0); // connection error
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product_label,
				container, false);
		// Kept for bindViews and the overlay code, which look up and add views under it.
		rootView = (ViewGroup) view;
		// The content becomes visible only once all three loads have finished.
		contentView = rootView.findViewById(R.id.scroll_view_content);
		return view;
	}

	@Override
	public void onDestroy() {
		EventBus.INSTANCE.unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(ProductLoadedEvent event) {
		// Ignores replies for other tags and any reply delivered while the activity reports it is
		// off the bus; the other handlers use the same guard.
		if (event.tag == null || !event.tag.equals(LOG_TAG)
				|| !activity.isRegisteredOnBus()) {
			return;
		}

		product = event.product;
		activity.setProduct(product);

		// Requests only the data not already held, so a retry doesn't reload what has arrived.
		if (nutritionals == null) {
			fetchNutritionals();
		}
		if (label == null) {
			fetchProductLabel();
		}

		// The visibility test means the content is revealed, and the animations considered, only
		// the first time all three pieces are present.
		if (nutritionals != null && label != null && contentView.getVisibility() != View.VISIBLE) {
			loaderView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);

			if (visibleToUser && pendingAnimation) {
				pendingAnimation = false;
				animatePie();
				animateKcal();
			}
		}
	}

	@Subscribe
	public void onEvent(PortionChangedEvent event) {
		if (event.tag == null || !event.tag.equals(LOG_TAG)
				|| !activity.isRegisteredOnBus()) {
			return;
		}

		// product must already be loaded, because it is dereferenced here.
		product.setPortion(event.portion);
		computeNutritionals();
		for (ExerciseType type : ExerciseType.values()) {
			updateSportTime(type);
		}

		// A page already shown plays the new values at once.
		if (visibleToUser && pendingAnimation && contentView.getVisibility() == View.VISIBLE) {
			pendingAnimation = false;
			animatePie();
			animateKcal();
		}
	}

	@Subscribe
	public void onEvent(ApiErrorEvent event) {
		if (event.tag == null || !event.tag.equals(LOG_TAG)
				|| !activity.isRegisteredOnBus()) {
			return;
		}

		// The error's internal code selects the message or the logout in handleError.
		handleError(event.error.getInternalCode());
	}

	@Subscribe
	public void onEvent(IngredientsLoaded event) {
		if (event.tag == null || !event.tag.equals(LOG_TAG)
				|| !activity.isRegisteredOnBus()) {
			return;
		}

		label = event.label;

		ingredientsView.setText(label.getIngredients());

		// Each optional section is made visible only when its text is non-empty, with its first
		// letter upper-cased: "milk, soy" becomes "Milk, soy".
		if (label.getContains() != null && !label.getContains().equals("")) {
			containsTitleView.setVisibility(View.VISIBLE);
			String contains = label.getContains().substring(0, 1).toUpperCase()
					+ label.getContains().substring(1);
			containsView.setText(contains);
			containsView.setVisibility(View.VISIBLE);
		}
		if (label.getMayContain() != null && !label.getMayContain().equals("")) {
			String mayContain = label.getMayContain().substring(0, 1)
					.toUpperCase() + label.getMayContain().substring(1);
			mayContainTitleView.setVisibility(View.VISIBLE);
			mayContainView.setText(mayContain);
			mayContainView.setVisibility(View.VISIBLE);
		}
		if (label.getFactoryContains() != null
				&& !label.getFactoryContains().equals("")) {
			factoryContainsView.setVisibility(View.VISIBLE);

			String factoryContains = label.getFactoryContains().substring(0, 1)
					.toUpperCase() + label.getFactoryContains().substring(1);
			factoryContainsContentView.setText(factoryContains);
			factoryContainsContentView.setVisibility(View.VISIBLE);
		}

		if (product != null && nutritionals != null && contentView.getVisibility() != View.VISIBLE) {
			loaderView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);

			if (visibleToUser && pendingAnimation) {
				pendingAnimation = false;
				animatePie();
				animateKcal();
			}
		}
	}

	@Subscribe
	public void onEvent(NutritionalsLoaded event) {
		if (event.tag == null || !event.tag.equals(LOG_TAG)
				|| !activity.isRegisteredOnBus()) {
			return;
		}

		// Computing before the reveal check means the pie data and pendingAnimation are ready when
		// the content appears.
		nutritionals = event.nutritionals;

		computeNutritionals();
		for (ExerciseType type : ExerciseType.values()) {
			updateSportTime(type);
		}

		if (product != null && label != null && contentView.getVisibility() != View.VISIBLE) {
			loaderView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);

			if (visibleToUser && pendingAnimation) {
				pendingAnimation = false;
				animatePie();
				animateKcal();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Stored for the load handlers, which may finish after the page has become visible.
		visibleToUser = isVisibleToUser;

		// either product (or nutritionals, ingredients) are not loaded yet, or
		// there is no pending animation. In this case do nothing
		if (!isVisibleToUser || !pendingAnimation || product == null
				|| nutritionals == null || label == null) {
			return;
		}

		pendingAnimation = false;
		animatePie();
		animateKcal();
	}

	/**
	 * Counts the text from 0 up to kcal. The custom evaluator interpolates linearly and rounds to
	 * whole numbers, and the duration is 5 ms per calorie, so 120 kcal takes 600 ms.
	 */
	private void animateKcal() {
		ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setObjectValues(0, kcal);
		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						kcalNumberView.setText(String.valueOf(animation
								.getAnimatedValue()));
					}
				});
		valueAnimator.setEvaluator(new TypeEvaluator<Integer>() {
			@Override
			public Integer evaluate(float fraction, Integer startValue,
					Integer endValue) {
				return Math.round(startValue + (endValue - startValue)
						* fraction);
			}
		});
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.setDuration(kcal * 5);
		valueAnimator.start();
	}

	/**
	 * Sets the slice boundaries, then spins the pie a full turn over the same duration as the
	 * counter so both finish together.
	 */
	private void animatePie() {
		Animation pieAnimation = new PieRotateAnimation(pieView, 360);
		pieAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		pieAnimation.setDuration(kcal * 5);

		pieView.setCarbosAngle(carbosAngle);
		pieView.setProteinsAngle(proteinsAngle);

		pieView.setAnimation(pieAnimation);
		pieView.startAnimation(pieAnimation);
	}

}
