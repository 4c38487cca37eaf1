/*
 * Launches LauncherActivity under Robolectric and checks the form screen its ScreenContainer
 * shows: which widget each item gets, the commands sent when values change, focus and keyboard
 * handling, group folding, row layout by width, and edits made to the model or screen after
 * launch. Each test starts from a fresh launch in @Before, so no state carries between tests.
 * Views are found by their item index, which serves as the view id. Sent commands are read from
 * the container's received list, usually only its newest entry.
 */
package com.zenlaro.client.android.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.movilitas.zenlaro.client.core.commands.ItemCommand;
import com.movilitas.zenlaro.client.core.commands.JumpCommand;
import com.movilitas.zenlaro.client.core.screens.ItemValue;
import com.movilitas.zenlaro.client.core.screens.models.MultiTextScreenModel;
import com.zenlaro.client.android.screens.ScreenContainer;
import com.zenlaro.client.android.ui.commons.HorizontalGroupView;
import com.zenlaro.client.android.ui.commons.signature.SignatureItemView;
import com.zenlaro.client.android.ui.commons.text.ItemTextView;
import com.zenlaro.client.android.ui.textitem.GroupTitleView;
import com.zenlaro.client.android.ui.textitem.TextItemWrapper;
import com.zenlaro.client.android.ui.textitem.widget.*;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The form screen as the launcher shows it from the shipped definition.
 */
@RunWith(RobolectricTestRunner.class)
public class FormScreenTest {

    /**
     * Kept as well as the activity so a test can push a configuration change through the same
     * controller.
     */
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity activity;
    private ScreenContainer container;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so the screen is already
        // built when a test begins.
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        activity = controller.get();
        container = activity.container;
    }

    /** The shown view with the item index as id, the wrapper left out. */
    private View widget(int index) {
        return find(container.view, index);
    }

    /**
     * Depth-first search that returns the first match in child order, or null when no shown view
     * has the id; tests use null to check that an item is hidden. A TextItemWrapper may carry the
     * same id, so it is passed over and the inner widget is found instead.
     */
    private static View find(View view, int id) {
        if (view.getId() == id && !(view instanceof TextItemWrapper)) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the search with no
        // children visited.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Gains focus, sets the text, then gives up focus, so any handling tied to entering or leaving
     * the field runs as it would for a user edit.
     */
    private void type(int index, String text) {
        EditText input = (EditText) widget(index);
        input.requestFocus();
        input.setText(text);
        input.clearFocus();
    }

    /**
     * Only the newest received command is checked, and the cast fails if it is not an ItemCommand;
     * value may be null for a cleared answer.
     */
    private void assertSent(int eventId, int answerId, String value) {
        ItemCommand command = (ItemCommand) container.received.get(container.received.size() - 1);
        assertEquals(eventId, command.eventId);
        assertEquals(answerId, command.value.answerId);
        assertEquals(value, command.value.value);
    }

    /**
     * Expected view class for each item type byte; any type not listed expects TextItemEditText,
     * and 12 and 30 expect a plain LinearLayout.
     */
    private static Class<?> widgetClass(byte type) {
        switch (type) {
            case 6: return BarcodeBox.class;
            case 8: case 13: case 15: case 16: case 25: case 26: case 27: case 36: return ItemTextView.class;
            case 9: return SignatureItemView.class;
            case 11: return CheckBoxItemLayout.class;
            case 12: case 30: return LinearLayout.class;
            case 14: return ImageItemView.class;
            case 17: return TextItemTextBox.class;
            case 18: return RangeInputView.class;
            case 19: return DateTimeTextView.class;
            case 20: case 21: return StepperView.class;
            case 22: return TimeRateView.class;
            case 23: case 24: return IntervalEntryView.class;
            case 28: case 29: return AutoSuggestEditText.class;
            case 33: return GroupTitleView.class;
            case 65: case 66: case 67: return DateItemView.class;
            default: return TextItemEditText.class;
        }
    }

    @Test
    public void showsEveryItemWithItsWidgetAndTexts() {
        MultiTextScreenModel model = container.model;
        for (int i = 0; i < model.getItemCount(); i++) {
            // Items in a horizontal group get no class check.
            if (!model.isHorizontalGroupAt(i)) {
                // getClass() must match exactly, so a subclass of the expected widget fails the
                // check.
                assertEquals("item " + i, widgetClass(model.getItemType(i)), widget(i).getClass());
            }
        }
        assertEquals("Inspection", activity.getTitle());
        assertEquals("Your name", ((EditText) widget(0)).getHint());
        assertEquals("24.12.2026", ((TextView) widget(24)).getText().toString());
        assertEquals("Rain", ((EditText) widget(28)).getText().toString());
        // The caption is read from the second child of item 13's layout.
        assertEquals("Take photo", ((TextView) ((ViewGroup) widget(13)).getChildAt(1)).getText());
    }

    @Test
    public void changedValuesReachTheContainer() {
        type(0, "Ann");
        assertSent(1, 1, "Ann");
        assertEquals("Ann", container.model.getValue(0));
        // The decimal comma typed here reaches the container as a point.
        type(5, "12,5");
        assertSent(6, 6, "12.5");
        // The check box is the first child of item 10's layout; the first click sends "X" and the
        // second sends null.
        CheckBox done = (CheckBox) ((ViewGroup) widget(10)).getChildAt(0);
        done.performClick();
        assertSent(11, 11, "X");
        done.performClick();
        assertSent(11, 11, null);
        // Rebuilding item 10 from the model must keep the cleared state.
        container.view.updateItem(10);
        assertFalse(done.isChecked());
        widget(6).performClick();
        // Picking list position 1 sends the code "N", not the shown entry text.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertSent(7, 7, "N");
        // Typing "Sunny" is sent as the code "S", so the send holds a code rather than the raw
        // text.
        type(28, "Sunny");
        assertSent(29, 29, "S");
        EditText tool = (EditText) widget(27);
        tool.requestFocus();
        tool.setText("D");
        // The second change of text, with focus held, brings up the suggestion popup whose first
        // entry is chosen below.
        tool.setText("W");
        ListView offered = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        offered.performItemClick(null, 0, 0);
        assertEquals("Wrench", tool.getText().toString());
        ((ViewGroup) widget(19)).getChildAt(2).performClick();
        assertSent(20, 20, "2");
        ((ViewGroup) widget(29)).getChildAt(0).performClick();
        assertSent(30, 30, "Call");
        widget(32).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2027, 0, 2) is 2 January 2027, sent as
        // "2027-01-02"; the looper is idled so posted work runs before the check.
        dialog.updateDate(2027, 0, 2);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSent(65, 65, "2027-01-02");
    }

    @Test
    public void eventDataIsTheFocusedMatchingInput() {
        EditText count = (EditText) widget(2);
        count.requestFocus();
        count.setText("12");
        // While the focused input parses, event data is its ItemValue; "1x" makes it null.
        ItemValue value = (ItemValue) container.view.getEventData();
        assertEquals(3, value.answerId);
        assertEquals("12", value.value);
        count.setText("1x");
        assertNull(container.view.getEventData());
    }

    @Test
    public void okFocusesTheFirstInvalidInputThenEndsAValidScreen() {
        EditText count = (EditText) widget(2);
        // Invalid text is set without focus, so the focus seen after OK must come from the
        // validation.
        count.setText("abc");
        TextView ok = container.screenHandler.getFooterBar().okButton;
        ok.performClick();
        assertTrue(count.isFocused());
        assertNotNull(count.getError());
        assertFalse(ok.isPressed());
        assertFalse(activity.isFinishing());

        // Once valid, OK sends the value and finishes the activity, and the first input's listener
        // is cleared.
        count.setText("12");
        ok.performClick();
        assertSent(3, 3, "12");
        assertTrue(activity.isFinishing());
        assertNull(((TextItemEditText) widget(0)).valueListener);
    }

    @Test
    public void focusFollowsKeyboardModeAndEditorActions() {
        // With default preferences the first input is focused at launch; an Enter key-up moves
        // focus to the next input, and so does IME_ACTION_NEXT.
        assertTrue(widget(0).isFocused());
        widget(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(widget(1).isFocused());
        container.view.onEditorAction((TextView) widget(1), EditorInfo.IME_ACTION_NEXT, null);
        assertTrue(widget(2).isFocused());

        // Item 41 is the last input and gets the Done action, which hides the keyboard and drops
        // focus.
        EditText last = (EditText) widget(41);
        assertEquals(EditorInfo.IME_ACTION_DONE, last.getImeOptions());
        container.view.focusItem(41);
        KeyboardUtils.showKeyboardFor(last);
        last.onEditorAction(EditorInfo.IME_ACTION_DONE);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(last.isFocused());

        // A stored keyboardMode of 2 is read only by a new launch, so launch() runs again and
        // replaces the fields; no input is then focused at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("keyboardMode", 2).commit();
        launch();
        assertFalse(widget(0).isFocused());
    }

    @Test
    public void groupTitleTogglesTheGroupAndSendsItsState() {
        // Clicking the title folds group 1, so item 36 is no longer shown and event 40 is sent as
        // ""; a second click shows it again with "X".
        GroupTitleView title = (GroupTitleView) widget(35);
        title.performClick();
        assertFalse(container.model.isGroupExpanded((byte) 1));
        assertNull(widget(36));
        assertSent(40, 40, "");
        title.performClick();
        assertTrue(title.expanded);
        assertNotNull(widget(36));
        assertSent(40, 40, "X");
    }

    @Test
    public void horizontalGroupRowsFollowTheWidth() {
        // Four parents up from item 39 is its HorizontalGroupView, which has 1 + 1 children at the
        // default width.
        HorizontalGroupView group = (HorizontalGroupView) widget(39).getParent().getParent().getParent().getParent();
        assertEquals(1 + 1, group.getChildCount());
        View root = (View) container.screenHandler.scrollView.getParent();
        // At a width of 60 the same group is laid out with 1 + 3 children, so the narrow width
        // adds rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 60, 400);
        assertEquals(1 + 3, group.getChildCount());

        // a rotation keeps the activity and its input, and lays the screen out at the new width
        type(0, "Ann");
        // The rotation keeps the same activity instance and the typed text, and the group goes
        // back to 1 + 1 children.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, controller.get());
        assertEquals("Ann", ((EditText) widget(0)).getText().toString());
        assertEquals(1 + 1, group.getChildCount());
    }

    @Test
    public void screenUpdatesKeepViewsAlignedWithTheModel() throws Exception {
        // Inserting at index 0 shifts every item up one, yet the old first item still sends its
        // own event 1.
        container.insertItem(0, new JSONObject("{\"type\": 2, \"caption\": \"Added\", \"event\": 90, \"answer\": 90}"));
        assertEquals(TextItemEditText.class, widget(0).getClass());
        type(1, "Bo");
        assertSent(1, 1, "Bo");
        View removed = widget(0);
        // Once its item is removed, a change on the old view must send nothing, so the count of
        // received commands stays the same.
        container.removeItem(0);
        int sent = container.received.size();
        ((EditText) removed).setText("9");
        container.view.onValueChanged(removed, null);
        assertEquals(sent, container.received.size());
        type(0, "Cy");
        assertSent(1, 1, "Cy");
        // setValue must show the new text in item 12's view.
        container.setValue(12, "South field");
        assertEquals("South field", ((TextView) widget(12)).getText().toString());

        // the horizontal group nested in the vertical group leaves its parent's table
        View size = (View) widget(39).getParent().getParent().getParent().getParent();
        // Removing item 38 must detach the nested horizontal group from its parent.
        container.removeItem(38);
        assertNull(size.getParent());
    }

    @Test
    public void jumpShowsTheTargetWithTheItemsItsRefValuesSelect() {
        View oldName = widget(0);
        // Nothing was sent before, so the jump is the first received command; it carries screen id
        // 1 and "B", and the model then shows screen 2.
        container.view.onJumpRequested("B");
        JumpCommand jump = (JumpCommand) container.received.get(0);
        assertEquals(1, jump.screenId);
        assertEquals("B", jump.refValues);
        assertEquals(2, container.model.getScreenId());
        // The old screen's view loses its listener, so it can no longer send values.
        assertNull(((TextItemEditText) oldName).valueListener);
        assertTrue(widget(1).isFocused());
        assertNull(widget(2));
        assertTrue(widget(3) instanceof GroupTitleView);
        assertNotNull(widget(4));
        // New ref values change which items are shown: with "N", item 1 is hidden and item 2
        // appears.
        container.setRefValues("N");
        assertNull(widget(1));
        assertNotNull(widget(2));
    }
}
