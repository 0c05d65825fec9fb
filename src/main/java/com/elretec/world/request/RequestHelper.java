/*
 * Builds and queues Volley GET requests in four variants that differ in how results reach the
 * caller. request runs the text through WeatherFormatter.decodeResponse and hands it to a
 * ResponseCallback. requestTyped and requestTagged do the same but report to a WeatherCallback
 * with a RequestType and fixed error codes. requestWithContext hands the raw body to a
 * ResponseCallback. Every variant reads the body bytes as UTF-8, turns off Volley's response cache
 * and, when clearOld is true, cancels requests queued under the same tag before adding the new
 * one.
 */
package com.elretec.world.request;

import android.content.Context;
import android.util.Log;

import com.elretec.world.BaseApplication;
import com.elretec.world.utils.WeatherFormatter;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.utility.DebugLog;

public class RequestHelper {
    /**
     * On success the callback gets true and the decoded text, or "" when decoding yields null. On
     * failure it gets false and the VolleyError object itself, so callers that need text must
     * convert it.
     */
    public void request(String url, String tag, boolean clearOld, ResponseCallback callback) {
        StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String decoded = WeatherFormatter.decodeResponse(response);
                DebugLog.logd("response: " + decoded);
                if (callback != null) {
                    callback.onResult(true, decoded == null ? "" : decoded);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(false, error);
                }
            }
        }) {
            // Replaces StringRequest's charset step: the body is read as UTF-8 whatever the
            // response headers say, while cache headers are still parsed for the response entry.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        // A 5000 ms socket timeout, zero retries and a zero backoff multiplier, so each request
        // makes exactly one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        // Responses are neither stored in nor served from Volley's cache, so every call goes to
        // the network.
        request.setShouldCache(false);
        try {
            // Cancelling first means that, among requests sharing a tag, only the newest delivers
            // a result; Volley matches the tag by object identity.
            if (clearOld) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            // If getting the queue or enqueuing throws, the exception is dropped and the callback
            // is never called.
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Like request, but reports to a WeatherCallback labelled with type, passing the decoded text,
     * which may be null, and an empty extra.
     */
    public void requestTyped(String url, String tag, boolean clearOld, final WeatherCallback callback, final RequestType type) {
        StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String decoded = WeatherFormatter.decodeResponse(response);
                DebugLog.logd("response: " + decoded);
                if (callback != null) {
                    callback.onSuccess(type, decoded, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    // Each Volley error class maps to its own code, all with the message "Network
                    // Error". NoConnectionError is tested before NetworkError because it is a
                    // subclass of it and would otherwise get 102.
                    if (error instanceof TimeoutError) {
                        callback.onError(type, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        callback.onError(type, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        callback.onError(type, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        callback.onError(type, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        callback.onError(type, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        callback.onError(type, 103, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        request.setShouldCache(false);
        try {
            if (clearOld) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Same as requestTyped, except that the caller's extra is passed to onSuccess unchanged, so
     * one callback can tell requests of the same type apart.
     */
    public void requestTagged(String url, String tag, boolean clearOld, final WeatherCallback callback, final RequestType type, final String extra) {
        StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.logd("response: " + WeatherFormatter.decodeResponse(response));
                if (callback != null) {
                    callback.onSuccess(type, WeatherFormatter.decodeResponse(response), extra);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (callback != null) {
                    if (error instanceof TimeoutError) {
                        callback.onError(type, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        callback.onError(type, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        callback.onError(type, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        callback.onError(type, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        callback.onError(type, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        callback.onError(type, 103, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        request.setShouldCache(false);
        try {
            if (clearOld) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other variants, the body is not decoded. A non-empty body comes back as success,
     * and an empty or null one as failure with "Server error". No retry policy is set here, so
     * Volley's default applies.
     */
    public void requestWithContext(final Context context, String url, String tag, boolean clearOld, final ResponseCallback callback) {
        StringRequest request = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    if (callback != null) {
                        callback.onResult(true, response);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, "Server error");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // Failures always carry a String here, unlike request, whose failure value is
                    // the error object.
                    callback.onResult(false, String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception ex) {
                    return null;
                }
            }
        };
        request.setShouldCache(false);
        try {
            if (clearOld) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }
    }
}
