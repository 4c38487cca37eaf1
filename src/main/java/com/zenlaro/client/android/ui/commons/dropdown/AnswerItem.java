package com.zenlaro.client.android.ui.commons.dropdown;

import com.movilitas.zenlaro.client.core.screens.Answer;

/**
 * An answer offered by a choice widget, with its selection state.
 */
public class AnswerItem {

    public final Answer answer;

    public boolean selected;

    public AnswerItem(Answer answer) {
        this.answer = answer;
        this.selected = answer.selected;
    }
}
