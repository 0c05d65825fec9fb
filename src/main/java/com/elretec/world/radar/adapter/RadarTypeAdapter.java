/*
 * Binds a list of radar types into rows of item_menu_drop. The row whose type string matches the
 * selected type, ignoring case, gets the active icon, active background and black text; every
 * other row gets the normal icon, background and white text. A tap only forwards that row's
 * RadarType to the listener. The adapter does not change its own selection on a tap, so the owner
 * must call setSelectedType, which redraws all rows. The list is held by reference, so changes
 * made by its owner appear after a notify.
 */
package com.elretec.world.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretec.world.R;
import com.elretec.world.models.radar.RadarType;
import com.elretec.world.radar.RadarTypeListener;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeViewHolder> {

    private Context context;
    private List<RadarType> radarTypes;
    private RadarTypeListener listener;
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> list, RadarTypeListener listener, String selectType) {
        this.context = context;
        this.radarTypes = list;
        this.listener = listener;
        this.selectedType = selectType;
    }

    /**
     * Every row is rebound because both the old and the new highlighted rows must change their
     * look.
     */
    public void setSelectedType(String type) {
        selectedType = type;
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public RadarTypeViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_drop, parent, false);
        return new RadarTypeViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A single row layout is used for every position.
        return 0;
    }

    @Override
    public void onBindViewHolder(RadarTypeViewHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);

        holder.titleView.setText(radarType.title);

        // When selectedType is null, equalsIgnoreCase returns false for every row, so no row is
        // highlighted.
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The listener is set again on each bind because holders are recycled; the closure
        // captures this position's radarType and replaces any listener left from an earlier row.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    /**
     * Looks up the title, icon and clickable container once per inflated row so that binding does
     * not repeat the findViewById calls.
     */
    public class RadarTypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup container;

        public RadarTypeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            container = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);

        }
    }


}
