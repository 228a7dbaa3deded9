// Stand-in for Google Play Billing's client and its builder (com.android.billingclient), which is not served under the
// minified names the app calls, and whose store can't be reached here. It answers unpaid: it knows no product and no
// purchase until a test's own call adds one (testAddProduct / testAddPurchase, which nothing in the app calls);
// a purchase flow buys nothing. Every answer reaches its listener on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class d_2 {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_UNAVAILABLE = 4;
    static final int ITEM_NOT_OWNED = 8;
    static final int SERVICE_DISCONNECTED = -1;

    /** The store: the products and the purchases a test added, and the clients now connected. */
    private static final Object STORE = new Object();
    private static final Map<String, q_2> products = new LinkedHashMap<>();
    private static final List<Owned> owned = new ArrayList<>();
    private static final Set<d_2> connected = new HashSet<>();
    private static KeyPair signingKey;

    private final Context context;
    private final p_2 purchasesListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private d_2(Context context, p_2 purchasesListener) {
        this.context = context;
        this.purchasesListener = purchasesListener;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    /** Connects, then tells the listener. */
    public void a(final f_2 listener) {
        // In this stub connecting always succeeds. Play Billing can answer BILLING_UNAVAILABLE or
        // another error code.
        main.post(() -> {
            synchronized (STORE) {
                connected.add(this);
            }
            listener.a(result(OK, ""));
        });
    }

    /** Whether it is connected. */
    public boolean b() {
        synchronized (STORE) {
            return connected.contains(this);
        }
    }

    /** Ends the connection. */
    public void a() {
        synchronized (STORE) {
            connected.remove(this);
        }
    }

    /** Whether a feature is supported: every feature is, while connected. */
    public h_2 a(String feature) {
        // In this stub every feature counts as supported while connected. Play Billing answers
        // FEATURE_NOT_SUPPORTED for features the installed store lacks.
        return b() ? result(OK, "") : result(SERVICE_DISCONNECTED, "not connected");
    }

    /** The purchases of a product type, answered at once. */
    public m_2.b b(String type) {
        if (!b()) {
            return new m_2.b(result(SERVICE_DISCONNECTED, "not connected"), new ArrayList<m_2>());
        }
        List<m_2> purchases = new ArrayList<>();
        for (n_2 record : records(type)) {
            try {
                purchases.add(new m_2(record.b(), record.e()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new m_2.b(result(OK, ""), purchases);
    }

    /** The purchases of a product type, answered to the listener. */
    public void a(final String type, final o_2 listener) {
        final boolean ready = b();
        main.post(() -> {
            if (ready) {
                listener.c(result(OK, ""), records(type));
            } else {
                listener.c(result(SERVICE_DISCONNECTED, "not connected"), new ArrayList<n_2>());
            }
        });
    }

    /** The details of the asked products of the asked type that the store knows. */
    public void a(final r_2 params, final s_2 listener) {
        final boolean ready = b();
        main.post(() -> {
            if (!ready) {
                listener.a(result(SERVICE_DISCONNECTED, "not connected"), null);
                return;
            }
            List<q_2> found = new ArrayList<>();
            synchronized (STORE) {
                for (String sku : params.skus()) {
                    q_2 details = products.get(sku);
                    if (details != null && details.q().equals(params.type())) {
                        found.add(details);
                    }
                }
            }
            listener.a(result(OK, ""), found);
        });
    }

    /** Launches a purchase flow for a known product. Nobody pays: the flow ends canceled and buys nothing. */
    public h_2 a(Activity activity, g_2 params) {
        if (!b()) {
            return result(SERVICE_DISCONNECTED, "not connected");
        }
        String sku = params.skuDetails().n();
        synchronized (STORE) {
            if (!products.containsKey(sku)) {
                return result(ITEM_UNAVAILABLE, "unknown product " + sku);
            }
        }
        // This stub shows no purchase screen and always ends in USER_CANCELED. Play Billing shows
        // the store's purchase flow and reports the user's real outcome.
        main.post(() -> purchasesListener.b(result(USER_CANCELED, "no payment: the stand-in takes none"), null));
        return result(OK, "");
    }

    /** Acknowledges an owned purchase. */
    public void a(final b params, final c_2 listener) {
        final boolean ready = b();
        main.post(() -> {
            if (!ready) {
                listener.b(result(SERVICE_DISCONNECTED, "not connected"));
                return;
            }
            Owned purchase;
            synchronized (STORE) {
                purchase = find(params.purchaseToken());
                if (purchase != null) {
                    purchase.acknowledged = true;
                }
            }
            listener.b(purchase != null ? result(OK, "") : result(ITEM_NOT_OWNED, "no purchase has this token"));
        });
    }

    /** Consumes an owned purchase: it is owned no more. */
    public void a(final i_2 params, final j_2 listener) {
        final boolean ready = b();
        main.post(() -> {
            if (!ready) {
                listener.a(result(SERVICE_DISCONNECTED, "not connected"), params.purchaseToken());
                return;
            }
            boolean removed;
            synchronized (STORE) {
                Owned purchase = find(params.purchaseToken());
                removed = purchase != null && owned.remove(purchase);
            }
            listener.a(removed ? result(OK, "") : result(ITEM_NOT_OWNED, "no purchase has this token"),
                    params.purchaseToken());
        });
    }

    private List<n_2> records(String type) {
        List<n_2> records = new ArrayList<>();
        synchronized (STORE) {
            for (Owned purchase : owned) {
                if (!purchase.type.equals(type)) {
                    continue;
                }
                JSONObject json = new JSONObject();
                try {
                    json.put(m_2.KEY_ORDER, purchase.orderId);
                    json.put(m_2.KEY_PACKAGE, context.getPackageName());
                    json.put(m_2.KEY_PRODUCT, purchase.sku);
                    json.put(m_2.KEY_TIME, purchase.time);
                    json.put(m_2.KEY_STATE, 1);
                    json.put(m_2.KEY_TOKEN, purchase.token);
                    json.put(m_2.KEY_ACKNOWLEDGED, purchase.acknowledged);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                String text = json.toString();
                records.add(new n_2(text, sign(text)));
            }
        }
        return records;
    }

    private static Owned find(String token) {
        for (Owned purchase : owned) {
            if (purchase.token.equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    /** Signs a purchase's JSON (SHA256withRSA, Base64) with the stand-in store's own key, made once per process. */
    private static String sign(String json) {
        try {
            synchronized (STORE) {
                if (signingKey == null) {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(2048);
                    signingKey = generator.generateKeyPair();
                }
            }
            // Signed with a key made in this process, so the signature never verifies against an
            // app's Play licensing public key, as purchases signed by Play do.
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signingKey.getPrivate());
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static h_2 result(int code, String message) {
        return new h_2(code, message);
    }

    /** Test-only: the store offers a product of this type at this price. */
    public static void testAddProduct(String type, String sku, String title, long priceMicros, String currencyCode) {
        synchronized (STORE) {
            products.put(sku, new q_2(type, sku, title, priceMicros, currencyCode));
        }
    }

    /** Test-only: the user owns a purchase of this product (purchased, not yet acknowledged); its token comes back. */
    public static String testAddPurchase(String type, String sku) {
        Owned purchase = new Owned();
        purchase.type = type;
        purchase.sku = sku;
        purchase.token = UUID.randomUUID().toString();
        purchase.orderId = "order." + UUID.randomUUID();
        purchase.time = System.currentTimeMillis();
        synchronized (STORE) {
            owned.add(purchase);
        }
        return purchase.token;
    }

    /** Test-only: whether the user still owns the purchase with this token, and whether it was acknowledged. */
    public static String testPurchaseState(String token) {
        synchronized (STORE) {
            Owned purchase = find(token);
            return purchase == null ? "gone" : purchase.acknowledged ? "acknowledged" : "owned";
        }
    }

    /** Test-only: how many clients are connected now. */
    public static int testConnectedClients() {
        synchronized (STORE) {
            return connected.size();
        }
    }

    /** Test-only: the store forgets every product, purchase and connection. */
    public static void testReset() {
        synchronized (STORE) {
            products.clear();
            owned.clear();
            connected.clear();
        }
    }

    private static final class Owned {
        String type;
        String sku;
        String token;
        String orderId;
        long time;
        boolean acknowledged;
    }

    /** Builds a client. */
    public static final class a_2 {
        private final Context context;
        private p_2 listener;
        private boolean pendingPurchases;

        private a_2(Context context) {
            this.context = context;
        }

        /** Accepts pending purchases, which the client requires. */
        public a_2 b() {
            pendingPurchases = true;
            return this;
        }

        /** Sets the listener that hears each purchase flow's outcome. */
        public a_2 a(p_2 listener) {
            this.listener = listener;
            return this;
        }

        public d_2 a() {
            if (context == null || listener == null) {
                throw new IllegalArgumentException("a context and a purchases listener are required");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("pending purchases must be enabled");
            }
            return new d_2(context, listener);
        }
    }
}
