/*
 * Checks whether the private "app" preferences hold a key built as type-productId; for example, 2
 * and 15 give "2-15".
 */
package app.billing;

import android.content.SharedPreferences;

import com.solsaza.magic.font.base.FontApplication;

public class PriceStore {
    public static SharedPreferences prefs = FontApplication.instance.getSharedPreferences("app", 0);

    public static boolean hasCached(int type, int productId) {
        return prefs.contains(type + "-" + productId);
    }
}
