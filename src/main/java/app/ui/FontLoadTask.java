/*
 * Builds one page of list items in the background from the bundled app_font.json asset, then
 * appends them to the activity's adapter. For each of 100 positions on the page, it joins array
 * entries from index 10 onward under two keys. It takes a headline and body from string resources
 * named after the position where they exist. For users without a subscription, it inserts an ad
 * placeholder after every third item. Positions with no text under either key are skipped.
 */
package app.ui;

import billing.purchase.BillingManager2;

import app.async.BackgroundTask;

import com.solsaza.magic.font.MainActivity;
import com.solsaza.magic.font.base.FontApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads2.NativeAdHolder;

import common.base.helper.Helpers.ConfigUtils;

public class FontLoadTask extends BackgroundTask {
    public final int pageIndex;
    public final MainActivity activity;

    public FontLoadTask(MainActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    @Override
    public Object doInBackground(Object unused) {
        List<NativeAdHolder> items = new ArrayList<>();
        try {
            String str = ConfigUtils.readAssetText("app_font.json", "utf-8");
            JSONObject object = new JSONObject(str);
            // count tracks items actually added, not loop positions, so skipped positions do not
            // shift the ad spacing.
            int count = 0;
            for (int i = 0; i < 100; i++) {
                // Page p covers positions p*100 through p*100+99; for example, page 2 with i = 5
                // gives position 205.
                int pos = pageIndex * 100 + i;
                String key1 = String.format("1-%s-0-0-1", pos + "");

                String key2 = String.format("1-%s-0-0-0", pos + "");
                StringBuffer buff = new StringBuffer();
                JSONArray array = object.optJSONArray(key1);
                if (array != null) {
                    // Entries before index 10 are skipped, so an array with 10 or fewer entries
                    // adds nothing.
                    for (int j = 10; j < array.length(); j++) {
                        String s = array.optString(j);
                        buff.append(s);
                    }
                }
                array = object.optJSONArray(key2);// maybe null
                if (array != null) {
                    for (int j = 10; j < array.length(); j++) {
                        String s = array.optString(j);
                        buff.append(s);
                    }
                }
                // Empty text under both keys means this position produces no item.
                if (buff.length() == 0) {
                    continue;
                }
                NativeAdHolder font = new NativeAdHolder();
                font.headline = "";
                font.body = "";
                font.callToAction = buff.toString();
                font.position = pos;
                font.retries = 1;
                // Math.random()*10 lies in [0, 10), so this is true roughly 30% of the time.
                font.visible = Math.random() * 10 <= 3;

                // 替换标题 描述
                int titleRes = FontApplication.instance.getResources()
                        .getIdentifier(String.format("font_info_1_%s_title", pos + ""), "string", FontApplication.instance.getPackageName());
                int descRes = FontApplication.instance.getResources()
                        .getIdentifier(String.format("font_info_1_%s_desc", pos + ""), "string", FontApplication.instance.getPackageName());
                // getIdentifier returns 0 when no resource matches, and the empty headline or body
                // is then kept.
                if (titleRes != 0) {
                    font.headline = FontApplication.instance.getString(titleRes);
                }
                if (descRes != 0) {
                    font.body = FontApplication.instance.getString(descRes);
                }
                items.add(font);


                count++;
                // With no subscription, an ad holder follows the 3rd, 6th, 9th and later items.
                if (count % 3 == 0 && !BillingManager2.getInstance().isSubscribed()) {
                    NativeAdHolder adHolder = new NativeAdHolder();
                    adHolder.isAd = true;
                    items.add(adHolder);
                }
            }
        } catch (JSONException e) {
            // A parse error ends the loop early, and the items built so far are still returned.
            e.printStackTrace();
        }
        return items;
    }

    @Override
    public void onPostExecute(Object result) {
        List<NativeAdHolder> items = (List<NativeAdHolder>) result;
        // Items are appended after earlier pages rather than replacing them, and the whole list is
        // redrawn.
        activity.adapter.fonts.addAll(items);
        activity.adapter.notifyDataSetChanged();
    }
}
