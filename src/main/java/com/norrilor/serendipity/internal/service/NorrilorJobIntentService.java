package com.norrilor.serendipity.internal.service;

import android.app.job.JobScheduler;
import android.content.Context;

import androidx.core.app.JobIntentService;

/**
 * Base of the SDK's job services: JobIntentService work, enqueued only while no job with the
 * same id is already pending.
 */
public abstract class NorrilorJobIntentService extends JobIntentService {

    /** Whether work for {@code jobId} may be enqueued now: no job of that id is pending. */
    public static boolean isJobAllowed(Context context, int jobId) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Without a JobScheduler service the check passes. getPendingJob only sees this app's own
        // jobs.
        return scheduler == null || scheduler.getPendingJob(jobId) == null;
    }

    public static boolean canEnqueueWork(Context context, int jobId) {
        return isJobAllowed(context, jobId);
    }
}
