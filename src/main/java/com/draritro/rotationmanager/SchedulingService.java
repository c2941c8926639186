/*
 * Job entry point that calls ServiceStarter.startIfEnabled. Returning false from both callbacks
 * marks the work finished and asks for no reschedule.
 */
package com.draritro.rotationmanager;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class SchedulingService extends JobService {

    @Override
    public final boolean onStartJob(final JobParameters params) {

        ServiceStarter.startIfEnabled(getApplicationContext());
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        return false;
    }
}
