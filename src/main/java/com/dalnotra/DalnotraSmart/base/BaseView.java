/*
 * View contract that receives its presenter through setPresenter.
 */
package com.dalnotra.DalnotraSmart.base;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
