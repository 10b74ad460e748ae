package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** Part of the FastBle stand-in: a write, sent in packets of 20 bytes. */
public abstract class BleWriteCallback {

    /** current: 1-based number of the packet written, of total; justWrite: its bytes. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
