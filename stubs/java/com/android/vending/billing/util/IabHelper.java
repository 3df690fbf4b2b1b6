// Stand-in for the in-app billing helper: no store behind it, so every purchase ends unpaid.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Setup succeeds and the inventory holds only what this helper sold and did not consume. A
 * purchase flow is answered at once, without an activity, with a failure; only a test's own
 * setTestPurchase(true) makes the next flow sell. Listeners are called on the main thread, and
 * not at all once the helper is disposed.
 */
public final class IabHelper {

    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private static boolean testPurchase;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<Purchase>();
    private boolean disposed;

    /**
     * Both arguments are ignored here; the library's helper keeps the public key to verify
     * purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: whether the next purchase flow sells instead of ending unpaid. */
    public static void setTestPurchase(boolean paid) {
        testPurchase = paid;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(new ArrayList<Purchase>(owned));
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refreshed."), inventory);
            }
        });
    }

    /**
     * The activity and request code go unused here; the library starts the store's purchase screen
     * on the activity.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        final Purchase purchase = testPurchase ? new Purchase(sku, extraData) : null;
        testPurchase = false;
        final IabResult result = purchase != null ? new IabResult(RESPONSE_OK, "Purchase successful.")
                : new IabResult(RESPONSE_USER_CANCELED, "Purchase not paid.");
        if (purchase != null) {
            owned.add(purchase);
        }
        post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /** False: flows are answered at launch, so no activity result is ever this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result = owned.remove(purchase) ? new IabResult(RESPONSE_OK, "Consumed.")
                : new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned.");
        post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Calls made later still run here with their listeners dropped; the library's helper throws
     * IllegalStateException when used after dispose.
     */
    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable call) {
        handler.post(new Runnable() {
            public void run() {
                if (!disposed) {
                    call.run();
                }
            }
        });
    }
}
