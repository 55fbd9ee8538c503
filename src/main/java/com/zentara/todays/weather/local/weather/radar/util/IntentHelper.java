/*
 * Opens store pages for this app, its pro edition and the developer, and shares the app link
 * through a chooser. Each store method tries the store-app URI first and falls back to the web
 * page when no activity handles it; a failed fallback is ignored. Sharing builds one intent per
 * known target tag, each pinned to an installed package whose name contains the tag.
 */
package com.zentara.todays.weather.local.weather.radar.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IntentHelper {
    public static void rateApp(Context context) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets these intents launch from a context that is not an activity.
        rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            rateIntent.setData(Uri.parse("market://details?id=com.sampledev.todays.weather.local.weather.radar"));
            context.startActivity(rateIntent);
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sampledev.todays.weather.local.weather.radar"));
                context.startActivity(rateIntent);
            } catch (Exception e2) {

            }
        }
    }

    public static void openDeveloperPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://developer?id=SampleDev"));
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=SampleDev"));
                context.startActivity(intent);
            } catch (Exception e2) {

            }
        }
    }

    public static void openProApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.sampledev.todays.weather.local.weather.radar.pro"));
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sampledev.todays.weather.local.weather.radar.pro"));
                context.startActivity(intent);
            } catch (Exception e2) {

            }
        }
    }

    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        List<Intent> intents = new ArrayList<Intent>();
        // Tags are matched against lowercased package and activity names, so any name that
        // contains the tag qualifies.
        String[] tags = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        for (String tag : tags) {
            Intent intent = createShareIntent(context, tag);
            if (intent != null) {
                intents.add(intent);
            }
        }
        // The first intent found becomes the chooser's main target and the rest become initial
        // extras; for example, three matches give one main target and two extras. With no matches,
        // nothing opens.
        if (!intents.isEmpty()) {
            try {
                Intent chooser = Intent.createChooser(intents.remove(0), "Share app");
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
                context.startActivity(chooser);
            } catch (Exception ignored) {
            }
        }
    }

    private static Intent createShareIntent(Context context, String tag) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (tag.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }
        PackageManager manager = context.getPackageManager();
        boolean tagWasFound = false;
        List<android.content.pm.ResolveInfo> resolveInfos = manager.queryIntentActivities(shareIntent, 0);
        if (!resolveInfos.isEmpty()) {
            for (android.content.pm.ResolveInfo resolveInfo : resolveInfos) {
                // The first activity whose package or class name contains the tag wins; the intent
                // is then pinned to that package and given the subject and link.
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains(tag) ||
                        resolveInfo.activityInfo.name.toLowerCase().contains(tag)) {
                    tagWasFound = true;
                }
                if (tagWasFound) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.sampledev.todays.weather.local.weather.radar");
                    shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                    break;
                }
            }
            // Returns null both when no activity handles the type and when none matches the tag,
            // so shareApp drops that tag.
            if (!tagWasFound) {
                return null;
            }
            return shareIntent;
        }
        return null;
    }
}
