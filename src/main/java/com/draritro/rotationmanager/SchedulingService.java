package com.draritro.rotationmanager;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.google.android.gms.internal.play_billing.a2_2;

public class SchedulingService extends JobService {

    @Override
    public final boolean onStartJob(final JobParameters params) {

        a2_2.a(getApplicationContext());
        // Returning false tells JobScheduler the job is done and needs no jobFinished call.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return false;
    }
}
