/*
 * Deletes one file on a background thread and, unless cancelled, reports the outcome to a
 * DeleteCallback2 on the main thread.
 */
package com.mivorio.dev220552.app305530;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask implements BackgroundTask {
    private DeleteCallback2 callback;

    public FileDeleteTask(DeleteCallback2 cb) {
        this.callback = cb;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] must be the file path as a String.
        String path = (String) params[0];
        File file = new File(path);
        // A task cancelled before this point reports false without touching the file.
        boolean result = isCancelled() ? false : file.delete();
        return result;
    }

    @Override
    protected final void onCancelled() {
        callback = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean deleted = ((Boolean)result).booleanValue();
        if (!isCancelled() && callback != null) {
            callback.onDeleted(deleted);
        }
    }
}
