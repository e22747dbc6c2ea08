package billing.purchase;

import app.async.Marker;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

// A Purchase copied from one whose signature was verified.
public class VerifiedPurchase extends Purchase {
    public VerifiedPurchase(Purchase purchase, Marker marker) throws JSONException {
        super(purchase.getOriginalJson(), purchase.getSignature());
    }
}
