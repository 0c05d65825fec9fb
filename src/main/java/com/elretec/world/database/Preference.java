/*
 * Stores the saved places as one object under KEY_ADDRESS_LIST; each change reads the whole list,
 * edits it and writes all of it back.
 */
package com.elretec.world.database;

import android.content.Context;

import com.elretec.world.models.Location.Address;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The saved places (not the current one), kept as one Gson list in the default preferences.
 */
public class Preference {
    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /**
     * Null when nothing was saved yet.
     */
    @SuppressWarnings("unchecked")
    public static List<Address> getAddressList(Context context) {
        return (List<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST, new TypeToken<List<Address>>() {
        }.getType(), context);
    }

    public static void saveAddressList(Context context, List<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    public static void removeAddressInDB(Context context, String formattedAddress) {
        // Walks backwards so a removal does not shift indexes not yet visited; every place with
        // that formatted address goes, and nothing is written when nothing was saved.
        List<Address> addresses = getAddressList(context);
        if (addresses != null) {
            for (int i = addresses.size() - 1; i >= 0; i--) {
                if (formattedAddress.equals(addresses.get(i).getFormatted_address())) {
                    addresses.remove(i);
                }
            }
            saveAddressList(context, addresses);
        }
    }

    public static void removeDataBase(Context context, int position) {
        List<Address> addresses = getAddressList(context);
        // The position counts saved places only, since the current place is never in this list.
        if (addresses != null) {
            addresses.remove(position);
            saveAddressList(context, addresses);
        }
    }
}
