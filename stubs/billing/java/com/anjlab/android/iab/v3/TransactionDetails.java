package com.anjlab.android.iab.v3;

/** Stand-in for the billing library's purchase record: there is no store, so none is ever made. */
public class TransactionDetails {
}
