package com.welvotro.jacket.model;

/**
 * Wraps one int fixed at construction; no setter changes it later.
 */
public class IntHolder {
    private int value;

    public IntHolder(int val) {
        value = val;
    }

    public int getValue() {
        return value;
    }
}
