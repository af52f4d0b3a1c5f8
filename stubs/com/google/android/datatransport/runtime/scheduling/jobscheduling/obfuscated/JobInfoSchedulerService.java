package com.google.android.datatransport.runtime.scheduling.jobscheduling.obfuscated;

/**
 * Stand-in for the static member a of an obfuscated transport-runtime build's job scheduler
 * service, which app.database.work.MultiActionTask names; the served class has no such member.
 * Nothing in the app creates it.
 */
public abstract class JobInfoSchedulerService extends android.app.job.JobService {
    public static int a;
}
