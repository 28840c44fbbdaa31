package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A task that runs onPreExecute on the calling (UI) thread, doInBackground on a thread of its own
 * and then onPostExecute with its result on the UI thread.
 */
public abstract class AsyncTaskBase {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    public volatile Status status = Status.PENDING;

    public final void execute(Void... params) {
        status = Status.RUNNING;
        onPreExecute();
        final Handler uiThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                uiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        }, "AsyncTaskBase").start();
    }

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();
}
