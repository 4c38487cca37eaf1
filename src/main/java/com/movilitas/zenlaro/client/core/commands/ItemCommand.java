package com.movilitas.zenlaro.client.core.commands;

import com.movilitas.zenlaro.client.core.screens.ItemValue;

/**
 * Sends the value of an item with the event id of the item.
 */
public class ItemCommand {

    public final short eventId;
    public final ItemValue value;

    public ItemCommand(short eventId, ItemValue value) {
        this.eventId = eventId;
        this.value = value;
    }

    @Override
    public String toString() {
        return "ItemCommand(event=" + eventId + ", " + value + ")";
    }
}
