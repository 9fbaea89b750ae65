/*
 * Lists alternatives for the product shown by the host ProductActivity. Once the activity exists
 * it marks the host as showing alternatives, checks the account and network, and requests
 * alternatives for the host's product id, tagged with this class name. The bus reply either fills
 * a divided list or goes through handleErrorCode, which logs out or shows a tap-to-refresh panel
 * that repeats the request. Tapping an item starts a new ProductActivity for that product and
 * finishes the current one.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProductActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;

import app.prefs.LocalStorage;
import bus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.ApiErrorEvent;
import events.ProductAlternativesLoaded;
import events.SessionExpiredEvent;
import app.listeners.OnItemClickListener;
import androidx.recyclerview.widget.DividerItemDecoration;
import app.ui.ProductAdapter;
import utils.NetworkUtils;

public class ProductAlternativesFragment extends Fragment {

    // General
    private static final String TAG = ProductAlternativesFragment.class.getSimpleName();

    // Data
    private Account account;
    private final EdoApiClient apiClient = new EdoApiClient();

    // Views
    private ProductActivity activity;
    private ViewGroup container;
    private RecyclerView recyclerView;
    private View loader;

    /**
     * The product id is read from the host on every call, so a retry asks for the host's current
     * product. The API takes the id as a string.
     */
    private void loadAlternatives() {
        int id = activity.getProductId();
        apiClient.getProductAlternatives(account.getToken(), String.valueOf(id), TAG);
    }

    /**
     * Uses the same mapping as the news list: 20000, 22000 and 23000 go to login, and every other
     * code shows a message in the refresh panel. Code 0 is used inside this class for no network.
     */
    private void handleErrorCode(int errorCode) {

        String error;
        loader.setVisibility(View.GONE);

        switch (errorCode) {

            case 0:
                error = getString(R.string.connection_error_occured);
                showTapToRefresh(error);
                break;

            case 20000:
            case 22000:
                handleLogout();
                break;

            case 11000:
            case 11100:
                error = getString(R.string.please_update);
                showTapToRefresh(error);
                break;

            case 23000:
                handleLogout();
                break;

            case 22100:
                error = getString(R.string.under_maintenance_dot);
                showTapToRefresh(error);
                break;

            default:
                error = getString(R.string.unknown_error_occured);
                showTapToRefresh(error);
                break;
        }
    }

    private void bindViews() {
        loader = container.findViewById(R.id.loader);
        recyclerView = container.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The dividers are vertical to match the LinearLayoutManager orientation.
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        // Empty placeholder adapter until the bus reply arrives.
        ProductAdapter adapter = new ProductAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void showTapToRefresh(String errorMessage) {

        // The panel is added only once. A null or empty message keeps the layout's default text.
        if (container.findViewById(R.id.relative_tap_to_refresh) == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (errorMessage == null || errorMessage.isEmpty()) {
                inflater.inflate(R.layout.tap_to_refresh, container, true);
            } else {
                View view = inflater.inflate(R.layout.tap_to_refresh, container, false);
                TextView error = view.findViewById(R.id.textview_error);
                error.setText(errorMessage);
                container.addView(view);
            }

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Blocks further taps until a later error re-adds the panel and its
                        // listener.
                        container.setClickable(false);
                        RelativeLayout relativeLayout = container.findViewById(R.id.relative_tap_to_refresh);
                        if (relativeLayout != null) container.removeView(relativeLayout);
                        loader.setVisibility(View.VISIBLE);
                        loadAlternatives();
                    } else {
                        handleErrorCode(0);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (ProductActivity) getActivity();
        // The host flag is set before the account check, so it is set even when the user is sent
        // to login.
        activity.showingAlternatives = true;
        account = LocalStorage.getAccount(activity);

        if (account != null) {
            bindViews();

            if (NetworkUtils.isNetworkAvailable(activity)) {
                loadAlternatives();
            } else {
                handleErrorCode(0);
            }

        } else {
            handleLogout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before the request in onActivityCreated so the tagged reply reaches this
        // fragment.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_alternatives, container, false);
        this.container = (ViewGroup) view;
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ProductAlternativesLoaded event) {
        String tag = event.tag;
        // Ignores replies meant for other requesters.
        if (tag != null && tag.equals(TAG)) {
            loader.setVisibility(View.GONE);
            ProductAdapter adapter = new ProductAdapter(activity, event.alternatives, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Bundle bundle = new Bundle();
                    // Reads event.alternatives from the captured event, so each adapter's clicks
                    // use the list it was built from.
                    bundle.putInt("productid", event.alternatives.get(position).getId());
                    Intent intent = new Intent(activity, ProductActivity.class);
                    // These flags go together with finishing the current activity below, so the
                    // new product page takes the place of this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    EventBus.INSTANCE.unregister(activity);
                    startActivity(intent);
                    activity.finish();
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEvent(ApiErrorEvent event) {
        String tag = event.tag;
        if (tag != null && tag.equals(TAG)) {
            int internalCode = event.error.getInternalCode();
            handleErrorCode(internalCode);
        }
    }

    private void handleLogout() {
        // Clears stored preferences, posts the expired session on the bus with this tag, then
        // opens login without finishing the host.
        LocalStorage.clearAllPreferences(activity);
        EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
        startActivity(new Intent(activity, LoginSignupActivity.class));
    }
}
