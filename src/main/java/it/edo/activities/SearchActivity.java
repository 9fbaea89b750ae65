/*
 * Shows SearchFragment results for a query string, with a toolbar SearchView backed by
 * recent-query suggestions. The first query comes from the "query" extra in onCreate; later
 * searches arrive through onNewIntent, which records the query and replaces the fragment. A
 * missing or empty query shows an error toast and finishes. onCreateOptionsMenu prefills the
 * SearchView from the current intent, saves that query as a suggestion, and submits a tapped
 * suggestion as a new search. Any options item acts as back, and a SessionExpiredEvent finishes
 * the screen.
 */
package it.edo.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.edo.EdoApplication;
import it.edo.R;

import com.google.android.gms.ads.MobileAds;

import app.fragments.SearchFragment;

import events.SessionExpiredEvent;

import org.greenrobot.eventbus.Subscribe;

import bus.EventBus;

public class SearchActivity extends AppCompatActivity {

	private static final String TAG = SearchActivity.class.getSimpleName();
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		EventBus.INSTANCE.register(this);

		tracker = ((EdoApplication) getApplication()).getTracker();

		MobileAds.initialize(this);

		setupToolbar();

		// On recreation the fragment manager restores the results fragment, so the extra is read
		// only on first creation.
		if (savedInstanceState == null) {
			String queryString;
			Bundle bundle = new Bundle();
			// Null and empty strings both fail; an intent with a query of "" shows the error toast
			// and closes the screen.
			if ((queryString = getIntent().getStringExtra("query")) != null && !queryString.isEmpty()) {
				bundle.putString("query", queryString);
				getFragmentManager().beginTransaction().add(R.id.relative_content, SearchFragment.newInstance(bundle), "search").commit();
			} else {
				Toast.makeText(this, getString(R.string.unknown_error_occured), Toast.LENGTH_LONG).show();
				Log.e(TAG, "Search activity has no query string.");
				finish();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_search_actions, menu);

		MenuItem search = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView) search.getActionView();
		// Links the view to this activity's searchable configuration, so a submitted query is sent
		// as a search intent to this component.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setQueryRefinementEnabled(true);
		// Shows the input field expanded at once instead of only an icon.
		searchView.setIconifiedByDefault(false);

		String queryString;
		Intent intent = getIntent();
		// Only ACTION_SEARCH intents prefill the box, so a launch that carries only the "query"
		// extra starts with an empty field.
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// Get the intent, verify the action and get the query
			queryString = intent.getStringExtra(SearchManager.QUERY);
			if (queryString != null && !queryString.isEmpty()) {
				// false fills the box without submitting the query again.
				searchView.setQuery(queryString, false);
				// Save recent query.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
						"it.edo.providers.SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
				// The null second line means the suggestion stores only the query text.
				suggestions.saveRecentQuery(queryString, null);
			}
		}

		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

			@Override
			public boolean onSuggestionSelect(int position) {
				// false lets SearchView apply its default handling when a suggestion is
				// highlighted.
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {

				// Add clicked text to search box
				CursorAdapter adapter = searchView.getSuggestionsAdapter();
				// The adapter's item is its cursor already moved to the clicked row, so the text
				// column is read straight from it.
				Cursor cursor = (Cursor) adapter.getItem(position);
				String txt = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
				//Start search activity
				searchView.setQuery(txt, true);

				// true tells SearchView the click is handled, so its default suggestion action
				// does not also run.
				return true;

			}

		});

		return super.onCreateOptionsMenu(menu);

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
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every selected item, the up arrow included, goes back and is reported as handled.
		super.onBackPressed();

		return true;

	}

	@Override
	public void onPostResume() {
		super.onPostResume();

		EventBus.INSTANCE.setPaused(false);

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// Stored so later getIntent calls, including the one just below, see this search rather
		// than the first one.
		setIntent(intent);

		String queryString;
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			Bundle bundle = new Bundle();
			if ((queryString = getIntent().getStringExtra("query")) != null && !queryString.isEmpty()) {
				bundle.putString("query", queryString);
				// Save recent query.
				SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
						"it.edo.providers.SuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
				suggestions.saveRecentQuery(queryString, null);
				// replace swaps out the previous results fragment instead of stacking a second one
				// over it.
				getFragmentManager().beginTransaction().replace(R.id.relative_content, SearchFragment.newInstance(bundle), "search").commit();
			} else {
				Toast.makeText(this, getString(R.string.unknown_error_occured), Toast.LENGTH_LONG).show();
				Log.e(TAG, "Search activity has no query string.");
				// A new search without a query closes the whole screen, earlier results included.
				finish();
			}
		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		tracker.setScreenName("Search Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		Log.d("Analytics", "Search Screen");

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

		}

	}

}
