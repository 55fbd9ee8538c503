/*
 * Tests the home screen's back-button exit flow under Robolectric. The first back press shows a
 * feedback prompt, and closing it finishes the activity. Later presses show an exit confirmation
 * whose "No" keeps the app and "Yes" finishes it. Ticking its never-show-again box stores a
 * preference, after which back finishes at once. The helpers send back as a key press, run the
 * main looper, and pick the newest support AlertDialog from Robolectric's shown-dialog list. Each
 * later test passes the feedback prompt first, so its own back presses reach the exit dialog.
 */
package com.zentara.todays.weather.local.weather.radar;

import static com.zentara.todays.weather.local.weather.radar.RadarTest.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExitTest extends HostTest {

    static void pressBack(MainActivity main) {
        // Both halves are sent because the platform acts on back when a tracked press is released.
        // The looper is then idled so that work posted by the press, such as showing a dialog,
        // runs before the caller looks.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last support AlertDialog shown (the home page also shows loading dialogs). */
    static AlertDialog latestAlert() {
        // The loop keeps overwriting found, so the last AlertDialog in shown order wins. The
        // result is null if none was shown.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    static void settle() {
        // Advancing the clock 500 ms runs delayed posts such as dialog dismissal and finish calls,
        // which idle() alone would not reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The first back shows the feedback prompt; the app finishes once it is closed. */
    static void passFeedbackPrompt() {
        MainActivity first = launchHome();
        pressBack(first);
        AlertDialog prompt = latestAlert();
        assertEquals("Do you enjoy this app? Rate it or tell us what to improve.",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Posted work is let run first, so the check proves the prompt by itself does not end the
        // activity.
        settle();
        assertFalse(first.isFinishing());
        // The negative button closes the prompt, and only after that is the activity expected to
        // finish.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(first.isFinishing());
    }

    @Test
    public void firstBackShowsFeedbackPromptThenFinishesWhenDone() {
        passFeedbackPrompt();
    }

    @Test
    public void laterBackAsksToExitNoStaysYesFinishes() {
        passFeedbackPrompt();
        MainActivity main = launchHome();
        pressBack(main);
        AlertDialog exit = latestAlert();
        // "No" must dismiss this dialog and leave the activity running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        pressBack(main);
        AlertDialog again = latestAlert();
        // The second press must build a fresh dialog rather than reshow the dismissed one.
        assertTrue(again != exit && again.isShowing());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void neverShowAgainIsKeptAndNextBackFinishesAtOnce() {
        passFeedbackPrompt();
        MainActivity main = launchHome();
        pressBack(main);
        AlertDialog exit = latestAlert();
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        // The box is ticked and then "No" is pressed, so the choice is stored even when the user
        // stays.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(main.getSharedPreferences("com.zentara.todays.weather.local.weather.radar.EXIT_APP_PREF", 0)
                .getBoolean("EXIT_APP_SEL", false));

        MainActivity next = launchHome();
        pressBack(next);
        assertTrue(next.isFinishing());
        // latestAlert is unchanged, which proves the next launch finished without showing any new
        // dialog.
        assertEquals(exit, latestAlert());
    }
}
