/*
 * Keeps one process-wide ordered list of the advice types the user has chosen, persisted as
 * constant names through PreferenceHelper under this class's name. The first getInstance call
 * loads the stored list and, when it is empty, seeds a default set; later calls return the same
 * instance and ignore their context. Additions go to the front and are skipped for types already
 * present, so each type appears at most once. Registered UpdateListeners are told after single
 * additions and removals.
 */
package com.ixbebex.cardiojournal.view.modules.advices;

import android.content.Context;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.view.utils.ToastHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdvicesManager {

    private static final String TAG = AdvicesManager.class.getName();
    private static AdvicesManager instance = null;
    private Context context;

    public static AdvicesManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdvicesManager(context);
        }
        return instance;
    }

    private AdvicesManager(Context context) {
        this.context = context;
        // The advices and listeners fields are initialized before this constructor body runs, even
        // though they are declared further down, so both lists exist here; no listener can be
        // registered yet.
        loadPreferences();
        addDefaultAdvices();
    }

    private void savePreferences() {
        ArrayList<String> list = new ArrayList<>();
        for (AdviceTypes types : ((List<AdviceTypes>) advices)) {
            list.add(types.name());
        }
        PreferenceHelper.saveList(context, TAG, list);
    }

    private void loadPreferences() {
        advices.clear();
        ArrayList<String> list = PreferenceHelper.loadList(context, TAG);
        for (String str : list) {
            // valueOf throws IllegalArgumentException if a stored name no longer matches a
            // constant.
            advices.add(AdviceTypes.valueOf(str));
        }
        notifyListeners();
    }

    private void addDefaultAdvices() {
        if (advices.isEmpty()) {
            List<AdviceTypes> defaultAdviceList = new ArrayList<>();

            defaultAdviceList.add(AdviceTypes.CALM);
            defaultAdviceList.add(AdviceTypes.FIRST);
            defaultAdviceList.add(AdviceTypes.REPEAT);
            defaultAdviceList.add(AdviceTypes.SALT);

            defaultAdviceList.add(AdviceTypes.ALCOHOL);
            defaultAdviceList.add(AdviceTypes.SPORT);
            defaultAdviceList.add(AdviceTypes.HEART);
            defaultAdviceList.add(AdviceTypes.INSTRUCTION);
            // Each type is inserted at index 0, so the list ends up reversed, with INSTRUCTION
            // first and CALM last.
            addCards(defaultAdviceList);
        }
    }

    private List advices = new LinkedList<>();
    private List listeners = new LinkedList<>();

    private void notifyListeners() {
        for (Object listener : listeners) {
            ((UpdateListener) listener).onUpdate();
        }
    }

    public int getCount() {
        return advices.size();
    }

    public AdviceCard getCard(int position){
        // A fresh card object is built on every call; position must lie between 0 and getCount() -
        // 1.
        return new AdviceCard((AdviceTypes)advices.get(position));
    }

    public void addUpdateListener(UpdateListener listener) {
        listeners.add(listener);
        // Calling onUpdate at once lets a new listener render the current state without waiting
        // for a change.
        listener.onUpdate();
    }

    public void addCards(List<AdviceTypes> adviceTypes) {
        int l = 0;
        for (AdviceTypes type: adviceTypes) {
            if(!hasAdvice(type)) {
                l++;
                advices.add(0, type);
            }
        }
        savePreferences();
        if(l != 0)
            ToastHelper.show(context, context.getString(R.string.successful_add_cards) + " " + l);
    }

    public boolean hasAdvice(AdviceTypes type){
        return advices.contains(type);
    }

    public void addAdvice(AdviceTypes type) {
        if(!hasAdvice(type)) {
            advices.add(0, type);
            ToastHelper.show(context, context.getString(R.string.successful_add_cards) + " " + 1);
            savePreferences();
            notifyListeners();
        }
    }

    public void removeAdvice(AdviceTypes type){
        for (Object advice : advices) {
            if (((AdviceTypes) advice).equals(type)) {
                advices.remove(type);
                break;
            }
        }
        savePreferences();
        notifyListeners();
    }

    public interface UpdateListener {
        void onUpdate();
    }
}
