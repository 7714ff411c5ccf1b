/*
 * Keeps small pieces of app state in one private SharedPreferences file: onboarding and prompt
 * flags, the last saved measurement as JSON, and which of five tabs have been opened. Each nested
 * holder owns its keys and reaches the file through the outer singleton's getPrefs. Writes use
 * apply(), which updates the in-memory values at once and persists them in the background.
 * clearAll wipes the file and then sets five flags again; the 24-hour time setting lives in the
 * app's default preferences file instead.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.core.domain.entities.Measurement;

import json.JsonMapper;

public final class AppPreferences {
    public static final AppPreferences INSTANCE = new AppPreferences();

    private static final String PREFERENCES_NAME = "cardio_journal_preferences";

    private AppPreferences() {}

    /**
     * Looks the file up on every call instead of caching it, so any Context can be passed;
     * MODE_PRIVATE limits access to this app.
     */
    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The clear must come before the flag writes. The flags are then set so that first start,
     * tutorial, legacy import and both pill prompts read as already handled, instead of falling
     * back to their defaults (true for first start, false for the rest). Keys in other files, such
     * as the time format, are not touched.
     */
    public static void clearAll(Context context) {
        INSTANCE.getPrefs(context).edit().clear().apply();

        // Restore flags
        LegacyDataFlag.INSTANCE.setLegacyDataLoaded(context, true);
        FirstStartFlag.INSTANCE.setFirstStart(context, false);
        TutorialFlag.INSTANCE.setTutorialShown(context, true);
        PillsPromptFlag.INSTANCE.setPillsPromptShown(context, true);
        PillsBpFlag.INSTANCE.setPillsBpShown(context, true);
    }

    public static final class FirstStartFlag {
        public static final FirstStartFlag INSTANCE = new FirstStartFlag();

        private static final String IS_FIRST_START = "IsFirstStart";

        private FirstStartFlag() {}

        /**
         * Only the flag holders are synchronized, each on its own holder class. This orders reads and
         * writes of one flag, not across flags.
         */
        public static synchronized boolean isFirstStart(Context context) {
            // Defaults to true, so with no stored key the app counts as on its first start until
            // setFirstStart(false) is written.
            return AppPreferences.INSTANCE.getPrefs(context).getBoolean(IS_FIRST_START, true);
        }

        public static synchronized void setFirstStart(Context context, boolean isFirst) {
            AppPreferences.INSTANCE.getPrefs(context).edit().putBoolean(IS_FIRST_START, isFirst).apply();
        }
    }

    public static final class LegacyDataFlag {
        public static final LegacyDataFlag INSTANCE = new LegacyDataFlag();

        private static final String WAS_LEGACY_DATA_LOADED = "WasLegacyDataLoaded";

        private LegacyDataFlag() {}

        public static synchronized boolean wasLegacyDataLoaded(Context context) {
            // Defaults to false: with no key stored, legacy data counts as not yet loaded.
            return AppPreferences.INSTANCE.getPrefs(context).getBoolean(WAS_LEGACY_DATA_LOADED, false);
        }

        public static synchronized void setLegacyDataLoaded(Context context, boolean value) {
            AppPreferences.INSTANCE.getPrefs(context).edit().putBoolean(WAS_LEGACY_DATA_LOADED, value).apply();
        }
    }

    public static final class TutorialFlag {
        public static final TutorialFlag INSTANCE = new TutorialFlag();

        private static final String WAS_TUTORIAL_SHOWN = "WasTutorialShown";

        private TutorialFlag() {}

        public static synchronized boolean wasTutorialShown(Context context) {
            return AppPreferences.INSTANCE.getPrefs(context).getBoolean(WAS_TUTORIAL_SHOWN, false);
        }

        public static synchronized void setTutorialShown(Context context, boolean value) {
            AppPreferences.INSTANCE.getPrefs(context).edit().putBoolean(WAS_TUTORIAL_SHOWN, value).apply();
        }
    }

    public static final class PillsPromptFlag {
        public static final PillsPromptFlag INSTANCE = new PillsPromptFlag();

        private static final String WAS_PILLS_PROMPT_SHOWN = "WasPillsPromptShown";

        private PillsPromptFlag() {}

        public static synchronized boolean wasPillsPromptShown(Context context) {
            return AppPreferences.INSTANCE.getPrefs(context).getBoolean(WAS_PILLS_PROMPT_SHOWN, false);
        }

        public static synchronized void setPillsPromptShown(Context context, boolean value) {
            AppPreferences.INSTANCE.getPrefs(context).edit().putBoolean(WAS_PILLS_PROMPT_SHOWN, value).apply();
        }
    }

    public static final class PillsBpFlag {
        public static final PillsBpFlag INSTANCE = new PillsBpFlag();

        private static final String IS_PILLS_BP_SHOWN = "IsPillsBpShown";

        private PillsBpFlag() {}

        public static synchronized boolean isPillsBpShown(Context context) {
            return AppPreferences.INSTANCE.getPrefs(context).getBoolean(IS_PILLS_BP_SHOWN, false);
        }

        public static synchronized void setPillsBpShown(Context context, boolean value) {
            AppPreferences.INSTANCE.getPrefs(context).edit().putBoolean(IS_PILLS_BP_SHOWN, value).apply();
        }
    }

    public static final class LastMeasurementStore {
        public static final LastMeasurementStore INSTANCE = new LastMeasurementStore();

        private static final String LAST_MEASUREMENT = "LastMeasurement";

        private LastMeasurementStore() {}

        public static Measurement getLastMeasurement(Context context) {
            try {
                // A missing key is handed to the parser as an empty string. Any exception from
                // reading or parsing is swallowed and null is returned, so callers must treat null
                // as "nothing usable stored".
                String value = AppPreferences.INSTANCE.getPrefs(context).getString(LAST_MEASUREMENT, null);
                return JsonMapper.getMapper().fromJson(value == null ? "" : value, Measurement.class);
            } catch (Exception ignored) {
                return null;
            }
        }

        public static void setLastMeasurement(Context context, Measurement measurement) {
            // Stores the measurement as one JSON string, replacing any earlier one;
            // getLastMeasurement reads it back with the same mapper.
            AppPreferences.INSTANCE.getPrefs(context).edit().putString(LAST_MEASUREMENT, JsonMapper.toJson(measurement)).apply();
        }
    }

    public static final class TabsClickedFlags {
        public static final TabsClickedFlags INSTANCE = new TabsClickedFlags();

        private TabsClickedFlags() {}

        /**
         * True only when all five keys, indexes 0 through 4, are stored as true; a missing key
         * reads as false, so one unopened tab makes the result false.
         */
        public static boolean allTabsClicked(Context context) {
            return wereTabsClicked(context, 0)
                    && wereTabsClicked(context, 1)
                    && wereTabsClicked(context, 2)
                    && wereTabsClicked(context, 3)
                    && wereTabsClicked(context, 4);
        }

        private static boolean wereTabsClicked(Context context, int tabIndex) {
            // Builds the key by appending the index, e.g. index 2 gives "wereTabsClicked2", the
            // same string markTabClicked writes for case 2.
            return AppPreferences.INSTANCE.getPrefs(context).getBoolean("wereTabsClicked" + tabIndex, false);
        }

        /**
         * Only indexes 0 to 4 are recorded; any other index, such as 5 or -1, returns without
         * writing. Keys are only ever set to true here.
         */
        public static void markTabClicked(Context context, int tabIndex) {
            String key;
            switch (tabIndex) {
                case 0:
                    key = "wereTabsClicked0";
                    break;
                case 1:
                    key = "wereTabsClicked1";
                    break;
                case 2:
                    key = "wereTabsClicked2";
                    break;
                case 3:
                    key = "wereTabsClicked3";
                    break;
                case 4:
                    key = "wereTabsClicked4";
                    break;
                default:
                    return;
            }
            AppPreferences.INSTANCE.getPrefs(context).edit().putBoolean(key, true).apply();
        }
    }

    public static final class TimeFormatFlag {
        public static final TimeFormatFlag INSTANCE = new TimeFormatFlag();

        private TimeFormatFlag() {}

        public static boolean isTimeFormat24h(Context context) {
            // Reads the default preferences file, not cardio_journal_preferences, with the key
            // taken from a string resource; an unset value reads as false, meaning not 24-hour.
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(context.getString(R.string.time_format_key), false);
        }
    }
}
