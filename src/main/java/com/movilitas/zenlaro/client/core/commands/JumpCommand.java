package com.movilitas.zenlaro.client.core.commands;

/**
 * Asks to jump from a screen to its target screen with the selected ref values.
 */
public class JumpCommand {

    public final int screenId;
    public final String refValues;

    public JumpCommand(int screenId, String refValues) {
        this.screenId = screenId;
        this.refValues = refValues;
    }

    @Override
    public String toString() {
        return "JumpCommand(screen=" + screenId + ", refValues=" + refValues + ")";
    }
}
