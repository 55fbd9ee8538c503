package com.zentara.todays.weather.local.weather.radar.lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.util.AdManager;
import com.zentara.todays.weather.local.weather.radar.util.IntentHelper;
import com.zentara.todays.weather.local.weather.radar.weather.AdHolder;

/**
 * Feedback by e-mail: the drawer's "feedback" and "report a problem" mails, and the prompt shown
 * when the user leaves the app (rate, send feedback or just exit). Once the prompt is closed the
 * pending flag is set; MainActivity polls it and then finishes.
 */
public class FeedbackSender {

    private static boolean feedbackPending = false;

    public static boolean isFeedbackPending() {
        return feedbackPending;
    }

    public static void setFeedbackPending(boolean pending) {
        feedbackPending = pending;
    }

    /**
     * Opens a mail composer addressed to email with the subject and body filled in.
     */
    public static void sendMail(Context context, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * Shows the exit prompt, with the ad under its message, for the first maxPrompts exits only.
     * Returns whether it was shown.
     */
    public static boolean promptFeedback(final Activity activity, int maxPrompts, AdView ad, final String subject) {
        SharedPreferences preferences = activity.getSharedPreferences("FEEDBACK_SENDER", Context.MODE_PRIVATE);
        int promptCount = preferences.getInt("PROMPT_COUNT", 0);
        if (promptCount >= maxPrompts) {
            return false;
        }
        preferences.edit().putInt("PROMPT_COUNT", promptCount + 1).apply();
        LinearLayout adLayout = new LinearLayout(activity);
        AdManager.showBanner(adLayout, ad);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.feedback_prompt_message)
                .setView(adLayout)
                .setPositiveButton(R.string.feedback_prompt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentHelper.rateApp(activity);
                    }
                })
                .setNeutralButton(R.string.feedback_prompt_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMail(activity, AdHolder.feedbackEmail, subject, activity.getString(R.string.feedback_hint_str));
                    }
                })
                .setNegativeButton(R.string.feedback_prompt_exit, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        feedbackPending = true;
                    }
                })
                .show();
        return true;
    }
}
