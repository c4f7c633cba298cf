package model;

/**
 * Payment states of a common order, as the server numbers them.
 */
public enum PayStatus {
    UNPAID(0),
    PAID(1);

    private final int code;

    PayStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
