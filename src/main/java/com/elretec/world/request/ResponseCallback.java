/*
 * Single-method callback taking a success flag and an untyped response value.
 */
package com.elretec.world.request;

public interface ResponseCallback {
    void onResult(boolean isSuccess, Object response);
}
