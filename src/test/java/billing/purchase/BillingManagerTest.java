/*
 * Tests for purchase signature checks and BillingManager's billing paths. Each test makes a fresh
 * RSA key pair, gives its public key to a BillingManager, and signs purchase JSON with the private
 * key, so a test controls which purchases pass verification. onPurchasesUpdated is driven directly
 * with built BillingResults, and the tests check the pending task's outcome and purchaseCache.
 * Other tests check store queries under Robolectric, where no store answers, the SkuDetails
 * listener, and how a price label changes before and after the price loads.
 */
package billing.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.TextView;

import app.activity.RemoteConfig;
import app.async.TaskFuture;
import common.base.helper.Helpers.ConfigUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.solsaza.magic.font.AppTestCase;
import com.solsaza.magic.font.base.FontApplication;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BillingManagerTest extends AppTestCase {
    /**
     * Signed purchase data for the product id that MainActivityTest expects RemoteConfig to give
     * by default. The token t1 is what the tamper case changes.
     */
    public static final String JSON = "{\"productId\":\"com.magicfont199.year\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";

    public KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    public String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        // Signs with the same SHA1withRSA algorithm that verifyPurchase checks, and encodes the
        // result as Base64 without line breaks.
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    public BillingManager managerWith(KeyPair keys) throws Exception {
        // The manager is given the public key as Base64 of its encoded form.
        return new BillingManager(FontApplication.instance, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    public static BillingResult result(int code) {
        // Each result's debug message is "code N", so a test can check that the message reaches
        // the exception.
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    @Test
    public void signatureCheck() throws Exception {
        KeyPair right = keys();
        String signature = sign(right, JSON);
        // Four cases: a null key, the right key, a different key, and changed data with the right
        // key. Only the right key on unchanged data passes.
        assertFalse(ConfigUtils.verifyPurchase(null, JSON, signature));
        assertTrue(ConfigUtils.verifyPurchase(right.getPublic(), JSON, signature));
        assertFalse(ConfigUtils.verifyPurchase(keys().getPublic(), JSON, signature));
        assertFalse(ConfigUtils.verifyPurchase(right.getPublic(), JSON.replace("t1", "t2"), signature));
    }

    @Test
    public void aPurchaseSignedWithTheRightKeyIsAcceptedAndMakesASubscriber() throws Exception {
        KeyPair right = keys();
        BillingManager manager = managerWith(right);
        // onPurchasesUpdated completes whatever task is in pendingPurchasesTask, so the test puts
        // its own task there first.
        TaskFuture<List<Purchase>> task = manager.pendingPurchasesTask = new TaskFuture<>();
        // Response code 0 is the billing library's OK. With a good signature, the purchase comes
        // back as a VerifiedPurchase and is cached under its product id.
        manager.onPurchasesUpdated(result(0), Collections.singletonList(new Purchase(JSON, sign(right, JSON))));
        assertTrue(task.isSuccessful());
        assertTrue(task.value.get(0) instanceof VerifiedPurchase);
        assertEquals(1, manager.purchaseCache.get("com.magicfont199.year").size());
        // BillingManager2 is expected to read this manager through the static, so the test puts
        // its own manager there first.
        BillingManager.instance = manager;
        assertTrue(BillingManager2.getInstance().isSubscribed());
    }

    @Test
    public void purchaseResultCodes() throws Exception {
        BillingManager manager = managerWith(keys());
        // Signed with a key other than the manager's, so verification fails. The task fails with
        // code 6 (ERROR) and nothing is cached.
        Purchase forged = new Purchase(JSON, sign(keys(), JSON));
        TaskFuture<List<Purchase>> task = manager.pendingPurchasesTask = new TaskFuture<>();
        manager.onPurchasesUpdated(result(0), Collections.singletonList(forged));
        assertEquals(6, ((BillingException) task.exception).responseCode);
        assertTrue(manager.purchaseCache.isEmpty());

        task = manager.pendingPurchasesTask = new TaskFuture<>();
        // OK with a null purchase list is treated as an error too.
        manager.onPurchasesUpdated(result(0), null);
        assertEquals(6, ((BillingException) task.exception).responseCode);

        task = manager.pendingPurchasesTask = new TaskFuture<>();
        // Code 1 (USER_CANCELED) cancels the task instead of failing it.
        manager.onPurchasesUpdated(result(1), null);
        assertTrue(task.isCancelled());

        task = manager.pendingPurchasesTask = new TaskFuture<>();
        // Other codes, such as 7 (ITEM_ALREADY_OWNED), fail the task with that code and its debug
        // message. The pending task field is cleared afterward.
        manager.onPurchasesUpdated(result(7), null);
        assertEquals(7, ((BillingException) task.exception).responseCode);
        assertEquals("code 7", task.exception.getMessage());
        assertEquals(null, manager.pendingPurchasesTask);
    }

    @Test
    public void purchasesQueryWithoutAStoreLeavesAnEmptyCache() throws Exception {
        // settle first lets the app's own startup work finish before the test queries.
        settle();
        TaskFuture<Map<String, List<Purchase>>> fresh = BillingManager.instance.queryPurchases(true);
        settle();
        assertTrue(fresh.isSuccessful());
        assertTrue(fresh.value.isEmpty());
        // With no store the fresh query succeeds with an empty map, so both argument values
        // succeed and the subscription check resolves to false.
        assertTrue(BillingManager.instance.queryPurchases(false).isSuccessful());
        TaskFuture<Boolean> check = BillingManager2.getInstance().checkSubscriptionSync();
        settle();
        assertEquals(Boolean.FALSE, check.value);
    }

    @Test
    public void skuDetailsAreMappedBySkuOrFailWithTheCode() throws Exception {
        TaskFuture<Map<String, SkuDetails>> ok = new TaskFuture<>();
        SkuDetails year = new SkuDetails("{\"productId\":\"year\",\"type\":\"subs\",\"price\":\"$9.99\"}");
        // An OK response turns the list into a map keyed by sku, so "year" finds its details.
        new SkuDetailsResponseListener(null, ok).onSkuDetailsResponse(result(0), Arrays.asList(year));
        assertEquals("$9.99", ok.value.get("year").getPrice());

        TaskFuture<Map<String, SkuDetails>> failed = new TaskFuture<>();
        // Code 3 (BILLING_UNAVAILABLE) with a null list fails the task with that code.
        new SkuDetailsResponseListener(null, failed).onSkuDetailsResponse(result(3), null);
        assertEquals(3, ((BillingException) failed.exception).responseCode);

        settle();
        // With no store, a single sku lookup fails with a BillingException.
        TaskFuture<SkuDetails> unavailable = BillingManager.instance.getSkuDetails("year");
        settle();
        assertTrue(unavailable.exception instanceof BillingException);
    }

    @Test
    public void priceLabelIsFilledBeforeAndAfterThePriceLoads() throws Exception {
        // Forces applyPrice down the path that queues its updater.
        RemoteConfig.configReady = false;
        TextView label = new TextView(FontApplication.instance);
        label.setText("%1$s / %2$s");
        ConfigUtils.applyPrice(label);
        // localPrice is empty and the period is "year", so the label reads " / year".
        assertEquals(" / year", label.getText().toString());
        assertEquals(1, RemoteConfig.pendingTasks.size());

        // Fills the sku cache with a current timestamp, so the updater can take the price from it.
        // The test then expects "$1.99".
        BillingManager.instance.skuDetailsCache = Collections.singletonMap("com.magicfont199.year",
                new SkuDetails("{\"productId\":\"com.magicfont199.year\",\"type\":\"subs\",\"price\":\"$1.99\"}"));
        BillingManager.instance.skuDetailsCacheTime = System.currentTimeMillis();
        // The queued updater is run by hand, in place of the config load that would run it.
        RemoteConfig.pendingTasks.poll().run();
        settle();
        assertEquals("$1.99 / year", label.getText().toString());
        assertTrue(ConfigUtils.priceLoaded);
        // The loaded price is also stored in default preferences under "localPrice".
        assertEquals("$1.99", PreferenceManager.getDefaultSharedPreferences(FontApplication.instance).getString("localPrice", null));

        label.setText("%1$s / %2$s");
        // After priceLoaded, the label is filled from the stored price and nothing more is queued.
        ConfigUtils.applyPrice(label);
        assertEquals("$1.99 / year", label.getText().toString());
        assertTrue(RemoteConfig.pendingTasks.isEmpty());
    }
}
