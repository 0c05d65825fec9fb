/*
 * One callback for an action on a list item, given its position.
 */
package com.elretec.world.weather.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemAction(View view, int position, boolean isPrimary);
}
