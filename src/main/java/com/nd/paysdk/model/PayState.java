package com.nd.paysdk.model;

/**
 * Outcome of a payment as reported to PayCallBack.
 */
public enum PayState {
    Success,
    Fail,
    Cancel,
    Paying
}
