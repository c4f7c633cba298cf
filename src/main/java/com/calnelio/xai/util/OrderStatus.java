package com.calnelio.xai.util;

/**
 * Order states, as the server numbers them: 1 unpaid, 2 being done, 3 done.
 */
public enum OrderStatus {
    UNPAID(1),
    DOING(2),
    DONE(3);

    private final int code;

    OrderStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
