package com.movilitas.zenlaro.client.core.screens;

/**
 * One cell of a horizontal group row: the member item and the width it gets.
 */
public class HorizontalGroupCell {

    public final int itemIndex;
    public final int width;

    public HorizontalGroupCell(int itemIndex, int width) {
        this.itemIndex = itemIndex;
        this.width = width;
    }
}
