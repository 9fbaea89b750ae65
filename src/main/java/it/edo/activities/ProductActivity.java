package it.edo.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;
import it.edo.models.Product;
import it.edo.models.TrackingEvent;

import app.fragments.ProductAlternativesFragment;
import app.prefs.LocalStorage;
import app.ui.InfoPagerAdapter;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

/**
 * One product in three tabs (index, pros and cons, label). The button over the pages, shown once
 * the product has loaded, lays the product's alternatives over them; Back takes them away.
 * The product comes as the "product" extra or is loaded by id from the "productid" extra.
 */
public class ProductActivity extends AppCompatActivity {

	private static final String TAG = ProductActivity.class.getSimpleName();
	private Tracker tracker;
	private ViewPager pager;
	private FloatingActionButton fab;
	private int productId;
	private Product product;
	private boolean registeredOnBus;

	/**
	 * Set by ProductAlternativesFragment while it is shown.
	 */
	public boolean showingAlternatives;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product);

		EventBus.INSTANCE.register(this);
		registeredOnBus = true;

		tracker = ((EdoApplication) getApplication()).getTracker();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getParcelable("product") != null) {
				product = extras.getParcelable("product");
				productId = product.getId();
			} else {
				productId = extras.getInt("productid");
			}
		}

		setupToolbar();
		// The pager must exist before setupTabs, which binds the tabs to it.
		setupViewPager();
		setupTabs();
		setupFab();

	}

	@Override
	public void onBackPressed() {

		if (showingAlternatives) {
			getFragmentManager().popBackStack();
			showingAlternatives = false;
			findViewById(R.id.frame_alternatives).setVisibility(View.GONE);
			setFabShown(true);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onDestroy() {

		registeredOnBus = false;
		EventBus.INSTANCE.unregister(this);

		super.onDestroy();

	}

	@Subscribe
	public void onEvent(SessionExpiredEvent event) {
		Log.d(TAG, "Finishing activity: " + TAG + ", source: " + event.source);
		finish();
	}

	@Override
	public void onPause() {

		// Pauses the bus while this screen is in the background. It is unpaused in onPostResume,
		// after fragments have resumed.
		EventBus.INSTANCE.setPaused(true);

		super.onPause();

	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		EventBus.INSTANCE.setPaused(false);

	}

	@Override
	protected void onResume() {

		super.onResume();

		tracker.setScreenName("Product Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.d("Analytics", "Product Screen");

		TrackingEvent trackingEvent = new TrackingEvent();
		trackingEvent.setScreenName("Product Screen");
		trackingEvent.setProductId(getProductId());
		LocalStorage.addTrackingEvent(this, trackingEvent);
		Log.d("Tracking", "Product Screen");

	}

	private void setupFab() {

		// Hidden until ProductFragment has the product.
		fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFabShown(false);
				findViewById(R.id.frame_alternatives).setVisibility(View.VISIBLE);
				getFragmentManager().beginTransaction()
						.replace(R.id.frame_alternatives, new ProductAlternativesFragment(), "alternatives")
						.addToBackStack("alternatives")
						.commit();
			}
		});

	}

	private void setupTabs() {

		// Tabs
		final TabLayout tabLayout = findViewById(R.id.tabs);
		if (tabLayout != null)
			tabLayout.setupWithViewPager(pager);

	}

	private void setupToolbar() {

		// Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {

			setSupportActionBar(toolbar);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.app_name);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

		}

	}

	private void setupViewPager() {

		// Pager
		pager = findViewById(R.id.view_pager);
		InfoPagerAdapter adapter = new InfoPagerAdapter(getFragmentManager(), this);
		pager.setAdapter(adapter);
		// Keeps all three pages attached instead of recreating them.
		pager.setOffscreenPageLimit(2);

	}

	public int getProductId() {
		return productId;
	}

	/**
	 * The product from the "product" extra, or the one a page has loaded; null until then.
	 */
	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * True from onCreate until onDestroy: the pages' bus handlers act only while it holds.
	 */
	public boolean isRegisteredOnBus() {
		return registeredOnBus;
	}

	public boolean isActive() {
		return isRegisteredOnBus();
	}

	public void setFabShown(boolean shown) {
		fab.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public void loadBannerAd() {
		AdView adView = findViewById(R.id.banner_ad_view);
		// An ad is loaded only on the first call while the view is hidden; later calls do nothing.
		if (adView.getVisibility() == View.GONE) {
			adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

}
