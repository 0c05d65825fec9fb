/*
 * Reverse-geocodes a Location from the intent and sends text to the ResultReceiver from the same
 * intent: code 0 with an address, or 1 with "No address found". With a geocoder result, it joins
 * all address lines into a full string and the last two lines into a short one. It sends whichever
 * form the full-address setting selects, and stores both in a cache keyed by coordinates rounded
 * to four decimals. When the geocoder gives nothing or a step throws, it falls back to the cached
 * place for the same rounded coordinates.
 */
package com.elretec.world.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.elretec.world.utils.AddressStore;
import com.elretec.world.utils.WeatherFormatter;
import com.elretec.world.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Taken from each intent before any result is sent; deliverResult sends through it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null)
            return;

        Location location;
        List<Address> addresses = null;

        // If reading the location extra throws, handling ends with no result sent.
        try {
            location = intent.getParcelableExtra("com.elretec.world.LOCATION_DATA_EXTRA");
        } catch (Exception ex) {
            return;
        }

        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            resultReceiver = intent.getParcelableExtra("com.elretec.world.RECEIVER");

            try {
                // Asks for at most one result. An I/O failure or invalid coordinates leave
                // addresses null, which sends the request to the cache lookup.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            } catch (IOException | IllegalArgumentException ex) {

            }

            // The pattern keeps at most four decimals and drops trailing zeros; for example,
            // 12.34567 becomes "12.3457". sendAddressFromLocation uses the same pattern, so the
            // cache keys match.
            DecimalFormat mDecimalFormat = new DecimalFormat("#.####");

            if (addresses == null || addresses.size() == 0) {

                sendAddressFromLocation(location);
            } else {
                Address address = addresses.get(0);
                ArrayList<String> addressLines = new ArrayList<>();
                ArrayList<String> addressShorts = new ArrayList<>();
                try {
                    // getMaxAddressLineIndex is inclusive, and it is -1 when there are no lines,
                    // in which case the loop does not run.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressLines.add(address.getAddressLine(i));
                    }
                } catch (Exception ex) {

                }

                try {
                    // The short form is only built when there are more than two lines; for lines
                    // A, B, C, D the short text is "C, D" and the full text is "A, B, C, D". With
                    // one or two lines the short text is empty.
                    if (addressLines.size() > 2) {
                        addressShorts.add(addressLines.get(addressLines.size() - 2));
                        addressShorts.add(addressLines.get(addressLines.size() - 1));
                    }

                    String strAddress = TextUtils.join(", ", addressLines);
                    String strAddressShort = TextUtils.join(", ", addressShorts);

                    // The result is sent before the cache write, so a failure while saving does
                    // not hold it back.
                    if (!WeatherFormatter.isFullAddress(this)) {
                        deliverResult(0, strAddressShort);
                    } else {
                        deliverResult(0, strAddress);
                    }

                    GeoPlace mGeoPlace = new GeoPlace();
                    mGeoPlace.latitude = mDecimalFormat.format(location.getLatitude());
                    mGeoPlace.longitude = mDecimalFormat.format(location.getLongitude());
                    mGeoPlace.full_address_name = strAddress;
                    mGeoPlace.short_address_name = strAddressShort;

                    AddressStore.saveGeoPlace(this, mGeoPlace);

                } catch (Exception ex) {
                    // Joining or saving threw, so the cached place for these coordinates is sent
                    // instead.
                    try {
                        sendAddressFromLocation(location);
                    } catch (Exception ignored) {

                    }
                }
            }
        } catch (Exception ex) {
            // Fall back to the stored address for this location
            try {
                sendAddressFromLocation(location);
            } catch (Exception ignored) {

            }
        }
    }

    private void sendAddressFromLocation(Location location) {
        DecimalFormat mDecimalFormat = new DecimalFormat("#.####");
        // The coordinates are rounded the same way as when saving, so a place stored earlier for
        // nearby points within four decimals is found.
        GeoPlace address = AddressStore.getGeoPlace(this, mDecimalFormat.format(location.getLatitude()), mDecimalFormat.format(location.getLongitude()));

        if (address != null) {
            if (!WeatherFormatter.isFullAddress(this)) {
                deliverResult(0, address.short_address_name);
            } else {
                deliverResult(0, address.full_address_name);
            }
        } else {
            // Code 1 tells the receiver that neither the geocoder nor the cache had an address.
            deliverResult(1, "No address found");
        }
    }

    /**
     * Sends a resultCode and message to the receiver.
     */
    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        // The receiver reads the text under this key and uses the result code to tell success from
        // not found.
        bundle.putString("com.elretec.world.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
