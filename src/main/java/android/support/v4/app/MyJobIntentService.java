package android.support.v4.app;

/**
 * Base of the app's background work services (LocationService, WidgetService,
 * WidgetTransService): support-compat's JobIntentService. Work is queued with
 * enqueueWork(context, class, jobId, intent) and handled one intent at a time in onHandleWork.
 */
public abstract class MyJobIntentService extends JobIntentService {
}
