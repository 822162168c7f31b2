/*
 * Wraps an output stream and, after each write that returns without throwing, adds the written
 * byte count to a running total and reports it, with the fixed total size, to the listener. Counts
 * come from the arguments passed in, so a zero count or empty buffer fires no callback, and a
 * write that throws is never counted.
 */
package com.zenvetia.cloudstorage.dropbox;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends OutputStream {
    private long mTotalSize;
    private Listener mListener;
    private OutputStream mUnderlying;
    private long mCompleted;

    public interface Listener {
        void progress( long completed, long totalSize );
    }

    public ProgressOutputStream( long totalSize, OutputStream underlying, Listener listener ) {
        mUnderlying = underlying;
        mListener = listener;
        mCompleted = 0;
        mTotalSize = totalSize;
    }

    @Override
    public void write(int oneByte) throws IOException {
        mUnderlying.write(oneByte);
        track(1);
    }

    @Override
    public void write(@NonNull byte[] buffer) throws IOException {
        mUnderlying.write(buffer);
        track(buffer.length);
    }

    @Override
    public void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
        mUnderlying.write(buffer, offset, count);
        track( count );
    }

    private void track( int length ) {
        if ( length > 0 ) {
            mCompleted += length;
            mListener.progress(mCompleted, mTotalSize);
        }
    }

}
