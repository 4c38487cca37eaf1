package com.movilitas.zenlaro.client.core.screens;

/**
 * The value of one item as it is sent to the container.
 */
public class ItemValue {

    public final short answerId;
    public final int answerIndex;
    public final String value;

    public ItemValue(short answerId, int answerIndex, String value) {
        this.answerId = answerId;
        this.answerIndex = answerIndex;
        this.value = value;
    }

    @Override
    public String toString() {
        return answerId + "[" + answerIndex + "]=" + value;
    }
}
