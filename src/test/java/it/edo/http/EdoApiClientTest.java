/*
 * Calls EdoApiClient against the API stub and checks the events that come back on the shared bus,
 * including the caller's tag. Before each test this object registers as a subscriber and collects
 * LoggedIn, ProductLoadedEvent and ApiErrorEvent into one list. await returns the first collected
 * event of the requested type. The tests cover three cases: a login followed by a product load
 * using the returned token, an unknown token reported as error code 20000, and a non-JSON error
 * page passed straight to ApiCallback.failure.
 */
package it.edo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bus.EventBus;
import events.ApiErrorEvent;
import events.LoggedIn;
import events.ProductLoadedEvent;
import it.edo.Screens;
import it.edo.WithApiStub;
import it.edo.models.ErrorAPI;
import it.edo.models.Product;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

/**
 * EdoApiClient against the API stand-in on 127.0.0.1: results and errors reach the bus with the
 * caller's tag. The seed's demo account is gluten intolerant.
 */
public class EdoApiClientTest extends WithApiStub {

    /**
     * The subscriber methods fill this list and await reads it. JUnit creates a new instance for
     * each test, so the list starts empty every time.
     */
    private final List<Object> events = new ArrayList<>();
    private final EdoApiClient client = new EdoApiClient();

    @Before
    public void register() {
        // Registering in @Before, before any request, means no reply can be posted while nothing
        // is listening.
        EventBus.INSTANCE.register(this);
    }

    @Subscribe
    public void onEvent(LoggedIn e) {
        events.add(e);
    }

    @Subscribe
    public void onEvent(ProductLoadedEvent e) {
        events.add(e);
    }

    @Subscribe
    public void onEvent(ApiErrorEvent e) {
        events.add(e);
    }

    /** Runs the main looper, where Retrofit posts results, until an event of that type arrives. */
    private <T> T await(Class<T> type) throws InterruptedException {
        Screens.await(type.getSimpleName(), () -> events.stream().anyMatch(type::isInstance));
        // Only the first match is returned, so a later event of the same type in one test would be
        // ignored.
        return events.stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    @Test
    public void logsInAndLoadsAProduct() throws Exception {
        // The last argument is the tag, which must come back in LoggedIn.
        client.login("demo@example.org", "demo-pass-1", null, null, "android", 19029, "login");
        LoggedIn loggedIn = await(LoggedIn.class);
        assertEquals("login", loggedIn.tag);
        assertEquals("demo@example.org", loggedIn.account.getEmail());
        assertTrue(loggedIn.account.getProfiled());

        // This call uses the token from the login reply, so it depends on the login having
        // succeeded.
        client.getProduct(loggedIn.account.getToken(), "101", "product");
        ProductLoadedEvent loaded = await(ProductLoadedEvent.class);
        assertEquals("product", loaded.tag);
        assertEquals("Cocoa Shortbread", loaded.product.getName());
        assertEquals(4.6, loaded.product.getGrade(), 0);
        // A false compatibility result goes with the gluten alert of 0 below, since this account
        // is gluten intolerant.
        assertFalse(loaded.product.getCompatibility());
        assertEquals(0, loaded.product.getCompatibilityAlerts().getGlutenCompatible());
        assertEquals(0, loaded.product.getLactoseCompatible());
        assertEquals(1, loaded.product.getPalmOilFree());
    }

    @Test
    public void anUnknownTokenEndsTheSession() throws Exception {
        client.getProduct("no-such-token", "101", "product");
        ApiErrorEvent error = await(ApiErrorEvent.class);
        assertEquals("product", error.tag);
        // 20000 is the internal code the stub returns for a session token it does not know.
        assertEquals(20000, error.error.getInternalCode());
    }

    /** An error page that is not JSON, as a proxy may send, still reaches the bus as an error. */
    @Test
    public void anErrorPageThatIsNotJsonIsPostedWithItsStatus() throws Exception {
        String url = "http://127.0.0.1/products/101";
        Response page = new Response(url, 502, "Bad Gateway", Collections.emptyList(), new TypedString("<html>Bad Gateway</html>"));
        // No request is sent. failure() is called directly with a RetrofitError built from an HTML
        // body that the Gson converter cannot read as ErrorAPI, so only ApiCallback's error path
        // runs and success stays empty.
        new ApiCallback<Product>("product") {
            @Override
            public void success(Product product, Response response) {
            }
        }.failure(RetrofitError.httpError(url, page, new GsonConverter(new Gson()), ErrorAPI.class));
        ApiErrorEvent error = await(ApiErrorEvent.class);
        assertEquals("product", error.tag);
        // The message joins the status code and the reason phrase with a space, giving "502 Bad
        // Gateway".
        assertEquals("502 Bad Gateway", error.error.getMessage());
    }
}
