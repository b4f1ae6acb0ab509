/*
 * Stand-in for io.fabric.sdk.android.services.concurrency.AsyncTask, Fabric's copy of the platform
 * AsyncTask, which is not served. It is the platform's android.os.AsyncTask under Fabric's name:
 * executeOnExecutor, onPreExecute and onPostExecute (on the main thread) are inherited.
 */
package io.fabric.sdk.android.services.concurrency;

import java.util.concurrent.Executor;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    public static final Executor THREAD_POOL_EXECUTOR = android.os.AsyncTask.THREAD_POOL_EXECUTOR;

    @Override
    protected abstract Result doInBackground(Params... params);
}
