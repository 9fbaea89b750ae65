package it.edo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import app.prefs.LocalStorage;
import it.edo.R;
import it.edo.Screens;
import it.edo.WithApiStub;

/**
 * The subscribe screen: offers from the store stand-in's data file, a purchase, its receipt (POST
 * /receipts) on the API stand-in and the premium flag that comes back.
 */
public class SubsActivityTest extends WithApiStub {

    private SubsActivity subs;

    @After
    public void tearDown() throws Exception {
        BillingClient.setTestPurchase(null);
    }

    /** Signs up, opens the screen, waits for the prices and taps the yearly offer. */
    private void buyYearly() throws Exception {
        Screens.signUp();
        subs = Robolectric.buildActivity(SubsActivity.class).setup().get();
        TextView yearly = subs.findViewById(R.id.textview_price_1);
        Screens.await("the prices", () -> yearly.getText().toString().equals("29.99€"));
        assertEquals("-51%", ((TextView) subs.findViewById(R.id.textview_discount_1)).getText().toString());
        assertEquals("4.99€", ((TextView) subs.findViewById(R.id.textview_price_2)).getText().toString());
        subs.findViewById(R.id.relative_sub_1).performClick();
    }

    /** The stand-in accepts the receipt: the stored account turns premium and Home opens. */
    @Test
    public void purchaseTurnsAccountPremium() throws Exception {
        BillingClient.setTestPurchase(new Purchase("{\"productId\":\"it.edo.1y\",\"purchaseToken\":\"p1\"}", "signature",
                "p1", Purchase.PurchaseState.PURCHASED, false, List.of("it.edo.1y")));
        buyYearly();
        assertEquals(HomeActivity.class.getName(), Screens.nextStarted(subs).getComponent().getClassName());
        assertTrue(LocalStorage.getAccount(subs).getPremium());
    }

    /** Without a purchase the flow ends cancelled: no receipt, the account stays unpaid. */
    @Test
    public void withoutPurchaseStaysUnpaid() throws Exception {
        buyYearly();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(subs).getNextStartedActivity());
        assertFalse(LocalStorage.getAccount(subs).getPremium());
    }

    @Test
    public void aRotationKeepsOneOfferList() throws Exception {
        Screens.signUp();
        Screens.rotate(Robolectric.buildActivity(SubsActivity.class).setup(), "subs");
    }
}
