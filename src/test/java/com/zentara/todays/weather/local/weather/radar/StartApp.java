/*
 * Runs the app on the host from its launcher screen to the home page, then saves what the page
 * shows. The unit settings screen is confirmed, and MainActivity is built from the intent that
 * screen asked to start. The test then polls until a temperature text is both on screen and
 * non-empty. The window's decor view is drawn into an ARGB bitmap and written as screen.png under
 * the build.dir system property (target when unset). Every visible non-empty text is printed in
 * tree order. Native graphics mode and the fixed 360 by 640 dp xxhdpi qualifier give real pixels
 * at a known size.
 */
package com.zentara.todays.weather.local.weather.radar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.activities.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs the app on the host until the home page shows its forecast, then saves the screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends HostTest {
    @Test
    public void start() throws Exception {
        // The launcher is the unit settings screen: on a first run the user confirms it, then it
        // opens MainActivity.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_setting_done).performClick();
        // Robolectric does not launch the next activity itself, so the started intent is taken
        // from the shadow and MainActivity is built with exactly that intent.
        Intent home = shadowOf(settings).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> {
            TextView t = shown(root, R.id.tvTemperature);
            return t != null && t.getText().length() > 0;
        });
        // The bitmap takes the decor view's laid-out width and height, so drawing happens only
        // after the wait above has let layout run.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
        System.out.println("screen: " + png);
    }

    /** The view with this id that is on screen, or null. */
    private static TextView shown(View v, int id) {
        // A matching id counts only when the view has a visible rect on screen. A same-id view not
        // on screen is passed over and the depth-first search goes on. The cast assumes the id
        // belongs to a TextView.
        if (v.getId() == id && v.getGlobalVisibleRect(new Rect())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = shown(((ViewGroup) v).getChildAt(i), id);
                if (t != null) return t;
            }
        return null;
    }

    private static void print(View v) {
        // Only text views that have text and a visible rect are printed. Children are visited in
        // order, so the printed lines follow the view tree.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect()))
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
