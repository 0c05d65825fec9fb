/*
 * Callback for typed results: response text with extra on success, or an error code and message.
 */
package com.elretec.world.request;

public interface WeatherCallback {
    void onSuccess(RequestType requestType, String response, String extra);

    void onError(RequestType requestType, int errorCode, String message);
}
