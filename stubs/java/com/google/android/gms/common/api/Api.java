// Stand-in for Play services' common.api.Api (play-services-base 15.0.x): a token naming an API to add to a client.
package com.google.android.gms.common.api;

public final class Api {
}
