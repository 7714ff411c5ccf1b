/*
 * Keeps a patient questionnaire in the default shared preferences and turns it into a
 * cardiovascular risk score plus a set of advice cards. onCreate loads the preference screen,
 * wires the age entry to a date picker and fills the summaries. While the fragment is resumed, any
 * preference change reaches preferenceListener, which calls updateSummaries; that rewrites each
 * summary from the stored answers and then recomputes the score, which pushes advices to
 * AdvicesManager as a side effect. The getters parse stored strings and fall back to -1 (or false)
 * when a value is absent or unparsable, so -1 means "not answered" throughout.
 */
package com.ixbebex.cardiojournal.view.modules.riskprofile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.preference.Preference;
import android.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;
import android.widget.DatePicker;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.view.modules.advices.AdviceTypes;
import com.ixbebex.cardiojournal.view.modules.advices.AdvicesManager;
import com.ixbebex.cardiojournal.view.utils.Statistics;
import com.ixbebex.cardiojournal.view.utils.ToastHelper;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class PatientQuestionnaireFragment extends PreferenceFragmentCompat {

    /**
     * Set in onAttach and used by every getter and by the date picker, so none of them can run
     * before the fragment is attached.
     */
    Context context;

    /**
     * Reacts to any key, not only questionnaire keys, by recomputing all summaries and the score.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    updateSummaries();
                }
            };

    /**
     * The age entry stores a birth date in epoch milliseconds under pref_age_key, not an age;
     * getAge turns that into years.
     */
    private void initAgePreference() {
        String key = getString(R.string.pref_age_key);
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                long date = cal.getTimeInMillis();
                // Future dates are rejected with a toast; a stored date fires preferenceListener,
                // which refreshes the summaries and the score.
                if (date < System.currentTimeMillis()) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong(key, date);
                    editor.apply();
                } else {
                    ToastHelper.showToast(context, R.string.error_age);
                }
            }
        };

        Preference agePreference = findPreference(key);
        agePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Calendar birthDate = Calendar.getInstance();
                // With no stored birth date, getBirthDateMillis returns the current time, so the
                // picker opens on today.
                birthDate.setTimeInMillis(getBirthDateMillis(context));
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener,
                        birthDate.get(Calendar.YEAR), birthDate.get(Calendar.MONTH), birthDate.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setCancelable(true);
                datePickerDialog.show();
                // Returning false leaves the preference's own click handling to run after the
                // dialog is shown.
                return false;
            }
        });
    }

    /**
     * Each matched criterion adds one point, so the score ranges from 0 to 15; advice types are
     * collected along the way and handed to AdvicesManager at the end.
     */
    private int calculateRiskScore() {
        int riskScore = 0;
        // Raw list that may hold the same type more than once, e.g. DOCTOR from both cholesterol
        // and glucose, and is passed on as is.
        List advices = new LinkedList();
        AdvicesManager advicesManager = AdvicesManager.getInstance(context);
        // Gender - man = 1, woman = 0
        if (getGender(context) == 1) {
            // Only the stored value 1 scores here; an unanswered gender (-1) scores nothing and
            // also fails both age and both waist tests.
            riskScore = 1;
        }
        // Age
        if (getAge(context) > 55 && getGender(context) == 1 || getAge(context) > 65 && getGender(context) == 0) {
            // && binds tighter than ||, so the test reads as men over 55 or women over 65; e.g. a
            // man aged 56 gains the point, a woman aged 60 does not.
            riskScore++;
        }

        // Smoking addiction
        if (isSmoker()) {
            riskScore++;
            advices.add(AdviceTypes.SMOKE);
        }

        // Cholesterol level > 6 doctor+
        if (getCholesterol() > 6) {
            // An unanswered value is -1 and never exceeds the threshold, which holds for glucose
            // below as well.
            riskScore++;
            advices.add(AdviceTypes.DOCTOR);
        }

        // Blood sugar level > 7 doctor+
        if (getGlucose() > 7) {
            riskScore++;
            advices.add(AdviceTypes.DOCTOR);
        }

        // Unhealthy BMI > 25 weight+
        if (getHeight() > 0 && getWeight() / (getHeight() / 100f * getHeight() / 100f) > 25) {
            // The height is given in centimetres. An unset or zero height adds no point.
            riskScore++;
            // Example: 80 kg at 170 cm gives 170 / 100 * 170 / 100 = 2.89 and 80 / 2.89 ≈ 27.7,
            // over 25; an unset weight of -1 gives a negative BMI and no point.
            advices.add(AdviceTypes.MEAL);
            advices.add(AdviceTypes.WEIGHT);
        }

        // Waist circumference
        if (getGender(context) == 0 && getWaistCircumference() > 88 || getGender(context) == 1 && getWaistCircumference() > 102) {
            // Women score above 88 and men above 102; when both BMI and waist match, MEAL and
            // WEIGHT each appear twice in the list.
            riskScore++;
            advices.add(AdviceTypes.MEAL);
            advices.add(AdviceTypes.WEIGHT);
        }

        // Family history of CVD
        if (hasFamilyCvd()) {
            riskScore++;
        }

        // Diabetes
        if (hasDiabetes()) {
            riskScore++;
            advices.add(AdviceTypes.DIVERSITY);
        }

        // Apoplexy
        if (hasApoplexy()) {
            riskScore++;
        }

        // Heart attack
        if (hasHeartAttack()) {
            riskScore++;
        }

        // Chronic heart failure
        if (hasChronicHeartFailure()) {
            riskScore++;
            // Unlike the other criteria, this one edits AdvicesManager directly, removing SPORT
            // with heart failure and adding it otherwise, on every recomputation.
            advicesManager.removeAdvice(AdviceTypes.SPORT);
        } else {
            advicesManager.addAdvice(AdviceTypes.SPORT);
        }

        // Chronic kidney disease
        if (hasChronicKidneyDisease()) {
            riskScore++;
        }

        // Atherosclerosis
        if (hasAtherosclerosis()) {
            riskScore++;
        }

        // Hemorrhages
        if (hasHemorrhages()) {
            riskScore++;
        }

        // Runs once after all criteria, so the cards reflect the full set of answers.
        advicesManager.addCards(advices);
        return riskScore;
    }

    private boolean hasHemorrhages() {
        return isPreferenceEnabled(R.string.pref_hemorrhages_key);
    }

    private boolean hasAtherosclerosis() {
        return isPreferenceEnabled(R.string.pref_atherosclerosis_key);
    }

    private boolean hasChronicKidneyDisease() {
        return isPreferenceEnabled(R.string.pref_chronic_kidney_disease_key);
    }

    private boolean hasChronicHeartFailure() {
        return isPreferenceEnabled(R.string.pref_chronic_heart_failure_key);
    }

    private boolean hasHeartAttack() {
        return isPreferenceEnabled(R.string.pref_heart_attack_key);
    }

    private boolean hasApoplexy() {
        return isPreferenceEnabled(R.string.pref_apoplexy_key);
    }

    private boolean hasDiabetes() {
        return isPreferenceEnabled(R.string.pref_diabetes_key);
    }

    private boolean hasFamilyCvd() {
        return isPreferenceEnabled(R.string.pref_family_cvd_key);
    }

    /**
     * Height and weight are stored as text; anything that is not a whole number, e.g. "170.5",
     * makes parseInt throw and yields -1.
     */
    private int getHeight() {
        int res = -1;
        try {
            res = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_height_key), "-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private int getWeight() {
        int res = -1;
        try {
            res = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_weight_key), "-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Static so other classes can read it with their own Context; 0 is a woman, 1 a man, and the
     * value also indexes R.array.genders in updateSummaries.
     */
    public static int getGender(Context context) {
        int res = -1;
        try {
            res = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_gender_key), "-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private int getWaistCircumference() {
        int res = -1;
        try {
            res = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_waist_circumference_key), "-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Parsed as a double, so decimal input such as "5.4" is accepted; glucose is read the same
     * way.
     */
    private double getCholesterol() {
        double res = -1;
        try {
            res = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_cholesterol_key), "-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private double getGlucose() {
        double res = -1;
        try {
            res = Double.parseDouble(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_glucose_key), "-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    private boolean isSmoker() {
        boolean res = false;
        try {
            res = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_is_smoking_key), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Unanswered values are detected by their string form, leaving the summary from the XML in
     * place; the score is recomputed last.
     */
    final void updateSummaries() {
        String weight = String.valueOf(getWeight());
        String height = String.valueOf(getHeight());
        String waistCircumference = String.valueOf(getWaistCircumference());
        String age = String.valueOf(getAge(context));
        String cholesterol = String.valueOf(getCholesterol());
        String glucose = String.valueOf(getGlucose());
        int gender = getGender(context);

        if (!weight.equals("-1")) {
            findPreference(getString(R.string.pref_weight_key)).setSummary(weight);
        }
        if (!height.equals("-1")) {
            findPreference(getString(R.string.pref_height_key)).setSummary(height);
        }
        if (!waistCircumference.equals("-1")) {
            findPreference(getString(R.string.pref_waist_circumference_key)).setSummary(waistCircumference);
        }
        if (!age.equals("-1")) {
            findPreference(getString(R.string.pref_age_key)).setSummary(age);
        }
        // Doubles need "-1.0" because String.valueOf(-1.0) renders with a decimal point, unlike
        // the integer values above.
        if (!cholesterol.equals("-1.0")) {
            findPreference(getString(R.string.pref_cholesterol_key)).setSummary(cholesterol);
        }
        if (!glucose.equals("-1.0")) {
            findPreference(getString(R.string.pref_glucose_key)).setSummary(glucose);
        }
        if (gender != -1) {
            // The stored gender is used directly as an array index, so every stored gender value
            // has to be a valid index into R.array.genders.
            findPreference(getString(R.string.pref_gender_key)).setSummary(getResources().getStringArray(R.array.genders)[gender]);
        }

        calculateRiskScore();
    }

    /**
     * Counts whole 365-day years, ignoring leap days; e.g. a birth date 10,957 days ago gives
     * 10957 / 365 = 30.02, so 30.
     */
    public static int getAge(Context context) {
        long birthTime = getBirthDateMillis(context);

        // 365 days in milliseconds
        int age = (int) ((System.currentTimeMillis() - birthTime) / 31536000000L);

        // An unset birth date defaults to now and gives 0, so ages 0 and 1 both map to -1 and
        // never pass an age threshold.
        if (age <= 1) {
            return -1;
        } else {
            return age;
        }
    }

    /**
     * Takes the string resource id of a key; an absent key, or one stored as a non-boolean that
     * makes getBoolean throw, reads as false.
     */
    private boolean isPreferenceEnabled(int res) {
        boolean res1 = false;
        try {
            res1 = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(res), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res1;
    }

    /**
     * Falls back to the current time, which getAge turns into -1.
     */
    private static long getBirthDateMillis(Context context) {
        long res = System.currentTimeMillis();
        try {
            res = PreferenceManager.getDefaultSharedPreferences(context).getLong(context.getString(R.string.pref_age_key), System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Left empty because the preferences are loaded in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initAgePreference and updateSummaries, since both look preferences up
        // by key.
        addPreferencesFromResource(R.xml.patient_questionnaire);
        initAgePreference();
        updateSummaries();
        // Paired with Statistics.endFragmentEvent in onStop.
        Statistics.logFragmentStart(this);
    }

    @Override
    public void onStop() {
        Statistics.endFragmentEvent(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause(), so changes are tracked only between those two
        // calls.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onPause() {
        // Stops summary and score updates while the fragment is not in the foreground.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onPause();
    }
}
