/*
 * Wraps an input stream so that each read yielding bytes adds them to a running count and reports
 * it, with the total size fixed at construction, to the listener. Every read overload sends its
 * result through track, which counts only positive lengths, so end of stream (-1) and zero-length
 * reads fire no callback.
 */
package com.zenvetia.cloudstorage.dropbox;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream {
    private long mTotalSize;
    private Listener mListener;
    private InputStream mUnderlying;
    private long mCompleted;

    public interface Listener {
        void progress(long completed, long totalSize );
    }

    public ProgressInputStream(long totalSize, InputStream underlying, Listener listener) {
        mUnderlying = underlying;
        mListener = listener;
        mCompleted = 0;
        mTotalSize = totalSize;
    }

    @Override
    public int read() throws IOException {
        int returnValue = mUnderlying.read();
        // The single-byte read returns the byte value (0 to 255) or -1, so any nonnegative result
        // counts as one byte.
        if (returnValue >= 0) track( 1 );
        return returnValue;
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        return track(mUnderlying.read(buffer));
    }

    @Override
    public int read(@NonNull byte[] buffer, int byteOffest, int byteCount) throws IOException {
        return track(mUnderlying.read(buffer, byteOffest, byteCount) );
    }


    private int track(int length ) {
        if (length > 0)
        {
            mCompleted += length;
            mListener.progress(mCompleted, mTotalSize);
        }
        return length;
    }





}
