/*
 * Marker type for activity-backed views; it declares no methods of its own.
 */
package com.elretec.world.base;

public interface ActivityView extends MvpView {
}
