/*
 * Launches MainActivity with a launcher intent, waits for its list to fill, and prints its rows
 * and any activity it started. It then saves a PNG of the main window. Next it creates the input
 * method service, attaches it to an EditText's connection through the framework's private fields,
 * and starts input. It finishes by saving a PNG of the keyboard to target/screens.
 */
package com.solsaza.magic.font;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.ads2.NativeAdHolder;

import com.solsaza.magic.font.ime.FontMethodService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

// Starts the app in its host, Robolectric, as a launcher and a text field would: `mvn -B test -Dtest=Start`.
// It is the start command, not one of the tests.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The list fills from work posted to the main looper, so each pass sleeps 20 ms and then
        // idles the looper to run what was posted. After 200 passes (about 4 s) it goes on even if
        // the list is still empty.
        for (int i = 0; i < 200 && main.adapter.fonts.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs any tasks posted during the last fill pass, so the printed rows are complete.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Magic Font: " + main.adapter.getItemCount() + " rows");
        for (NativeAdHolder row : main.adapter.fonts) {
            System.out.println(row.isAd ? "  [ad]" : "  " + row.headline + ": " + row.callToAction);
        }
        // Returns null when the activity started nothing, which is printed as "nothing".
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("Opened next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        save(main.getWindow().getDecorView(), 480, 800, "main.png");

        EditText field = new EditText(main);
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.notes";
        info.inputType = InputType.TYPE_CLASS_TEXT;
        FontMethodService service = Robolectric.buildService(FontMethodService.class).create().get();
        // The keyboard view is built here and kept, because it is the view rendered to
        // keyboard.png once input has started.
        View keyboard = service.onCreateInputView();
        // onStartInputView works with the editor info and input connection that the system would
        // normally attach, so both private fields are set before it runs.
        ReflectionHelpers.setField(service, "mInputEditorInfo", info);
        ReflectionHelpers.setField(service, "mStartedInputConnection", field.onCreateInputConnection(info));
        service.onStartInputView(info, false);
        save(keyboard, 320, 300, "keyboard.png");
        System.out.println("Keyboard tabs: " + service.pageTabs.getChildCount() + ", screens in target/screens");
    }

    public static void save(View view, int width, int height, String name) throws Exception {
        // EXACTLY specs force the given size whatever the view's own layout params ask for, so the
        // saved image always has the requested size.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // mkdirs creates the folder on the first run, and its result is ignored when the folder
        // already exists.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name)) {
            // PNG is lossless, so the quality value 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
