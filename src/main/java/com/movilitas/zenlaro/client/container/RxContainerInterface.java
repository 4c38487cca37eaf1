package com.movilitas.zenlaro.client.container;

import com.movilitas.zenlaro.client.core.commands.ItemCommand;
import com.movilitas.zenlaro.client.core.commands.JumpCommand;

/**
 * The container that runs the screens: it receives their commands and changes their models.
 */
public interface RxContainerInterface {

    void dispatch(ItemCommand command);

    void dispatch(JumpCommand command);

    /** Expands or collapses a group of the current screen and tells the screen. */
    void toggleGroup(byte groupId);

    /** Ends the current screen; eventData is its pending value or null. */
    void endScreen(Object eventData);
}
