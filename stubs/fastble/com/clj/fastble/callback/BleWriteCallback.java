// A small replacement for FastBle's BleWriteCallback, written for this app; calls come on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {
    /** One packet written: current of total (1-based), and its bytes. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
