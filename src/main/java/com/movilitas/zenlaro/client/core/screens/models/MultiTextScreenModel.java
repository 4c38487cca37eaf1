/*
 * Answers per-item and per-group queries on a multi text screen's JSON definition by item index,
 * reading each field with a fallback when it is absent. Groups are indexed by id from the "groups"
 * array at construction, and prepareContent fills a name-keyed image cache through imageLoader, so
 * the loader must be set before that call. setValue, insertItem, removeItem and toggleGroup change
 * the same item and group objects that the getters read, so later reads see the change. Group
 * structure is not stored but found by scanning the items each time: headers are type 33, members
 * carry a "group" id, and nested groups name their parent. layoutHorizontalGroup packs a group's
 * members into rows, measuring their text through a callback.
 */
package com.movilitas.zenlaro.client.core.screens.models;

import com.movilitas.zenlaro.client.core.screens.Answer;
import com.movilitas.zenlaro.client.core.screens.DateTimeValue;
import com.movilitas.zenlaro.client.core.screens.GroupLayoutModel;
import com.movilitas.zenlaro.client.core.screens.HorizontalGroupCell;
import com.movilitas.zenlaro.client.core.screens.ScreenModel;
import com.movilitas.zenlaro.client.core.screens.ScreenTitleModel;
import com.movilitas.zenlaro.client.core.screens.models.api.FocusStateModel;
import com.movilitas.zenlaro.client.core.screens.models.api.SecondaryTextModel;
import com.movilitas.zenlaro.client.core.screens.models.api.TertiaryTextModel;
import com.movilitas.zenlaro.client.core.style.Font;
import com.movilitas.zenlaro.client.core.style.InputStyle;
import com.movilitas.zenlaro.client.core.style.ScreenStyle;
import com.zenlaro.client.android.ui.textitem.LayoutHandlerCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Model of a multi text screen: its items with their types, values, texts and styles, its groups
 * and the answers of choice items. Group headers are items of type 33 that name their group.
 */
public class MultiTextScreenModel extends ScreenModel implements ScreenTitleModel, GroupLayoutModel,
        FocusStateModel, SecondaryTextModel, TertiaryTextModel {

    /**
     * Returned for any item or group without a font object: null name, and zero size and style.
     */
    private static final Font DEFAULT_FONT = new Font(null, (byte) 0, (byte) 0);

    /** Turns an image name of the definition into the platform's image. */
    public interface ImageLoader {
        /**
         * The result is cached under the name and handed back by getImage unchanged, whatever
         * object the platform uses.
         */
        Object load(String name);
    }

    /** Set by the container. */
    public ImageLoader imageLoader;

    /**
     * Keyed by image name, so each distinct name is loaded at most once per model, even when
     * several items share it.
     */
    private final Map<String, Object> images = new HashMap<String, Object>();
    /**
     * The group objects come from the definition, so the "expanded" flag that toggleGroup writes
     * is read back by isGroupExpanded.
     */
    private final Map<Byte, JSONObject> groups = new HashMap<Byte, JSONObject>();

    public MultiTextScreenModel(JSONObject data) {
        super(data);
        JSONArray array = data.optJSONArray("groups");
        for (int i = 0; array != null && i < array.length(); i++) {
            // The id is cast to byte, so ids outside -128..127 wrap, e.g. 200 is stored as -56; a
            // later entry with the same id replaces an earlier one.
            groups.put((byte) array.optJSONObject(i).optInt("id"), array.optJSONObject(i));
        }
    }

    /** Loads the images that the items name. */
    public void prepareContent() {
        for (JSONObject item : items) {
            // A null fallback instead of "" lets items without an image be skipped.
            String name = item.optString("image", null);
            // With no loader set nothing is cached and getImage gives null; a second call after
            // the loader is set fills the cache, skipping names already loaded.
            if (name != null && imageLoader != null && !images.containsKey(name)) {
                images.put(name, imageLoader.load(name));
            }
        }
    }

    /**
     * Every per-item getter goes through here, so an index outside 0..getItemCount()-1 throws
     * IndexOutOfBoundsException.
     */
    private JSONObject item(int index) {
        return items.get(index);
    }

    private static int color(String hex) {
        // The leading character is dropped and the rest parsed as hex into a long, because eight
        // digits with the top bit set do not fit a positive int.
        long value = Long.parseLong(hex.substring(1), 16);
        // Six digits get full alpha: "#FFFF99" gives 0xFFFF99 | 0xFF000000 = 0xFFFFFF99; eight
        // digits keep their own alpha, and the cast can make the int negative.
        return (int) (hex.length() == 7 ? value | 0xFF000000L : value);
    }

    private static Font font(JSONObject font) {
        // Fields missing from a present font object give a null name and zero size and style, the
        // same values as DEFAULT_FONT.
        return font == null ? DEFAULT_FONT
                : new Font(font.optString("name", null), (byte) font.optInt("size"), (byte) font.optInt("style"));
    }

    private static DateTimeValue dateTime(String text) {
        try {
            // A new formatter on each call, in the default time zone, so no formatter state is
            // shared between calls.
            return new DateTimeValue(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime());
        } catch (ParseException e) {
            // Unparseable text, including the "" that optString gives for an absent field, yields
            // null, so callers of getDateTime and getDateTimes must accept null values.
            return null;
        }
    }

    // ---------------------------------------------------------------------------- changes

    public void setValue(int index, String value) {
        try {
            item(index).put("value", value);
        } catch (JSONException e) {
            // Turns the checked JSON exception into an unchecked one, so callers need not declare
            // it.
            throw new IllegalArgumentException(e);
        }
    }

    public void insertItem(int index, JSONObject item) {
        // Later items shift up by one, so every stored index past this one now points one item
        // earlier than before.
        items.add(index, item);
        // Reruns the image pass so an image named by the new item is loaded; names already cached
        // are skipped.
        prepareContent();
    }

    public void removeItem(int index) {
        // Later items shift down by one; the image cache and group table are left as they are.
        items.remove(index);
    }

    /** Flips the expanded state of a group and gives the index of its header. */
    public int toggleGroup(byte groupId) {
        JSONObject group = groups.get(groupId);
        try {
            // An absent flag counts as expanded, matching isGroupExpanded, so the first toggle of
            // such a group stores false and collapses it.
            group.put("expanded", !group.optBoolean("expanded", true));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // Gives the first header item of the group, or -1 when the group has no header item.
        for (int i = 0; i < items.size(); i++) {
            if (isGroupHeader(i) && getGroupId(i) == groupId) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the item with this answer id, or -1. */
    public int indexOfAnswerId(short answerId) {
        for (int i = 0; i < items.size(); i++) {
            // Items without an "answer" field read as 0, so asking for 0 finds the first such
            // item.
            if (getAnswerId(i) == answerId) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------------------- screen

    public int getJumpTargetIndex() {
        // -1 when absent, the value FocusStateModel uses for no target.
        return data.optInt("jumpTarget", -1);
    }

    public int getFocusedItemIndex() {
        return data.optInt("focused", -1);
    }

    public byte getLabelPosition() {
        return (byte) data.optInt("labelPosition");
    }

    public byte getIconStyle() {
        return (byte) data.optInt("iconStyle");
    }

    public ScreenStyle getStyle() {
        JSONObject style = data.optJSONObject("style");
        // Fallbacks are opaque black text, white background and light grey read-only colour once
        // converted by color, e.g. "#000000" gives 0xFF000000.
        return new ScreenStyle(color(style.optString("text", "#000000")),
                color(style.optString("background", "#FFFFFF")), color(style.optString("readOnly", "#E0E0E0")));
    }

    public InputStyle getInputStyle() {
        JSONObject style = data.optJSONObject("inputStyle");
        return new InputStyle(color(style.optString("text", "#000000")));
    }

    public Hashtable<String, String> getClientSettings() {
        Hashtable<String, String> settings = new Hashtable<String, String>();
        JSONObject object = data.optJSONObject("settings");
        // An absent settings object gives a null iterator, which ends the loop at once and leaves
        // the table empty.
        for (Iterator<String> keys = object == null ? null : object.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            // optString never returns null here, so every key gets a value; non-string values are
            // stored as their string form.
            settings.put(key, object.optString(key));
        }
        return settings;
    }

    // ---------------------------------------------------------------------------- items

    public byte getItemType(int index) {
        // Absent gives 0, which matches no type that isGroupHeader or FocusRules single out.
        return (byte) item(index).optInt("type");
    }

    public boolean isEditable(int index) {
        // Items are editable unless they say otherwise.
        return item(index).optBoolean("editable", true);
    }

    public short getEventId(int index) {
        return (short) item(index).optInt("event");
    }

    public short getAnswerId(int index) {
        return (short) item(index).optInt("answer");
    }

    public int getAnswerIndex(int index) {
        return item(index).optInt("answerIndex");
    }

    public String getValue(int index) {
        // Gives "" rather than null when absent, unlike getHint and getDisplayFormat.
        return item(index).optString("value");
    }

    public String getHint(int index) {
        return item(index).optString("hint", null);
    }

    public String getCaption(int index) {
        return item(index).optString("caption");
    }

    public String getSecondaryText(int index) {
        return item(index).optString("secondary");
    }

    public String getTertiaryText(int index) {
        return item(index).optString("tertiary");
    }

    public Font getFont(int index) {
        return font(item(index).optJSONObject("font"));
    }

    public Font getCaptionFont(int index) {
        return font(item(index).optJSONObject("captionFont"));
    }

    public byte getCaptionSize(int index) {
        return (byte) item(index).optInt("captionSize");
    }

    public byte getAlignment(int index) {
        return (byte) item(index).optInt("align");
    }

    public Object getImage(int index) {
        // Null when the item names no image, when prepareContent has not run since it was added,
        // or when the loader returned null.
        return images.get(item(index).optString("image", null));
    }

    public boolean isHighlighted(int index) {
        return item(index).optBoolean("highlighted");
    }

    public int getHighlightColor(int index) {
        // Fallback "#FFFF99" comes out as 0xFFFFFF99.
        return color(item(index).optString("highlightColor", "#FFFF99"));
    }

    public boolean hasBackgroundColor(int index) {
        // Needed because getBackgroundColor falls back to white, so its value alone cannot tell an
        // absent colour from an explicit white one.
        return item(index).has("background");
    }

    public int getBackgroundColor(int index) {
        return color(item(index).optString("background", "#FFFFFF"));
    }

    public byte getTextColor(int index) {
        return (byte) item(index).optInt("textColor");
    }

    public byte getOutputMode(int index) {
        return (byte) item(index).optInt("outputMode");
    }

    public boolean isSecure(int index) {
        return item(index).optBoolean("secure");
    }

    public String getDisplayFormat(int index) {
        return item(index).optString("format", null);
    }

    public byte getImageScaling(int index) {
        return (byte) item(index).optInt("scaling");
    }

    public byte getImageSize(int index) {
        return (byte) item(index).optInt("imageSize");
    }

    public int getLineCount(int index) {
        // Three lines unless the item says otherwise.
        return item(index).optInt("lines", 3);
    }

    public int getMinValue(int index) {
        return item(index).optInt("min");
    }

    public int getMaxValue(int index) {
        // With min 0 and step 1 as fallbacks, an item with none of these fields gives the range
        // 0..100 in steps of 1.
        return item(index).optInt("max", 100);
    }

    public int getStep(int index) {
        return item(index).optInt("step", 1);
    }

    public byte getStepperMode(int index) {
        return (byte) item(index).optInt("stepperMode");
    }

    public DateTimeValue getDateTime(int index) {
        return dateTime(item(index).optString("dateTime"));
    }

    public DateTimeValue[] getDateTimes(int index) {
        JSONArray array = item(index).optJSONArray("dateTimes");
        // An absent array gives an empty result; entries that do not parse come back as null
        // values.
        DateTimeValue[] values = new DateTimeValue[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = dateTime(array.optString(i));
        }
        return values;
    }

    public String[] getIntervalLabels(int index) {
        JSONArray array = item(index).optJSONArray("intervalLabels");
        String[] labels = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = array.optString(i);
        }
        return labels;
    }

    public int getIntervalCount(int index) {
        // Falls back to the label count, e.g. four labels and no "intervalCount" give 4.
        return item(index).optInt("intervalCount", getIntervalLabels(index).length);
    }

    public int[] getIntervalValues(int index) {
        JSONArray array = item(index).optJSONArray("intervalValues");
        int[] values = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            // Entries that are not numbers read as 0.
            values[i] = array.optInt(i);
        }
        return values;
    }

    public String getIntervalUnit(int index) {
        return item(index).optString("intervalUnit");
    }

    public String getIntervalSeparator(int index) {
        return item(index).optString("intervalSeparator", "-");
    }

    public boolean isIntervalRange(int index) {
        return item(index).optBoolean("intervalRange");
    }

    public byte getSuggestMode(int index) {
        return (byte) item(index).optInt("suggestMode");
    }

    public boolean isSuggestStrict(int index) {
        return item(index).optBoolean("suggestStrict");
    }

    public Answer[] getAnswers(int index) {
        JSONArray array = item(index).optJSONArray("answers");
        // An absent "answers" array gives an empty array, never null.
        Answer[] answers = new Answer[array == null ? 0 : array.length()];
        for (int i = 0; i < answers.length; i++) {
            JSONObject answer = array.optJSONObject(i);
            answers[i] = new Answer(answer.optString("key"), answer.optString("text"), answer.optBoolean("selected"));
        }
        return answers;
    }

    /** The key of the answer with this text, or the text itself when no answer has it. */
    public String getAnswerKey(int index, String text) {
        for (Answer answer : getAnswers(index)) {
            // Exact, case-sensitive match; with duplicate texts the first answer wins.
            if (answer.text.equals(text)) {
                return answer.key;
            }
        }
        // Text that matches no answer, such as free input, passes through unchanged; a null text
        // matches nothing and returns null.
        return text;
    }

    // ---------------------------------------------------------------------------- groups

    public byte getGroupId(int index) {
        // -1 marks an item outside any group; the value is cast to byte like the group ids in the
        // table.
        return (byte) item(index).optInt("group", -1);
    }

    public boolean isGroupHeader(int index) {
        return getItemType(index) == 33;
    }

    public boolean isGroupMember(int index) {
        // A header carries its own group's id, so it is not counted as a member of that group; its
        // parent lists it instead.
        return !isGroupHeader(index) && getGroupId(index) != -1;
    }

    public boolean isHorizontalGroup(byte groupId) {
        JSONObject group = groups.get(groupId);
        // Ids missing from the table, including -1, are never horizontal.
        return group != null && group.optBoolean("horizontal");
    }

    public boolean isHorizontalGroupAt(int index) {
        return isGroupHeader(index) && isHorizontalGroup(getGroupId(index));
    }

    /** Unknown groups, such as -1 for no group, count as expanded. */
    public boolean isGroupExpanded(byte groupId) {
        JSONObject group = groups.get(groupId);
        return group == null || group.optBoolean("expanded", true);
    }

    public byte getParentGroupId(byte groupId) {
        // A group without a "parent" field gives -1, so it is nested in no group.
        return (byte) groups.get(groupId).optInt("parent", -1);
    }

    public String getGroupCaption(byte groupId) {
        return groups.get(groupId).optString("caption");
    }

    public Font getGroupCaptionFont(byte groupId) {
        return font(groups.get(groupId).optJSONObject("captionFont"));
    }

    public byte getGroupCaptionSize(byte groupId) {
        return (byte) groups.get(groupId).optInt("captionSize");
    }

    /** The members of a group in index order: its items and the headers of its nested groups. */
    public int[] getGroupItemIndexes(byte groupId) {
        List<Integer> members = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            // containsKey is tested first because getParentGroupId reads the group from the table
            // without a check.
            boolean nestedHeader = isGroupHeader(i) && groups.containsKey(getGroupId(i))
                    && getParentGroupId(getGroupId(i)) == groupId;
            // Only direct members count: if group 2's parent is 1, asking for 1 gives group 1's
            // items and group 2's header, but not group 2's items.
            if (nestedHeader || (isGroupMember(i) && getGroupId(i) == groupId)) {
                members.add(i);
            }
        }
        int[] indexes = new int[members.size()];
        // Copies the boxed list into a plain int array in the same index order.
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = members.get(i);
        }
        return indexes;
    }

    /** A member whose group header is among the visible items. */
    public boolean isVisibleGroupMember(int index, int[] visibleItemIndexes) {
        // A header is never a member, so it returns false even when visible.
        if (!isGroupMember(index)) {
            return false;
        }
        for (int visible : visibleItemIndexes) {
            // Linear scan for a visible header of the same group; its own index in the visible
            // list does not matter.
            if (isGroupHeader(visible) && getGroupId(visible) == getGroupId(index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills rows with the group's members, each as wide as its caption or value needs plus the
     * margin on both sides, starting a new row where the next cell would pass the width.
     */
    public HorizontalGroupCell[][] layoutHorizontalGroup(byte groupId, byte margin, byte spacing, short width,
                                                         LayoutHandlerCallback callback) {
        List<HorizontalGroupCell[]> rows = new ArrayList<HorizontalGroupCell[]>();
        List<HorizontalGroupCell> row = new ArrayList<HorizontalGroupCell>();
        int used = 0;
        for (int index : getGroupItemIndexes(groupId)) {
            // The cell is the wider of caption and value plus a margin on both sides, capped at
            // the row width: margin 4, caption 30, value 50 and width 100 give 58.
            int cellWidth = Math.min(width, 2 * margin + Math.max(
                    callback.measureTextWidth(getCaption(index), getCaptionFont(index)),
                    callback.measureTextWidth(getValue(index), getFont(index))));
            // A row is only closed when it holds a cell, so an over-wide cell still starts one;
            // with width 100 and spacing 2, cells 58 and 40 share a row (100 is not over), and a
            // further cell of 10 (112) starts the next.
            if (!row.isEmpty() && used + spacing + cellWidth > width) {
                rows.add(row.toArray(new HorizontalGroupCell[0]));
                row.clear();
            }
            // Spacing falls only between cells, so a fresh row's used width is just its first
            // cell.
            used = row.isEmpty() ? cellWidth : used + spacing + cellWidth;
            row.add(new HorizontalGroupCell(index, cellWidth));
        }
        // Adds the last row, still open after the loop.
        if (!row.isEmpty()) {
            rows.add(row.toArray(new HorizontalGroupCell[0]));
        }
        // A group with no members gives zero rows.
        return rows.toArray(new HorizontalGroupCell[0][]);
    }
}
