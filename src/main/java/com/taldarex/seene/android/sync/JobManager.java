package com.taldarex.seene.android.sync;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.di.DependencyInjector;

/**
 * The app's background job queue. Jobs get their injected fields from the app's injector when
 * they are added and when a persisted job is read back.
 */
@Singleton
public class JobManager extends com.path.android.jobqueue.JobManager {

    @Inject
    public JobManager(Application application, final Injector injector) {
        // One consumer is always kept, and there are never more than 3. The load factor of 3 is
        // the number of jobs per consumer before another one starts. Idle consumers stop after 120
        // seconds.
        super(application, new Configuration.Builder(application)
                .injector(new DependencyInjector() {
                    @Override
                    public void inject(com.path.android.jobqueue.BaseJob job) {
                        // Fills the @Inject fields of each job, including BaseJob's transient
                        // application and accountScope.
                        injector.injectMembers(job);
                    }
                })
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .build());
    }
}
