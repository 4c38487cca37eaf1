/*
 * Builds and updates the Android views of a multi-text screen from its MultiTextScreenModel,
 * keeping five index-aligned lists with one entry per model item: outer view, primary, secondary
 * and tertiary text, and input widget. The constructor runs buildLayout, which inserts every item,
 * moves vertical group members into collapsible group tables, lays out horizontal groups, sets IME
 * actions and applies ref values; it then stamps widgets with index and answer id. Later model
 * changes arrive through insertItem, removeItem, updateItem, showItems and refresh. Widget
 * contents return through collectItemValue as ItemValue objects sent in commands, while
 * validateInput and the focus methods drive errors, focus and the soft keyboard.
 */
package com.zenlaro.client.android.multitext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.movilitas.zenlaro.client.container.RxContainerInterface;
import com.movilitas.zenlaro.client.core.commands.ItemCommand;
import com.movilitas.zenlaro.client.core.commands.JumpCommand;
import com.movilitas.zenlaro.client.core.screens.Answer;
import com.movilitas.zenlaro.client.core.screens.DateTimeValue;
import com.movilitas.zenlaro.client.core.screens.GroupLayoutModel;
import com.movilitas.zenlaro.client.core.screens.HorizontalGroupCell;
import com.movilitas.zenlaro.client.core.screens.ItemValue;
import com.movilitas.zenlaro.client.core.screens.ScreenModel;
import com.movilitas.zenlaro.client.core.screens.models.MultiTextScreenModel;
import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;
import com.movilitas.zenlaro.client.core.style.Font;
import com.movilitas.zenlaro.client.core.style.InputStyle;
import com.movilitas.zenlaro.client.core.style.ScreenStyle;
import com.movilitas.zenlaro.client.logic.focus.FocusRules;
import com.movilitas.zenlaro.client.logic.update.ScreenUpdateListener;
import com.movilitas.util.StringUtils;
import com.movilitas.util.types.ItemTypes;
import com.zenlaro.client.android.app.AppContext;
import com.zenlaro.client.android.app.Compat;
import com.zenlaro.client.android.app.vestas.construction.R;
import com.zenlaro.client.android.screens.ScreenHandler;
import com.zenlaro.client.android.screens.views.BaseScreenView;
import com.zenlaro.client.android.ui.UiConstants;
import com.zenlaro.client.android.ui.UiFactory;
import com.zenlaro.client.android.ui.commons.CheckBoxValueListener;
import com.zenlaro.client.android.ui.commons.HorizontalGroupView;
import com.zenlaro.client.android.ui.commons.ItemActivationListener;
import com.zenlaro.client.android.ui.commons.LayoutHandler;
import com.zenlaro.client.android.ui.commons.checkbox.CheckBoxView;
import com.zenlaro.client.android.ui.commons.date.DatePickerView;
import com.zenlaro.client.android.ui.commons.dropdown.AnswerItem;
import com.zenlaro.client.android.ui.commons.dropdown.DropDownView;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.signature.SignatureItemView;
import com.zenlaro.client.android.ui.commons.text.ItemTextView;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.items.ItemViewBinder;
import com.zenlaro.client.android.ui.signature.SignatureListener;
import com.zenlaro.client.android.ui.textitem.GroupTitleView;
import com.zenlaro.client.android.ui.textitem.ItemWidgetFactory;
import com.zenlaro.client.android.ui.textitem.LayoutHandlerCallback;
import com.zenlaro.client.android.ui.textitem.TextItemWrapper;
import com.zenlaro.client.android.ui.textitem.widget.BarcodeBox;
import com.zenlaro.client.android.ui.textitem.widget.CheckBoxItemLayout;
import com.zenlaro.client.android.ui.textitem.widget.DateItemView;
import com.zenlaro.client.android.ui.textitem.widget.DateTimeTextView;
import com.zenlaro.client.android.ui.textitem.widget.ImageItemView;
import com.zenlaro.client.android.ui.textitem.widget.IntervalEntryView;
import com.zenlaro.client.android.ui.textitem.widget.IntervalInputBox;
import com.zenlaro.client.android.ui.textitem.widget.RangeInputView;
import com.zenlaro.client.android.ui.textitem.widget.StepperView;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemTextBox;
import com.zenlaro.client.android.ui.textitem.widget.TimeRateView;
import com.zenlaro.client.android.ui.util.InputMatcher;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.Size;
import com.zenlaro.client.android.ui.util.ViewStyles;
import com.zenlaro.client.android.util.bitmap.BitmapUtils;
import com.zenlaro.client.android.util.text.TextFormatter;
import com.zenlaro.client.android.util.text.TextMeasurer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * View for a multi text screen.
 * <p/>
 * The item views are created in code; group containers are inflated from a layout resource.
 */
public class MultiTextScreenView
        extends BaseScreenView
        implements
        View.OnFocusChangeListener, TextView.OnEditorActionListener,
        ItemValueChangeListener,
        ScreenUpdateListener,
        ItemActivationListener,
        CheckBoxValueListener, // check box item - value has changed listener
        SignatureListener,
        LayoutHandlerCallback {

    private final String logTag = MultiTextScreenView.class.getSimpleName();

    private final String screenUpdateTag = "ScreenUpdate";

    // view tag key holding the editable flag of an item
    private final int viewTagKey = 352321536;

    /**
     * Main container of the screen, inflated as a TableLayout and added to the content group. When
     * buildLayout inserts items without ref values, its child at position i belongs to model item
     * i: either the item's own view or a zero-size filler for a group member. rebuildGroupLayout
     * compares children at model positions and relies on this. showItems instead fills it in the
     * order of its visible index list.
     */
    private LinearLayout tableLayout;

    /**
     * Read-only reference to the screen model
     */
    private final MultiTextScreenModel screenModel;

    /**
     * Outermost view of each item, indexed by model position: a TextItemWrapper, a
     * SignatureItemView, an inflated group layout for a vertical group header, or a
     * HorizontalGroupView. insertItem adds to this list and the four below at the same index, and
     * removeItem removes from all five, so one index addresses the same item in every list.
     */
    private final List<View> itemViews = new ArrayList<View>();

    /**
     * Per-item text views and input widgets. Signature items keep null text views and group
     * headers keep empty ItemTextViews. itemWidgets holds a plain placeholder View for signatures
     * and for both kinds of group header; for other items it holds the widget that receives ids,
     * index tags and focus requests.
     */
    private final ArrayList<ItemTextView> primaryViews = new ArrayList<ItemTextView>();
    private final ArrayList<ItemTextView> secondaryViews = new ArrayList<ItemTextView>();
    private final ArrayList<View> itemWidgets = new ArrayList<View>();
    private final ArrayList<ItemTextView> tertiaryViews = new ArrayList<ItemTextView>();

    /**
     * Vertical group containers by group id: the inflated layout, its title view and the table of
     * member rows. Byte keys compare by value, so entries stored with new Byte(...) are found by
     * autoboxed byte lookups. The keys of groupTitleViews drive refreshGroups(true).
     * horizontalGroups holds one HorizontalGroupView per horizontal group and drives
     * updateHorizontalGroups with all set.
     */
    private final Hashtable<Byte, LinearLayout> groupLayouts = new Hashtable<Byte, LinearLayout>();
    private final Hashtable<Byte, GroupTitleView> groupTitleViews = new Hashtable<Byte, GroupTitleView>();
    private final Hashtable<Byte, TableLayout> groupTables = new Hashtable<Byte, TableLayout>();
    private final Hashtable<Byte, HorizontalGroupView> horizontalGroups = new Hashtable<Byte, HorizontalGroupView>();

    /**
     * Invisible focusable view added after the item table. It starts GONE and
     * configureEditorActions makes it VISIBLE; when it gains focus, onFocusChange hides the soft
     * keyboard.
     */
    private View focusSink;

    /**
     * The last non-text view that reported a value change
     */
    private View lastFocusedView = null;

    /**
     * Set by the delayed BarcodeBox focus runnable in focusItem and reset after focusItem's
     * keyboard check, so a later focusItem call still runs that check when focusTargetIndex is
     * negative.
     */
    boolean focusPending = false;

    /**
     * Current screen size. getAvailableScreenWidthForHorGrouping derives the horizontal group
     * width from it, and onScreenSizeChanged replaces it.
     */
    private Size screenSize;

    /**
     * Group ids whose horizontal or vertical layout waits for the next refresh, collected by
     * insertItem. A vertical group id can appear several times, which only repeats the same
     * rebuild; both lists are cleared once processed.
     */
    private List<Byte> pendingHorGroupIds = new ArrayList<Byte>();
    private List<Byte> pendingGroupIds = new ArrayList<Byte>();

    // ----------------------------------------------------------------------------------
    // Construction & initialization
    // ----------------------------------------------------------------------------------
    public MultiTextScreenView(View parentView, ScreenModel model, boolean resetFocus,
                               final ScreenHandler screenHandler,
                               LayoutHandler layoutHandler,
                               RxContainerInterface containerInterface,
                               boolean debugMode,
                               Size screenSize) {
        super(parentView, model, resetFocus, screenHandler, layoutHandler, containerInterface, debugMode);

        // Throws ClassCastException if the model is not a MultiTextScreenModel; every later model
        // access goes through this typed reference.
        screenModel = (MultiTextScreenModel) model;

        // Must be assigned before buildLayout, because inserting a horizontal group header
        // computes its available width from screenSize.
        this.screenSize = screenSize;

        buildLayout();

        // Runs after all items exist, so each widget gets its model index as id and
        // tag_view_index, plus the answer id tag that onValueChanged compares against the model.
        updateItemIndexes();

        setContentDescription("MultiTextScreenView");
    }

    /**
     * Assembles the screen in a fixed order: title and content container, header, item views in
     * model order, focus index, main table, focus sink, horizontal group layout, vertical group
     * rebuild, IME actions and finally ref values. Each item is inserted through insertItem, which
     * also fills the index-aligned lists, so the lists hold one entry per model item when the loop
     * ends.
     */
    private void buildLayout() {

        ViewGroup contentGroup;
        // With an action bar the items go straight into this view. Otherwise a screen layout is
        // inflated and its content view becomes the container. Both paths add the title bar.
        if (useActionBar) {
            // setup action bar title
            setupActionBarTitle(screenModel, this);
            addTitleBar(this, this, screenModel.getScreenTitle(), screenModel);
            contentGroup = this;
        } else {
            // just add the title of the screen
            addScreenTitle(screenModel);

            addTitleBar(this, this, screenModel.getScreenTitle(), screenModel);

            View screenLayout = UiFactory.inflateScreenLayout();
            addView(screenLayout);
            contentGroup = (ViewGroup) screenLayout.findViewById(R.id.MoveletScreenContent);
        }

        // Called before the header and the item loop read anything from the model.
        screenModel.prepareContent();
        addScreenHeader(contentGroup);

        // The inflated layout is a TableLayout. FOCUS_BEFORE_DESCENDANTS lets the table take focus
        // itself before any child is offered it.
        tableLayout = (TableLayout) LayoutInflater.from(AppContext.getInstance().context)
                .inflate(R.layout.movelet_screens_standard_table_layout, null);
        tableLayout.setContentDescription("MultiTextItem-TableLayout");
        tableLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        String refValues = screenModel.getRefValues();
        int count = screenModel.getItemCount();
        for (int i = 0; i < count; i++) {
            boolean addViewToLayout = (refValues == null); // if ref values are given, the add-call is initiated by outside
            insertItem(i, addViewToLayout);
        }

        focusedItemIndex = screenModel.getFocusedItemIndex();
        // Only group members are affected. A header keeps its focus index even when its group is
        // collapsed, while a member of a collapsed group gets -1; for example, focused index 4
        // inside collapsed group 2 becomes -1.
        if (focusedItemIndex >= 0) {
            if (!screenModel.isGroupHeader(focusedItemIndex)) {
                // a focused item inside a collapsed group is not focused
                if (screenModel.isGroupMember(focusedItemIndex)) {
                    byte groupID = screenModel.getGroupId(focusedItemIndex);
                    if (!screenModel.isGroupExpanded(groupID)) {
                        focusedItemIndex = -1;
                    }
                }
            }
        }

        contentGroup.addView(tableLayout);

        // The sink is created GONE and becomes visible only at the end of configureEditorActions,
        // which is called a few steps below. From then on, focus moving to it hides the keyboard
        // through onFocusChange.
        focusSink = new View(getContext());
        focusSink.setFocusable(true);
        focusSink.setFocusableInTouchMode(true);
        focusSink.setOnFocusChangeListener(this);
        focusSink.setVisibility(View.GONE);
        contentGroup.addView(focusSink);

        // jump to the field that is indicated by the model
        focusTargetIndex = screenModel.getJumpTargetIndex();

        // Horizontal groups are laid out first, then every vertical group is rebuilt.
        updateHorizontalGroups(screenModel, true);

        refreshGroups(true);

        // init for the "all fields have focus" state
        configureEditorActions(null);

        // focus _after_ adding all views to the parent container
        applyRefValues(refValues);
    }

    // ----------------------------------------------------------------------------------
    // View Creation
    // ----------------------------------------------------------------------------------

    private View createItemView(int pos) {
        // Creates the view for one non-header item and inserts its parts into the four per-item
        // lists at pos, shifting later entries. Type 9 gets a SignatureItemView plus a placeholder
        // widget and null text views. Every other type gets primary, secondary and tertiary
        // ItemTextViews and a widget from ItemWidgetFactory, combined in a TextItemWrapper. The
        // returned view is not added to itemViews or any layout; callers do that.
        View returnView;

        if (screenModel.getItemType(pos) == 9) {

            Context context = getContext();
            View placeholder = new View(context);
            // Stores the item's editable flag under viewTagKey, as is done on the widgets of other
            // types.
            placeholder.setTag(viewTagKey, Boolean.valueOf(screenModel.isEditable(pos)));

            primaryViews.add(pos, null);
            secondaryViews.add(pos, null);
            itemWidgets.add(pos, placeholder);
            tertiaryViews.add(pos, null);

            SignatureItemView signatureBox = ItemViewBinder.createSignatureView(getContext(), screenModel, pos);
            returnView = signatureBox;

            // Using the model position as view id lets onValueChanged map a view back to its item.
            // updateItemIndexes reassigns ids after positions shift.
            signatureBox.setId(pos);

        } else { // all other types --> general item view

            // primary text
            byte itemType = screenModel.getItemType(pos);
            final ItemTextView primaryTextView = new ItemTextView(getContext());
            // Type 13 primary text is cut to one line with a trailing ellipsis.
            if (itemType == 13) {
                primaryTextView.setLines(1);
                primaryTextView.setEllipsize(TextUtils.TruncateAt.END);
            }
            ItemViewBinder.bindPrimaryText(primaryTextView, screenModel, itemType, pos);

            // secondary text
            final ItemTextView secondaryTextView = new ItemTextView(getContext());
            ItemViewBinder.bindSecondaryText(secondaryTextView, screenModel, pos);

            // The factory receives this view as listener and callback. The widget's concrete class
            // follows the item type and must match the casts in updateItemView and
            // collectItemValue.
            View itemWidget = ItemWidgetFactory.create(getContext(), screenModel, screenHandler, pos, this,
                    containerInterface, inputHandler, layoutHandler, this);

            // tertiary text
            final ItemTextView tertiaryTextView = new ItemTextView(getContext());
            ItemViewBinder.bindTertiaryText(tertiaryTextView, screenModel, pos);

            // The editable flag is kept on the widget under viewTagKey. Horizontal group headers
            // store false here, and other placeholders store the model's flag.
            itemWidget.setTag(viewTagKey, Boolean.valueOf(screenModel.isEditable(pos)));

            primaryViews.add(pos, primaryTextView);
            secondaryViews.add(pos, secondaryTextView);
            itemWidget.setId(pos);
            tertiaryTextView.setId(pos);

            // Only items whose type carries a text value and whose event id is non-zero report
            // text changes to onValueChanged; with event id 0 no listener is set. The cast
            // requires such a widget to be an ItemTextView.
            if (ItemTypes.hasTextValue(screenModel.getItemType(pos)) && screenModel.getEventId(pos) != 0) {
                ((ItemTextView) itemWidget).setValueChangeListener(this);
                tertiaryTextView.setValueChangeListener(this);
            }

            itemWidgets.add(pos, itemWidget);
            tertiaryViews.add(pos, tertiaryTextView);

            // WRAPPER
            byte labelPosition = screenModel.getLabelPosition();
            // The wrapper arranges the three texts and the widget using the screen-wide label
            // position and the item's output mode, type and colors. Its id is pos as well.
            final byte outputMode = screenModel.getOutputMode(pos);
            boolean hasBackgroundColor = screenModel.hasBackgroundColor(pos);
            int backgroundColor = screenModel.getBackgroundColor(pos);
            byte textColor = screenModel.getTextColor(pos);
            TextItemWrapper itemWrapper = new TextItemWrapper(getContext(),
                    labelPosition,
                    outputMode,
                    itemType,
                    hasBackgroundColor,
                    backgroundColor,
                    textColor,
                    primaryTextView,
                    secondaryTextView,
                    itemWidget,
                    tertiaryTextView);

            returnView = itemWrapper;
            itemWrapper.setId(pos);
        }
        return returnView;
    }

    /**
     * Re-reads one item from the model and pushes the values into its existing views without
     * rebuilding them. Text views are rebound first, then the widget is configured by a switch on
     * the item type, and finally the wrapper highlight is reapplied.
     */
    private void updateItemView(int index) {
        // Signature items have null text views, so they are updated through the outer view only.
        if (screenModel.getItemType(index) == 9) {
            // update signature
            ((SignatureItemView) itemViews.get(index)).update(screenModel, index);
        } else {
            // update texts
            ItemTextView secondaryTextView = secondaryViews.get(index);
            ItemViewBinder.bindSecondaryText(secondaryTextView, screenModel, index);
            secondaryTextView.invalidate();

            ItemTextView tertiaryTextView = tertiaryViews.get(index);
            ItemViewBinder.bindTertiaryText(tertiaryTextView, screenModel, index);
            tertiaryTextView.invalidate();

            // update primary view
            ItemTextView primaryTextView = primaryViews.get(index);
            ItemViewBinder.bindPrimaryText(primaryTextView, screenModel, screenModel.getItemType(index), index);
            primaryTextView.invalidate();

            View itemWidget = itemWidgets.get(index);

            byte itemType = screenModel.getItemType(index);
            boolean editable = screenModel.isEditable(index);
            Font font = screenModel.getFont(index);
            byte alignment = screenModel.getAlignment(index);
            String value = screenModel.getValue(index);
            String hint = screenModel.getHint(index);
            String caption = screenModel.getCaption(index);
            Font captionFont = screenModel.getCaptionFont(index);
            byte captionSize = screenModel.getCaptionSize(index);
            Bitmap image = (Bitmap) screenModel.getImage(index);
            boolean highlighted = screenModel.isHighlighted(index);
            int highlightColor = screenModel.getHighlightColor(index);
            boolean secure = screenModel.isSecure(index);
            ScreenStyle style = screenModel.getStyle();
            InputStyle inputStyle = screenModel.getInputStyle();

            // Each case casts the widget to the class ItemWidgetFactory builds for that type. A
            // widget of another class throws ClassCastException here.
            switch (itemType) {
                case 6: {
                    Answer[] answers = screenModel.getAnswers(index);
                    // The barcode box gets the application's available field width and the answer
                    // list in addition to the value.
                    int fieldWidth = AppContext.getInstance().getAvailableFieldWidth();
                    BarcodeBox barcodeBox = (BarcodeBox) itemWidget;

                    barcodeBox.setup(caption, captionFont, captionSize, value, answers, editable, font,
                            alignment, fieldWidth);

                    // style
                    Compat.setBackground(barcodeBox, UiFactory.createBackground(style, highlighted, highlightColor, editable));

                    ViewStyles.applyInputFontAndAlignment(barcodeBox, font, alignment);

                    barcodeBox.setTag(R.id.tag_view_index, Integer.valueOf(index));
                    ViewStyles.applyHint(screenModel.getHint(index), style.getTextColor(), barcodeBox);
                    break;
                }

                case 8:
                case 13:
                case 15:
                case 16:
                case 25:
                case 26:
                case 27:
                case 36: {
                    ItemTextView textView = (ItemTextView) itemWidget;
                    ViewStyles.applyFontAndAlignment(textView, font, alignment);
                    // The displayed text is the model value formatted for the item type and its
                    // display format. Highlighting only sets a background color; it never removes
                    // one.
                    textView.setText(TextFormatter.format(null, null, itemType, value, screenModel.getDisplayFormat(index)));

                    // highlight coloring
                    if (highlighted) {
                        textView.setBackgroundColor(highlightColor);
                    }
                    break;
                }

                case 9:
                    ((SignatureItemView) itemWidget).update(screenModel, index);
                    break;

                case 11: {
                    // Any non-empty value counts as checked; for example, "X" checks the box and
                    // "" clears it.
                    boolean checked = !StringUtils.isEmpty(value);
                    CheckBoxItemLayout checkBoxViewLayout = (CheckBoxItemLayout) itemWidget;
                    checkBoxViewLayout.setState(checked, editable);

                    if (highlighted) {
                        checkBoxViewLayout.getHighlightCheckBoxItemLayout().setBackgroundColor(highlightColor);
                    }

                    // Alignment 0, 1 and 2 map to left, right and centered, and any other value
                    // falls back to left. The image and icon button cases below use the same
                    // mapping, but centered vertically instead of at the top.
                    switch (alignment) {
                        case 0:
                            checkBoxViewLayout.setGravity(Gravity.TOP | Gravity.LEFT);
                            break;
                        case 1:
                            checkBoxViewLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
                            break;
                        case 2:
                            checkBoxViewLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            break;
                        default:
                            checkBoxViewLayout.setGravity(Gravity.TOP | Gravity.LEFT);
                            break;
                    }

                    checkBoxViewLayout.setTag(R.id.tag_view_index, Integer.valueOf(index));
                    break;
                }

                case 12: {
                    LinearLayout imageLayout = (LinearLayout) itemWidget;
                    ImageView imageView = (ImageView) imageLayout.getChildAt(0);
                    // A null image leaves the previous bitmap in place.
                    if (image != null) {
                        imageView.setImageBitmap(image);
                    }

                    switch (alignment) {
                        case 0:
                            imageLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                        case 1:
                            imageLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                            break;
                        case 2:
                            imageLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                            break;
                        default:
                            imageLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                    }
                    break;
                }

                case 14:
                    ((ImageItemView) itemWidget).setup(image, screenModel.getImageScaling(index), screenModel.getImageSize(index),
                            captionFont, captionSize, caption, editable);
                    break;

                case 17: {
                    // multi line text box
                    int lineCount = screenModel.getLineCount(index);

                    TextItemTextBox multiLineEditBox = (TextItemTextBox) itemWidget;

                    int textColor = style.getTextColor();

                    multiLineEditBox.setHighlight(highlighted, highlightColor, editable);
                    multiLineEditBox.editable = editable;

                    multiLineEditBox.setText(value);

                    // Setting both max lines and lines to the model's line count gives the box a
                    // fixed height of that many lines.
                    multiLineEditBox.setMaxLines(lineCount);
                    multiLineEditBox.setLines(lineCount);

                    ViewStyles.applyFont(multiLineEditBox, font);
                    ViewStyles.applyEditable(multiLineEditBox, multiLineEditBox.editable);
                    ViewStyles.applyHint(hint, textColor, multiLineEditBox);
                    break;
                }

                case 18: {
                    int minValue = screenModel.getMinValue(index);
                    int maxValue = screenModel.getMaxValue(index);
                    int step = screenModel.getStep(index);
                    ((RangeInputView) itemWidget).setup(value, minValue, maxValue, step, editable, font);
                    break;
                }

                case 19: {
                    DateTimeValue dateTime = screenModel.getDateTime(index);
                    ((DateTimeTextView) itemWidget).setup(font, dateTime);
                    break;
                }

                case 20:
                case 21: {
                    int minValue = screenModel.getMinValue(index);
                    int maxValue = screenModel.getMaxValue(index);
                    int step = screenModel.getStep(index);
                    byte stepperMode = screenModel.getStepperMode(index);

                    StepperView stepperBox = (StepperView) itemWidget;
                    stepperBox.setup(value, minValue, maxValue, step, stepperMode, editable,
                            font, alignment, highlightColor, highlighted, screenModel.getClientSettings());

                    // Only type 21 gets a hint, applied to the stepper's inner edit text.
                    if (itemType == 21) {
                        ViewStyles.applyHint(hint, style.getTextColor(), stepperBox.getStepperEditText());
                    }
                    break;
                }

                case 22: {
                    DateTimeValue[] selectedDateTimes = screenModel.getDateTimes(index);
                    TimeRateView timeRate = (TimeRateView) itemWidget;

                    // The previous children are removed before setup runs with the current date
                    // times.
                    timeRate.removeAllViews();
                    timeRate.setup(timeRate.getContext(), font, alignment, selectedDateTimes);
                    break;
                }

                case 23:
                case 24: {
                    IntervalEntryView intervalEntry = (IntervalEntryView) itemWidget;

                    int intervalCount = screenModel.getIntervalCount(index);
                    String[] intervalLabels = screenModel.getIntervalLabels(index);
                    int[] intervalValues = screenModel.getIntervalValues(index);
                    String intervalUnit = screenModel.getIntervalUnit(index);
                    boolean intervalRange = screenModel.isIntervalRange(index);

                    intervalEntry.setup(editable, intervalCount, intervalLabels, intervalValues, intervalUnit,
                            screenModel.getIntervalSeparator(index), intervalRange, font, alignment,
                            highlighted, highlightColor);
                    break;
                }

                case 28:
                case 29: {
                    // AutoSuggest boxes

                    byte suggestMode = screenModel.getSuggestMode(index);
                    boolean strictSuggest = screenModel.isSuggestStrict(index);

                    // add all available answers
                    Answer[] answers = screenModel.getAnswers(index);
                    // Suggestions are the answer texts, in answer order.
                    String[] suggestions = new String[answers.length];
                    for (int i = 0; i < answers.length; i++)
                        suggestions[i] = answers[i].text;

                    // For type 29 the shown value is replaced by the text of a selected answer. If
                    // several are selected the last one wins, and if none is selected the model
                    // value stays. collectItemValue maps this text back to the answer key.
                    if (itemType == 29) {
                        // ENUMERATION CASE: show the text of the selected answer
                        for (int i = 0; i < answers.length; i++) {
                            AnswerItem answerItem = new AnswerItem(answers[i]);

                            if (answerItem.selected) {
                                value = answerItem.answer.text;
                            }
                        }
                    }

                    AutoSuggestEditText autoSuggestBox = (AutoSuggestEditText) itemWidget;
                    autoSuggestBox.setup(itemType, editable,
                            highlighted,
                            highlightColor, value, font, alignment,
                            style,
                            inputStyle,
                            secure, inputHandler,
                            suggestions, suggestMode,
                            strictSuggest, screenModel.getClientSettings());

                    autoSuggestBox.setTag(R.id.tag_view_index, Integer.valueOf(index));

                    // The auto-suggest box selects all its text whenever it is editable, unlike
                    // the default case, which skips focused fields.
                    if (editable)
                        autoSuggestBox.selectAll();

                    ViewStyles.applyHint(screenModel.getHint(index), style.getTextColor(), autoSuggestBox);
                    break;
                }

                case 30: {
                    // the first child contains the icon button
                    final LinearLayout iconButtonViewLayout = ((LinearLayout) itemWidget);

                    ((IconButton) iconButtonViewLayout.getChildAt(0))
                            .setup(image, screenModel.getIconStyle(), screenModel.getImageSize(index), caption, captionFont, editable);

                    switch (alignment) {
                        case 0:
                            iconButtonViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                        case 1:
                            iconButtonViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                            break;
                        case 2:
                            iconButtonViewLayout.setGravity(Gravity.CENTER_VERTICAL
                                    | Gravity.CENTER_HORIZONTAL);
                            break;
                        default:
                            iconButtonViewLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                            break;
                    }
                    break;
                }

                case 65:
                case 66:
                case 67: {
                    DateItemView dateItem = (DateItemView) itemWidget;

                    ItemViewBinder.bindDateItem(dateItem, screenModel, itemType, index, style, inputStyle, containerInterface);
                    ViewStyles.applyHint(hint, style.getTextColor(), dateItem);
                    break;
                }

                default: {
                    final TextItemEditText editText = (TextItemEditText) itemWidget;

                    // setup the text field with the model value
                    editText.setup(itemType, editable, highlighted,
                            highlightColor, value, font, alignment,
                            style,
                            inputStyle,
                            secure, inputHandler, screenModel.getClientSettings());
                    editText.setTag(R.id.tag_view_index, Integer.valueOf(index));

                    // Skipping a focused field keeps the cursor or selection the user is working
                    // with; unfocused editable fields get all their text selected.
                    if (editable && !editText.isFocused())
                        editText.selectAll();

                    ViewStyles.applyHint(screenModel.getHint(index), style.getTextColor(), editText);
                    break;
                }
            }

            itemWidget.invalidate();

            // add custom layout style for highlighting
            View itemView = itemViews.get(index);

            // Only wrapped items get the item highlight. setGroupHighlighted is true only for
            // members of horizontal groups; for example, a member of a vertical group gets false.
            if (itemView instanceof TextItemWrapper) {

                ViewStyles.applyItemHighlight(itemView,
                        screenModel.hasBackgroundColor(index), screenModel.getBackgroundColor(index),
                        screenModel.getTextColor(index),
                        UiConstants.HIGHLIGHT_STYLE);

                // notify wrapper whether the item belongs to a horizontal group
                ((TextItemWrapper) itemView).setGroupHighlighted(screenModel.isGroupMember(index)
                        && screenModel.isHorizontalGroup(screenModel.getGroupId(index)));
            }
        }
    }

    /**
     * Clears focus on each item widget rather than on this view itself.
     */
    @Override
    public void clearFocus() {
        int count = itemWidgets.size();
        for (int i = 0; i < count; i++)
            itemWidgets.get(i).clearFocus();
    }

    /**
     * Collects the data from a single item and wraps it up in a value
     * structure.
     */
    private ItemValue collectItemValue(int index) {
        // Reads the current value of item index, from its widget or, for caption and group-state
        // types, from the model, and pairs it with the model's answer id and answer index.
        // onValueChanged and getEventData use the result. The switch casts the widget per type, so
        // the widget class must match the type.
        byte itemType = screenModel.getItemType(index);
        ItemValue itemValue;

        switch (itemType) {
            // get result value from view
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 35: {
                String text = ((EditText) itemWidgets.get(index)).getText().toString();
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), text);
                break;
            }

            case 5: {
                // Commas become dots; for example, "3,5" is returned as "3.5". Every comma is
                // replaced, so "1,000,5" becomes "1.000.5".
                String text = ((EditText) itemWidgets.get(index)).getText().toString().replace(",", ".");
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), text);
                break;
            }

            case 6: {
                // spinner
                View spinnerView = itemWidgets.get(index);
                // With a selected entry, the value is the answer key for the shown drop-down
                // value. With no selection (index below 0), an empty string is sent.
                if (((DropDownView) spinnerView).getSelectedAnswerItemIndex() >= 0) {
                    String dropDownValue = ((DropDownView) spinnerView).getDropDownValue();
                    itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index),
                            screenModel.getAnswerKey(index, dropDownValue));
                    break;
                }
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), "");
                break;
            }

            case 11: {
                // check box item
                String text = ((CheckBoxView) itemWidgets.get(index)).isSelected() ? "X" : "";
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), text);
                break;
            }

            case 14:
            case 30:
                // These types send the model caption rather than anything read from the view.
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index),
                        screenModel.getCaption(index));
                break;

            case 17: {
                // MULTI LINE
                String text = ((EditText) itemWidgets.get(index)).getText().toString();
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), text);
                break;
            }

            case 18: {
                String rangeValue = ((RangeInputView) itemWidgets.get(index)).getValue();
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), rangeValue);
                break;
            }

            case 20:
            case 21: {
                String stepperValue = ((StepperView) itemWidgets.get(index)).getValue();
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), stepperValue);
                break;
            }

            case 23:
            case 24: {
                String intervalValue = ((IntervalEntryView) itemWidgets.get(index)).getValue();
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), intervalValue);
                break;
            }

            case 28: {
                // AUTOSUGGEST
                String text = ((EditText) itemWidgets.get(index)).getText().toString();
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), text);
                break;
            }

            case 29: {
                // ENUMERATION
                String text = ((EditText) itemWidgets.get(index)).getText().toString();

                // lookup the internal value from the displayed text
                for (int i = 0; i < screenModel.getAnswers(index).length; i++) {
                    if (screenModel.getAnswers(index)[i].text.equals(text)) {
                        itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index),
                                screenModel.getAnswers(index)[i].key);
                        return itemValue;
                    }
                }
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), text);
                break;
            }

            case 33: {
                // group expand state
                String text = screenModel.isGroupExpanded(screenModel.getGroupId(index)) ? "X" : "";
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), text);
                break;
            }

            case 65:
            case 66:
            case 67: {
                String dateAsString = ((DatePickerView) itemWidgets.get(index)).getDateAsString();
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), dateAsString);
                break;
            }

            default:
                // Other types that carry a text value read the widget's text; all remaining types
                // send a null value.
                if (ItemTypes.hasTextValue(itemType)) {
                    // return the answer string text value
                    String text = ((TextView) itemWidgets.get(index)).getText().toString();
                    itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), text);
                    break;
                }
                itemValue = new ItemValue(screenModel.getAnswerId(index), screenModel.getAnswerIndex(index), null);
                break;
        }

        return itemValue;
    }

    @Override
    public Object getEventData() {
        // Scans widgets in index order and returns the value of the first focused, editable input
        // whose content passes its check, or null when none does. Text edits must match
        // InputMatcher for their type and answer texts, text boxes need only focus and
        // editability, steppers must also be valid, and interval entries need a focused editable
        // box while the entry validates.
        int itemCount = itemWidgets.size();

        for (int i = 0; i < itemCount; i++) {
            View itemWidget = itemWidgets.get(i);

            if (itemWidget instanceof TextItemEditText) {
                TextItemEditText editText = (TextItemEditText) itemWidget;

                final Answer[] answers = screenModel.getAnswers(i);
                String suggestions[] = new String[answers.length];
                for (int j = 0; j < answers.length; j++)
                    suggestions[j] = answers[j].text;

                // only for focused edit text items whose input matches
                boolean hasEventData = (editText.hasFocus() && editText.editable)
                        && InputMatcher.matches(editText.getText().toString(), screenModel.getItemType(i), true, suggestions);

                if (hasEventData) {
                    return collectItemValue(i);
                }
            } else if (itemWidget instanceof TextItemTextBox) {
                TextItemTextBox vwEdit = (TextItemTextBox) itemWidget;

                boolean hasEventData = vwEdit.hasFocus() && vwEdit.editable;
                if (hasEventData) {
                    return collectItemValue(i);
                }
            } else if (itemWidget instanceof StepperView) {
                StepperView stepperCtrl = (StepperView) itemWidget;

                TextItemEditText stepperEditText = stepperCtrl.getStepperEditText();
                if (stepperEditText != null) {
                    boolean hasEventData = stepperEditText.hasFocus() && stepperEditText.editable && stepperCtrl.isValid();
                    if (hasEventData)
                        return collectItemValue(i);
                }
            } else if (itemWidget instanceof IntervalEntryView) {
                IntervalEntryView intervalEntryCtrl = (IntervalEntryView) itemWidget;

                boolean hasEventData = false;
                Iterator<IntervalInputBox> iEdits = intervalEntryCtrl.getInputBoxes().iterator();
                while (iEdits.hasNext()) {
                    IntervalInputBox inputBox = iEdits.next();

                    intervalEntryCtrl.validate();
                    if (inputBox.hasFocus() && inputBox.editable && intervalEntryCtrl.valid) {
                        hasEventData = true;
                        break;
                    }
                }
                if (hasEventData)
                    return collectItemValue(i);
            }
        }

        return null;
    }

    @Override
    public final void cleanup() {
        // After the base cleanup, widgets release their own resources. Date pickers are cleaned
        // up, range inputs are removed as global layout listeners from the view tree observers of
        // both inputs, and text edits are detached and released; other widget classes need
        // nothing.
        super.cleanup();

        for (View v : itemWidgets) {
            if (v instanceof DropDownView) {
                // drop-down views need no clean-up
            } else if (v instanceof DatePickerView) {
                ((DatePickerView) v).cleanup();
            } else if (v instanceof RangeInputView) {
                RangeInputView rangeInput = (RangeInputView) v;
                Compat.removeGlobalLayoutListener(rangeInput.firstInput.getViewTreeObserver(), rangeInput);
                Compat.removeGlobalLayoutListener(rangeInput.secondInput.getViewTreeObserver(), rangeInput);
            } else if (v instanceof TextItemEditText) {
                ((TextItemEditText) v).detach();
                ((TextItemEditText) v).release();
            } else {
                // rest does not need to be cleaned-up
            }
        }
    }

    @Override
    public final boolean validateInput() {
        // Checks widgets in index order and stops at the first invalid one, so only one error is
        // shown at a time; an empty screen counts as valid. Invalid text and stepper edits show
        // their error if they already have focus and request focus otherwise, and both are marked
        // invalid through KeyboardUtils.
        if (itemWidgets.size() <= 0)
            return true;
        boolean allValid = true;

        children_check:
        for (int i = 0, itemCount = itemWidgets.size(); i < itemCount; i++) {
            View itemWidget = itemWidgets.get(i);

            if ((itemWidget instanceof TextItemEditText)) {
                final TextItemEditText editText = (TextItemEditText) itemWidget;

                // validate(true) refreshes the valid flag that is read next.
                editText.validate(true);

                if (!editText.valid) {
                    allValid = false;

                    if (editText.hasFocus()) {
                        editText.showValidationError();
                    } else {
                        editText.requestFocus();
                    }

                    KeyboardUtils.markInvalid(editText, screenModel.getItemType(i));
                    break children_check;
                }

            } else if (itemWidget instanceof StepperView) {
                StepperView stepperCtrl = (StepperView) itemWidget;

                stepperCtrl.validate();

                final TextItemEditText stepperEditText = stepperCtrl.getStepperEditText();
                if (stepperEditText != null) {
                    if (!stepperCtrl.isValid()) {
                        allValid = false;
                        if (stepperEditText.hasFocus()) {
                            stepperEditText.showValidationError();
                        } else {
                            stepperEditText.requestFocus();
                        }
                        // tell user the erroneous item
                        KeyboardUtils.markInvalid(stepperEditText, screenModel.getItemType(i));
                        break children_check; // show user the first
                        // erroneous item only
                    }
                }

            } else if (itemWidget instanceof IntervalEntryView) {
                IntervalEntryView intervalEntry = (IntervalEntryView) itemWidget;

                intervalEntry.validate();

                // An invalid entry first marks all its boxes as not validated. The first box whose
                // own valid flag is false then shows its error and takes focus.
                if (!intervalEntry.valid) {
                    for (IntervalInputBox inputBox : intervalEntry.inputBoxes) {
                        inputBox.validated = false;
                    }
                }

                if (!intervalEntry.valid) {
                    allValid = false;
                    for (IntervalInputBox inputBox : intervalEntry.inputBoxes) {
                        // focus the first invalid input box
                        if (!inputBox.valid) {
                            inputBox.showValidationError();
                            inputBox.requestFocus();
                            // verify if softkeyboard is already visible
                            if (!KeyboardUtils.isKeyboardVisible(intervalEntry.getContext())) {
                                KeyboardUtils.showKeyboardFor(inputBox);
                            }
                            break;
                        }
                    }

                    // inform user
                    KeyboardUtils.markInvalid(intervalEntry.getInputBoxes().get(0), screenModel.getItemType(i));
                    break children_check;
                }
            }

        }

        // On failure the footer's OK button is reset to not pressed, if the screen has a footer.
        if (!allValid) {
            final FooterBar footerBar = getFooterBar();
            if (footerBar != null)
                footerBar.setOkButtonPressed(false);
        }
        return allValid;
    }

    @Override
    public final void onScreenDisplayed() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500L);
    }

    /**
     * Dispatches a JumpCommand carrying this screen's id and the selected ref values.
     */
    @Override
    public final void onJumpRequested(String selectedRefValues) {

        // trigger jump to target
        JumpCommand jumpCommand = new JumpCommand(
                screenModel.getScreenId(), selectedRefValues);

        commandDispatcher.dispatch(jumpCommand);
    }

    @Override
    public final void onScreenSizeChanged(Size screenSize) {
        // The available width for horizontal groups depends on the screen size, so every
        // horizontal group is laid out again.
        this.screenSize = screenSize;
        updateHorizontalGroups(screenModel, true);
    }

    /**
     * Sends the changed value of an item view.
     */
    @Override
    public final void onValueChanged(View v, Object data) {
        // get the target view's index
        int viewTagIndex;

        // Views detached by removeItemViews carry tag_view_removed, and their late callbacks are
        // ignored.
        if (v.getTag(R.id.tag_view_removed) != null)
            return;

        // The view id is taken as the item index. The answer id stored on the widget at that index
        // must equal the model's answer id there; for example, a widget tagged 12 at an index
        // where the model now holds answer 14 is ignored. A missing tag or an out-of-range index
        // throws, and the catch drops the change.
        viewTagIndex = v.getId();
        try {
            short answerIDTag = (((Short) itemWidgets.get(viewTagIndex).getTag(R.id.tag_answer_id)).shortValue());
            short answerIDModel = screenModel.getAnswerId(viewTagIndex);

            // verify that we have the right view object
            if (answerIDModel != answerIDTag)
                return;
        } catch (Exception e) {
            return;
        }

        // Non-text views that report a change are remembered so that focusItem and getItemView can
        // clear their focus later.
        if (!(v instanceof ItemTextView)) {
            lastFocusedView = v;
        }

        // The command carries the item's event id and the value collectItemValue reads from its
        // widget.
        ItemCommand itemCommand = createValueCommand(screenModel.getEventId(viewTagIndex), collectItemValue(viewTagIndex));
        commandDispatcher.dispatch(itemCommand);
    }

    /**
     * Detaches one item's views from the main table. The widget and tertiary text are tagged as
     * removed first, so onValueChanged ignores callbacks still arriving from them. Date pickers
     * and text edits then release resources, and wrapper or row children are removed before the
     * item view leaves tableLayout.
     */
    private void removeItemViews(final int index) {

        View itemView = itemViews.get(index);
        View itemWidget = itemWidgets.get(index);
        if (itemWidget != null) {
            itemWidget.setTag(R.id.tag_view_removed, Boolean.valueOf(true));
        }
        View tertiaryView = tertiaryViews.get(index);
        if (tertiaryView != null) {
            tertiaryView.setTag(R.id.tag_view_removed, Boolean.valueOf(true));
        }

        if (itemWidget instanceof DatePickerView) {
            ((DatePickerView) itemWidget).cleanup();
        } else if (itemWidget instanceof TextItemEditText) {
            ((TextItemEditText) itemWidget).detach();
            ((TextItemEditText) itemWidget).release();
        }

        // remove all children
        if (itemView instanceof LinearLayout) {
            ((LinearLayout) itemView).removeAllViews();
        } else if (itemView instanceof TableRow) {
            ((TableRow) itemView).removeAllViews();
        }

        tableLayout.removeView(itemView);
    }

    @Override
    public final void onItemsActivated() {
    }

    @Override
    public final void removeItem(int viewIndex, boolean removeFromLayout) {
        // Removes the views of item viewIndex according to its string tag: "GROUP" for a vertical
        // group layout, "GROUPITEM" for a vertical member or a nested horizontal group, and
        // anything else for other items. The view leaves its container only when removeFromLayout
        // is true, but its entries always leave the five lists. Later indexes then shift down by
        // one, and their view ids stay stale until updateItemIndexes runs.
        View view = itemViews.get(viewIndex);
        String viewTag = (String) view.getTag();
        if (StringUtils.areEqual(viewTag, "GROUP")) {
            if (removeFromLayout) {

                Byte groupID = (Byte) view.getTag(R.id.tag_group_id);

                // The group's map entries are dropped before its layout is detached, so
                // refreshGroups(true) no longer rebuilds it.
                groupTitleViews.remove(groupID);
                groupLayouts.remove(groupID);
                groupTables.remove(groupID);
                removeItemViews(viewIndex);
            }
        } else if (StringUtils.areEqual(viewTag, "GROUPITEM")) {

            Byte groupID = (Byte) view.getTag(R.id.tag_group_id);
            // A nested horizontal group is a row of its parent's table, so the parent's id selects
            // the table; for example, nested group 5 inside group 2 is removed from group 2's
            // table.
            if (view instanceof HorizontalGroupView) {
                // a nested horizontal group sits in its parent group's table
                groupID = Byte.valueOf(screenModel.getParentGroupId(groupID.byteValue()));
            }

            // Children are cleared even when removeFromLayout is false; only the detach from the
            // group table depends on that flag.
            if (view instanceof TableRow) {
                ((TableRow) view).removeAllViews();
            } else if (view instanceof LinearLayout) {
                ((LinearLayout) view).removeAllViews();
            }

            TableLayout groupTable = groupTables.get(groupID);

            if (groupTable != null) {
                if (removeFromLayout) {
                    groupTable.removeView(view);
                }
            }

        } else {
            // Members of horizontal groups carry no string tag and are handled here as well, like
            // normal items.
            if (removeFromLayout) {
                removeItemViews(viewIndex);
            }
        }

        itemViews.remove(viewIndex);
        primaryViews.remove(viewIndex);
        secondaryViews.remove(viewIndex);
        itemWidgets.remove(viewIndex);
        tertiaryViews.remove(viewIndex);
    }

    /**
     * Creates the views for model item index and inserts one entry into each of the five lists at
     * that index. Vertical headers get an inflated group layout with a title and a member table,
     * and horizontal headers get a HorizontalGroupView. Members are created now but placed in
     * their group later, through the pending lists; other items go straight into the main table.
     * When addViewToLayout is false, nothing enters tableLayout.
     */
    @Override
    public final void insertItem(int index, boolean addViewToLayout) {

        byte groupID = screenModel.getGroupId(index);
        Byte objGroupID = new Byte(groupID);

        boolean isGroupHeader = screenModel.isGroupHeader(index);
        boolean isGroupMember = screenModel.isGroupMember(index);

        if (isGroupHeader) { // insert group layout

            if (screenModel.isHorizontalGroup(groupID)) {

                // The cell layout is computed now with the current available width, and
                // updateHorizontalGroup recomputes it when pending ids are processed or the screen
                // size changes. This view is passed as the measuring callback.
                HorizontalGroupCell[][] groupCells = screenModel.layoutHorizontalGroup(groupID,
                        (byte) UiConstants.ITEM_MARGIN,
                        (byte) UiConstants.ITEM_SPACING,
                        getAvailableScreenWidthForHorGrouping(), this);

                HorizontalGroupView horizontalGroup = new HorizontalGroupView(getContext(), groupCells,
                        screenModel.getGroupCaptionFont(groupID),
                        screenModel.getGroupCaption(groupID),
                        screenModel.getGroupCaptionSize(groupID));
                // The computed cells are also stored on the view under tag_horgroupitems.
                horizontalGroup.setTag(R.id.tag_horgroupitems, groupCells);
                horizontalGroups.put(groupID, horizontalGroup);

                ViewStyles.applyGroupHighlight(horizontalGroup,
                        screenModel.hasBackgroundColor(index),
                        screenModel.getBackgroundColor(index),
                        screenModel.getTextColor(index),
                        UiConstants.HIGHLIGHT_STYLE
                );
                byte parentGroupID = screenModel.getParentGroupId(groupID);
                // A parent id of -1 means the group has no parent, and its view goes into the main
                // table; otherwise the group is nested in the parent's table.
                if (parentGroupID != -1) {

                    horizontalGroup.setTag(R.id.tag_group_id, objGroupID);
                    itemViews.add(index, horizontalGroup);
                    horizontalGroup.setTag("GROUPITEM");
                    // The nested group goes into the parent's table at its rank among the parent's
                    // members, e.g. the third member goes to position 2. The parent header must
                    // have been inserted earlier, else groupTables has no table for it. While the
                    // screen is built that table is still empty, so the group goes at its end;
                    // rebuildGroupLayout then puts the members in order.
                    int[] groupItemPositions = screenModel.getGroupItemIndexes(parentGroupID);
                    for (int i = 0, itemCount = groupItemPositions.length; i < itemCount; i++) {
                        if (index == groupItemPositions[i]) {
                            TableLayout parentTable = groupTables.get(parentGroupID);
                            parentTable.addView(horizontalGroup, Math.min(i, parentTable.getChildCount()));
                        }
                    }

                    // The main table still gets a zero-size filler at index, so its children stay
                    // aligned with model indexes.
                    if (addViewToLayout) {
                        View dummy = new View(getContext());
                        dummy.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                        tableLayout.addView(dummy, index);
                    }
                } else {
                    itemViews.add(index, horizontalGroup);

                    if (addViewToLayout) {
                        tableLayout.addView(horizontalGroup, index);
                    }
                }

                // A horizontal header has no input widget. A placeholder marked not editable, plus
                // empty text views, keeps the five lists aligned.
                View dummyView = new View(getContext());
                dummyView.setTag(viewTagKey, Boolean.valueOf(false));

                itemWidgets.add(index, dummyView);
                primaryViews.add(index, new ItemTextView(getContext()));
                secondaryViews.add(index, new ItemTextView(getContext()));
                tertiaryViews.add(index, new ItemTextView(getContext()));
            } else {
                boolean groupExpanded = screenModel.isGroupExpanded(groupID);

                // Queues the group for rebuildGroupLayout on the next refreshGroups call. The
                // header adds the id once, while each member adds it again.
                if (!pendingGroupIds.contains(groupID)) {
                    pendingGroupIds.add(Byte.valueOf(groupID));
                }

                // The group layout resource must contain the title layout and item table ids
                // looked up next.
                LinearLayout groupLayout = (LinearLayout) inflater.inflate(R.layout.movelet_multitext_group_layout, null);

                LinearLayout titleLayout = (LinearLayout) groupLayout.findViewById(R.id.MultiTextScreenGroupTitleLayout);
                TableLayout groupTable = (TableLayout) groupLayout
                        .findViewById(R.id.MultiTextScreenGroupItemsTable);
                // The member table gets UiConstants.GROUP_PADDING_BOTTOM below its last row.
                groupTable.setPadding(0, 0, 0, UiConstants.GROUP_PADDING_BOTTOM);

                String caption = screenModel.getCaption(index);
                Font captionFont = screenModel.getCaptionFont(index);
                byte captionSize = screenModel.getCaptionSize(index);
                Bitmap image = (Bitmap) screenModel.getImage(index);
                boolean hasBackgroundColor = screenModel.hasBackgroundColor(index);
                int backgroundColor = screenModel.getBackgroundColor(index);

                // The title view receives the event and input handlers and this view as listener.
                // Its tag is the group id and its id is the item index, which updateItemIndexes
                // keeps current.
                GroupTitleView titleTextBox = new GroupTitleView(getContext(),
                        caption, captionFont, captionSize, image,
                        groupExpanded,
                        eventHandler,
                        this, inputHandler, hasBackgroundColor,
                        backgroundColor);
                titleTextBox.setClickable(true);
                titleTextBox.setTag(Byte.valueOf(groupID));
                titleTextBox.setId(index);
                titleLayout.addView(titleTextBox);

                View placeholder = new View(getContext());
                placeholder.setTag(viewTagKey, Boolean.valueOf(screenModel.isEditable(index)));

                primaryViews.add(index, new ItemTextView(getContext()));
                itemWidgets.add(index, placeholder);
                secondaryViews.add(index, new ItemTextView(getContext()));
                tertiaryViews.add(index, new ItemTextView(getContext()));

                groupLayouts.put(new Byte(groupID), groupLayout);
                groupTitleViews.put(new Byte(groupID), titleTextBox);
                groupTables.put(new Byte(groupID), groupTable);

                // mark this layout as a group container
                groupLayout.setTag("GROUP");
                groupLayout.setTag(R.id.tag_group_id, new Byte(groupID));

                itemViews.add(index, groupLayout);

                if (addViewToLayout) {
                    tableLayout.addView(groupLayout, index);
                }

                if (!groupExpanded) {

                    // hide all items of a collapsed group
                    groupLayout.removeView(groupTables.get(objGroupID));
                }
            }

        } else if (isGroupMember) { // insert group item
            // Horizontal members get neither a string tag nor a group id tag, and they enter no
            // container here. Their queued group id makes updateHorizontalGroup hand the whole
            // itemViews list to the group view.
            if (screenModel.isHorizontalGroup(groupID)) {
                View itemView = createItemView(index);

                itemViews.add(index, itemView);

                pendingHorGroupIds.add(Byte.valueOf(groupID));

            } else {
                View itemView = createItemView(index);
                // Vertical members are tagged for removeItem, and their group is queued so
                // rebuildGroupLayout moves them into the group table.
                itemView.setTag(R.id.tag_group_id, objGroupID);
                itemViews.add(index, itemView);

                itemView.setTag("GROUPITEM");

                pendingGroupIds.add(Byte.valueOf(groupID));

            }

            // A member of either kind of group leaves only a zero-size filler in the main table,
            // which keeps child positions equal to model indexes.
            if (addViewToLayout) {
                View dummy = new View(getContext());
                dummy.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                tableLayout.addView(dummy, index);
            }

        } else { // insert non-group item
            View itemView = createItemView(index);
            // "NORMALITEM" sends the item through the default branch of removeItem.
            itemView.setTag("NORMALITEM");
            itemViews.add(index, itemView);

            if (addViewToLayout) {
                tableLayout.addView(itemView, index);
            }
        }
    }

    @Override
    public final void updateItem(int index) {
        // A vertical header refreshes its caption, font, icon, background and expanded state, and
        // a horizontal one only its highlight. Any other item is rebound by updateItemView.
        if (screenModel.isGroupHeader(index)) { // update group

            byte groupID = screenModel.getGroupId(index);

            if (screenModel.isHorizontalGroup(groupID)) {
                HorizontalGroupView horizontalGroup = horizontalGroups.get(groupID);
                if (horizontalGroup != null) {
                    ViewStyles.applyGroupHighlight(horizontalGroup,
                            screenModel.hasBackgroundColor(index),
                            screenModel.getBackgroundColor(index),
                            screenModel.getTextColor(index),
                            UiConstants.HIGHLIGHT_STYLE
                    );
                }
            } else {
                // The title view must exist for the group; it is created when the header is
                // inserted.
                GroupTitleView titleTextBox = groupTitleViews.get(new Byte(groupID));

                String caption = screenModel.getCaption(index);
                Font captionFont = screenModel.getCaptionFont(index);
                byte captionSize = screenModel.getCaptionSize(index);
                Bitmap image = (Bitmap) screenModel.getImage(index);
                boolean groupExpanded = screenModel.isGroupExpanded(groupID);
                boolean hasBackgroundColor = screenModel.hasBackgroundColor(index);
                int backgroundColor = screenModel.getBackgroundColor(index);

                // update caption
                titleTextBox.titleView.setText(caption);
                ViewStyles.applyCaptionStyle(
                        titleTextBox.titleView,
                        captionFont,
                        captionSize,
                        captionFont.style);

                if (image != null) {
                    // The title icon is drawn at three quarters of the image size; for example, a
                    // 40 pixel wide image becomes 30 wide, and the icon's minimum width becomes
                    // 30.
                    Bitmap scaledImage = BitmapUtils.scale(image, 0.75F);
                    titleTextBox.iconView.setImageBitmap(scaledImage);
                    titleTextBox.iconView.setMinimumWidth(scaledImage.getWidth());
                }

                // Without a background color, the title background is removed entirely rather than
                // set to a color.
                if (!hasBackgroundColor) {
                    // remove the highlight background
                    Compat.setBackground(titleTextBox, null);
                } else { // highlight
                    titleTextBox.setBackgroundColor(backgroundColor);
                }

                // expand or collapse the contents of the group
                LinearLayout groupLayout = groupLayouts.get(groupID);
                TableLayout groupTable = groupTables.get(groupID);
                GroupTitleView currentTitle = groupTitleViews.get(groupID);
                // The title's expanded flag holds the shown state and the model holds the wanted
                // one, and only a difference triggers a change. Expanding makes the table visible,
                // starts the slide-down animation and re-adds the table. Collapsing starts
                // slide-up, hides the table and detaches it, so its rows stay built but leave the
                // layout.
                if (!currentTitle.expanded && groupExpanded) {
                    groupTable.setVisibility(View.VISIBLE);
                    Animation animBeg = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
                    if (animBeg != null) {
                        animBeg.reset();
                        if (groupTable != null) {
                            groupTable.clearAnimation();
                            groupTable.startAnimation(animBeg);
                        }
                    }
                    groupLayout.addView(groupTable);
                    titleTextBox.setExpanded(true);
                } else if (currentTitle.expanded && !groupExpanded) {
                    Animation animEnd = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
                    if (animEnd != null) {
                        animEnd.reset();
                        if (groupTable != null) {
                            groupTable.clearAnimation();
                            groupTable.startAnimation(animEnd);
                        }
                    }
                    groupTable.setVisibility(View.GONE);
                    groupLayout.removeView(groupTable);
                    titleTextBox.setExpanded(false);
                }

                // Expanding or collapsing changes which input can take the final DONE action, so
                // IME actions are recomputed over all items.
                configureEditorActions(null);
            }

        } else { // update item
            updateItemView(index);
        }
    }

    @Override
    public final void updateItemIndexes() {
        // Rewrites id, tag_view_index and tag_answer_id on every widget from its current list
        // position, which realigns them after insertions or removals. Children of a non-header
        // ViewGroup widget get the same id, so callbacks from inner views also map to the item.
        // Vertical group title views get the index as id, and IME actions are recomputed at the
        // end.
        int itemCount = itemWidgets.size();
        for (int vi = 0; vi < itemCount; vi++) {
            View itemWidget = itemWidgets.get(vi);

            // Horizontal group headers skip the title update, but their placeholder widget still
            // gets the id and tags below.
            if (screenModel.isGroupHeader(vi)) {

                if (!screenModel.isHorizontalGroupAt(vi)) {

                    View groupView = itemViews.get(vi);
                    if (groupView != null) {
                        Byte bid = (Byte) groupView.getTag(R.id.tag_group_id);

                        if (bid != null) {
                            GroupTitleView titleTextBox = groupTitleViews.get(bid);
                            if (titleTextBox != null) {
                                titleTextBox.setId(vi);
                            }
                        }
                    }
                }
            } else {
                if ((itemWidget instanceof ViewGroup) && !screenModel.isGroupHeader(vi)) {
                    ViewGroup vg = (ViewGroup) itemWidget;

                    // set the index on all child items as well
                    for (int childIndex = 0; childIndex < vg.getChildCount(); childIndex++) {
                        vg.getChildAt(childIndex).setId(vi);
                    }
                }
            }

            itemWidget.setId(vi);
            itemWidget.setTag(R.id.tag_view_index, Integer.valueOf(vi));
            itemWidget.setTag(R.id.tag_answer_id, Short.valueOf(screenModel.getAnswerId(vi)));
        }

        // update editor action mode assigned to the widgets
        configureEditorActions(null);
    }

    /**
     * Assigns IME actions by walking items from last to first, limited to visibleIndexes when that
     * array is non-empty. The first editable input found outside a collapsed group counts as the
     * last field: it gets IME_ACTION_DONE and this view as editor listener, while inputs before it
     * get IME_ACTION_NEXT. An editable multi-line box or interval entry can also take that slot;
     * for example, text, text, multi-line gives both text fields NEXT and no DONE.
     */
    private void configureEditorActions(int[] visibleIndexes) {
        // set the editor actions for all the edit text and stepper controls:
        // move to the next box, or close the keyboard at the last one

        boolean useIndexes = (visibleIndexes != null && visibleIndexes.length > 0);

        // flag iff the last focusable item has already been found
        boolean lastItemFound = false;

        int count = (useIndexes ? visibleIndexes.length : screenModel.getItemCount());
        for (int i = count - 1; i >= 0; i--) {

            int index;
            if (useIndexes) {
                index = visibleIndexes[i];
            } else {
                index = i;
            }

            byte itemType = screenModel.getItemType(index);
            boolean editable = screenModel.isEditable(index);

            if (((itemType >= 0 && itemType <= 5)
                    || itemType == 6
                    || itemType == 65
                    || itemType == 67
                    || itemType == 66
                    || itemType == 21
                    || itemType == 7
                    || itemType == 28
                    || itemType == 29) && editable) {
                // INPUT BOXES and STEPPER CTRL
                View inputView = itemWidgets.get(index);
                // For steppers, the IME action goes on the stepper's inner edit text.
                if (inputView != null && inputView instanceof StepperView) {
                    inputView = ((StepperView) inputView).getStepperEditText();
                }
                if (inputView != null && inputView instanceof EditText && inputView.isFocusable()) {
                    boolean isGroupMember = screenModel.isGroupMember(index);
                    byte groupID = screenModel.getGroupId(index);
                    boolean groupExpanded = screenModel.isGroupExpanded(groupID);

                    // An input inside a collapsed group still gets NEXT but does not count as the
                    // last field.
                    if (!lastItemFound && (!isGroupMember || groupExpanded)) {
                        // last focusable text item --> display DONE button
                        ((EditText) inputView).setOnEditorActionListener(this);
                        ViewStyles.setImeAction((EditText) inputView, EditorInfo.IME_ACTION_DONE);
                        lastItemFound = true;
                    } else {
                        // display NEXT button
                        ViewStyles.setImeAction((EditText) inputView, EditorInfo.IME_ACTION_NEXT);
                    }
                }
            } else if (itemType != 23 && itemType != 24) {
                // multi line text box
                if (itemType == 17 && editable && itemWidgets.get(index) != null && editable && !lastItemFound) {
                    lastItemFound = true;
                }
            } else {
                // interval entries
                final View intervalView = itemWidgets.get(index);
                if (intervalView != null && editable && !lastItemFound) {
                    IntervalEntryView intervalEntry = (IntervalEntryView) intervalView;
                    int boxCount = intervalEntry.inputBoxes.size();
                    if (boxCount > 0) {
                        ViewStyles.setImeAction(intervalEntry.inputBoxes.get(boxCount - 1),
                                EditorInfo.IME_ACTION_DONE);
                    }
                    lastItemFound = true;
                }
            }
        }

        // Runs at the end of every configuration, including the first call from buildLayout, which
        // makes the focus sink visible and able to take focus.
        focusSink.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showItems(int[] visibleItemIndexes) {

        // Rebuilds the main table from the visible indexes in their given order, so its children
        // then follow that list rather than model positions. Visible group members go into their
        // group table, with a zero-size filler in the main table. Other items, including members
        // shown outside their group, are added to the main table directly.
        tableLayout.removeAllViews();

        // rebuild the view table
        for (int index : visibleItemIndexes) {

            boolean isGroupHeader = screenModel.isGroupHeader(index);
            boolean isVisibleGroupMember = screenModel.isVisibleGroupMember(index, visibleItemIndexes);

            Byte objGroupID = screenModel.getGroupId(index);
            if (isGroupHeader) {
                boolean groupExpanded = screenModel.isGroupExpanded(objGroupID.byteValue());

                LinearLayout groupLayout = (LinearLayout) itemViews.get(index);

                // The header clears its table so that only members passed in this call are
                // re-added, and the table of a collapsed group is detached again.
                TableLayout groupTable = groupTables.get(objGroupID);
                if (groupTable != null) {
                    groupTable.removeAllViews();
                }

                tableLayout.addView(groupLayout);
                if (!groupExpanded) {
                    groupLayout.removeView(groupTable);
                }
            } else {

                if (isVisibleGroupMember) {

                    // add as a child to the group layout
                    View childView = itemViews.get(index);

                    TableLayout groupTable = groupTables.get(objGroupID);

                    if (groupTable != null) {
                        groupTable.addView(childView);
                    }

                    // create a zero height dummy item in the main layout
                    View dummy = new View(getContext());
                    dummy.setLayoutParams(new ViewGroup.LayoutParams(0, 0));

                    tableLayout.addView(dummy);

                } else {

                    View itemView = itemViews.get(index);

                    // A grouped item shown outside its group is first removed from its group
                    // table, since a view cannot be added while it still has a parent.
                    if (screenModel.isGroupMember(index)) {
                        // item is member of a group
                        TableLayout groupTable = groupTables.get(objGroupID);

                        groupTable.removeView(itemView);
                    }

                    tableLayout.addView(itemView);
                }
            }
        }

        // IME actions are reassigned over the visible items only.
        configureEditorActions(visibleItemIndexes);
    }

    @Override
    public final void onRefValuesChanged(String refValues) {
        applyRefValues(refValues);
    }

    @Override
    public void refresh() {
        // Lays out only the pending horizontal groups and rebuilds only the pending vertical
        // groups, then calls restoreFocus. The view is invalidated only when an item is focused.
        updateHorizontalGroups(screenModel, false);
        refreshGroups(false);

        restoreFocus(screenModel);

        if (focusedItemIndex != -1) {
            invalidate();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled;

        // DONE on an edit text closes the keyboard and drops focus. Other actions go to
        // KeyboardUtils.handleEditorAction with this view.
        if (v != null && v instanceof EditText && actionId == EditorInfo.IME_ACTION_DONE) {
            // hide the keyboard
            KeyboardUtils.hideKeyboard();
            v.clearFocus();
            handled = true;
        } else {
            // Use common key event handler
            handled = KeyboardUtils.handleEditorAction(this, actionId);
        }
        return handled;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the focus sink gaining focus hides the keyboard; any other view reporting here is
        // ignored.
        if (v != null && v == focusSink && hasFocus) {
            KeyboardUtils.hideKeyboard();
        }
    }

    /**
     * Dispatches the new check box state directly with the item's event id: checked sends "X" and
     * unchecked sends a null value.
     */
    @Override
    public final void onCheckBoxChanged(int index, boolean unchecked) {
        // check box item - value has changed
        ItemValue itemValue = new ItemValue(screenModel.getAnswerId(index),
                screenModel.getAnswerIndex(index),
                unchecked ? null : "X");

        commandDispatcher.dispatch(createValueCommand(screenModel.getEventId(index), itemValue));
    }

    @Override
    public final void focusFirstField() {

        // Focuses the first item that needs the keyboard, but only when the keyboard mode is not
        // 0, items exist and the model names no focused item. The search stops at the first
        // focusable keyboard type even if that type is not focused in the current mode. For
        // example, in mode 2 a leading type-0 field ends the search unfocused, even when a type-2
        // field follows.
        int keyboardMode = KeyboardUtils.getKeyboardMode(getContext());
        int itemCount = screenModel.getItemCount();

        if ((keyboardMode == 0) || (itemCount == 0) || (screenModel.getFocusedItemIndex() != -1)) {
            return;
        }

        // set focus to the first field that needs the keyboard
        for (int i = 0; i < itemCount; i++) {
            byte itemType = screenModel.getItemType(i);

            boolean needsKeyboard;
            if (FocusRules.isFocusable(screenModel.isEditable(i), itemType)) {
                switch (itemType) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 10:
                    case 11:
                    case 14:
                    case 21:
                    case 23:
                    case 24:
                    case 35:
                    case 65:
                    case 66:
                    case 67:
                        needsKeyboard = true;
                        break;
                    default:
                        needsKeyboard = false;
                        break;
                }
            } else {
                needsKeyboard = false;
            }

            if (needsKeyboard) {
                final View itemWidget = itemWidgets.get(i);

                // Types 0, 1, 3, 4 and 7 are focused in mode 1 only, and types 2, 5 and 35 in mode
                // 1 or 2. The remaining keyboard types are not focused here.
                switch (itemType) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 7:
                        if (keyboardMode == 1) {
                            itemWidget.requestFocus();
                        }
                        return;

                    case 2:
                    case 5:
                    case 35:
                        if ((keyboardMode == 2) || (keyboardMode == 1)) {
                            itemWidget.requestFocus();
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public final void focusItem(int index) {
        // Drops focus from the last non-text view that reported a change before focusing the item.
        if (lastFocusedView != null) {
            lastFocusedView.clearFocus();
        }
        final View view = itemWidgets.get(index);
        if (!view.isFocused()) {
            // Interval entries focus their first box, barcode boxes are focused after 200 ms, and
            // other widgets at once. The non-barcode paths reload focusTargetIndex from the
            // model's jump target.
            if (view instanceof IntervalEntryView) {
                ((IntervalEntryView) view).getInputBoxes().get(0).requestFocus();
                focusTargetIndex = screenModel.getJumpTargetIndex();
            } else if (view instanceof BarcodeBox) {
                // The runnable runs after this method returns, so the keyboard check below sees
                // the earlier flag values. The focusPending it sets and the cleared target are
                // used by a later focusItem call.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.requestFocus();
                        focusPending = true;
                        focusTargetIndex = -1;
                    }
                }, 200L);
            } else {
                view.requestFocus();
                focusTargetIndex = screenModel.getJumpTargetIndex();
            }

            // The keyboard is shown only when a focus is pending or a jump target exists, and then
            // by item type and mode; for example, type 2 shows it in mode 0 but not in mode 2.
            if (focusPending || focusTargetIndex >= 0) {
                byte itemType = screenModel.getItemType(index);
                int keyboardMode = KeyboardUtils.getKeyboardMode(getContext());
                switch (itemType) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 7:
                    case 23:
                        if (keyboardMode == 0 || keyboardMode == 2) {
                            KeyboardUtils.showKeyboard();
                        }
                        break;
                    case 2:
                    case 5:
                    case 21:
                    case 24:
                    case 35:
                        if (keyboardMode == 0) {
                            KeyboardUtils.showKeyboard();
                        }
                        break;
                    default:
                        break;
                }
                focusPending = false;
            }
        }
    }

    @Override
    protected final View getItemView(int index) {
        // Returns the item's widget after clearing focus from the last non-text view that reported
        // a change.
        if (lastFocusedView != null) {
            lastFocusedView.clearFocus();
        }
        return itemWidgets.get(index);
    }

    @Override
    protected final int getItemTop(View view) throws Exception {
        // Computes the focused item's top offset by adding the tops of its ancestors up to the
        // main table. The case is picked by focusedItemIndex, not by the view. A signature view
        // sits directly in the main table or in a group table, while other widgets sit two levels
        // inside their item view. A missing ancestor makes a getTop call throw, and the exception
        // goes to the caller.
        int top;
        switch (screenModel.getItemType(focusedItemIndex)) {
            case 9:
                // Grouped signature example: view top 10, group table top 40, group layout top 200
                // and main table top 50 give 40 + 250 + 10 = 300.
                if (screenModel.getGroupId(focusedItemIndex) != -1) {
                    View groupTable = (View) view.getParent();
                    View groupLayout = (View) groupTable.getParent();
                    int tableTop = ((View) groupLayout.getParent()).getTop();
                    int groupLayoutTop = groupLayout.getTop() + tableTop;
                    top = groupTable.getTop() + groupLayoutTop + view.getTop();
                    break;
                }
                top = ((View) view.getParent()).getTop() + view.getTop();
                break;
            default: {
                // Grouped items add the tops of the item row, the group table, the group layout
                // and the main table; the widget's own top is not included.
                if (screenModel.getGroupId(focusedItemIndex) != -1) {
                    View itemView = (View) ((View) view.getParent()).getParent();
                    View groupTable = (View) itemView.getParent();
                    View groupLayout = (View) groupTable.getParent();
                    int tableTop = ((View) groupLayout.getParent()).getTop();
                    int groupLayoutTop = groupLayout.getTop() + tableTop;
                    int groupTableTop = groupTable.getTop() + groupLayoutTop;
                    top = itemView.getTop() + groupTableTop;
                    break;
                }
                View itemView = (View) ((View) view.getParent()).getParent();
                int tableTop = ((View) itemView.getParent()).getTop();
                // E.g. an item top of 120 inside a table at 300 gives 420.
                top = itemView.getTop() + tableTop;
                break;
            }
        }
        return top;
    }

    @Override
    public final void onSignatureStarted() {
    }

    @Override
    public final void onSignatureFinished() {
    }

    @Override
    public final void focusNext(View v) {
        // find the current item and move the focus to the next focusable one
        int itemCount = itemWidgets.size();
        // Finds v among the item widgets and moves focus to the first following widget that is
        // focusable and not type 20, or to the first box of an editable interval entry. The
        // keyboard stays open when the new item has one of the listed types and is hidden
        // otherwise. When v is the last widget, is not an item widget, or nothing focusable
        // follows, v also loses focus.
        int foundIndex = -1;

        for (int i = 0; i < itemCount; i++) {
            if (itemWidgets.get(i).equals(v)) {
                foundIndex = i;
                break;
            }
        }

        if (foundIndex != -1) {
            if ((foundIndex + 1) < itemCount) {
                int nextIndex = -1;

                for (int i = foundIndex + 1; i < itemCount; i++) {
                    final View nextView = itemWidgets.get(i);

                    if ((nextView.isFocusable() && (screenModel.getItemType(i) != 20))
                            || (screenModel.isEditable(i) && nextView instanceof IntervalEntryView)) {

                        if (nextView instanceof IntervalEntryView) {
                            ((IntervalEntryView) nextView).getInputBoxes().get(0).requestFocus();
                        } else {
                            nextView.requestFocus();
                        }
                        nextIndex = i;
                        break;
                    }
                }
                foundIndex = nextIndex;
            } else {
                // last item
                v.clearFocus();
                foundIndex = -1;
            }
        }

        if (foundIndex != -1) {
            // another item was found after v

            switch (screenModel.getItemType(foundIndex)) {
                // for these types we do not want to close the keyboard
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 17:
                case 21:
                case 23:
                case 24:
                case 35:
                    break;
                default:
                    KeyboardUtils.hideKeyboardFrom(v);
                    break;
            }

        } else {
            // there was no other item
            v.clearFocus();
            KeyboardUtils.hideKeyboardFrom(v);
        }
    }

    @Override
    public final int measureTextWidth(String text, Font font) {
        // Measures text in the given font with this view's context. insertItem and
        // updateHorizontalGroup pass this view to layoutHorizontalGroup as its callback.
        return TextMeasurer.measure(text, font, getContext());
    }

    // ----------------------------------------------------------------------------------
    // Groups
    // ----------------------------------------------------------------------------------

    private short getAvailableScreenWidthForHorGrouping() {
        // The screen width less the item margin, the screen margin and the border on both sides;
        // for example, 720 - 8 - 16 - 2 * 2 = 692 with those values. The result is cast to short,
        // so widths above 32767 would wrap.
        return (short) (screenSize.width
                - UiConstants.ITEM_MARGIN
                - UiConstants.SCREEN_MARGIN
                - ViewStyles.getBorderWidth(screenData.getBorderStyle()) * 2);
    }

    private void rebuildGroupLayout(byte groupID) {
        // Refills a vertical group's table with its members in model order; for example, members
        // at indexes 4, 5 and 7 become rows 0, 1 and 2. removeAllViewsInLayout empties the table
        // without requesting a layout pass, and the addView calls that follow request one. The
        // group id must have a table in groupTables.
        int[] groupItemPositions = screenModel.getGroupItemIndexes(groupID);
        TableLayout groupTable = groupTables.get(groupID);
        groupTable.removeAllViewsInLayout();

        for (int i = 0, itemCount = groupItemPositions.length; i < itemCount; i++) {
            // must be added again in proper index order
            int position = groupItemPositions[i];
            View itemView = itemViews.get(position);
            // If the member still sits at its index in the main table, it is swapped for a
            // zero-size view and tagged as a group member. With ref values tableLayout is still
            // empty and the member goes straight to its group table.
            if (itemView.equals(tableLayout.getChildAt(position))) {
                tableLayout.removeViewAt(position);
                View dummy = new View(getContext());
                dummy.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                tableLayout.addView(dummy, position);
                itemView.setTag("GROUPITEM");
                itemView.setTag(R.id.tag_group_id, Byte.valueOf(groupID));
            }
            groupTable.addView(itemViews.get(position), i);
        }
    }

    private void refreshGroups(boolean all) {
        // With all set, every vertical group known from groupTitleViews is rebuilt; otherwise only
        // the queued ids are. The queue is cleared in both cases.
        if (all || pendingGroupIds.size() != 0) {
            if (all) {
                Enumeration<Byte> groupIDs = groupTitleViews.keys();
                while (groupIDs.hasMoreElements()) {
                    rebuildGroupLayout(groupIDs.nextElement().byteValue());
                }
            } else {
                for (int i = 0; i < pendingGroupIds.size(); i++) {
                    rebuildGroupLayout(pendingGroupIds.get(i).byteValue());
                }
            }
            pendingGroupIds.clear();
        }
    }

    private void updateHorizontalGroup(GroupLayoutModel layoutModel, byte groupID) {

        // Recomputes the cells for the current available width and hands them, together with the
        // full itemViews list, to the group's view. Ids without a view are skipped.
        HorizontalGroupView horizontalGroup = horizontalGroups.get(groupID);
        if (horizontalGroup != null) {
            horizontalGroup.update(layoutModel.layoutHorizontalGroup(groupID,
                    (byte) UiConstants.ITEM_MARGIN,
                    (byte) UiConstants.ITEM_SPACING,
                    getAvailableScreenWidthForHorGrouping(),
                    this), itemViews);
        }
    }

    private void updateHorizontalGroups(GroupLayoutModel layoutModel, boolean all) {
        // Follows the same pattern as refreshGroups, for horizontal groups: with all set every
        // known group is laid out again, otherwise only the queued ids, and the queue is then
        // cleared.
        if (all || pendingHorGroupIds.size() != 0) {
            if (all) {
                Enumeration<Byte> groupIds = horizontalGroups.keys();
                while (groupIds.hasMoreElements()) {
                    updateHorizontalGroup(layoutModel, groupIds.nextElement().byteValue());
                }
            } else {
                for (int i = 0; i < pendingHorGroupIds.size(); i++) {
                    updateHorizontalGroup(layoutModel, pendingHorGroupIds.get(i).byteValue());
                }
            }
            pendingHorGroupIds.clear();
        }
    }
}
