package com.movilitas.zenlaro.client.core.screens.models.api;

/**
 * The focus a screen asks for: the focused item and the jump target, -1 for none.
 */
public interface FocusStateModel {

    int getFocusedItemIndex();

    int getJumpTargetIndex();
}
