/*
 * A frame layout holding a two-column grid of radar types. On construction it inflates the menu
 * layout, loads the types from the repository and the stored selection, and when nothing is stored
 * it picks the first type and saves it. It is the adapter's listener: a tap while online saves the
 * type, moves the highlight and forwards the choice to the screen listener. A tap while offline
 * only shows a toast and leaves the selection unchanged.
 */
package com.elretec.world.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.elretec.world.R;
import com.elretec.world.base.BaseFrameLayout;
import com.elretec.world.utils.radar.RadarRepository;
import com.elretec.world.database.PreferenceHelper;
import com.elretec.world.models.radar.RadarType;
import com.elretec.world.radar.RadarTypeListener;
import com.elretec.world.radar.adapter.RadarTypeAdapter;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenu extends BaseFrameLayout implements RadarTypeListener {

    private Context context;

    private View menuView;
    private RecyclerView recyclerView;
    private RadarTypeAdapter adapter;
    private List<RadarType> radarTypes = new ArrayList<RadarType>();

    private RadarTypeListener screen;
    private String selectedType = "";

    public RadarDropMenu(Context context, RadarTypeListener screen) {
        super(context);
        this.screen = screen;
        this.context = context;

        // The screen listener and context must be set before this call, because the view setup
        // reads the context.
        initView();
    }

    public void initView() {

        menuView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(menuView);

        loadRadarTypes();
        init();
    }

    private void loadRadarTypes() {

        // The same list instance is later passed to the adapter, so the list is refilled in place
        // instead of being replaced.
        radarTypes.clear();
        radarTypes.addAll(RadarRepository.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);

        if (selectedType.isEmpty()) {

            // Assumes the repository returns at least one type; the first type becomes the default
            // and is saved so later reads agree.
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void init() {

        // Runs after loadRadarTypes so the adapter starts with the resolved selection.
        adapter = new RadarTypeAdapter(context, radarTypes, this, selectedType);

        recyclerView = (RecyclerView) menuView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {

        // A new type is accepted only with a connection, since changing it leads to a radar
        // reload.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            selectedType = radarType.type;
            PreferenceHelper.setRadarType(context, selectedType);
            adapter.setSelectedType(selectedType);
            screen.onRadarTypeSelected(radarType);
        }


    }
}
