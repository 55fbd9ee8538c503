package com.zentara.todays.weather.local.weather.radar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchSmokeTest extends HostTest {
    @Test
    public void launches() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> false);
        android.view.View root = a.getWindow().getDecorView();
        dump(root, "");
    }

    static void dump(android.view.View v, String ind) {
        if (v.getVisibility() != android.view.View.VISIBLE) return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0)
            System.out.println(ind + "TEXT " + ((android.widget.TextView) v).getText());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }
}
