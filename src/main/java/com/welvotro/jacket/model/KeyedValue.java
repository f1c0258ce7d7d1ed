/*
 * Pairs a string key with a value; only the value has a getter.
 */
package com.welvotro.jacket.model;

public class KeyedValue {
    String key;
    com.e.a.a.a_2 value;

    public KeyedValue(String key, com.e.a.a.a_2 value) {
        this.key = key;
        this.value = value;
    }

    public com.e.a.a.a_2 getValue() {
        return value;
    }
}
