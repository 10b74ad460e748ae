package com.clj.fastble.data;

/** Part of the FastBle stand-in: whether a scan is running (code -1 when idle). */
public enum BleScanState {
    STATE_IDLE(-1),
    STATE_SCANNING(1);

    private final int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
