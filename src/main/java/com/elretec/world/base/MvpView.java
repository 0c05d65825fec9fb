/*
 * Empty root marker type that bounds the views a Presenter can hold.
 */
package com.elretec.world.base;

public interface MvpView {
}
