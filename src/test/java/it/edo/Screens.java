package it.edo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import apistub.ApiStub;
import app.prefs.LocalStorage;
import bus.EventBus;
import events.AccountCreated;
import events.ProfileLoadedEvent;
import it.edo.http.EdoApiClient;
import it.edo.models.Account;
import it.edo.models.Profile;

/**
 * Test helpers: runs the main looper (where Retrofit delivers the API stand-in's replies) until
 * something happens, follows the activity a screen starts, and signs a fresh account in.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Empties the app's one bus. It outlives each test (one class loader runs many), and
     * everything a test registered (its application, activities, fragments) would otherwise
     * still receive the next test's events. WithApiStub calls it after each test.
     */
    public static void resetBus() throws ReflectiveOperationException {
        Field engine = EventBus.class.getDeclaredField("bus");
        engine.setAccessible(true);
        engine.set(EventBus.INSTANCE, org.greenrobot.eventbus.EventBus.builder().logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false).throwSubscriberException(true).build());
        Field pending = EventBus.class.getDeclaredField("pending");
        pending.setAccessible(true);
        ((Queue<?>) pending.get(EventBus.INSTANCE)).clear();
        EventBus.INSTANCE.setPaused(false);
    }

    /** Idles the main looper until done holds, for at most ten seconds. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next activity that from starts, once it has started one. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        await("an activity started by " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Checks that from starts an activity of that class, and creates, starts and resumes it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent intent = nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Creates a new account (not yet profiled) on the API stand-in through the app's own client
     * and stores it as the signed-in account.
     */
    public static Account signUp() throws InterruptedException {
        Created created = new Created();
        EventBus.INSTANCE.register(created);
        try {
            new EdoApiClient().createAccount(UUID.randomUUID() + "@example.org", "password-1", null, null,
                    "android", 19029, "en-GB", "test");
            await("an account", () -> created.account != null);
        } finally {
            EventBus.INSTANCE.unregister(created);
        }
        assertNotNull(created.account.getToken());
        LocalStorage.saveAccount(RuntimeEnvironment.getApplication(), created.account);
        return created.account;
    }

    /**
     * What the API stand-in keeps (a field of apistub.Store: "tracking", "outbox", "tokens"...),
     * read in place.
     */
    public static Object stored(String field) throws ReflectiveOperationException {
        Field started = ApiStub.class.getDeclaredField("started");
        started.setAccessible(true);
        Field store = ApiStub.class.getDeclaredField("store");
        store.setAccessible(true);
        return stored(store.get(started.get(null)), field);
    }

    /** A field of something the stand-in keeps, e.g. a user's "unitSystem". */
    public static Object stored(Object owner, String field) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The AlertDialog of the dialog fragment that activity shows under tag. */
    public static AlertDialog dialog(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /** Sets the number pickers of the dialog under tag, in layout order, and presses its positive button. */
    public static void pick(Activity activity, String tag, int... values) {
        AlertDialog dialog = dialog(activity, tag);
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers);
        for (int i = 0; i < values.length; i++) {
            pickers.get(i).setValue(values[i]);
        }
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the item at position of the single-choice dialog under tag and presses its positive button. */
    public static void choose(Activity activity, String tag, int position) {
        AlertDialog dialog = dialog(activity, tag);
        dialog.getListView().performItemClick(null, position, position);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog under tag, which is then closed with its positive button. */
    public static String answer(Activity activity, String tag) {
        AlertDialog dialog = dialog(activity, tag);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return message;
    }

    /** Recreates the screen as a rotation does, checks that it then holds one fragment under tag, and returns it. */
    public static <T extends Activity> T rotate(ActivityController<T> screen, String tag) {
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fragments under " + tag, 1, screen.get().getFragmentManager().getFragments().stream()
                .filter(fragment -> tag.equals(fragment.getTag())).count());
        return screen.get();
    }

    /** Runs the main looper, advancing its clock, until activity finishes (screens close 200 ms after a save). */
    public static void awaitFinish(Activity activity) throws InterruptedException {
        await(activity.getClass().getSimpleName() + " to close", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return activity.isFinishing();
        });
    }

    private static void collect(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) {
            pickers.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    /** The profile the API stand-in holds for account, read through the app's own client (GET /profiles). */
    public static Profile profile(Account account) throws InterruptedException {
        Loaded loaded = new Loaded();
        EventBus.INSTANCE.register(loaded);
        try {
            new EdoApiClient().getProfile(account.getToken(), "test");
            await("a profile", () -> loaded.profile != null);
        } finally {
            EventBus.INSTANCE.unregister(loaded);
        }
        return loaded.profile;
    }

    public static class Loaded {
        Profile profile;

        @Subscribe
        public void onEvent(ProfileLoadedEvent event) {
            if ("test".equals(event.tag)) {
                profile = event.profile;
            }
        }
    }

    /** The texts of the shown TextViews under view with that id (any id: 0), in layout order. */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && (id == 0 || view.getId() == id)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** Clicks the nearest view that takes clicks around the shown TextView under root with that text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static class Created {
        Account account;

        @Subscribe
        public void onEvent(AccountCreated event) {
            account = event.account;
        }
    }
}
