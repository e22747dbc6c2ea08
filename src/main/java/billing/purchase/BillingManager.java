/*
 * Wraps the Play BillingClient in one shared manager that checks purchase signatures with an RSA
 * public key, caches sku details and owned purchases, and returns each operation as a TaskFuture.
 * Every call that needs the client goes through runWhenConnected, which queues a Runnable in
 * pendingRequests and then either starts a connection or drains the queue on the main thread, one
 * task per post. Purchase results arrive in onPurchasesUpdated, which completes
 * pendingPurchasesTask and consumes verified items. QueryPurchasesTask and the sku loader chain
 * refill the two caches, and the purchase cache has an expiry plus a scheduled refresh that
 * queries again before it runs out.
 */
package billing.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.async.FlatMapListener;
import app.async.TaskExecutor;
import app.async.TaskFuture;
import app.async.TransformListener;
import app.dialog.LoadingDialog;
import common.base.helper.Helpers.ConfigUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Set once by getInstance and shared by every caller after that.
     */
    public static BillingManager instance;

    public BillingClient billingClient;
    /**
     * Stays null when the constructor gets an empty key, and is passed to
     * ConfigUtils.verifyPurchase as it is.
     */
    public PublicKey publicKey;

    //sku details
    public Map<String,SkuDetails> skuDetailsCache = new ConcurrentHashMap<>();
    /**
     * Epoch millis of the last sku details load. It starts at zero, so the first getSkuDetails
     * always queries the client.
     */
    public long skuDetailsCacheTime;

    //purchase cache
    public Map<String, List<Purchase>> purchaseCache = new ConcurrentHashMap<>();
    /**
     * Epoch millis until which purchaseCache is served without a query. It starts at zero, which
     * forces the first queryPurchases to reach the client, and each successful load or verified
     * purchase moves it 15 minutes (900000 ms) ahead.
     */
    public long purchaseCacheExpiry = 0;

    //pending tasks
    public LinkedBlockingQueue<Runnable> pendingRequests = new LinkedBlockingQueue<>();

    /**
     * Payload handed to consumePurchase for purchases from the current flow; onPurchasesUpdated
     * clears it at the end.
     */
    public String pendingPayload;
    /**
     * Future of the flow in progress, which onPurchasesUpdated completes and then clears. When it
     * is null, updates are still cached and consumed but nobody is notified.
     */
    public TaskFuture<List<Purchase>> pendingPurchasesTask;

    /**
     * Set before startConnection so that another connect() while it is true does not open a second
     * connection.
     */
    public boolean connecting=false;

    /**
     * Runs one queued task per main-thread post, then calls runWhenConnected(null, true). That
     * call either reconnects if the client is no longer ready or posts this runner again, so the
     * queue drains task by task until poll returns null.
     */
    public Runnable processQueueRunner=new Runnable() {
        @Override
        public void run() {
            Runnable task=pendingRequests.poll();
            if(task!=null){
                task.run();
                runWhenConnected(null,true);
            }
        }
    };

    public BillingManager(Context context, String pubKey) throws IOException {
        // An empty key skips decoding and leaves publicKey null. Otherwise the key is Base64 text
        // of an X.509-encoded RSA public key, and a malformed key is logged and thrown as an
        // IOException.
        if (!TextUtils.isEmpty(pubKey)) {
            try {
                byte[] decodedKey = Base64.decode(pubKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                String msg = "Invalid key specification: " + e;
                Log.w("IABUtil/Security", msg);
                throw new IOException(msg);
            }
        }

        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        // Registers this object as the purchases listener, so every purchase-flow outcome lands in
        // onPurchasesUpdated. The connection starts right away, asynchronously on the main thread.
        billingClient=BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        connect();
    }

    public static BillingManager getInstance(Context context,String pubKey) throws IOException{
        // The fast path takes no lock, and the second check inside the lock stops two racing
        // callers from each building a manager. Later calls ignore their context and key.
        if(instance!=null) return instance;
        synchronized (BillingManager.class){
            if(instance!=null) return instance;
            BillingManager tmp=new BillingManager(context,pubKey);
            instance=tmp;
            return instance;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Response 0 is the success path; code 1 marks the pending flow cancelled; any other code
        // fails it with that code and the debug message.
        if (result.getResponseCode() == 0) {
            if(purchases!=null) {
                List<Purchase> validPurchases=new ArrayList<>(purchases.size());
                for (Purchase purchase : purchases) {
                    // Only purchases whose JSON matches their signature under publicKey are cached
                    // and consumed.
                    if (ConfigUtils.verifyPurchase(publicKey,purchase.getOriginalJson(),purchase.getSignature())) {
                        try {
                            // If building the wrapper throws, the purchase is left out of
                            // validPurchases, so it is neither consumed nor returned, but it is
                            // still cached below.
                            validPurchases.add(new VerifiedPurchase(purchase, null));
                        } catch (Exception ignored) {

                        }
                        // The cache is keyed by the purchase's first sku, and the list for a sku
                        // is created on first use.
                        List<Purchase> userPurchases = purchaseCache.get(purchase.getSkus().get(0));
                        if (userPurchases == null) {
                            userPurchases = new ArrayList<>();
                            purchaseCache.put(purchase.getSkus().get(0), userPurchases);
                        }
                        userPurchases.add(purchase);
                        // Each verified purchase extends the cache life to now plus 15 minutes,
                        // which moves the refresh to ten minutes from now.
                        purchaseCacheExpiry = System.currentTimeMillis() + 15 * 60 * 1000;
                        scheduleCacheRefresh();
                    }
                }
                if(validPurchases.size()>0) {
                    // Read once before the loop so that every purchase in this batch is consumed
                    // with the same payload.
                    String payload=pendingPayload;
                    for (Purchase purchase : validPurchases) {
                        consumePurchase(purchase, payload).addListener(new ConsumeResultListener(this, purchase));
                    }
                    if(pendingPurchasesTask!=null)
                        pendingPurchasesTask.setValue(validPurchases);
                }else{
                    // A batch in which no purchase passed verification fails the flow with code 6.
                    if(pendingPurchasesTask!=null)
                        pendingPurchasesTask.setException(new BillingException(6,"not purchase data"));
                }
            }else {
                if(pendingPurchasesTask!=null)
                    pendingPurchasesTask.setException(new BillingException(6,"not purchase data"));
            }
        } else if (1 == result.getResponseCode()) {
            if(pendingPurchasesTask!=null)
                pendingPurchasesTask.markCancelled();
        } else{
            if(pendingPurchasesTask!=null)
                pendingPurchasesTask.setException(new BillingException(result.getResponseCode(),result.getDebugMessage()));
        }
        // Cleared on every path so the next flow starts without stale state.
        pendingPayload=null;
        pendingPurchasesTask=null;
    }

    /**
     * Resolves true at once for an acknowledged purchase in state 1, without contacting the
     * client. Any state other than 1 fails with code 6. Otherwise it queues consumeAsync and
     * resolves from the callback: true on code 0, or a BillingException carrying the code.
     */
    public TaskFuture<Boolean> consumePurchase(final Purchase purchase,final String token){
        final TaskFuture<Boolean> result=new TaskFuture<>();

        if(purchase.getPurchaseState()==1){
            if(purchase.isAcknowledged()){
                result.setValue(true);
                return result;
            }
        }else {
            result.setException(new BillingException(6,"Purchase State is invalid"));
            return result;
        }

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                String purchaseToken = purchase.getPurchaseToken();
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        int code = billingResult.getResponseCode();
                        if (code == 0) {
                            result.setValue(Boolean.TRUE);
                        } else {
                            result.setException(new BillingException(code, billingResult.getDebugMessage()));
                        }
                    }
                };
                billingClient.consumeAsync(params, listener);
            }
        },true);
        return result;
    }

    /**
     * Keeps at most one refresh pending by removing the previous refreshRunner before posting a
     * new one. The delay aims five minutes before expiry; for example, expiry = now + 900000 gives
     * 900000 - 300000 = 600000 ms.
     */
    public final void scheduleCacheRefresh(){
        TaskExecutor executor = TaskExecutor.getInstance();
        synchronized (executor) {
            executor.mainHandler.removeCallbacks(refreshRunner);
        }
        TaskExecutor delayedExecutor = TaskExecutor.getInstance();
        long delay = purchaseCacheExpiry-System.currentTimeMillis() -5*60*1000;
        synchronized (delayedExecutor) {
            delayedExecutor.mainHandler.postDelayed(refreshRunner, delay);
        }
    }

    /**
     * Forces a client query. When it succeeds it resets the expiry and calls scheduleCacheRefresh
     * again, so refreshes repeat about every ten minutes while queries keep succeeding.
     */
    public Runnable refreshRunner=new Runnable() {
        @Override
        public void run() {
            queryPurchases(true);
        }
    };

    /**
     * Groups verified purchases into output by first sku. The key is created before the signature
     * check, so a purchase that fails verification still leaves an empty list under its sku.
     */
    public static void addVerifiedPurchases(BillingManager manager, final String purchaseType, List<Purchase> rawPurchases, Map<String, List<Purchase>> output) {
        for (Purchase purchase : rawPurchases) {
            List<Purchase> userPurchases = output.get(purchase.getSkus().get(0));
            if (userPurchases == null) {
                userPurchases = new ArrayList<Purchase>();
                output.put(purchase.getSkus().get(0), userPurchases);
            }
            if (ConfigUtils.verifyPurchase(
                    manager.publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                userPurchases.add(purchase);
            }
        }
    }

    /**
     * Asks the client about one sku of the given type; SkuDetailsResponseListener receives the
     * answer for task.
     */
    public static void querySkuDetails(BillingManager manager, TaskFuture<Map<String, SkuDetails>> task, String sku, String skuType) {
        List<String> skus = Collections.singletonList(sku);
        ArrayList<String> skuList = new ArrayList<>(skus);
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener(manager, task);
        manager.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build(), listener);
    }

    public TaskFuture<SkuDetails> getSkuDetails(final String productId){
        final TaskFuture<SkuDetails> result=new TaskFuture<>();

        // The cache is used for 10 minutes (600000 ms) after the last load, and only for an id it
        // holds. A miss or an older cache queues a SkuDetailsLoader, which queries subs and then
        // inapp.
        if((System.currentTimeMillis()-skuDetailsCacheTime)<10*60*1000){
            SkuDetails value=skuDetailsCache.get(productId);
            if(value!=null){
                result.setValue(value);
                return result;
            }
        }
        runWhenConnected(new SkuDetailsLoader(this,productId,result),true);
        return result;
    }

    public TaskFuture<Map<String, List<Purchase>>> queryPurchases(boolean fresh) {
        final TaskFuture<Map<String,List<Purchase>>> result=new TaskFuture<>();
        // Without fresh, a live cache returns purchaseCache itself, the same map
        // QueryPurchasesTask clears and refills, not a snapshot.
        boolean hasCache=System.currentTimeMillis()<purchaseCacheExpiry;
        if(hasCache && !fresh){
            result.setValue(purchaseCache);
            return result;
        }

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                // Query for purchases asynchronously
                TaskExecutor.getInstance().executeTask(null, new QueryPurchasesTask(BillingManager.this,result));
            }
        },true);

        return result;
    }

    /**
     * Loads sku details behind a loading dialog, then starts a PurchaseFlowTask with them; the
     * returned future carries the purchase list. Closing the dialog cancels the sku load, and
     * errors from either stage are shown as toasts.
     */
    public TaskFuture<List<Purchase>> launchPurchaseFlow(Activity activity,String productId,
                                                         final String accountId, final String oldSku, final String productType){
        final TaskFuture<List<Purchase>> result=new TaskFuture<>();
        final LoadingDialog dialog=new LoadingDialog();
        final TaskFuture<SkuDetails> skuTask= getSkuDetails(productId);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                skuTask.markCancelled();
            }
        });
        dialog.show();

        skuTask.addListener(new TaskFuture.Listener<SkuDetails>() {
            @Override
            public void onComplete(TaskFuture<SkuDetails> task) {
                // The dialog closes on any outcome. A sku error with an empty message shows its
                // response code instead.
                dialog.dismiss();
                if(task.hasException()){
                    Exception e=task.exception;
                    if(e instanceof BillingException){
                        BillingException be=(BillingException) e;
                        if(TextUtils.isEmpty(be.getMessage()))
                            ConfigUtils.showToast("Query Error: "+be.responseCode);
                        else
                            ConfigUtils.showToast(be.getMessage());
                    }else{
                        ConfigUtils.showToast(e.getMessage());
                    }
                }
            }
        });
        // Shows failures of the whole flow the same way, with the code as fallback text.
        result.addListener(new TaskFuture.Listener<List<Purchase>>() {
            @Override
            public void onComplete(TaskFuture<List<Purchase>> task) {
                if(task.hasException()){
                    Exception e=task.exception;
                    if(e instanceof BillingException){
                        BillingException be=(BillingException) e;
                        if(TextUtils.isEmpty(be.getMessage()))
                            ConfigUtils.showToast("Google Play Error: "+be.responseCode);
                        else
                            ConfigUtils.showToast(be.getMessage());
                    }else{
                        ConfigUtils.showToast(e.getMessage());
                    }
                }
            }
        });
        TaskFuture.Mapper<TaskFuture<List<Purchase>>,SkuDetails> mapper=new TaskFuture.Mapper<TaskFuture<List<Purchase>>, SkuDetails>() {
            @Override
            public TaskFuture<List<Purchase>> apply(SkuDetails skuDetails) {
                final TaskFuture<List<Purchase>> payTask;
                // Details are null when neither the subs query nor the inapp query knew the id,
                // and that fails with code 4 without touching the client.
                if(skuDetails==null){
                    payTask=new TaskFuture<>();
                    payTask.setException(new BillingException(4,"Sku is not found"));
                }else{
                    payTask=new TaskFuture<>();
                    // The flow is queued like any other client call, so it waits for a connection.
                    runWhenConnected(new PurchaseFlowTask(BillingManager.this,skuDetails,
                            oldSku,productType,activity,payTask,accountId),true);
                }
                return payTask;
            }
        };

        // purchaseTask sits between the mapper's payTask and result, and mapper2 passes the
        // purchase list on unchanged.
        TaskFuture<List<Purchase>> purchaseTask=new TaskFuture<>();
        skuTask.addListener(new FlatMapListener(skuTask,result,mapper,purchaseTask));
        TaskFuture.Mapper<List<Purchase>, List<Purchase>> mapper2 = new TaskFuture.Mapper<List<Purchase>, List<Purchase>>() {
            @Override
            public List<Purchase> apply(List<Purchase> purchases) {
                return purchases;
            }
        };

        purchaseTask.addListener(new TransformListener(purchaseTask,result,mapper2));
        return result;
    }

    /**
     * task may be null to only restart the queue. When start is set and the client is not ready,
     * queued work waits for the connection; otherwise processQueueRunner is posted to run it on
     * the main thread.
     */
    public final void runWhenConnected(Runnable task,boolean start){
        if(task!=null) pendingRequests.add(task);
        if(start && !billingClient.isReady()){
            connect();
        }else {
            TaskExecutor.getInstance().postToMain(processQueueRunner);
        }
    }

    /**
     * Sets up Billing Manager
     */
    public final void connect() {
        // The readiness and connecting checks run on the main thread, so a call while already
        // connected or connecting does nothing.
        TaskExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                if (!billingClient.isReady() && !connecting) {
                    connecting=true;
                    BillingConnectionListener listener = new BillingConnectionListener(BillingManager.this);
                    billingClient.startConnection(listener);
                }
            }
        });
    }
}
