package com.zenlaro.client.android.screens;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.movilitas.zenlaro.client.container.RxContainerInterface;
import com.movilitas.zenlaro.client.core.commands.ItemCommand;
import com.movilitas.zenlaro.client.core.commands.JumpCommand;
import com.movilitas.zenlaro.client.core.screens.ItemValue;
import com.movilitas.zenlaro.client.core.screens.models.MultiTextScreenModel;
import com.zenlaro.client.android.multitext.MultiTextScreenView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The container that runs the screens. Stand-in for the server: the screen definitions come from
 * the shipped file assets/screens.json, and the commands the screens send are kept in
 * {@link #received} and written to the log, as the server would receive them.
 */
public class ScreenContainer implements RxContainerInterface {

    private final String logTag = ScreenContainer.class.getSimpleName();

    public final List<Object> received = new ArrayList<Object>();
    public final int firstScreenId;
    public ScreenHandler screenHandler;
    public MultiTextScreenModel model;
    public MultiTextScreenView view;

    private final Activity activity;
    private final JSONArray screens;

    public ScreenContainer(Activity activity) throws IOException, JSONException {
        this.activity = activity;
        InputStream in = activity.getAssets().open("screens.json");
        JSONObject definition = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();
        screens = definition.getJSONArray("screens");
        firstScreenId = definition.getInt("firstScreen");
    }

    private JSONObject screen(int screenId) {
        for (int i = 0; i < screens.length(); i++) {
            if (screens.optJSONObject(i).optInt("id") == screenId) {
                return screens.optJSONObject(i);
            }
        }
        throw new IllegalArgumentException("no screen " + screenId);
    }

    /** A fresh model of a screen of the definition, with the given ref values. */
    public MultiTextScreenModel loadScreen(int screenId, String refValues) throws JSONException {
        MultiTextScreenModel screenModel = new MultiTextScreenModel(new JSONObject(screen(screenId).toString()));
        if (refValues != null) {
            screenModel.setRefValues(refValues);
        }
        screenModel.imageLoader = new MultiTextScreenModel.ImageLoader() {
            @Override
            public Object load(String name) {
                try {
                    InputStream image = activity.getAssets().open(name);
                    Bitmap bitmap = BitmapFactory.decodeStream(image);
                    image.close();
                    return bitmap;
                } catch (IOException e) {
                    return null;
                }
            }
        };
        return screenModel;
    }

    public void show(MultiTextScreenModel screenModel, MultiTextScreenView screenView) {
        model = screenModel;
        view = screenView;
        screenHandler.showScreen(screenView, screenModel);
    }

    private void record(Object command) {
        received.add(command);
        Log.i(logTag, "received " + command);
    }

    /**
     * Stores the value in the model of the item with the command's answer id; an unchecked box
     * (null) is stored as the empty value of an unticked box.
     */
    @Override
    public void dispatch(ItemCommand command) {
        record(command);
        int index = model.indexOfAnswerId(command.value.answerId);
        if (index >= 0 && !model.isGroupHeader(index) && command.value.value != null) {
            model.setValue(index, command.value.value);
        } else if (index >= 0 && model.getItemType(index) == 11) {
            model.setValue(index, "");
        }
    }

    /** Shows the jump target of the command's screen with the command's ref values. */
    @Override
    public void dispatch(JumpCommand command) {
        record(command);
        try {
            MultiTextScreenModel target = loadScreen(screen(command.screenId).getInt("jumpScreen"), command.refValues);
            show(target, new MultiTextScreenView(screenHandler.scrollView, target, true, screenHandler, screenHandler,
                    this, false, screenHandler.getScreenSize()));
        } catch (JSONException e) {
            Log.e(logTag, "no jump target for screen " + command.screenId, e);
        }
    }

    @Override
    public void toggleGroup(byte groupId) {
        view.updateItem(model.toggleGroup(groupId));
    }

    @Override
    public void endScreen(Object eventData) {
        if (eventData != null) {
            ItemValue value = (ItemValue) eventData;
            dispatch(new ItemCommand(model.getEventId(model.indexOfAnswerId(value.answerId)), value));
        }
        Log.i(logTag, "screen " + model.getScreenId() + " ended");
        view.cleanup();
        activity.finish();
    }

    // Changes the server's logic makes to the current screen: the model first, then the view.

    public void setValue(int index, String value) {
        model.setValue(index, value);
        view.updateItem(index);
    }

    public void insertItem(int index, JSONObject item) {
        model.insertItem(index, item);
        view.insertItem(index, true);
        view.updateItemIndexes();
        view.refresh();
    }

    public void removeItem(int index) {
        model.removeItem(index);
        view.removeItem(index, true);
        view.updateItemIndexes();
    }

    public void setRefValues(String refValues) {
        model.setRefValues(refValues);
        view.onRefValuesChanged(refValues);
    }
}
