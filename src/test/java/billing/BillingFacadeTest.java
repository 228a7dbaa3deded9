/*
 * Drives BillingFacade under Robolectric and checks what reaches the Heard callback, the EventLog
 * and AttributionLog recorders, and the facade's getters. Each test first seeds products and
 * purchases through testAddProduct and testAddPurchase, then connects. Work posted to the main
 * looper runs only when idle() drains it, so each step that talks to the store is followed by
 * idle(). setUp clears the shared recorded state, and tearDown closes the facade so no client
 * stays connected into the next test.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.d_2;
import com.appsflyer.EventLog;
import com.appsflyer.AttributionLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import app.analytics2.AppContext;
import app.billing.BillingCallback;
import app.billing.BillingFacade;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the parts alone, without the app's start
public class BillingFacadeTest {
    // The app asks the store for products and purchases under its product-type constants, which are hidden and so
    // "": the products and purchases a test adds carry that type, or the app never sees them.
    private static final String TYPE = "";

    private Activity activity;
    private final Heard heard = new Heard();

    @Before
    public void setUp() {
        // Static state survives between tests in one process, so seeded products, purchases and
        // recorded log calls are emptied first.
        d_2.testReset();
        EventLog.calls.clear();
        AttributionLog.calls.clear();
        AppContext.init((Application) RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Closing here keeps a client from one test out of the next test's testConnectedClients
        // count.
        BillingFacade.close(activity);
    }

    private static void idle() {
        // Runs every task already due on the main looper; tasks scheduled for later stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Product ids are set only after the connection setup has run, and the looper is idled again
     * so the answers to the product query reach heard.
     */
    private void connectWith(String[] inApp, String[] subs) {
        BillingFacade.init(activity, heard);
        idle();
        BillingFacade.setProductIds(inApp, subs);
        idle();
    }

    @Test
    public void initConnectsAndCloseDisconnects() {
        BillingFacade.init(activity, heard);
        idle();
        assertEquals(1, d_2.testConnectedClients());

        BillingFacade.close(activity);
        // Closing disconnects at once, with no idle needed.
        assertEquals(0, d_2.testConnectedClients());
        assertFalse(BillingFacade.isReady());
        // After close nothing is reported as purchased, even an id never queried.
        assertFalse(BillingFacade.isPurchased("gems"));
    }

    @Test
    public void productsTheStoreKnowsAnswerAndReadyFires() {
        d_2.testAddProduct(TYPE, "gems", "Gems", 990000, "USD");
        // "missing" is asked for but never added, which feeds the empty answers checked below.
        connectWith(new String[]{"gems", "missing"}, null);

        // ready counts onReady calls: one query over two ids fires it exactly once.
        assertEquals(1, heard.ready);
        assertTrue(BillingFacade.isReady());
        NumberFormat price = NumberFormat.getCurrencyInstance();
        price.setCurrency(Currency.getInstance("USD"));
        // 990000 micros is 0.99 USD, formatted with the default locale's currency format set to
        // USD.
        assertEquals(price.format(0.99), BillingFacade.getSkuDetails("gems"));
        assertEquals(990000, BillingFacade.getPriceMicros("gems"));
        // As these assertions show, getSkuInfo gives the currency code and getPurchaseInfo the
        // product title.
        assertEquals("USD", BillingFacade.getSkuInfo("gems"));
        assertEquals("Gems", BillingFacade.getPurchaseInfo("gems"));

        // An unknown id gives an empty string and zero micros rather than null or an exception.
        assertEquals("", BillingFacade.getSkuDetails("missing"));
        assertEquals(0, BillingFacade.getPriceMicros("missing"));
        assertEquals("", BillingFacade.getPurchaseInfo("missing"));
    }

    @Test
    public void anOwnedPurchaseIsAcknowledgedHandedOnAndReported() throws Exception {
        d_2.testAddProduct(TYPE, "coins", "Coins", 1990000, "EUR");
        // testAddPurchase returns the token the purchase is later checked by.
        String token = d_2.testAddPurchase(TYPE, "coins");
        connectWith(new String[]{"coins"}, null);

        BillingFacade.refresh();
        idle();

        // Refresh acknowledges the owned purchase added before connecting.
        assertEquals("acknowledged", d_2.testPurchaseState(token));
        assertFalse(heard.updated.isEmpty());
        JSONObject purchase = new JSONObject(heard.updated.get(0)[0]);
        assertEquals("coins", purchase.getString("productId"));
        assertEquals(token, purchase.getString("purchaseToken"));
        // The second element is the signature, which must be non-empty.
        assertFalse(heard.updated.get(0)[1].isEmpty());
        // An in-app purchase goes to onPurchasesUpdated, not to onPurchased.
        assertTrue(heard.purchased.isEmpty());
        // Response code 0 reaches onError as well, even though the purchase went through.
        assertTrue(heard.errors.contains(0));

        // 1990000 micros shows as 1.99, followed by the currency and the purchase token.
        assertTrue(EventLog.calls.contains("purchase  1.99 EUR " + token));
        // The attribution call ends with the currency code joined directly to the raw micros.
        assertTrue(AttributionLog.calls.get(0).endsWith("EUR1990000"));
    }

    @Test
    public void aSubscriptionPurchaseReachesOnPurchasedWithThePackage() throws Exception {
        d_2.testAddProduct(TYPE, "vip", "VIP", 4990000, "USD");
        String token = d_2.testAddPurchase(TYPE, "vip");
        // The id is passed only as a subscription, with no in-app ids.
        connectWith(null, new String[]{"vip"});

        BillingFacade.refresh();
        idle();

        assertFalse(heard.purchased.isEmpty());
        JSONObject purchase = new JSONObject(heard.purchased.get(0));
        assertEquals(token, purchase.getString("purchaseToken"));
        // the key the package name goes under is hidden, so ""
        assertEquals(activity.getPackageName(), purchase.getString(""));
        // A subscription purchase goes only to onPurchased, never to onPurchasesUpdated.
        assertTrue(heard.updated.isEmpty());
    }

    @Test
    public void withoutAPurchaseSendEventBuysNothingAndTheCallbackHearsTheCode() {
        d_2.testAddProduct(TYPE, "gems2", "Gems", 990000, "USD");
        connectWith(new String[]{"gems2"}, null);

        // Tracking an unknown event reports no error.
        BillingFacade.trackEvent("unknown");
        idle();
        assertTrue(heard.errors.isEmpty());

        BillingFacade.sendEvent("gems2", "account", "profile");
        idle();
        // With no purchase made, sendEvent reaches onError with code 1, exactly once.
        assertEquals(List.of(1), heard.errors);

        // A later refresh finds no purchase, so nothing is reported to the callback or either log.
        BillingFacade.refresh();
        idle();
        assertTrue(heard.purchased.isEmpty());
        assertTrue(heard.updated.isEmpty());
        assertTrue(EventLog.calls.isEmpty());
        assertTrue(AttributionLog.calls.isEmpty());
    }

    /**
     * Records each callback's arguments in arrival order so tests can assert on counts and
     * contents.
     */
    private static final class Heard implements BillingCallback {
        int ready;
        final List<Integer> errors = new ArrayList<>();
        final List<String> purchased = new ArrayList<>();
        final List<String[]> updated = new ArrayList<>();

        @Override
        public void onReady() {
            ready++;
        }

        @Override
        public void onError(int responseCode) {
            errors.add(responseCode);
        }

        @Override
        public void onPurchased(String purchaseData) {
            purchased.add(purchaseData);
        }

        @Override
        public void onPurchasesUpdated(String json, String signature) {
            updated.add(new String[]{json, signature});
        }
    }
}
