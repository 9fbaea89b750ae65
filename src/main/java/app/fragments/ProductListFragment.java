/*
 * Shows one category's product list inside ChartsActivity, requesting it through EdoApiClient and
 * receiving the reply over the event bus. onActivityCreated reads the stored account and the sort,
 * sort field and position arguments, sets up the RecyclerView, then calls loadProducts. Replies
 * arrive as ProductsLoadedEvent or ApiErrorEvent and are handled only when their tag equals TAG
 * plus categoryPosition, so replies for other positions are ignored. Errors either reset user data
 * and open LoginSignupActivity, or show a tap-to-refresh overlay whose click retries the load.
 */
package app.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import events.ApiErrorEvent;
import events.ProductsLoadedEvent;
import events.SessionExpiredEvent;
import it.edo.R;
import it.edo.activities.ChartsActivity;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProductActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Product;
import app.listeners.OnItemClickListener;
import bus.EventBus;
import app.prefs.LocalStorage;
import app.ui.ProductAdapter;
import utils.NetworkUtils;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.HashMap;
import java.util.List;

public class ProductListFragment extends Fragment {
    private final static String TAG = ProductListFragment.class.getSimpleName();
    private ChartsActivity activity;
    private Account account;
    private final EdoApiClient apiClient = new EdoApiClient();
    private ViewGroup rootView;
    private RecyclerView recyclerView;
    private View loader;
    /**
     * Defaults used until valid arguments overwrite them in onActivityCreated.
     */
    private String sortOrder = "desc";
    private String sortField = "grade";
    /**
     * Appended to TAG to form the request tag, so it must be set before loadProducts runs.
     */
    private int categoryPosition = 0;

    /**
     * Needs account and activity already assigned by onActivityCreated. For position 3 the request
     * tag is "ProductListFragment3", the same string both onEvent handlers compare against.
     */
    private void loadProducts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", account.getToken());
        params.put("sort", sortOrder);
        params.put("sort_field", sortField);
        params.put("category_id", String.valueOf(activity.getCategory().getId()));
        apiClient.getProducts(params, TAG + categoryPosition);
    }

    /**
     * Always hides the loader first, then either sends the user to login or shows the overlay with
     * a message picked by code.
     */
    private void handleError(int internalErrorCode) {
        loader.setVisibility(View.GONE);
        String error;
        switch (internalErrorCode) {
            case 20000:
            case 22000:
            case 23000:
                // For these codes the stored user data is cleared and login is started; no overlay
                // is shown, hence the early return.
                LocalStorage.clearUserData(activity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                startActivity(new Intent(activity, LoginSignupActivity.class));
                return;
            case 22100:
                error = getString(R.string.under_maintenance_dot);
                break;
            case 11000:
            case 11100:
                error = getString(R.string.please_update);
                break;
            // Code 0 is also passed locally when no network is available, not only by the API.
            case 0:
                error = getString(R.string.connection_error_occured);
                break;
            default:
                error = getString(R.string.unknown_error_occured);
                break;
        }
        showTapToRefresh(error);
    }

    /**
     * Installs an empty ProductAdapter so the list has an adapter before data arrives; onEvent
     * later replaces it.
     */
    private void setupRecycler() {
        loader = rootView.findViewById(R.id.loader);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(new ProductAdapter());

        // The banner is shown only when the account is neither premium nor ads free.
        if (!account.getPremium() && !account.getAdsFree()) {
            activity.showBannerAd();
        }
    }

    public static ProductListFragment newInstance(Bundle arguments) {
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Adds the overlay only once: if it is already attached, the call does nothing and msg is
     * ignored.
     */
    private void showTapToRefresh(String msg) {

        if (rootView.findViewById(R.id.relative_tap_to_refresh) == null) {
            LayoutInflater inflater = activity.getLayoutInflater();

            // With a message the layout is inflated detached so its text can be set before adding;
            // otherwise it is attached with its default text.
            if (msg != null && !msg.isEmpty()) {
                View view = inflater.inflate(R.layout.tap_to_refresh, rootView, false);
                TextView textView = view.findViewById(R.id.textview_error);
                textView.setText(msg);
                rootView.addView(view);
            } else {
                inflater.inflate(R.layout.tap_to_refresh, rootView, true);
            }

            // The whole root view takes the retry tap; setting a listener also makes it clickable.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Turning clickability off stops further taps from starting extra loads
                        // while this one runs.
                        rootView.setClickable(false);
                        RelativeLayout relativeLayout = rootView.findViewById(R.id.relative_tap_to_refresh);

                        if (relativeLayout != null) {
                            rootView.removeView(relativeLayout);
                        }

                        loader.setVisibility(View.VISIBLE);
                        loadProducts();
                    } else {
                        // The overlay stays attached here, so showTapToRefresh leaves it and this
                        // listener unchanged.
                        handleError(0);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast assumes the host is ChartsActivity.
        activity = (ChartsActivity) getActivity();
        account = LocalStorage.getAccount(activity);

        // With no stored account, the same reset as for the login error codes is performed.
        if (account == null) {
            LocalStorage.clearUserData(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            startActivity(new Intent(activity, LoginSignupActivity.class));
        } else {
            setupRecycler();

            Bundle arguments = getArguments();

            // All three arguments must be present and non-null, and position must be greater than
            // zero; otherwise the defaults stay and nothing is loaded.
            if (arguments != null && arguments.containsKey("sort") && arguments.getString("sort") != null && arguments.containsKey("sortfield") && arguments.getString("sortfield") != null && arguments.containsKey("position") && arguments.getInt("position") > 0) {
                sortOrder = arguments.getString("sort");
                sortField = arguments.getString("sortfield");
                categoryPosition = arguments.getInt("position");

                if (NetworkUtils.isNetworkAvailable(activity)) {
                    loadProducts();
                } else {
                    handleError(0);
                }
            } else {
                // 14000 matches no case in handleError, so the unknown error message is shown.
                handleError(14000);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy so the fragment receives events for its whole
        // lifetime.
        EventBus.INSTANCE.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_charts, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(final ProductsLoadedEvent event) {

        // Events whose tag differs, or is null, are ignored.
        if (event.tag != null && event.tag.equals(TAG + categoryPosition)) {
            loader.setVisibility(View.GONE);
            TextView textView = rootView.findViewById(R.id.textview_message);
            List<Product> products = event.products;

            // A non-empty list replaces the adapter; tapping a row opens ProductActivity with that
            // product's id under "productid".
            if (products != null && products.size() > 0) {
                ProductAdapter productAdapter = new ProductAdapter(activity, event.products, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("productid", event.products.get(position).getId());

                        Intent intent = new Intent(activity, ProductActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                recyclerView.setAdapter(productAdapter);
                recyclerView.setVisibility(View.VISIBLE);
            } else if (textView == null) {
                activity.getLayoutInflater().inflate(R.layout.textview_empty_list, rootView, true);
                textView = rootView.findViewById(R.id.textview_message);
                textView.setText(getString(R.string.no_products_in_this_category));
            }
        }
    }

    @Subscribe
    public void onEvent(ApiErrorEvent event) {

        // A matching error is routed to handleError using its internal code.
        if (event.tag != null && event.tag.equals(TAG + categoryPosition)) {
            handleError(event.error.getInternalCode());
        }
    }
}
