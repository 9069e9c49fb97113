package com.ixtetro.plug.constant;

/**
 * Value written to a switch stream (1300 to 1303).
 */
public enum SwitchOperation {
    OFF(0),
    ON(1);

    private final int id;

    SwitchOperation(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
