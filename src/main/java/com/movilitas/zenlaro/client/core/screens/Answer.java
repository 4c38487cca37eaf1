package com.movilitas.zenlaro.client.core.screens;

/**
 * One answer of a choice item: the key sent back and the text shown.
 */
public class Answer {

    public final String key;
    public final String text;
    public final boolean selected;

    public Answer(String key, String text, boolean selected) {
        this.key = key;
        this.text = text;
        this.selected = selected;
    }
}
