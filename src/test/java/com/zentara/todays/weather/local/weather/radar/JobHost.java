package com.zentara.todays.weather.local.weather.radar;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.PersistableBundle;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the system's job scheduler on the host (Robolectric's JobScheduler keeps jobs but never
 * runs them): binds the job service, hands it the work through JobParameters as the system does,
 * and destroys the service once its work is done.
 */
final class JobHost {
    private JobHost() {
    }

    /** Starts the job; the check returned is true once its work is done and the service destroyed. */
    static <T extends Service> Callable<Boolean> start(Class<T> serviceClass, int jobId, Intent work) throws Exception {
        ServiceController<T> controller = Robolectric.buildService(serviceClass).create();
        AtomicReference<JobWorkItem> queue = new AtomicReference<>(new JobWorkItem(work));
        AtomicBoolean done = new AtomicBoolean();
        IJobCallback.Stub callback = new IJobCallback.Stub() {
            @Override public JobWorkItem dequeueWork(int id) {
                JobWorkItem item = queue.getAndSet(null);
                done.compareAndSet(false, item == null);
                return item;
            }
            @Override public boolean completeWork(int id, int workId) { return true; }
            @Override public void jobFinished(int id, boolean reschedule) { done.set(true); }
            @Override public void acknowledgeStartMessage(int id, boolean ongoing) { }
            @Override public void acknowledgeStopMessage(int id, boolean reschedule) { }
            @Override public void acknowledgeGetTransferredDownloadBytesMessage(int id, int workId, long b) { }
            @Override public void acknowledgeGetTransferredUploadBytesMessage(int id, int workId, long b) { }
            @Override public void updateEstimatedNetworkBytes(int id, JobWorkItem item, long d, long u) { }
            @Override public void updateTransferredNetworkBytes(int id, JobWorkItem item, long d, long u) { }
            @Override public void setNotification(int id, int nid, android.app.Notification n, int policy) { }
        };
        JobParameters params = new JobParameters(callback, null, jobId, new PersistableBundle(), null, null, 0,
                false, false, false, null, null, null);
        IJobService.Stub.asInterface(controller.get().onBind(new Intent())).startJob(params);
        AtomicBoolean destroyed = new AtomicBoolean();
        return () -> {
            if (done.get() && !destroyed.getAndSet(true)) {
                controller.destroy();
            }
            return destroyed.get();
        };
    }
}
