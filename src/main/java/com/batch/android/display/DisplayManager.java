/*
 * Decides whether a module may be shown and records each showing, using DisplayInfo counters kept
 * in a DisplayStorage. Counters exist at two levels, one per module id and one per message type.
 * onModuleDisplayed updates both, canDisplayInPlacement checks the module's counters against its
 * placement conditions, and canDisplayForType checks the type's counters. A missing or unreadable
 * record is replaced by a fresh one with zero counts, and storage errors are logged rather than
 * thrown. A single shared instance comes from getInstance.
 */
package com.batch.android.display;

import android.content.Context;

import com.batch.android.ad.DisplayStorage;
import com.batch.android.core.ConditionUtils;
import com.batch.android.core.Logger;

/**
 * Manage message view
 */
public class DisplayManager {

    /**
     * Instance
     */
    private static DisplayManager instance;

    /**
     * Private constructor
     */
    private DisplayManager() {

    }

    /**
     * Get instance of display manager
     */
    public synchronized static DisplayManager getInstance() {
        // The method's lock guards lazy creation, so concurrent first calls get the same instance.
        if (instance == null) {
            instance = new DisplayManager();
        }
        return instance;
    }

    /**
     * Tell the display manager that a module is being displayed
     */
    public void onModuleDisplayed(DisplayStorage displayStorage, Module module) {
        // Null means either no stored record or a read error; both cases start from a new
        // DisplayInfo with zero counts.
        DisplayInfo di = loadUiInfosById(displayStorage, module.getModuleId());
        if (di == null) {
            di = new DisplayInfo(module);
        }

        di.recordDisplay();

        // The module record is saved before the type record is loaded. Both save helpers swallow
        // exceptions, so a failed save of one record does not stop the other.
        saveUiInfosForModule(displayStorage, module, di);

        DisplayInfo ti = loadUiInfosForModuleType(displayStorage, module);
        if (ti == null) {
            ti = new DisplayInfo(module.getType());
        }

        ti.recordDisplay();

        saveUiInfosByType(displayStorage, module, ti);
    }

    /**
     * Returns true if the module can be displayed at the placement, false otherwise
     */
    public boolean canDisplayInPlacement(Context context, DisplayStorage displayStorage, Module module, String placement) {
        // The counters are only read here. A new DisplayInfo is not saved, so a check never
        // creates a stored record.
        DisplayInfo displayInfo = loadUiInfosById(displayStorage, module.getModuleId());
        if (displayInfo == null) {
            displayInfo = new DisplayInfo(module);
        }

        DisplayConditions displayConditions = module.getCondition(placement);
        if (displayConditions == null) { // If null, no condition means it can be displayed
            return true;
        }

        return meetsConditions(context, displayConditions, displayInfo);
    }

    /**
     * Returns true if the type can be displayed with given conditions, false otherwise
     */
    public boolean canDisplayForType(Context context, DisplayStorage displayStorage, MessageType type, DisplayConditions displayConditions) {
        // displayConditions must not be null: unlike the placement check, there is no shortcut
        // that treats null as allowed.
        DisplayInfo displayInfo = loadUiInfosByType(displayStorage, type);
        if (displayInfo == null) {
            displayInfo = new DisplayInfo(type);
        }
        return meetsConditions(context, displayConditions, displayInfo);
    }

    /**
     * The checks stop at the first rule that fails, and a cap of zero or below is skipped.
     * Example: maxCount 5 fails with totalCount 5 and passes with totalCount 4.
     */
    private boolean meetsConditions(Context context, DisplayConditions displayConditions, DisplayInfo displayInfo) {
        // Check max displays
        if (displayConditions.hasMaxCount()) {
            if (displayInfo.getTotalCount() >= displayConditions.getMaxCount()) {
                return false;
            }
        }

        // Check period
        if (displayConditions.hasPeriod()) {
            // getDailyCount first zeroes a count left from an earlier day. Example: with period 2,
            // two displays today block a third, and tomorrow the count reads 0 again.
            if (displayInfo.getDailyCount() >= displayConditions.getPeriod()) {
                return false;
            }
        }

        // Check excluded ids
        if (displayConditions.hasExcludedIds()) {
            for (String excludedId : displayConditions.getExcludedIds()) {
                if (ConditionUtils.matches(excludedId, context)) { // If for one of the excluded ids the conditions are met, we can't display
                    return false;
                }
            }
        }

        // Check required ids
        if (displayConditions.hasRequiredIds()) {
            // Every required id must match, and one miss blocks display. Excluded ids are checked
            // first, so an id in both lists always blocks.
            for (String requiredId : displayConditions.getRequiredIds()) {
                if (!ConditionUtils.matches(requiredId, context)) { // If for one of the required ids the conditions aren't met, we can't display
                    return false;
                }
            }
        }

        return true;
    }

    private DisplayInfo loadUiInfosForModuleType(DisplayStorage displayStorage, Module module) {
        // The per-type record is shared by every module of the same type.
        return this.loadUiInfosByType(displayStorage, module.getType());
    }

    private void saveUiInfosForModule(DisplayStorage displayStorage, Module module, DisplayInfo displayInfo) {
        try {
            // Exceptions are logged and dropped, so after a failed save the display is counted
            // only in the in-memory object.
            displayStorage.saveUiInfosForModule(module, displayInfo);
        } catch (Exception e) {
            Logger.error("Error while persisting ui infos for module " + module.getModuleId(), e);
        }
    }

    private void saveUiInfosByType(DisplayStorage displayStorage, Module module, DisplayInfo displayInfo) {
        try {
            displayStorage.saveUiInfosByType(module.getType(), displayInfo);
        } catch (Exception e) {
            Logger.error("Error while persisting infos for module type " + module.getType(), e);
        }
    }

    private DisplayInfo loadUiInfosByType(DisplayStorage displayStorage, MessageType type) {
        DisplayInfo displayInfo = null;
        try {
            // Any exception yields null, which callers treat the same as no stored record.
            displayInfo = displayStorage.getUiInfosByType(type);
        } catch (Exception e) {
            Logger.error("Error while getting UI infos for module type " + type, e);
        }

        return displayInfo;
    }

    private DisplayInfo loadUiInfosById(DisplayStorage displayStorage, String moduleId) {
        DisplayInfo retInfos = null;

        try {
            retInfos = displayStorage.getUiInfosById(moduleId);
        } catch (Exception e) {
            Logger.error("Error while getting UI infos for module id " + moduleId, e);
        }

        return retInfos;
    }
}
