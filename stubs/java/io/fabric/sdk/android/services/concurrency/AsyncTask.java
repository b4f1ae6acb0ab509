/*
 * Stand-in for io.fabric.sdk.android.services.concurrency.AsyncTask, Fabric's copy of the platform
 * AsyncTask, which is not served. It is the platform's android.os.AsyncTask under Fabric's name:
 * executeOnExecutor, THREAD_POOL_EXECUTOR, onPreExecute and onPostExecute (on the main thread) are
 * inherited.
 */
package io.fabric.sdk.android.services.concurrency;

/**
 * Fabric's own AsyncTask copy extends no platform class.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
