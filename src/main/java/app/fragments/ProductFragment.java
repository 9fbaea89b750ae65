/*
 * Shows one product's details screen: a grade gauge, allergen alerts, diet badges, the image,
 * likes and serving size, plus menu actions to bookmark, like, report or open a tutorial. The
 * product comes either from the host activity or from an API request by id. Every API call is
 * asynchronous, and its answer returns as a bus event carrying this class's tag; each handler
 * checks that tag so events meant for other screens are ignored. Bookmark and like taps flip the
 * menu icon at once and record the wanted state in a pending flag, which is copied into the
 * product only when the matching confirmation event arrives. Errors go through one handler, which
 * shows a toast or a tap-to-refresh overlay, closes the screen, or sends the user to login.
 */
package app.fragments;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.squareup.picasso.Picasso;

import it.edo.R;
import it.edo.activities.LoginSignupActivity;
import it.edo.activities.ProductActivity;
import it.edo.activities.ProductImageActivity;
import it.edo.activities.ProductTutorialActivity;
import it.edo.activities.ReportActivity;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Product;
import it.edo.views.ViewSmile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;

import animations.GradeArcAnimation;
import bus.EventBus;
import app.dialogs.GlutenFreeLegendDialog;
import app.dialogs.LactoseFreeLegendDialog;
import app.dialogs.ProductAlertsDialog;
import app.dialogs.ProgressMessageDialog;
import app.dialogs.ServingSizeDialog;
import app.dialogs.VeganDialog;
import app.dialogs.VegetarianLegendDialog;
import events.ApiErrorEvent;
import events.BookmarkAdded;
import events.BookmarkDeleted;
import events.GradeEvent;
import events.LikeEvent;
import events.PortionChangedEvent;
import events.ProductLoadedEvent;
import events.SessionExpiredEvent;
import app.listeners.DialogResultListener;
import app.prefs.BookmarkStore;
import app.prefs.EdoDatabaseHelper;
import app.prefs.LocalStorage;
import app.prefs.ScanHistoryStore;
import utils.NetworkUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Dialogs opened from here set this fragment as their target, so their results come back through
 * onDialogResult.
 */
public class ProductFragment extends Fragment implements DialogResultListener {

    /**
     * Attached to every request made here and compared with each incoming event's tag; it is also
     * the origin tag of the session events posted here.
     */
    private static final String TAG = ProductFragment.class.getSimpleName();

    /**
     * Each call on this client only starts a request; its outcome arrives later as a bus event
     * handled by one of the onEvent methods.
     */
    private final EdoApiClient productApi = new EdoApiClient();

    /**
     * Stays null until the activity supplies a product or a ProductLoadedEvent arrives;
     * handleError treats null as nothing on screen yet.
     */
    private Product product = null;

    private ViewGroup rootView;
    private ViewGroup scrollContent;
    private View loader;
    private ProductActivity activity;
    private Account account;
    private ImageView gradeImage;
    private ImageView arrowImage;
    private ImageView smileImage;
    private ViewSmile smileView;
    private CardView servingSizeCard;
    private CardView alertsCard;
    private TextView gradeText;
    private TextView likesCount;
    /**
     * Color sampled from the gradient bar for the current grade; it must be set before
     * crossfadeGradeCircle or tintArrowIcon run, since both read it.
     */
    private int gradeColor;
    private BookmarkStore bookmarkStore;
    /**
     * Bookmark state the user asked for; it is copied into the product only when the server
     * confirms, so a failed request leaves the product unchanged.
     */
    private boolean bookmarkPending;
    /**
     * Like state the user asked for; on confirmation it sets the product flag and decides whether
     * the like count goes up or down.
     */
    private boolean likePending;

    @Override
    public void onDialogResult(DialogFragment dialogFragment, Bundle bundle) {
        // Only the serving-size dialog is handled here, and a value of zero is ignored; results
        // from other dialogs fall through.
        if (dialogFragment.getTag().equals("dialog_serving_size") &&
                bundle.containsKey("serving_size") && bundle.getInt("serving_size") != 0) {
            // Serving size changed
            showLoadingDialog(getString(R.string.score_wait));
            ScrollView scrollContent = rootView.findViewById(R.id.scroll_view_content);
            scrollContent.smoothScrollTo(0, 0);
            // The loading dialog is already showing at this point, so both branches must remove
            // it: the valid branch relies on the GradeEvent handler, the invalid one removes it
            // directly.
            int servingSize = bundle.getInt("serving_size");
            // Accepted range is 1 to 500 inclusive; for example 250 proceeds, while 600 or a
            // negative value shows the error toast.
            if (servingSize >= 1 && servingSize <= 500) {
                product.setPortion(servingSize);
                // Posted with the label fragment's tag so that fragment, not this one, reacts to
                // the new portion.
                EventBus.INSTANCE.post(new PortionChangedEvent(servingSize, ProductLabelFragment.LOG_TAG));
                TextView textServingSize = rootView.findViewById(R.id.textview_serving_size);
                textServingSize.setText(getResources().getString(R.string.n_g_ml, String.valueOf(product.getPortion())));
                // The grade for the new portion returns as a GradeEvent, whose handler redraws the
                // gauge and closes the loading dialog.
                productApi.getGrade(String.valueOf(product.getId()), account.getToken(), servingSize, TAG);
            } else {
                Toast.makeText(activity, getString(R.string.serving_size_error), Toast.LENGTH_LONG).show();
                // Runs the just-committed show transaction now, so the loading dialog can be found
                // by its tag and removed; without this the lookup could miss it and the dialog
                // would stay.
                activity.getFragmentManager().executePendingTransactions();
                Fragment prevFragment = activity.getFragmentManager().findFragmentByTag("dialog_loading");
                if (prevFragment != null) {
                    activity.getFragmentManager().beginTransaction().remove(prevFragment).commit();
                }
            }
        }
    }

    @Override
    public void onDialogDismiss(DialogFragment dialogFragment) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast ties this fragment to ProductActivity, which supplies the product, the product
        // id, the banner ad and the fab state.
        activity = (ProductActivity) getActivity();
        account = LocalStorage.getAccount(activity);
        // Without a stored account nothing is bound: preferences are wiped, a session-expired
        // event is posted and the login screen is opened.
        if (account != null) {
            // Needs rootView from onCreateView and must run before binding or error handling,
            // because both use the loader and the card views it looks up.
            initViews();
            bookmarkStore = new BookmarkStore(new EdoDatabaseHelper(activity), account);
            // Keeps a product the fragment already holds; otherwise it takes the product the
            // activity was started with.
            if (product == null) {
                product = activity.getProduct();
            }
            if (product != null) {
                // Calls the handler directly with this class's tag, so a product already at hand
                // goes through the same binding path as one loaded from the API.
                ProductFragment.this.onEvent(new ProductLoadedEvent(product, TAG));
            } else {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    loadProductById();
                } else {
                    // Code 0 is the connection-error case in handleError; with no product yet, it
                    // shows the tap-to-refresh overlay.
                    handleError(0);
                }
            }
        } else {
            LocalStorage.clearAllPreferences(activity);
            EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
            Intent intent = new Intent(activity, LoginSignupActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registering here, paired with the unregister in onDestroy, lets API answers reach this
        // fragment for its whole lifetime, including before its views exist.
        EventBus.INSTANCE.register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.activity_product_actions, menu);
        // Icons are rebuilt from the product's flags each time the menu is invalidated, which also
        // undoes an optimistic icon change after a failed request.
        if (product != null) {
            if (product.getBookmarked()) {
                MenuItem itemBookmark = menu.findItem(R.id.action_bookmark);
                itemBookmark.setIcon(R.mipmap.bookmark_white);
            }
            if (product.getLiked()) {
                MenuItem itemLike = menu.findItem(R.id.action_like);
                itemLike.setIcon(R.mipmap.heart_white);
            }
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        // Kept for initViews, bindProduct and the error overlay, which all run later in the
        // lifecycle.
        rootView = (ViewGroup) view;
        scrollContent = rootView.findViewById(R.id.scroll_view_content);
        return view;
    }

    @Override
    public void onDestroy() {
        // Must match the register in onCreate; after this, no tagged answers reach the fragment.
        EventBus.INSTANCE.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ProductLoadedEvent event) {
        // Every handler uses the same guard: the event must carry this class's tag, and the
        // activity must still report that it is registered on the bus.
        if (event.tag != null && event.tag.equals(TAG) && activity.isRegisteredOnBus()) {
            loader.setVisibility(View.GONE);
            product = event.product;
            // Writes the product back to the activity, so a re-created fragment finds it there in
            // onActivityCreated.
            activity.setProduct(product);
            bindProduct();
            // The fab is revealed only after binding, and the activity records that it is shown.
            View fab = activity.findViewById(R.id.fab);
            if (fab != null)
                fab.setVisibility(View.VISIBLE);
            activity.setFabShown(true);
        }
    }

    @Subscribe
    public void onEvent(BookmarkAdded event) {
        if (event.tag != null && event.tag.equals(TAG) && activity.isRegisteredOnBus()) {
            // Applies the state chosen at tap time, then mirrors the server change in the local
            // bookmark store.
            product.setBookmarked(bookmarkPending);
            bookmarkStore.addBookmark(product);
        }
    }

    @Subscribe
    public void onEvent(BookmarkDeleted event) {
        if (event.tag != null && event.tag.equals(TAG) && activity.isRegisteredOnBus()) {
            product.setBookmarked(bookmarkPending);
            bookmarkStore.removeBookmark(product);
        }
    }

    @Subscribe
    public void onEvent(ApiErrorEvent event) {
        if (event.tag != null && event.tag.equals(TAG) && activity.isRegisteredOnBus()) {
            // A failed bookmark or like leaves the product flags as they were, so invalidating the
            // menu resets the icon the tap had already changed.
            handleError(event.error.getInternalCode());
            activity.invalidateOptionsMenu();
        }
    }

    @Subscribe
    public void onEvent(GradeEvent event) {
        if (event.tag != null && event.tag.equals(TAG) && activity.isRegisteredOnBus()) {
            // Removes the loading dialog opened when the serving size was changed.
            Fragment prevFragment = activity.getFragmentManager().findFragmentByTag("dialog_loading");
            if (prevFragment != null) {
                activity.getFragmentManager().beginTransaction().remove(prevFragment).commit();
            }
            double grade = event.grade;
            TextView gradeText = rootView.findViewById(R.id.textview_grade);
            product.setGrade(grade);
            gradeText.setText(String.valueOf(grade));
            // The color is recomputed before the crossfade and the tint, because both read
            // gradeColor.
            gradeColor = computeGradeColor(grade);
            crossfadeGradeCircle();
            animateArrow();
            tintArrowIcon();
        }
    }

    @Subscribe
    public void onEvent(LikeEvent event) {
        if (event.tag != null && event.tag.equals(TAG) && activity.isRegisteredOnBus()) {
            // The count moves by one in the direction requested at tap time and never drops below
            // zero; for example, an unlike at 0 likes stays at 0.
            product.setLiked(likePending);
            if (likePending) {
                product.setLikes(product.getLikes() + 1);
            } else {
                if (product.getLikes() > 0) {
                    product.setLikes(product.getLikes() - 1);
                }
            }
            likesCount.setText(getResources().getString(R.string.n_likes_this, String.valueOf(product.getLikes())));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Without a product, no item is handled here and the call goes to the superclass.
        if (product != null) {
            switch (item.getItemId()) {
                case R.id.action_bookmark:
                    // An offline tap changes nothing except showing the connection error.
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        if (product.getBookmarked()) {
                            // The icon flips before the request finishes; the pending flag is what
                            // the confirmation handler later applies to the product.
                            bookmarkPending = false;
                            item.setIcon(R.mipmap.bookmark_empty_white);
                            removeBookmark();
                        } else {
                            bookmarkPending = true;
                            item.setIcon(R.mipmap.bookmark_white);
                            addBookmark();
                        }
                    } else {
                        handleError(0);
                    }
                    return true;
                case R.id.action_like:
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        if (product.getLiked()) {
                            likePending = false;
                            item.setIcon(R.mipmap.heart_empty_white);
                            sendLike(false);
                        } else {
                            likePending = true;
                            item.setIcon(R.mipmap.heart_white);
                            sendLike(true);
                        }
                    } else {
                        handleError(0);
                    }
                    return true;
                case R.id.action_report:
                    intent = new Intent(activity, ReportActivity.class);
                    intent.putExtra("productid", product.getId());
                    startActivity(intent);
                    return true;
                case R.id.action_help:
                    intent = new Intent(activity, ProductTutorialActivity.class);
                    // The whole product is passed as an extra, which requires Product to be
                    // storable in an Intent.
                    intent.putExtra("product", product);
                    startActivity(intent);
                    return true;
                default:
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadProductById() {
        // The answer arrives as a ProductLoadedEvent, or as an ApiErrorEvent on failure, both
        // tagged with TAG.
        int id = activity.getProductId();
        productApi.getProduct(account.getToken(), String.valueOf(id), TAG);
    }

    private void initViews() {
        loader = rootView.findViewById(R.id.loader);
        alertsCard = rootView.findViewById(R.id.card_view_alerts);
        gradeImage = rootView.findViewById(R.id.image_view_grade);
        arrowImage = rootView.findViewById(R.id.image_view_arrow);
        smileImage = rootView.findViewById(R.id.image_view_smile);
        gradeText = rootView.findViewById(R.id.textview_grade);
        smileView = rootView.findViewById(R.id.view_smile);
        servingSizeCard = rootView.findViewById(R.id.card_view_serving_size);

        gradeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProductTutorialActivity.class);
                intent.putExtra("product", product);
                startActivity(intent);
            }
        });

        // Accounts that are neither premium nor ads-free get a banner; the same condition gates
        // the product counter at the end of bindProduct.
        if (!account.getPremium() && !account.getAdsFree()) {
            activity.loadBannerAd();
        }
    }

    private void addBookmark() {
        // The outcome arrives as a BookmarkAdded event or an ApiErrorEvent.
        productApi.addBookmark(account.getToken(), String.valueOf(product.getId()), TAG);
    }

    private void sendLike(boolean like) {
        // The outcome arrives as a LikeEvent or an ApiErrorEvent; the like argument carries the
        // requested state.
        productApi.updateLike(account.getToken(), String.valueOf(product.getId()), like, TAG);
    }

    private void removeBookmark() {
        // The outcome arrives as a BookmarkDeleted event or an ApiErrorEvent.
        productApi.deleteBookmark(account.getToken(), String.valueOf(product.getId()), TAG);
    }

    private void handleError(int errorCode) {
        // Any open loading dialog is closed first, so an error never leaves the non-cancelable
        // dialog on screen.
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag("dialog_loading");
        if (prevFragment != null) {
            activity.getFragmentManager().beginTransaction().remove(prevFragment).commit();
        }

        loader.setVisibility(View.GONE);

        // Codes are told apart only by the message each one shows; 0 is also passed locally
        // whenever no network is available.
        switch (errorCode) {
            // Shows the not-found message and closes the activity.
            case 19000:
                Toast.makeText(activity, getString(R.string.product_not_found), Toast.LENGTH_LONG).show();
                activity.finish();
                break;
            case 0:
                // The full-screen retry overlay appears only when nothing is displayed yet; with a
                // product on screen, a short toast keeps the content visible.
                if (product == null || scrollContent.getVisibility() == View.INVISIBLE) {
                    showTapToRefresh(getString(R.string.connection_error_occured));
                } else {
                    Toast.makeText(activity, getString(R.string.connection_needed), Toast.LENGTH_SHORT).show();
                }
                break;
            case 11000:
            case 11100:
                if (product == null || scrollContent.getVisibility() == View.INVISIBLE) {
                    showTapToRefresh(getString(R.string.please_update));
                } else {
                    Toast.makeText(activity, getString(R.string.please_update), Toast.LENGTH_SHORT).show();
                }
                break;
            case 20000:
            case 22000:
            case 23000:
                // These codes end the session the same way a missing account does in
                // onActivityCreated.
                LocalStorage.clearAllPreferences(activity);
                EventBus.INSTANCE.post(new SessionExpiredEvent(TAG));
                Intent intent = new Intent(activity, LoginSignupActivity.class);
                startActivity(intent);
                break;
            case 13000:
                Toast.makeText(activity, getString(R.string.action_needs_confirmed_email), Toast.LENGTH_SHORT).show();
                break;
            case 22100:
                if (product == null || scrollContent.getVisibility() == View.INVISIBLE) {
                    showTapToRefresh(getString(R.string.under_maintenance_dot));
                } else {
                    Toast.makeText(activity, getString(R.string.under_maintenance), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                if (product == null || scrollContent.getVisibility() == View.INVISIBLE) {
                    showTapToRefresh(getString(R.string.unknown_error_occured));
                } else {
                    Toast.makeText(activity, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                }
        }
    }

    // Picks the grade's color from the vertical gradient bar image
    private int computeGradeColor(Double grade) {
        // The row comes from the grade rounded to the nearest whole number. For a 200-pixel-high
        // bar and grade 7.3: 200 / 10 * (int) 7.8 = 20 * 7 = 140, so row 200 - 140 - 1 = 59 is
        // read. Grade 0 reads the bottom row, 199.
        int color;
        Bitmap gradeBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.gradient_grade_bar);
        int dotCount = gradeBitmap.getHeight();
        int dotCountReduced = gradeBitmap.getHeight() / 10 * (int) (grade + 0.5);
        // When the reduced count equals the height, as with grade 10 on a bar whose height is a
        // multiple of ten, the formula below would give row -1, so the top row is read instead.
        if (dotCount == dotCountReduced)
            color = gradeBitmap.getPixel(0, 0);
        else
            color = gradeBitmap.getPixel(0, gradeBitmap.getHeight() - dotCountReduced - 1);
        // Alpha is forced to 255, so the sampled pixel's transparency never carries into the tint.
        return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }

    private void animateArrow() {
        // Rotation is 27 degrees per grade point around the arrow's center; for example, 10 gives
        // 270 degrees and 5 gives 135.
        float toDegrees = (float) product.getGrade() * 27;
        Animation animation = new RotateAnimation(0, toDegrees,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        // fillAfter holds the arrow at its final angle after the animation; each call starts again
        // from 0.
        animation.setFillAfter(true);
        arrowImage.startAnimation(animation);
    }

    private void crossfadeGradeCircle() {
        Drawable[] layers = new Drawable[2];
        // Fades from whatever the grade image shows now to the circle; if either drawable is null,
        // the image is left unchanged.
        layers[0] = gradeImage.getDrawable();
        layers[1] = getResources().getDrawable(R.drawable.circle_grade);

        if (layers[0] != null && layers[1] != null) {
            // MULTIPLY tints the circle with the grade color.
            layers[1].setColorFilter(gradeColor, PorterDuff.Mode.MULTIPLY);

            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
            gradeImage.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(500);
        }
    }

    private void tintArrowIcon() {
        // mutate gives this view its own drawable state, so the tint does not spread to other uses
        // of the same resource.
        Drawable drawable = DrawableCompat.wrap(arrowImage.getDrawable().mutate());
        if (drawable != null) {
            DrawableCompat.setTint(drawable, gradeColor);
            arrowImage.setImageDrawable(drawable);
        }
    }

    private void animateGradeReveal() {
        float toDegrees = (float) product.getGrade() * 27;
        Animation animation = new RotateAnimation(0, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The circle and the arrow take on the grade color only once the rotation ends.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                crossfadeGradeCircle();
                tintArrowIcon();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        // Duration is 150 ms per grade point after a 150 ms offset; for example, grade 8 rotates
        // over 1200 ms. animateGradeText uses the same timing, so the number counts up in step
        // with the arrow.
        animation.setDuration((long) (product.getGrade() * 150));
        animation.setStartOffset(150);
        arrowImage.startAnimation(animation);
    }

    private void animateGradeText() {
        ValueAnimator animator = new ValueAnimator();
        // BigDecimal values let the shown number be truncated to exactly one decimal on every
        // frame.
        animator.setObjectValues(BigDecimal.valueOf(0), BigDecimal.valueOf(product.getGrade()));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The last frame for a grade of 10 formats as 10.0; it is shown as 10 instead.
                if (animation.getAnimatedValue().toString().equals("10.0")) {
                    gradeText.setText(String.valueOf(10));
                } else {
                    gradeText.setText(String.valueOf(animation.getAnimatedValue()));
                }
            }
        });
        animator.setEvaluator(new TypeEvaluator<BigDecimal>() {
            @Override
            public BigDecimal evaluate(float fraction, BigDecimal startValue, BigDecimal endValue) {
                // start + (end - start) equals end, so each frame shows end × fraction truncated
                // to one decimal. For example, grade 7.5 at fraction 0.5 gives 3.75, shown as 3.7.
                // With the start fixed at 0, this is a linear count-up.
                return startValue.add((endValue.subtract(startValue))).multiply(BigDecimal.valueOf(fraction)).setScale(1, RoundingMode.DOWN);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((long) (product.getGrade() * 150));
        animator.setStartDelay(150);
        animator.start();
    }

    private void animateSmile() {
        // The arc spans the category's minimum and maximum grades, each scaled by the same 27
        // degrees per point as the arrow; for example, 4 to 8 gives 108 to 216 degrees.
        Animation animation =
                new GradeArcAnimation(smileView, 324, (float) (product.getCategoryMinGrade() * 27), (float) (product.getCategoryMaxGrade() * 27));
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1800);
        smileView.startAnimation(animation);
    }

    private void showTapToRefresh(String message) {
        // Prevents a second overlay from stacking when errors repeat, for example on a retry tap
        // while still offline.
        if (rootView.findViewById(R.id.relative_tap_to_refresh) == null) {
            LayoutInflater li = activity.getLayoutInflater();
            if (message != null && !message.isEmpty()) {
                // A non-empty message needs the view detached first, so its text can be set before
                // it is added; otherwise the layout is attached as-is with its default text.
                View view = li.inflate(R.layout.tap_to_refresh, rootView, false);
                TextView error = view.findViewById(R.id.textview_error);
                error.setText(message);
                rootView.addView(view);
            } else {
                li.inflate(R.layout.tap_to_refresh, rootView, true);
            }
            // The whole root view becomes the retry target while the overlay is showing.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Clicks on the root are turned off once a retry starts; setting a new
                        // listener for a later overlay makes the root clickable again.
                        rootView.setClickable(false);
                        RelativeLayout relativeLayout = rootView.findViewById(R.id.relative_tap_to_refresh);
                        if (relativeLayout != null) {
                            rootView.removeView(relativeLayout);
                        }
                        loader.setVisibility(View.VISIBLE);
                        // Without a product, the request is repeated; with one, the product is
                        // bound again through the load handler.
                        if (product == null) {
                            loadProductById();
                        } else {
                            ProductFragment.this.onEvent(new ProductLoadedEvent(product, TAG));
                        }
                    } else {
                        // Still offline: handleError(0) finds the overlay already present, so it
                        // only hides the loader and any loading dialog.
                        handleError(0);
                    }
                }
            });
        }
    }

    private void showLoadingDialog(String message) {
        // Non-cancelable, so it stays until the GradeEvent handler, handleError or the invalid
        // serving-size branch removes it by the tag dialog_loading.
        DialogFragment loadingDialog = ProgressMessageDialog.create(message);
        loadingDialog.setCancelable(false);
        loadingDialog.show(activity.getFragmentManager(), "dialog_loading");
    }

    private void bindProduct() {
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("origin") && extras.getString("origin") != null) {
                String origin = extras.getString("origin");
                // A product opened from the scan screen is added to scan history only if it is
                // compatible; removing the origin extra afterwards stops later rebinds, such as a
                // retry, from adding it twice.
                if (origin != null && origin.equals(ScanFragment.class.getSimpleName())) {
                    if (product.getCompatibility()) {
                        ScanHistoryStore scanHistoryStore = new ScanHistoryStore(new EdoDatabaseHelper(activity), account);
                        scanHistoryStore.addToHistory(product);
                        activity.getIntent().removeExtra("origin");
                    }
                }
            }
        }

        // An incompatible product gets no gauge: the smile turns gray, the arrow is hidden and the
        // grade image shows the icon of a failed alert.
        if (!product.getCompatibility()) {
            smileImage.setImageResource(R.mipmap.smile_grade_gray);
            arrowImage.setVisibility(View.INVISIBLE);
            LinkedHashMap<String, Integer> compatibilityAlerts = product.getCompatibilityAlerts().getAlerts();
            // The first incompatible alert decides the icon
            for (String key : compatibilityAlerts.keySet()) {
                // Keys are checked in the map's insertion order; a key not listed below falls to
                // the generic red exclamation icon.
                if (compatibilityAlerts.get(key) == 0) {
                    switch (key) {
                        case "lactose_compatible":
                            gradeImage.setImageResource(R.mipmap.lactose_red);
                            break;
                        case "gluten_compatible":
                            gradeImage.setImageResource(R.mipmap.gluten_red);
                            break;
                        case "nuts_compatible":
                            gradeImage.setImageResource(R.mipmap.nuts_red);
                            break;
                        case "milk_compatible":
                            gradeImage.setImageResource(R.mipmap.milk_red);
                            break;
                        case "peanuts_compatible":
                            gradeImage.setImageResource(R.mipmap.peanuts_red);
                            break;
                        case "legumes_compatible":
                            gradeImage.setImageResource(R.mipmap.legumes_red);
                            break;
                        case "eggs_compatible":
                            gradeImage.setImageResource(R.mipmap.eggs_red);
                            break;
                        case "shellfish_compatible":
                            gradeImage.setImageResource(R.mipmap.shellfish_red);
                            break;
                        case "sesame_compatible":
                            gradeImage.setImageResource(R.mipmap.sesame_red);
                            break;
                        case "mustard_compatible":
                            gradeImage.setImageResource(R.mipmap.mustard_red);
                            break;
                        case "fish_compatible":
                            gradeImage.setImageResource(R.mipmap.fish_red);
                            break;
                        case "soy_compatible":
                            gradeImage.setImageResource(R.mipmap.soy_red);
                            break;
                        case "celery_compatible":
                            gradeImage.setImageResource(R.mipmap.celery_red);
                            break;
                        case "lupine_compatible":
                            gradeImage.setImageResource(R.mipmap.lupine_red);
                            break;
                        case "vegan":
                            gradeImage.setImageResource(R.mipmap.vegan_red);
                            break;
                        case "vegetarian":
                            gradeImage.setImageResource(R.mipmap.vegetarian_red);
                            break;
                        // The four additive-related keys share a single icon.
                        case "sweetener_free":
                        case "preservative_free":
                        case "dye_free":
                        case "flavor_enhancer_free":
                            gradeImage.setImageResource(R.mipmap.additive_red);
                            break;
                        case "palm_oil_free":
                            gradeImage.setImageResource(R.mipmap.palm_oil_red);
                            break;
                        default:
                            gradeImage.setImageResource(R.mipmap.exclamation_mark_red);
                    }
                    // Leaves the for loop, not just the switch.
                    break;
                }
            }
        } else {
            // A negative grade skips the gauge animation entirely: the smile turns gray and the
            // text shows the nd string.
            if (product.getGrade() >= 0) {
                gradeColor = computeGradeColor(product.getGrade());
                // The serving-size card is shown only for compatible products with a grade of 0 or
                // more.
                servingSizeCard.setVisibility(View.VISIBLE);
                // The three animations start together after 300 ms; the arrow and the text each
                // add their own 150 ms delay on top.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        animateSmile();
                        animateGradeReveal();
                        animateGradeText();
                    }
                }, 300);
            } else {
                smileImage.setImageResource(R.mipmap.smile_grade_gray);
                gradeText.setAllCaps(true);
                gradeText.setText(getString(R.string.nd));
            }
        }

        LinkedHashMap<String, Integer> compatibilityAlerts = product.getCompatibilityAlerts().getAlerts();
        if (compatibilityAlerts != null && compatibilityAlerts.size() > 0) {
            for (String key : compatibilityAlerts.keySet()) {
                // The alerts card appears if any alert value is above -2. The first such key wires
                // the click and ends the loop, because the dialog lists every alert anyway.
                if (compatibilityAlerts.get(key) > -2) {
                    TextView textview_alerts = rootView.findViewById(R.id.textview_alerts);
                    textview_alerts.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog text is built from all the alerts when the label is
                            // tapped, not when the product is bound.
                            DialogFragment alertsDialog = ProductAlertsDialog.newInstance(product.getCompatibilityAlerts().getAlertsString(activity));
                            alertsDialog.setTargetFragment(ProductFragment.this, 0);
                            alertsDialog.show(getFragmentManager(), "dialog_product_alerts");
                        }
                    });
                    alertsCard.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        ImageView imageProduct = rootView.findViewById(R.id.image_view_product);
        // The image view and its full-screen tap are set up only for a non-empty URL; otherwise
        // the view keeps its layout visibility.
        if ((product.getImageUrl() != null && !product.getImageUrl().equals(""))) {
            imageProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ProductImageActivity.class);
                    intent.putExtra("product", product);
                    startActivity(intent);
                }
            });
            // The same gray drawable serves as the placeholder while loading and as the fallback
            // on failure.
            Picasso.with(activity)
                    .load(product.getImageUrl())
                    .placeholder(R.mipmap.camera_gray_not_found_small)
                    .error(R.mipmap.camera_gray_not_found_small)
                    .into(imageProduct);
            imageProduct.setVisibility(View.VISIBLE);
        }

        TextView textviewCategory = rootView.findViewById(R.id.textview_category);
        TextView textviewName = rootView.findViewById(R.id.textview_product_name);
        TextView textviewBrand = rootView.findViewById(R.id.textview_product_brand);
        // Kept as a field so the LikeEvent handler can update the count later.
        likesCount = rootView.findViewById(R.id.textview_likes_count);
        TextView servingSize = rootView.findViewById(R.id.textview_serving_size);
        LinearLayout servingLayout = rootView.findViewById(R.id.linear_serving_size);
        TextView glutenFree = rootView.findViewById(R.id.textview_gluten_free);
        TextView lactoseFree = rootView.findViewById(R.id.textview_lactose_free);
        TextView forVegetarians = rootView.findViewById(R.id.textview_for_vegetarians);
        TextView veganOk = rootView.findViewById(R.id.textview_vegan_ok);

        textviewCategory.setText(product.getCategoryName());
        textviewName.setText(product.getName());
        textviewBrand.setText(product.getBrand());
        likesCount.setText(getResources().getString(R.string.n_likes_this, String.valueOf(product.getLikes())));
        Button buttonAmazon = rootView.findViewById(R.id.button_amazon);

        // The shop button appears only for a non-empty link, which opens in a Custom Tab.
        if (product.getAmazonUrl() != null && !product.getAmazonUrl().equals("")) {
            buttonAmazon.setVisibility(View.VISIBLE);
            buttonAmazon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(product.getAmazonUrl()));
                }
            });
        }

        servingSize.setText(getResources().getString(R.string.n_g_ml, String.valueOf(product.getPortion())));
        servingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The portion is truncated to int for the dialog; the chosen value comes back
                // through onDialogResult, since this fragment is the target.
                DialogFragment servingSizeDialog = ServingSizeDialog.newInstance((int) product.getPortion());
                servingSizeDialog.setTargetFragment(ProductFragment.this, 0);
                servingSizeDialog.show(getFragmentManager(), "dialog_serving_size");
            }
        });

        glutenFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment glutenFreeDialog = new GlutenFreeLegendDialog();
                glutenFreeDialog.setTargetFragment(ProductFragment.this, 0);
                glutenFreeDialog.show(getFragmentManager(), "dialog_gluten_free");
            }
        });

        // Either flag lights the gluten badge. A badge changes background only when on; when off,
        // the layout's background stays and only the icon changes.
        if (product.getCeliac() || product.getGlutenFree()) {
            glutenFree.setBackgroundResource(R.drawable.rect_rounded_brown);
            glutenFree.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.mipmap.gluten_free_on), null, null, null);
        } else {
            glutenFree.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.mipmap.gluten_free_off), null, null, null);
        }

        lactoseFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment lactoseFreeDialog = new LactoseFreeLegendDialog();
                lactoseFreeDialog.setTargetFragment(ProductFragment.this, 0);
                lactoseFreeDialog.show(getFragmentManager(), "dialog_lactose_free");
            }
        });

        if (product.getLactoseFree()) {
            lactoseFree.setBackgroundResource(R.drawable.rect_rounded_azure);
            lactoseFree.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.mipmap.lactose_free_on), null, null, null);
        } else {
            lactoseFree.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.mipmap.lactose_free_off), null, null, null);
        }

        forVegetarians.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment vegetarianLegendDialog = new VegetarianLegendDialog();
                vegetarianLegendDialog.setTargetFragment(ProductFragment.this, 0);
                vegetarianLegendDialog.show(getFragmentManager(), "dialog_for_vegetarians");
            }
        });

        // The vegetarian and vegan flags are ints; only a value of exactly 1 turns the badge on.
        if (product.getVegetarian() == 1) {
            forVegetarians.setBackgroundResource(R.drawable.rect_rounded_green_light);
            forVegetarians.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.mipmap.for_vegetarians_on), null, null, null);
        } else {
            forVegetarians.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.mipmap.for_vegetarians_off), null, null, null);
        }

        veganOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment veganDialog = new VeganDialog();
                veganDialog.setTargetFragment(ProductFragment.this, 0);
                veganDialog.show(getFragmentManager(), "dialog_vegan_ok");
            }
        });

        if (product.getVegan() == 1) {
            veganOk.setBackgroundResource(R.drawable.rect_rounded_green_light);
            veganOk.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.mipmap.vegan_ok_on), null, null, null);
        } else {
            veganOk.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.mipmap.vegan_ok_off), null, null, null);
        }

        rootView.findViewById(R.id.linear_badges_2).setVisibility(View.VISIBLE);
        // Rebuilds the menu so the bookmark and like icons match the product just bound.
        activity.invalidateOptionsMenu();
        // Making the content visible also changes how handleError reports later errors: as toasts
        // instead of the overlay.
        scrollContent.setVisibility(View.VISIBLE);

        // For accounts shown ads, counts bound products in preferences. Each bind adds one, and a
        // stored count of 15 or more is reset to 0; for example, 14 becomes 15, and the next bind
        // stores 0. A missing key or a negative count leaves preferences untouched.
        if (!account.getPremium() && !account.getAdsFree()) {
            Bundle bundle = LocalStorage.getPreferencesBundle(activity);
            if (bundle != null && bundle.containsKey("products_count")) {
                int productsCount = bundle.getInt("products_count", 0);
                if (productsCount >= 15) {
                    bundle.putInt("products_count", 0);
                    LocalStorage.savePreferences(activity, bundle);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                        }
                    }, 1000);
                } else if (productsCount >= 0) {
                    bundle.putInt("products_count", productsCount + 1);
                    LocalStorage.savePreferences(activity, bundle);
                }
            }
        }
    }
}
