package com.lanrato.riversdk.core.jobservice;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.lanrato.riversdk.cache.CacheManager;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Schedules the SDK's background job: while a network is there, about every 15 minutes, the
 * requests the server could not take are sent again (CacheManager.flush), even when the game is
 * in the background.
 */
public class JobServiceManager {

    private static final String TAG = "JobServiceManager";
    static final int JOB_ID = 0x52534b31;
    private static final long PERIOD_MS = 15 * 60 * 1000L;
    private static final JobServiceManager INSTANCE = new JobServiceManager();

    public static JobServiceManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            LogHelper.w(TAG, "no job scheduler");
            return;
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context.getApplicationContext(), SDKJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(PERIOD_MS)
                .build();
        int result = scheduler.schedule(job);
        LogHelper.d(TAG, "job scheduled: " + (result == JobScheduler.RESULT_SUCCESS));
    }

    /** The job: sends the kept requests again. */
    public static class SDKJobService extends JobService {
        @Override
        public boolean onStartJob(JobParameters params) {
            CacheManager.getInstance().flush();
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            return true;
        }
    }
}
