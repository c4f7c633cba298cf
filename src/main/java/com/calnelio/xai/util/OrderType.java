package com.calnelio.xai.util;

/**
 * Types of core orders, as the server numbers them.
 */
public enum OrderType {
    REDUCE(1),
    UNLOCK(2);

    private final int code;

    OrderType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
