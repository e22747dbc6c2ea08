/*
 * Static helpers used by the app's screens and billing code: reading asset text, logging events,
 * filling price labels, checking purchase signatures, and checking or opening the system keyboard
 * settings. Price state sits in two statics, localPrice and priceLoaded. applyPrice formats a
 * label from localPrice right away and, until priceLoaded is set, also hands the label to a
 * PriceLabelUpdater that runs at once or waits in RemoteConfig.pendingTasks until remote config is
 * ready.
 */
package common.base.helper;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.ActivityStack;
import app.activity.RemoteConfig;
import app.analytics.AnswersEvent;
import app.analytics.EventLoggerHolder;
import app.billing.PriceLabelUpdater;

import com.solsaza.magic.font.base.FontApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.Signature;

public class Helpers {

    public static class ConfigUtils {
        /**
         * Read once, when ConfigUtils is first initialised, so later changes to the stored
         * preference show up here only if something assigns this field. The "" default makes a
         * price placeholder format to nothing.
         */
        public static String localPrice = PreferenceManager.getDefaultSharedPreferences(FontApplication.instance).getString("localPrice", "");
        public static boolean priceLoaded;

        public static String readAssetText(String name, String charset) {
            try (InputStream in = FontApplication.instance.getAssets().open(name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Reads until end of stream, then decodes all the bytes in one step, so a
                // multi-byte character split across two 8 KB reads still decodes correctly.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString(charset);
            } catch (IOException e) {
                // A missing or unreadable asset surfaces as an unchecked exception, so callers
                // have no checked exception to handle.
                throw new RuntimeException(e);
            }
        }

        public static void logEvent(String name) {
            EventLoggerHolder.logger.log(new AnswersEvent(name));
        }

        // The label's text is a format: %1$s the price, %2$s the period.
        public static void applyPrice(TextView label) {
            // The label's current text is the format, so the label must still hold the raw
            // pattern. With "%1$s / %2$s", an empty localPrice and period "year", the label shows
            // " / year".
            String format = label.getText().toString();
            label.setText(String.format(format, localPrice, RemoteConfig.getPeriod()));
            // Once priceLoaded is set, the label is formatted from localPrice and no updater is
            // created or queued.
            if (!priceLoaded) {
                PriceLabelUpdater updater = new PriceLabelUpdater(label, format);
                // If remote config is not ready, the updater is queued, so it runs only once the
                // config tasks are run.
                if (RemoteConfig.configReady) {
                    updater.run();
                } else {
                    RemoteConfig.pendingTasks.add(updater);
                }
            }
        }

        public static void showToast(String message) {
            Toast.makeText(FontApplication.instance, message, Toast.LENGTH_SHORT).show();
        }

        public static boolean verifyPurchase(PublicKey key, String signedData, String signature) {
            // A null key is rejected before any Signature object is made.
            if (key == null) {
                return false;
            }
            try {
                // The data is hashed as its UTF-8 bytes and the signature is Base64-decoded. Any
                // failure, such as bad Base64 or a key of the wrong type, returns false instead of
                // throwing.
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(key);
                verifier.update(signedData.getBytes("UTF-8"));
                return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
            } catch (Exception e) {
                return false;
            }
        }

        public static boolean isKeyboardEnabled() {
            // True if any enabled input method comes from this app's package.
            for (InputMethodInfo info : ((InputMethodManager) FontApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE)).getEnabledInputMethodList()) {
                if (info.getPackageName().equals(FontApplication.instance.getPackageName())) {
                    return true;
                }
            }
            return false;
        }

        public static boolean isKeyboardSelected() {
            String id = Settings.Secure.getString(FontApplication.instance.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            // The setting holds an id of the form package/class. Matching the package plus "/"
            // keeps out another package whose name only begins with ours. An unset value is null
            // and gives false.
            return id != null && id.startsWith(FontApplication.instance.getPackageName() + "/");
        }

        public static void openKeyboardSettings() {
            ActivityStack.instance.launchActivity(null, new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        }

        public static void showKeyboardPicker() {
            ((InputMethodManager) FontApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
        }
    }
}
