/*
 * Talks to the Play billing service over its AIDL interface. startSetup binds to the service;
 * queryProducts runs at once or when the service connects, checks billing support, loads each
 * product's details and pages through the owned purchases into the inventory. purchase launches
 * the buy screen, and handleActivityResult adds what it returns. Every purchase passes through
 * addVerifiedPurchase, which keeps it only when its signature verifies. Errors are stored in
 * lastError and announced through the store events, and checkResponse turns any non-zero response
 * code into a BillingException.
 */
package com.valteno.android.store;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import unnamed.StoreFetchedEvent;
import unnamed.StoreLoadedEvent;

/**
 * The app's store: products named by the config's feature packs, their details and the user's
 * purchases, from Google Play's in-app billing service (API 3). A purchase counts only when its
 * data carries the Play Store's signature, checked with the config's public key.
 */
public class StoreHelper {

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * These are billing API response codes as this class handles them; BILLING_UNAVAILABLE (3)
     * comes from StoreError.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ERROR = 6;
    private static final String UNAVAILABLE = "In-app billing is not available on this device.";

    private final Context context;
    private final String publicKey;
    /**
     * Holds product details and verified purchases, looked up by full SKU; queryProducts and
     * handleActivityResult fill it, and nothing here clears it.
     */
    private final WdtStoreInventory inventory = new WdtStoreInventory();
    /**
     * Feature names from the last queryProducts call, kept so that a later connect or restore can
     * repeat the query.
     */
    private final List<String> productIds = new ArrayList<>();
    private String packageName;
    private IInAppBillingService service;
    private boolean billingAvailable;
    /**
     * Set when a query arrives before the service is bound, so that onServiceConnected runs it
     * then.
     */
    private boolean queryPending;
    /**
     * Starts as unavailable, so until a query succeeds getLastError reports billing as missing.
     */
    private StoreError lastError = new StoreError(StoreError.BILLING_UNAVAILABLE, UNAVAILABLE);

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A null binder leaves the service unset and the pending query waiting.
            service = binder != null ? IInAppBillingService.Stub.asInterface(binder) : null;
            if (queryPending && service != null) {
                // Passes a copy because queryProducts clears productIds before filling it from its
                // argument; passing the list itself would empty it first.
                queryProducts(null, null, new ArrayList<>(productIds));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            // After a disconnect, purchases stay off until a later query succeeds again.
            billingAvailable = false;
        }
    };

    public StoreHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    /** Binds to the Play Store's billing service; the products are queried once it is connected. */
    public void startSetup() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the billing service if it isn't running yet.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** Asks the billing service for the products' details and the owned purchases. */
    public void queryProducts(OkHttpClient httpClient, Object listener, List<String> featureNames) {
        // The names are replaced even when the service isn't bound yet, so the pending query later
        // uses them.
        productIds.clear();
        if (featureNames != null) {
            productIds.addAll(featureNames);
        }
        // With no service, the query is marked pending and only the fetched event is published.
        queryPending = service == null;
        if (service != null) {
            try {
                // Throws unless in-app billing is supported, and in that case billingAvailable
                // keeps its previous value.
                checkResponse(service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP));
                billingAvailable = true;
                ArrayList<String> skus = new ArrayList<>();
                for (String productId : productIds) {
                    // Feature names become full SKUs: with packageName "pkg", ".prod.x" becomes
                    // "pkg.prod.x".
                    skus.add(getSku(productId));
                }
                Bundle asked = new Bundle();
                asked.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, asked);
                checkResponse(details.getInt("RESPONSE_CODE"));
                // Each details JSON is added to the inventory alongside any details fetched
                // earlier.
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                }
                // Purchases arrive in pages; each response's continuation token asks for the next
                // page, and a null token ends the loop.
                String continuation = null;
                do {
                    Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuation);
                    checkResponse(owned.getInt("RESPONSE_CODE"));
                    List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    for (int i = 0; i < data.size(); i++) {
                        // The data and signature lists are paired by index; a purchase that fails
                        // verification is skipped without an error.
                        addVerifiedPurchase(data.get(i), signatures.get(i));
                    }
                    continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
                } while (continuation != null);
                // Cleared only after every page has succeeded; a failure partway through leaves
                // the purchases already added in the inventory.
                lastError = null;
            } catch (BillingException e) {
                lastError = e.getError();
            } catch (RemoteException e) {
                lastError = new StoreError(RESULT_ERROR, "The store could not be reached.");
            }
        }
        // Published after every call, whether it succeeded, failed or is still pending.
        StoreFetchedEvent.publish(null);
    }

    public void restore() {
        // Repeats the last query with a copy of the same names, for the reason given in
        // onServiceConnected.
        queryProducts(null, null, new ArrayList<>(productIds));
    }

    /** The Play product id of a feature pack: ".prod.x" belongs to the app's package. */
    public String getSku(String featureName) {
        // Only names starting with "." are prefixed, and only once packageName is set; other
        // names, null included, pass through unchanged.
        return featureName != null && featureName.startsWith(".") && packageName != null
                ? packageName + featureName : featureName;
    }

    public SkuDetails getSkuDetails(String featureName) {
        return inventory.getSkuDetails(getSku(featureName));
    }

    public boolean isPurchasable(String sku) {
        // Needs billing available, details loaded and no purchase yet; sku is looked up as given,
        // not through getSku.
        return billingAvailable && inventory.hasSkuDetails(sku) && !inventory.hasPurchase(sku);
    }

    public boolean isPurchased(String productId) {
        // Accepts either a full SKU or a feature name by checking both forms.
        return inventory.hasPurchase(productId) || inventory.hasPurchase(getSku(productId));
    }

    /** Starts the Play Store's purchase screen; its result comes back through handleActivityResult. */
    public void purchase(Activity activity, String sku, int requestCode) {
        try {
            if (service == null || !billingAvailable) {
                // Reuses checkResponse to throw the unavailable error, so this case is reported
                // like any other billing failure.
                checkResponse(StoreError.BILLING_UNAVAILABLE);
            }
            // The last argument is the developer payload, left empty.
            Bundle buy = service.getBuyIntent(API_VERSION, packageName, getSku(sku), ITEM_TYPE_INAPP, "");
            checkResponse(buy.getInt("RESPONSE_CODE"));
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // The three zeros are the flags mask, the flag values and the extra flags; the fill-in
            // intent is empty.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (BillingException e) {
            lastError = e.getError();
            // Failures are published as a StoreLoadedEvent carrying the error.
            StoreLoadedEvent.publish(lastError);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            lastError = new StoreError(RESULT_ERROR, "The store could not be reached.");
            StoreLoadedEvent.publish(lastError);
        }
    }

    /** A purchase screen's result: the purchase is kept when it is signed by the Play Store. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Any result other than RESULT_OK, or a result with no data, is treated as a
            // cancellation.
            if (resultCode != Activity.RESULT_OK || data == null) {
                throw new BillingException(RESULT_USER_CANCELED, "The purchase was cancelled.");
            }
            // A missing code is read as success and left to the signature check.
            checkResponse(data.getIntExtra("RESPONSE_CODE", RESULT_OK));
            if (!addVerifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                throw new BillingException(RESULT_ERROR, "The purchase could not be verified.");
            }
            lastError = null;
            StoreFetchedEvent.publish(null);
        } catch (BillingException e) {
            lastError = e.getError();
            StoreLoadedEvent.publish(lastError);
        }
        // Returns true in every case; requestCode is not checked here.
        return true;
    }

    public StoreError getLastError() {
        return lastError;
    }

    /**
     * Maps each non-zero code to a BillingException with a message for the user: 1 is cancelled, 3
     * unavailable and 4 item unavailable, and any other code, such as 7, gives "The store refused
     * (7)."
     */
    private static void checkResponse(int response) throws BillingException {
        if (response == RESULT_USER_CANCELED) {
            throw new BillingException(response, "The purchase was cancelled.");
        } else if (response == StoreError.BILLING_UNAVAILABLE) {
            throw new BillingException(response, UNAVAILABLE);
        } else if (response == RESULT_ITEM_UNAVAILABLE) {
            throw new BillingException(response, "This product can't be bought now.");
        } else if (response != RESULT_OK) {
            throw new BillingException(response, String.format("The store refused (%d).", response));
        }
    }

    /** Keeps a purchase whose data the Play Store signed (SHA1withRSA, the config's Base64 X.509 key). */
    private boolean addVerifiedPurchase(String purchaseData, String signature) {
        // Any missing piece, including a key that wasn't configured, rejects the purchase.
        if (purchaseData == null || signature == null || publicKey == null) {
            return false;
        }
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            // The key is decoded from Base64 into an X.509 RSA public key on every call.
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            check.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            // A signature that doesn't match the exact UTF-8 bytes of the data rejects the
            // purchase before the data is parsed.
            if (!check.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return false;
            }
            inventory.addPurchase(new Purchase(purchaseData));
            return true;
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            return false;
        }
    }
}
