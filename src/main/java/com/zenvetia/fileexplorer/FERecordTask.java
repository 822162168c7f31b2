/*
 * Pairs an AsyncTask with an integer index in the public fields asyncTask and i.
 */
package com.zenvetia.fileexplorer;

import android.os.AsyncTask;

public class FERecordTask {
    public AsyncTask asyncTask;
    public int i;

    public FERecordTask(int aTaskIndex, AsyncTask aAsyncTask) {
        this.asyncTask = aAsyncTask;
        this.i = aTaskIndex;
    }
}
