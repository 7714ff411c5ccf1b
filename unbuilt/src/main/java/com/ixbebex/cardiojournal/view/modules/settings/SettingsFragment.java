package com.ixbebex.cardiojournal.view.modules.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.e.a_2;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.view.main.MainActivity;
import com.ixbebex.cardiojournal.view.utils.Statistics;

/**
 * Settings screen. Each setup method attaches a click listener or an intent to one preference,
 * found by its key.
 */
public class SettingsFragment extends a_2 {

    Context context;

    private void setupReportPreference() {
        // Skipped when no preference is found for the key.
        Preference reportPreference = a(a(R.string.pref_report_key));
        if (reportPreference != null) {
            reportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Statistics.logEvent(SettingsFragment.class.getSimpleName(), "Send Cardio Report");
                    CardioReportUtil.sendReport(context);
                    return true;
                }
            });
        }
    }

    private void setupEmailPreference() {
        // Subject and body pass through Uri.encode, so "CardioJournal email from application"
        // becomes CardioJournal%20email%20from%20application in the mailto URI.
        final String email = a(R.string.my_email);
        Preference emailPreference = a(a(R.string.pref_my_email_key));
        if (emailPreference != null) {
            emailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Statistics.logEvent(SettingsFragment.class.getSimpleName(), "Send me an email");
                    // ACTION_SENDTO paired with a mailto: URI.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:" + Uri.encode(email)
                            + "?subject=" + Uri.encode("CardioJournal email from application")
                            + "&body=" + Uri.encode("")));
                    a(emailIntent);
                    return true;
                }
            });
        }
    }

    private void setupFloatingButtonPreference() {
        Preference floatingButtonPreference = a(a(R.string.pref_floating_plus_button_key));
        floatingButtonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((MainActivity) g()).updatePlusButtonVisibility();
                // Read after the visibility update. A missing key counts as on.
                boolean isOn = preference.getSharedPreferences().getBoolean(a(R.string.pref_floating_plus_button_key), true);
                Statistics.logEvent(SettingsFragment.class.getSimpleName(), "Floating button " + (isOn ? "ON" : "OFF"));
                return true;
            }
        });
    }

    private void setupStatisticsPreference() {
        Preference floatingButtonPreference = a(a(R.string.pref_statistics_key));
        floatingButtonPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Logs the value stored at click time. A missing key counts as on.
                boolean isOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(a(R.string.pref_statistics_key), true);
                Statistics.logEvent(SettingsFragment.class.getSimpleName(), "StatsCollection " + (isOn ? "ON" : "OFF"));
                return true;
            }
        });
    }

    private void setupVkLink() {
        String vkUrl = a(R.string.vk_url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(vkUrl));
        Preference vkPreference = a(a(R.string.pref_vk_key));
        if (vkPreference != null) {
            vkPreference.setIntent(browserIntent);
        }
    }

    private void setupGooglePlusLink() {
        String googlePlusUrl = a(R.string.google_url);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlusUrl));
        String googlePlusKey = a(R.string.pref_google_plus_key);
        Preference googlePlusPreference = a(googlePlusKey);
        if (googlePlusKey != null) {
            googlePlusPreference.setIntent(browserIntent);
        }
    }

    private void setupRateAppLink() {
        Intent intent = createMarketIntent(context);
        Preference rateApp = a(a(R.string.pref_rate_app_key));
        if (rateApp != null) {
            rateApp.setIntent(intent);
        }
    }

    /**
     * Opens this app's own store listing through the market: scheme.
     */
    private Intent createMarketIntent(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        this.context = activity;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // Every setup method looks up preferences by key, so each runs after b(R.xml.settings).
        b(R.xml.settings);
        setupReportPreference();
        setupFloatingButtonPreference();
        setupEmailPreference();
        setupVkLink();
        setupGooglePlusLink();
        setupRateAppLink();
        setupStatisticsPreference();
        // Logged only on first creation, not when restored from saved state.
        if (savedInstanceState == null) {
            Statistics.logFragmentStart(this);
        }
    }
}
