package billing.purchase;

import android.util.Log;

import app.async.BackgroundTask;
import app.async.TaskFuture;

import c.a.a.a.s;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryPurchasesTask extends BackgroundTask<Void, Void, Map<String, List<Purchase>>> {

    public final BillingManager manager;
    public final TaskFuture<Map<String, List<Purchase>>> task;

    public QueryPurchasesTask(BillingManager manager,TaskFuture<Map<String, List<Purchase>>> task) {
        this.manager = manager;
        this.task=task;
    }

    @Override
    public Map<String, List<Purchase>> doInBackground(Void param) {
        Map<String, List<Purchase>> result=new HashMap<>();
        Purchase.a_2 inPurchases = manager.billingClient.b("inapp");

        if(inPurchases.b.a==0){
            List<Purchase> purchases=inPurchases.a;
            BillingManager.addVerifiedPurchases(manager,"inapp",purchases,result);
        }

        // check whether subscriptions are supported
        c.a.a.a.d client = (c.a.a.a.d) manager.billingClient;
        c.a.a.a.g isSubSupported;
        if (!client.a()) {
            isSubSupported = s.o;
        } else if (client.j) {
            isSubSupported = s.n;
        } else {
            isSubSupported = s.i;
        }
        if (isSubSupported.a != 0) {
            Log.d("billing",String.format("areSubscriptionsSupported() got an error response: " + isSubSupported.b));
        }

        boolean subSupported=isSubSupported.a==0;
        if(subSupported){
            Purchase.a_2 subPurchases = manager.billingClient.b("subs");
            if(subPurchases.b.a==0){
                List<Purchase> purchases=subPurchases.a;
                BillingManager.addVerifiedPurchases(manager,"subs",purchases,result);
            }else {
                task.setException(new BillingException(subPurchases.b.a,subPurchases.b.b));
                return null;
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(Map<String, List<Purchase>> result) {
        if(result!=null) {
            manager.purchaseCache.clear();
            if (result.size()>0)
                manager.purchaseCache.putAll(result);
            manager.purchaseCacheExpiry = System.currentTimeMillis() + 15 * 60 * 1000;
            manager.scheduleCacheRefresh();
            task.setValue(result);
        }
    }
}
