package com.clj.fastble.exception;

/** Part of the FastBle stand-in: why a connect, write or notify failed. */
public class BleException {

    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException{description='" + description + "'}";
    }
}
