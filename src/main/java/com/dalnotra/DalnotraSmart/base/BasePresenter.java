/*
 * Presenter contract: subscribe starts its work and unsubscribe releases it.
 */
package com.dalnotra.DalnotraSmart.base;

public interface BasePresenter<V extends BaseView> {
    void subscribe();

    void unsubscribe();
}
