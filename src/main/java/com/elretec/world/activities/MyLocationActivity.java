/*
 * Manages the saved places: the search box sends the typed text as a geocode request, the parsed
 * results fill a list, and tapping one appends it to the saved list in preferences. The saved list
 * and the results list are each shared by reference with their adapter, so they are cleared and
 * refilled in place and the adapter is then notified. Every change to the saved list ends in
 * onDataChanged, which reloads from preferences and marks the result Intent. Tapping a saved place
 * puts its address in the result and closes.
 */
package com.elretec.world.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.elretec.world.R;
import com.elretec.world.adapter.LocationAdapter;
import com.elretec.world.adapter.LocationSearchAdapter;
import com.elretec.world.database.Preference;
import com.elretec.world.models.Location.Address;
import com.elretec.world.request.RequestHelper;
import com.elretec.world.request.RequestType;
import com.elretec.world.request.UrlBuilder;
import com.elretec.world.weather.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved places: search a place through the geocode and add it, delete places, or pick one for
 * the home screen. It always returns RESULT_OK; KEY_ADDRESS_LIST_BE_CHANGED tells MainActivity to
 * rebuild its pages and KEY_FORMATTED_ADDRESS which page to show.
 */
public class MyLocationActivity extends BaseActivity implements OnItemClickListener, LocationAdapter.DataChangeListener {
    /**
     * The saved list as stored (no current place), so LocationAdapter's delete by index matches.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private ArrayList<Address> searchResults = new ArrayList<>();
    private LocationAdapter locationAdapter;
    private LocationSearchAdapter searchAdapter;
    private EditText searchText;
    private View deleteButton;
    /**
     * One Intent is kept for the activity's life, so extras add up: once
     * KEY_ADDRESS_LIST_BE_CHANGED is put it stays true, even if a place is picked afterwards.
     */
    private Intent result = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        // Set at once, so every way back returns a non-null Intent.
        setResult(RESULT_OK, result);

        searchText = (EditText) findViewById(R.id.et_search_location);
        // Only the keyboard's search action sends a request; returning true consumes it, and other
        // actions fall through to default handling.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchAddress(v.getText().toString().trim());
                return true;
            }
            return false;
        });
        searchAdapter = new LocationSearchAdapter(this, searchResults, this);
        ((ListView) findViewById(R.id.lv_search_location)).setAdapter(searchAdapter);

        // Must run before the adapter is built: the adapter gets this same list object, and later
        // reloads refill it rather than replace it.
        loadAddresses();
        locationAdapter = new LocationAdapter(this, addresses, false, this, this);
        RecyclerView locationList = (RecyclerView) findViewById(R.id.rv_my_location);
        locationList.setLayoutManager(new LinearLayoutManager(this));
        locationList.setAdapter(locationAdapter);

        deleteButton = findViewById(R.id.tv_delete_location);
        deleteButton.setOnClickListener(view -> {
            // In edit mode the adapter deletes the selected places, whatever the position.
            if (!locationAdapter.isSelectionEmpty()) {
                locationAdapter.confirmDelete(0);
            }
        });
        ((ToggleButton) findViewById(R.id.tg_edit_location)).setOnCheckedChangeListener((button, checked) -> {
            // Edit mode and the delete button's visibility switch together, so the button shows
            // only while items can be selected.
            locationAdapter.setEditMode(checked);
            deleteButton.setVisibility(checked ? View.VISIBLE : View.GONE);
        });
    }

    private void loadAddresses() {
        // Clears and refills instead of reassigning, because LocationAdapter holds a reference to
        // this list; a null from preferences (nothing saved) leaves it empty.
        addresses.clear();
        List<Address> saved = Preference.getAddressList(this);
        if (saved != null) {
            addresses.addAll(saved);
        }
    }

    private void searchAddress(String text) {
        // Old results vanish before the request, so a blank query only empties the list; the
        // caller trims the text, so whitespace-only input sends nothing.
        searchResults.clear();
        searchAdapter.notifyDataSetChanged();
        if (!text.isEmpty()) {
            new RequestHelper().requestTyped(UrlBuilder.geocodeAddressUrl(text), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST);
        }
    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        if (type == RequestType.LOCATION_REQUEST) {
            searchResults.clear();
            searchResults.addAll(parseAddresses(response));
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A geocode result has Address's fields (formatted_address, geometry.location); a reply that
     * does not parse gives no results.
     */
    private List<Address> parseAddresses(String response) {
        try {
            Gson gson = new Gson();
            // The reply is read as a tree first, so only its results array is mapped to Address
            // objects and other top-level fields are ignored.
            JsonObject json = gson.fromJson(response, JsonObject.class);
            return gson.fromJson(json.get("results"), new TypeToken<List<Address>>() {
            }.getType());
        } catch (Exception e) {
            DebugLog.loge(e);
            return new ArrayList<>();
        }
    }

    @Override
    public void onItemAction(View view, int position, boolean isPrimary) {
        switch (view.getId()) {
            // A search result is added to the saved places
            case R.id.ll_item_search:
                // The position indexes searchResults as searchAdapter shows them; the result is
                // appended after the saved places and the whole list is written back.
                addresses.add(searchResults.get(position));
                Preference.saveAddressList(this, addresses);
                // Clearing the box and the results returns the screen to the saved list;
                // onDataChanged then reloads what was just saved and flags the change.
                searchText.setText("");
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
                onDataChanged();
                break;
            // A saved place is shown on the home screen
            case R.id.ll_my_location:
                // The position indexes the saved list only, which holds no current place, so
                // position 0 is the first saved place.
                result.putExtra("KEY_FORMATTED_ADDRESS", addresses.get(position).getFormatted_address());
                setResult(RESULT_OK, result);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataChanged() {
        // Called by LocationAdapter after it changes the stored list, and here after an add;
        // reloading keeps this list equal to the stored one before the adapter redraws.
        loadAddresses();
        locationAdapter.notifyDataSetChanged();
        result.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        setResult(RESULT_OK, result);
    }
}
