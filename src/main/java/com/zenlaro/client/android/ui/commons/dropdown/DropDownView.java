/*
 * Keeps its value as the text of one answer. A click on an editable view lists the answer texts in
 * a dialog titled title, and the tapped row's position goes to selectAnswer, which writes that
 * answer's text and reports it. Reading back goes the other way, matching the current text against
 * the answer texts.
 */
package com.zenlaro.client.android.ui.commons.dropdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.movilitas.zenlaro.client.core.screens.Answer;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

/**
 * Input whose value is one of a list of answers; a click offers the answer texts in a dialog.
 */
public class DropDownView extends TextItemEditText implements View.OnClickListener {

    public Answer[] answers;

    /**
     * Title of the answer dialog
     */
    protected String title;

    public DropDownView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (editable)
            showAnswers();
    }

    private void showAnswers() {
        new AlertDialog.Builder(getContext()).setTitle(title)
                .setItems(suggestions(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectAnswer(which);
                    }
                }).show();
    }

    /**
     * Index of the answer whose text is the current text, else -1.
     */
    public int getSelectedAnswerItemIndex() {
        String text = getText().toString();
        // Exact text match, so the first of duplicate answer texts wins, and any other text gives
        // -1.
        for (int i = 0; i < answers.length; i++) {
            if (answers[i].text.equals(text))
                return i;
        }
        return -1;
    }

    public String getDropDownValue() {
        return answers[getSelectedAnswerItemIndex()].text;
    }

    public void selectAnswer(int i) {
        setText(answers[i].text);
        report();
    }

    @Override
    protected String[] suggestions() {
        // Same order as answers, so a dialog row position is also an answers index.
        String[] texts = new String[answers.length];
        for (int i = 0; i < answers.length; i++)
            texts[i] = answers[i].text;
        return texts;
    }
}
