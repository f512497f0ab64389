/*
 * Job service that, when the system runs a scheduled job, passes itself to two calls on the object
 * from f.a() and ends the job at once.
 */
package com.prisario.push.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.prisario.push.f;

@TargetApi(21)
public class DaemonJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        f.a().a(this);
        f.a().d(this);
        // False tells the system the work finished synchronously, so jobFinished need not be
        // called later.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to reschedule this job when it is stopped early.
        return false;
    }
}
