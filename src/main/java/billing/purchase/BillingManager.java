package billing.purchase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.Base64;

import app.async.FlatMapListener;
import app.async.TaskExecutor;
import app.async.TaskFuture;
import app.dialog.LoadingDialog;

import c.a.a.a.a0;
import c.a.a.a.d0;
import c.a.a.a.s;
import c.a.a.a.u;
import c.a.a.a.v;
import c.a.a.a.w;
import c.a.a.a.y;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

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
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

public class BillingManager implements c.a.a.a.h {
    public static BillingManager instance;

    public c.a.a.a.c_2 billingClient;
    public PublicKey publicKey;

    //sku details
    public Map<String,SkuDetails> skuDetailsCache;
    public long skuDetailsCacheTime;

    //purchase cache
    public Map<String, List<Purchase>> purchaseCache = new ConcurrentHashMap<>();
    public long purchaseCacheExpiry = 0;

    //pending tasks
    public LinkedBlockingQueue<Runnable> pendingRequests = new LinkedBlockingQueue<>();

    public String pendingPayload;
    public TaskFuture<List<Purchase>> pendingPurchasesTask;

    public boolean connecting=false;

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
        if (!TextUtils.isEmpty(pubKey)) {
            try {
                byte[] decodedKey = Base64.decode(pubKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                String msg = "Invalid key specification: " + e;
                c.a.a.b.a_2.f("IABUtil/Security", msg);
                throw new IOException(msg);
            }
        }

        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }

        billingClient=new c.a.a.a.d(null, true, 0, context, this, 0);
        connect();
    }

    public static BillingManager getInstance(Context context,String pubKey) throws IOException{
        if(instance!=null) return instance;
        synchronized (BillingManager.class){
            if(instance!=null) return instance;
            BillingManager tmp=new BillingManager(context,pubKey);
            instance=tmp;
            return instance;
        }
    }

    @Override
    public void h(c.a.a.a.g result, List<Purchase> purchases) {
        if (result.a == 0) {
            if(purchases!=null) {
                List<Purchase> validPurchases=new ArrayList<>(purchases.size());
                for (Purchase purchase : purchases) {
                    if (b.b.k.f.a_2.e0(publicKey,purchase.b(),purchase.e())) {
                        try {
                            validPurchases.add(new VerifiedPurchase(purchase, null));
                        } catch (Exception ignored) {

                        }
                        List<Purchase> userPurchases = purchaseCache.get(purchase.f());
                        if (userPurchases == null) {
                            userPurchases = new ArrayList<>();
                            purchaseCache.put(purchase.f(), userPurchases);
                        }
                        userPurchases.add(purchase);
                        purchaseCacheExpiry = System.currentTimeMillis() + 15 * 60 * 1000;
                        scheduleCacheRefresh();
                    }
                }
                if(validPurchases.size()>0) {
                    String payload=pendingPayload;
                    for (Purchase purchase : validPurchases) {
                        consumePurchase(purchase, payload).addListener(new ConsumeResultListener(this, purchase));
                    }
                    if(pendingPurchasesTask!=null)
                        pendingPurchasesTask.setValue(validPurchases);
                }else{
                    if(pendingPurchasesTask!=null)
                        pendingPurchasesTask.setException(new BillingException(6,"not purchase data"));
                }
            }else {
                if(pendingPurchasesTask!=null)
                    pendingPurchasesTask.setException(new BillingException(6,"not purchase data"));
            }
        } else if (1 == result.a) {
            if(pendingPurchasesTask!=null)
                pendingPurchasesTask.markCancelled();
        } else{
            if(pendingPurchasesTask!=null)
                pendingPurchasesTask.setException(new BillingException(result.a,result.b));
        }
        pendingPayload=null;
        pendingPurchasesTask=null;
    }

    public TaskFuture<Boolean> consumePurchase(final Purchase purchase,final String token){
        final TaskFuture<Boolean> result=new TaskFuture<>();

        if(purchase.c()==1){
            if(purchase.g()){
                result.setValue(true);
                return result;
            }
        }else {
            result.setException(new BillingException(6,"Purchase State is invalid"));
        }

        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                String purchaseToken = purchase.d();
                c.a.a.a.a_2 params = new c.a.a.a.a_2(null);
                params.a = token;
                params.b = purchaseToken;
                c.a.a.a.b_2 listener = new c.a.a.a.b_2() {
                    @Override
                    public void a(c.a.a.a.g billingResult) {
                        int code = billingResult.a;
                        if (code == 0) {
                            result.setValue(Boolean.TRUE);
                        } else {
                            result.setException(new BillingException(code, billingResult.b));
                        }
                    }
                };
                c.a.a.a.d client = (c.a.a.a.d) billingClient;
                if (!client.a()) {
                    listener.a(s.o);
                } else if (TextUtils.isEmpty(params.b)) {
                    c.a.a.b.a_2.f("BillingClient", "Please provide a valid purchase token.");
                    listener.a(s.j);
                } else if (!client.n) {
                    listener.a(s.b);
                } else if ((Future) client.d(new a0(client, params, listener), 30000L, new d0(listener)) == null) {
                    listener.a(client.f());
                }
            }
        },true);
        return result;
    }

    public final void scheduleCacheRefresh(){
        TaskExecutor executor = TaskExecutor.getInstance();
        synchronized (executor) {
            executor.handler.removeCallbacks(refreshRunner);
        }
        TaskExecutor delayedExecutor = TaskExecutor.getInstance();
        long delay = purchaseCacheExpiry-System.currentTimeMillis() -5*60*1000;
        synchronized (delayedExecutor) {
            delayedExecutor.handler.postDelayed(refreshRunner, delay);
        }
    }

    public Runnable refreshRunner=new Runnable() {
        @Override
        public void run() {
            queryPurchases(true);
        }
    };

    public static void addVerifiedPurchases(BillingManager manager, final String purchaseType, List<Purchase> rawPurchases, Map<String, List<Purchase>> output) {
        for (Purchase purchase : rawPurchases) {
            List<Purchase> userPurchases = output.get(purchase.f());
            if (userPurchases == null) {
                userPurchases = new ArrayList<Purchase>();
                output.put(purchase.f(), userPurchases);
            }
            if (b.b.k.f.a_2.e0(
                    manager.publicKey, purchase.b(), purchase.e())) {
                userPurchases.add(purchase);
            }
        }
    }

    public static void querySkuDetails(BillingManager manager, TaskFuture<Map<String, SkuDetails>> task, String sku, String skuType) {
        List<String> skus = Collections.singletonList(sku);
        ArrayList<String> skuList = new ArrayList<>(skus);
        SkuDetailsResponseListener listener = new SkuDetailsResponseListener(manager, task);
        c.a.a.a.d client = (c.a.a.a.d) manager.billingClient;
        if (!client.a()) {
            listener.a(s.o, null);
        } else if (TextUtils.isEmpty(skuType)) {
            c.a.a.b.a_2.f("BillingClient", "Please fix the input params. SKU type can't be empty.");
            listener.a(s.g_3, null);
        } else if ((Future) client.d(new w(client, skuType, skuList, null, listener), 30000L, new y(listener)) == null) {
            listener.a(client.f(), null);
        }
    }

    public TaskFuture<SkuDetails> getSkuDetails(final String productId){
        final TaskFuture<SkuDetails> result=new TaskFuture<>();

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
                dialog.dismiss();
                if(task.hasException()){
                    Exception e=task.exception;
                    if(e instanceof BillingException){
                        BillingException be=(BillingException) e;
                        if(TextUtils.isEmpty(be.getMessage()))
                            b.b.k.f.a_2.Z("Query Error: "+be.responseCode);
                        else
                            b.b.k.f.a_2.Z(be.getMessage());
                    }else{
                        b.b.k.f.a_2.Z(e.getMessage());
                    }
                }
            }
        });
        result.addListener(new TaskFuture.Listener<List<Purchase>>() {
            @Override
            public void onComplete(TaskFuture<List<Purchase>> task) {
                if(task.hasException()){
                    Exception e=task.exception;
                    if(e instanceof BillingException){
                        BillingException be=(BillingException) e;
                        if(TextUtils.isEmpty(be.getMessage()))
                            b.b.k.f.a_2.Z("Google Play Error: "+be.responseCode);
                        else
                            b.b.k.f.a_2.Z(be.getMessage());
                    }else{
                        b.b.k.f.a_2.Z(e.getMessage());
                    }
                }
            }
        });
        TaskFuture.Mapper<SkuDetails,TaskFuture<List<Purchase>>> mapper=new TaskFuture.Mapper<SkuDetails, TaskFuture<List<Purchase>>>() {
            @Override
            public TaskFuture<List<Purchase>> apply(SkuDetails skuDetails) {
                final TaskFuture<List<Purchase>> payTask;
                if(skuDetails==null){
                    payTask=new TaskFuture<>();
                    payTask.setException(new BillingException(4,"Sku is not found"));
                }else{
                    payTask=new TaskFuture<>();
                    runWhenConnected(new PurchaseFlowTask(BillingManager.this,skuDetails,
                            oldSku,productType,activity,payTask,accountId),true);
                }
                return payTask;
            }
        };

        TaskFuture<List<Purchase>> purchaseTask=new TaskFuture<>();
        skuTask.addListener(new FlatMapListener(skuTask,result,mapper,purchaseTask));
        TaskFuture.Mapper<List<Purchase>, List<Purchase>> mapper2 = new TaskFuture.Mapper<List<Purchase>, List<Purchase>>() {
            @Override
            public List<Purchase> apply(List<Purchase> purchases) {
                return purchases;
            }
        };

        purchaseTask.addListener(new TaskFuture.MapListener(purchaseTask,result,mapper2));
        return result;
    }

    public final void runWhenConnected(Runnable task,boolean start){
        if(task!=null) pendingRequests.add(task);
        if(start && !billingClient.a()){
            connect();
        }else {
            TaskExecutor.getInstance().postToMain(processQueueRunner);
        }
    }

    /**
     * Sets up Billing Manager
     */
    public final void connect() {
        TaskExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                if (!billingClient.a() && !connecting) {
                    connecting=true;
                    BillingConnectionListener listener = new BillingConnectionListener(BillingManager.this);
                    c.a.a.a.d client = (c.a.a.a.d) billingClient;
                    if (client.a()) {
                        c.a.a.b.a_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
                        listener.a(s.n);
                    } else {
                        int state = client.a;
                        if (state == 1) {
                            c.a.a.b.a_2.f("BillingClient",
                                    "Client is already in the process of connecting to billing service.");
                            listener.a(s.d);
                        } else if (state == 3) {
                            c.a.a.b.a_2.f("BillingClient",
                                    "Client was already closed and can't be reused. Please create another instance.");
                            listener.a(s.o);
                        } else {
                            client.a = 1;
                            u receiverHolder = client.d_3;
                            v receiver = receiverHolder.b;
                            Context receiverContext = receiverHolder.a;
                            IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                            if (!receiver.b) {
                                receiverContext.registerReceiver(receiver.c_4.b, filter);
                                receiver.b = true;
                            }
                            c.a.a.b.a_2.e("BillingClient", "Starting in-app billing setup.");
                            client.i = client.new a_2(listener, null);
                            // bind to the Play Store billing service
                            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                            intent.setPackage("com.android.vending");
                            List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
                            if (services != null && !services.isEmpty()) {
                                ServiceInfo serviceInfo = services.get(0).serviceInfo;
                                if (serviceInfo != null) {
                                    String packageName = serviceInfo.packageName;
                                    String className = serviceInfo.name;
                                    if ("com.android.vending".equals(packageName) && className != null) {
                                        ComponentName component = new ComponentName(packageName, className);
                                        Intent bindIntent = new Intent(intent);
                                        bindIntent.setComponent(component);
                                        bindIntent.putExtra("playBillingLibraryVersion", client.b);
                                        if (client.e.bindService(bindIntent, client.i, 1)) {
                                            c.a.a.b.a_2.e("BillingClient", "Service was bonded successfully.");
                                            return;
                                        }
                                        c.a.a.b.a_2.f("BillingClient", "Connection to Billing service is blocked.");
                                    } else {
                                        c.a.a.b.a_2.f("BillingClient", "The device doesn't have valid Play Store.");
                                    }
                                }
                            }
                            client.a = 0;
                            c.a.a.b.a_2.e("BillingClient", "Billing service unavailable on device.");
                            listener.a(s.c_4);
                        }
                    }
                }
            }
        });
    }
}
