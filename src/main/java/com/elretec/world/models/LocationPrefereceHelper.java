/*
 * Saves and reads one int position under the key "POSITION" through PreferenceHelper; what the
 * read returns when nothing was saved depends on PreferenceHelper.getIntSPR.
 */
package com.elretec.world.models;

import android.content.Context;

import com.elretec.world.database.PreferenceHelper;

public class LocationPrefereceHelper {

    private final String LOCATION_POSITION = "POSITION";

    public void setLocationPosition(int position, Context context) {
        PreferenceHelper.saveIntSPR(LOCATION_POSITION, position, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR(LOCATION_POSITION, context);
    }

}
