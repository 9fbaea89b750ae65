/*
 * Hosts a single image fragment for a product taken from the launching intent, titles the toolbar
 * with that product's name, and closes itself when a SessionExpiredEvent arrives. onCreate reads
 * the product, builds the toolbar, and adds the fragment only on first creation. getProduct hands
 * the same object to callers. The activity is registered on the shared bus from onCreate to
 * onDestroy and sets the bus's paused flag around each pause and resume.
 */
package it.edo.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;
import it.edo.models.Product;

import app.fragments.ProductImageFragment;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

/**
 * Shows the image of the product passed as the "product" extra, through ProductImageFragment.
 */
public class ProductImageActivity extends AppCompatActivity {

	private static final String TAG = ProductImageActivity.class.getSimpleName();
	private Tracker tracker;
	/**
	 * Null until onCreate reads it. It stays null afterwards if the intent carried no "product"
	 * extra, since getParcelableExtra returns null for a missing key.
	 */
	private Product product;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_image);

		// Registered here and unregistered in onDestroy, so onEvent can be delivered for the whole
		// life of the instance.
		EventBus.INSTANCE.register(this);

		tracker = ((EdoApplication) getApplication()).getTracker();

		// Read before setupToolbar because the title is the product's name.
		product = getIntent().getParcelableExtra("product");

		setupToolbar();

		// Load product image fragment, unless recreation has restored it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.relative_content, new ProductImageFragment(), "product_image").commit();
		}

	}

	@Override
	public void onDestroy() {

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

		// Set before super.onPause and cleared only after super.onPostResume, so the flag stays on
		// from pausing until resuming has fully completed.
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

		// Runs on each resume, so coming back to this screen from another one sends another screen
		// view hit.
		tracker.setScreenName("ProductImage Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.d("Analytics", "ProductImage Screen");

	}

	private void setupToolbar() {

		// Toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {

			setSupportActionBar(toolbar);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(product.getName());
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

	public Product getProduct() {
		return product;
	}

}
