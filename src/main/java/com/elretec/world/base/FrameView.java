/*
 * Marker interface adding nothing to ActivityView, implemented by BaseFrameLayout.
 */
package com.elretec.world.base;

public interface FrameView extends ActivityView {
}
