package com.movilitas.zenlaro.client.logic.update;

/**
 * A screen view that follows the changes of its model; the model changes first.
 */
public interface ScreenUpdateListener {

    void insertItem(int index, boolean addViewToLayout);

    void removeItem(int viewIndex, boolean removeFromLayout);

    void updateItem(int index);

    void updateItemIndexes();

    void showItems(int[] visibleItemIndexes);

    void onRefValuesChanged(String refValues);

    void refresh();
}
