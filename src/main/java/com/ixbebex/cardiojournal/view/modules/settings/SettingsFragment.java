/*
 * Builds the settings screen from R.xml.settings and attaches behaviour to its entries. onCreate
 * loads the resource and then runs the setup methods, which find preferences by key and set either
 * a click listener or an Intent to launch. Click listeners log a Statistics event and run an
 * action, such as exporting the report through CardioReportUtil or asking the host activity to
 * refresh its floating button. The Context saved in onAttach is used for the report export, the
 * market intent and reading shared preferences.
 */
package com.ixbebex.cardiojournal.view.modules.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.preference.Preference;
import android.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.view.main.MainActivity;
import com.ixbebex.cardiojournal.view.utils.Statistics;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Set in onAttach; setupRateAppLink and the click handlers rely on it being non-null.
     */
    Context context;

    private void setupReportPreference() {
        Preference reportPreference = findPreference(getString(R.string.pref_report_key));
        // A missing preference is tolerated here, unlike in the floating button and statistics
        // setups.
        if (reportPreference != null) {
            reportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Statistics.logEvent(SettingsFragment.class.getSimpleName(), "Send Cardio Report");
                    CardioReportUtil.sendReport(context);
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }

    private void setupEmailPreference() {
        // The address comes from resources; subject and body are URI-encoded so the mailto link
        // stays well formed.
        final String email = getString(R.string.my_email);
        Preference emailPreference = findPreference(getString(R.string.pref_my_email_key));
        if (emailPreference != null) {
            emailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Statistics.logEvent(SettingsFragment.class.getSimpleName(), "Send me an email");
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + Uri.encode(email)
                            + "?subject=" + Uri.encode("CardioJournal email from application")
                            + "&body=" + Uri.encode("")));
                    startActivity(emailIntent);
                    return true;
                }
            });
        }
    }

    private void setupFloatingButtonPreference() {
        Preference floatingButtonPreference = findPreference(getString(R.string.pref_floating_plus_button_key));
        // No null check, so this key must exist in R.xml.settings.
        floatingButtonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((MainActivity) getActivity()).updatePlusButtonVisibility();
                // Toggling is persisted before the click listener runs, so this reads the new
                // state; true is the fallback.
                boolean isOn = preference.getSharedPreferences().getBoolean(getString(R.string.pref_floating_plus_button_key), true);
                Statistics.logEvent(SettingsFragment.class.getSimpleName(), "Floating button " + (isOn ? "ON" : "OFF"));
                return true;
            }
        });
    }

    private void setupStatisticsPreference() {
        Preference floatingButtonPreference = findPreference(getString(R.string.pref_statistics_key));
        floatingButtonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reads the just-stored value from the default shared preferences, with statistics
                // on as the fallback.
                boolean isOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getString(R.string.pref_statistics_key), true);
                Statistics.logEvent(SettingsFragment.class.getSimpleName(), "StatsCollection " + (isOn ? "ON" : "OFF"));
                return true;
            }
        });
    }

    private void setupVkLink() {
        String vkUrl = getString(R.string.vk_url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(vkUrl));
        Preference vkPreference = findPreference(getString(R.string.pref_vk_key));
        if (vkPreference != null) {
            // With an Intent set, a click launches the browser directly without a listener.
            vkPreference.setIntent(browserIntent);
        }
    }

    private void setupGooglePlusLink() {
        String googlePlusUrl = getString(R.string.google_url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlusUrl));
        String googlePlusKey = getString(R.string.pref_google_plus_key);
        Preference googlePlusPreference = findPreference(googlePlusKey);
        if (googlePlusKey != null) {
            // Same mechanism as setupVkLink: the click opens the URL from resources.
            googlePlusPreference.setIntent(browserIntent);
        }
    }

    private void setupRateAppLink() {
        // Requires context, so this must run after onAttach.
        Intent intent = createMarketIntent(context);
        Preference rateApp = findPreference(getString(R.string.pref_rate_app_key));
        if (rateApp != null) {
            rateApp.setIntent(intent);
        }
    }

    private Intent createMarketIntent(Context context) {
        String packageName = context.getPackageName();
        // The market scheme opens this app's own store page, identified by its package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NO_HISTORY keeps the store screen out of the back stack, and CLEAR_WHEN_TASK_RESET drops
        // it when the task is reset.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Left empty because preferences are loaded in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every setup method looks up preferences by key, so each runs after addPreferencesFromResource(R.xml.settings).
        addPreferencesFromResource(R.xml.settings);
        setupReportPreference();
        setupFloatingButtonPreference();
        setupEmailPreference();
        setupVkLink();
        setupGooglePlusLink();
        setupRateAppLink();
        setupStatisticsPreference();
        // Logged only on first creation, not when the fragment is recreated from saved state, e.g.
        // after rotation.
        if (savedInstanceState == null) {
            Statistics.logFragmentStart(this);
        }
    }
}
