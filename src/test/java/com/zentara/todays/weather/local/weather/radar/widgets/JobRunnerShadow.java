package com.zentara.todays.weather.local.weather.radar.widgets;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/** The host's JobScheduler keeps the work enqueued for a JobIntentService, so a test can run it as the system would. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobRunnerShadow extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    public static final List<Intent> work = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(new Intent(item.getIntent()).setComponent(job.getService()));
        return super.enqueue(job, item);
    }
}
