/*
 * Turns one model item into its view. create reads the common values for the index once, then
 * switches on the item type to build, set up and return one widget, handing the value listener to
 * those that report values. Types not listed fall to the default text box. Text boxes, plain and
 * auto-suggest, finish in editText, which selects an editable box's text and applies hint and
 * listener. Several display-only types return without any listener, and the check box reports
 * through checkBoxListener instead. Callers get a plain View and place it themselves.
 */
package com.zenlaro.client.android.ui.textitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.movilitas.util.StringUtils;
import com.movilitas.zenlaro.client.container.RxContainerInterface;
import com.movilitas.zenlaro.client.core.screens.Answer;
import com.movilitas.zenlaro.client.core.screens.models.MultiTextScreenModel;
import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;
import com.movilitas.zenlaro.client.core.style.Font;
import com.movilitas.zenlaro.client.core.style.ScreenStyle;
import com.zenlaro.client.android.app.AppContext;
import com.zenlaro.client.android.app.Compat;
import com.zenlaro.client.android.screens.ScreenHandler;
import com.zenlaro.client.android.screens.ScreenInputHandler;
import com.zenlaro.client.android.ui.UiFactory;
import com.zenlaro.client.android.ui.commons.CheckBoxValueListener;
import com.zenlaro.client.android.ui.commons.LayoutHandler;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.text.ItemTextView;
import com.zenlaro.client.android.ui.items.ItemViewBinder;
import com.zenlaro.client.android.ui.textitem.widget.BarcodeBox;
import com.zenlaro.client.android.ui.textitem.widget.CheckBoxItemLayout;
import com.zenlaro.client.android.ui.textitem.widget.DateItemView;
import com.zenlaro.client.android.ui.textitem.widget.DateTimeTextView;
import com.zenlaro.client.android.ui.textitem.widget.ImageItemView;
import com.zenlaro.client.android.ui.textitem.widget.IntervalEntryView;
import com.zenlaro.client.android.ui.textitem.widget.RangeInputView;
import com.zenlaro.client.android.ui.textitem.widget.StepperView;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemTextBox;
import com.zenlaro.client.android.ui.textitem.widget.TimeRateView;
import com.zenlaro.client.android.ui.util.ViewStyles;
import com.zenlaro.client.android.util.text.TextFormatter;

/**
 * Builds the widget of an item for its type, set up from the model and with its value listener
 * set (text-value types get theirs from the screen).
 */
public final class ItemWidgetFactory {

    private ItemWidgetFactory() {
    }

    public static View create(Context context, MultiTextScreenModel model, ScreenHandler screenHandler, int index,
                              ItemValueChangeListener valueListener, RxContainerInterface container,
                              ScreenInputHandler inputHandler, LayoutHandler layoutHandler,
                              CheckBoxValueListener checkBoxListener) {
        // Read once up front, so every case below works from the same values for this index.
        byte type = model.getItemType(index);
        boolean editable = model.isEditable(index);
        Font font = model.getFont(index);
        byte alignment = model.getAlignment(index);
        String value = model.getValue(index);
        String hint = model.getHint(index);
        boolean highlighted = model.isHighlighted(index);
        int highlightColor = model.getHighlightColor(index);
        // The cast expects the model to hold Android Bitmaps; a null image stays null.
        Bitmap image = (Bitmap) model.getImage(index);
        ScreenStyle style = model.getStyle();
        // Hints of every type are drawn in the screen's text colour.
        int textColor = style.getTextColor();

        switch (type) {
            case 6: {
                BarcodeBox box = new BarcodeBox(context);
                // The width limit comes from the app's available field width, so the barcode box
                // fits the screen.
                box.setup(model.getCaption(index), model.getCaptionFont(index), model.getCaptionSize(index), value,
                        model.getAnswers(index), editable, font, alignment,
                        AppContext.getInstance().getAvailableFieldWidth());
                // Set after setup, so the background from style, highlight and editability is the
                // last one applied.
                Compat.setBackground(box, UiFactory.createBackground(style, highlighted, highlightColor, editable));
                box.valueListener = valueListener;
                ViewStyles.applyHint(hint, textColor, box);
                return box;
            }
            case 8:
            case 13:
            case 15:
            case 16:
            case 25:
            case 26:
            case 27:
            case 36: {
                // These types show the value read-only, formatted by type and display format; with
                // no listener set, they never report.
                ItemTextView text = new ItemTextView(context);
                ViewStyles.applyFontAndAlignment(text, font, alignment);
                text.setText(TextFormatter.format(null, null, type, value, model.getDisplayFormat(index)));
                if (highlighted)
                    text.setBackgroundColor(highlightColor);
                return text;
            }
            case 11: {
                CheckBoxItemLayout checkBox = new CheckBoxItemLayout(context);
                // Any non-empty value counts as checked.
                checkBox.setState(!StringUtils.isEmpty(value), editable);
                if (highlighted)
                    checkBox.getHighlightCheckBoxItemLayout().setBackgroundColor(highlightColor);
                // TOP keeps the box at the row's top edge, while the item's alignment picks the
                // horizontal side.
                checkBox.setGravity(Gravity.TOP | ViewStyles.horizontalGravity(alignment));
                checkBox.checkBoxListener = checkBoxListener;
                return checkBox;
            }
            case 12: {
                // Type 12 only shows the image, aligned like the other items, and sets no
                // listener.
                LinearLayout layout = new LinearLayout(context);
                ImageView imageView = new ImageView(context);
                imageView.setImageBitmap(image);
                layout.addView(imageView);
                layout.setGravity(Gravity.CENTER_VERTICAL | ViewStyles.horizontalGravity(alignment));
                return layout;
            }
            case 14: {
                ImageItemView imageItem = new ImageItemView(context);
                imageItem.setup(image, model.getImageScaling(index), model.getImageSize(index),
                        model.getCaptionFont(index), model.getCaptionSize(index), model.getCaption(index), editable);
                imageItem.valueListener = valueListener;
                return imageItem;
            }
            case 17: {
                TextItemTextBox textBox = new TextItemTextBox(context);
                textBox.setHighlight(highlighted, highlightColor, editable);
                textBox.setText(value);
                // setLines fixes the height at the line count, so a box with a line count of 3 is
                // three lines high even when empty.
                textBox.setMaxLines(model.getLineCount(index));
                textBox.setLines(model.getLineCount(index));
                ViewStyles.applyFont(textBox, font);
                ViewStyles.applyEditable(textBox, editable);
                ViewStyles.applyHint(hint, textColor, textBox);
                textBox.valueListener = valueListener;
                return textBox;
            }
            case 18: {
                RangeInputView range = new RangeInputView(context);
                range.setup(value, model.getMinValue(index), model.getMaxValue(index), model.getStep(index),
                        editable, font);
                range.valueListener = valueListener;
                return range;
            }
            case 19: {
                // Types 19 and 22 only display date-times from the model and take no listener.
                DateTimeTextView dateTime = new DateTimeTextView(context);
                dateTime.setup(font, model.getDateTime(index));
                return dateTime;
            }
            case 20:
            case 21: {
                // Type 21 passes true here and is the only stepper whose edit text gets a hint.
                StepperView stepper = new StepperView(context, type == 21);
                stepper.setup(value, model.getMinValue(index), model.getMaxValue(index), model.getStep(index),
                        model.getStepperMode(index), editable, font, alignment, highlightColor, highlighted,
                        model.getClientSettings());
                if (type == 21)
                    ViewStyles.applyHint(hint, textColor, stepper.getStepperEditText());
                stepper.valueListener = valueListener;
                return stepper;
            }
            case 22: {
                TimeRateView timeRate = new TimeRateView(context);
                timeRate.setup(context, font, alignment, model.getDateTimes(index));
                return timeRate;
            }
            case 23:
            case 24: {
                IntervalEntryView interval = new IntervalEntryView(context);
                interval.setup(editable, model.getIntervalCount(index), model.getIntervalLabels(index),
                        model.getIntervalValues(index), model.getIntervalUnit(index),
                        model.getIntervalSeparator(index), model.isIntervalRange(index), font, alignment,
                        highlighted, highlightColor);
                interval.valueListener = valueListener;
                return interval;
            }
            case 28:
            case 29: {
                // suggestions are the answer texts; type 29 shows the selected answer's text
                Answer[] answers = model.getAnswers(index);
                String[] suggestions = new String[answers.length];
                for (int i = 0; i < answers.length; i++) {
                    suggestions[i] = answers[i].text;
                    // For type 29, value ends as the text of the last selected answer; with none
                    // selected it stays the model value. For example, answers A and B with B
                    // selected give B.
                    if (type == 29 && answers[i].selected)
                        value = answers[i].text;
                }
                AutoSuggestEditText autoSuggest = new AutoSuggestEditText(context);
                // The suggest mode and strict flag go to the box: mode 0 matches suggestions that
                // start with the typed text, any other mode those that contain it.
                autoSuggest.setup(type, editable, highlighted, highlightColor, value, font, alignment, style,
                        model.getInputStyle(), model.isSecure(index), inputHandler, suggestions,
                        model.getSuggestMode(index), model.isSuggestStrict(index), model.getClientSettings());
                // Like the default case, it ends in editText, so auto-suggest boxes get the same
                // selection, hint and listener as plain ones.
                return editText(autoSuggest, editable, hint, textColor, valueListener);
            }
            case 30: {
                // Wrapped in a layout so the button keeps its own wrap size while the alignment
                // places it.
                LinearLayout layout = new LinearLayout(context);
                IconButton button = new IconButton(context);
                // The icon style is read from the model without an index, so every icon button on
                // a screen shares it.
                button.setup(image, model.getIconStyle(), model.getImageSize(index), model.getCaption(index),
                        model.getCaptionFont(index), editable);
                button.valueListener = valueListener;
                layout.addView(button);
                layout.setGravity(Gravity.CENTER_VERTICAL | ViewStyles.horizontalGravity(alignment));
                return layout;
            }
            case 65:
            case 66:
            case 67: {
                DateItemView date = new DateItemView(context);
                // Date, time and date-time items are set up through the binder, which also removes
                // key input.
                ItemViewBinder.bindDateItem(date, model, type, index, style, model.getInputStyle(), container);
                ViewStyles.applyHint(hint, textColor, date);
                date.valueListener = valueListener;
                return date;
            }
            default: {
                // Every other type, including unknown ones, becomes a text box set up from the
                // model's input style and secure flag.
                TextItemEditText edit = new TextItemEditText(context);
                edit.setup(type, editable, highlighted, highlightColor, value, font, alignment, style,
                        model.getInputStyle(), model.isSecure(index), inputHandler, model.getClientSettings());
                return editText(edit, editable, hint, textColor, valueListener);
            }
        }
    }

    /**
     * Selects an editable box's text, so typing replaces it, and sets hint and listener.
     */
    private static View editText(TextItemEditText edit, boolean editable, String hint, int textColor,
                                 ItemValueChangeListener valueListener) {
        if (editable)
            edit.selectAll();
        ViewStyles.applyHint(hint, textColor, edit);
        edit.valueListener = valueListener;
        return edit;
    }
}
