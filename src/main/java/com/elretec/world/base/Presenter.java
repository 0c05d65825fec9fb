/*
 * Holds one attached view; getView returns null before attachView and after detachView.
 */
package com.elretec.world.base;

public abstract class Presenter<V extends MvpView> {
    private V view;

    public void attachView(V v) {
        view = v;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
