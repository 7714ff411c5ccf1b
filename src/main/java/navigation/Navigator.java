/*
 * Central launcher for the app's screens and dialogs, used through the single INSTANCE. Each
 * screen- or dialog-opening method first writes its own name to the Crashlytics log, then builds
 * an Intent or a dialog from the given activity, but only when that activity is non-null; with a
 * null activity the call does nothing after the log. Measurements travel between screens as JSON
 * strings from JsonMapper inside Intent extras. The measurement info dialog links back into this
 * class: its edit button calls openAddMeasurementScreen and its help button calls
 * showHelpHeartDialog, while deletion is handed to the caller's callback. Every open method
 * returns true in all cases.
 */
package navigation;

import com.afollestad.materialdialogs.MaterialDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.core.domain.entities.Measurement;
import com.ixbebex.cardiojournal.core.domain.entities.Medication;
import com.ixbebex.cardiojournal.ui.FormActivity;
import com.ixbebex.cardiojournal.ui.diary.list.AddMeasurementActivity;
import com.ixbebex.cardiojournal.ui.diary.list.AddMedicationActivity;
import com.ixbebex.cardiojournal.ui.diary.list.MeasurementPreferencesActivity;
import com.ixbebex.cardiojournal.ui.main.MainActivity;
import com.ixbebex.cardiojournal.ui.main.RouterActivity;
import com.ixbebex.cardiojournal.ui.main.TutorialActivity;
import com.ixbebex.cardiojournal.ui.profile.AuthActivity;
import com.ixbebex.cardiojournal.ui.profile.FirstLoginActivity;
import com.ixbebex.cardiojournal.ui.reminders.AddReminderActivity;
import com.ixbebex.cardiojournal.ui.settings.LicensesActivity;
import com.ixbebex.cardiojournal.ui.settings.SettingsActivity;

import kotlin.Unit;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import json.JsonMapper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import ui.ViewIds;

import measurements.MeasurementUtils;

import com.google.android.gms.common.GoogleApiAvailability;

public final class Navigator {
    /**
     * The lambdas in the dialogs below call back through this same shared instance.
     */
    public static final Navigator INSTANCE = new Navigator();

    // Bit 2 of the mask means the measurement argument was omitted and defaults to null.
    public static boolean openAddMeasurementScreen$default(Navigator navigator, Activity activity, Measurement measurement, int mask, Object marker) {
        // Only bit 2 is tested and the marker is ignored: mask 0 keeps the passed measurement,
        // while mask 2 (or 6) replaces it with null, so the add screen opens with no measurement
        // extra.
        if ((mask & 2) != 0) {
            measurement = null;
        }
        return navigator.openAddMeasurementScreen(activity, measurement);
    }

    /**
     * The private constructor keeps INSTANCE as the only instance.
     */
    private Navigator() {
    }

    /**
     * Used by showGoogleApiDialog so that closing its error dialog by cancelling also closes the
     * calling activity.
     */
    private static final void onDialogCancelled(Activity activity, DialogInterface dialog) {
        activity.finish();
    }

    /**
     * Dismissal finishes the activity as well, so no way of leaving the error dialog returns to
     * the activity.
     */
    private static final void onDialogDismissed(Activity activity, DialogInterface dialog) {
        activity.finish();
    }

    /**
     * Fills dialog_measurement_info from the measurement and shows it with edit, delete and help
     * buttons. The measurement and its comment must be non-null because both are dereferenced. Arm
     * and health are used as raw indices into string arrays, so each must lie inside its array's
     * bounds.
     */
    public final void showMeasurementInfoDialog(Activity activity, final Measurement measurement, final Function1<? super Measurement, Unit> onDeleteListener) {
        FirebaseCrashlytics.getInstance().log("showMeasurementInfoDialog");
        // Starts as true and is cleared only when the comment turns out to be empty.
        boolean hasComment = true;
        if (activity != null) {
            View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_measurement_info, null);
            TextView systolicTextView = (TextView)dialogLayout.findViewById(R.id.systolicTextView);
            systolicTextView.setText(String.valueOf(measurement.getSystolic()));
            TextView diastolicTextView = (TextView)dialogLayout.findViewById(R.id.diastolicTextView);
            diastolicTextView.setText(String.valueOf(measurement.getDiastolic()));
            TextView pulseTextView = (TextView)dialogLayout.findViewById(R.id.pulseTextView);
            pulseTextView.setText(String.valueOf(measurement.getPulse()));
            // The pressure area takes whatever colour MeasurementUtils.getColor returns for this
            // measurement, the same legend that the help dialog explains.
            dialogLayout.findViewById(R.id.pressureLayout).setBackgroundColor(MeasurementUtils.getColor(measurement, activity));
            // The checkbox is shown, already checked, only when arrhythmia is set; otherwise GONE
            // removes it from the layout so it takes no space.
            if (measurement.getArrhythmia()) {
                ((CheckBox)dialogLayout.findViewById(R.id.arrhythmiaCheckBox)).setChecked(true);
                ((CheckBox)dialogLayout.findViewById(R.id.arrhythmiaCheckBox)).setVisibility(View.VISIBLE);
            } else {
                ((CheckBox)dialogLayout.findViewById(R.id.arrhythmiaCheckBox)).setVisibility(View.GONE);
            }
            // Only the empty string has length 0 or less, so a comment of a single space still
            // counts as present and is shown.
            if (measurement.getComment().length() <= 0) {
                hasComment = false;
            }
            if (hasComment) {
                TextView commentTextView = (TextView)dialogLayout.findViewById(R.id.commentTextView);
                commentTextView.setText(measurement.getComment());
                dialogLayout.findViewById(R.id.commentSection).setVisibility(View.VISIBLE);
            } else {
                dialogLayout.findViewById(R.id.commentSection).setVisibility(View.GONE);
            }
            TextView armTextView = (TextView)dialogLayout.findViewById(R.id.armTextView);
            // The arm value indexes arm_entries directly, so arm 0 shows the first entry and a
            // value equal to the array length throws ArrayIndexOutOfBoundsException.
            armTextView.setText(activity.getResources().getStringArray(R.array.arm_entries)[measurement.getArm()]);
            TextView healthTextView = (TextView)dialogLayout.findViewById(R.id.healthTextView);
            healthTextView.setText(activity.getResources().getStringArray(R.array.health_entries)[measurement.getHealth()]);
            TextView timeTextView = (TextView)dialogLayout.findViewById(R.id.timeTextView);
            // The stored time is read as epoch milliseconds. Time and date are formatted
            // separately, following the device's 12/24-hour setting and its locale date order.
            timeTextView.setText(DateFormat.getTimeFormat(activity).format(new Date(measurement.getMeasurement_time())));
            TextView dateTextView = (TextView)dialogLayout.findViewById(R.id.dateTextView);
            dateTextView.setText(DateFormat.getDateFormat(activity).format(new Date(measurement.getMeasurement_time())));
            // Positive edits, negative deletes and the neutral "?" opens the colour help. The
            // custom view is not wrapped in a scroll view.
            new MaterialDialog.Builder(activity).positiveText(R.string.edit_button).negativeText(R.string.delete_button).neutralText("?")
                    .onNeutral((materialDialog, dialogAction) -> INSTANCE.showHelpHeartDialog(activity))
                    .onNegative((materialDialog, dialogAction) -> {
                        // Closes the dialog and then passes the same measurement to the caller's
                        // callback; this class removes nothing itself.
                        materialDialog.dismiss();
                        onDeleteListener.invoke(measurement);
                    })
                    .onPositive((materialDialog, dialogAction) -> {
                        materialDialog.dismiss();
                        // Passing the measurement makes openAddMeasurementScreen attach it as a
                        // JSON extra instead of opening an empty form.
                        INSTANCE.openAddMeasurementScreen(activity, measurement);
                    })
                    .customView(dialogLayout, false).show();
        }
    }

    /**
     * Shows the medication's name, comment, time and date with only a delete button. The fields
     * are looked up through ViewIds rather than R.id, and the medication is dereferenced without a
     * null check.
     */
    public final void showMedicationInfoDialog(Activity activity, final Medication medication, final Function1<? super Medication, Unit> onDeleteListener) {
        FirebaseCrashlytics.getInstance().log("showMedicationInfoDialog");
        if (activity != null) {
            View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_medication_info, null);
            TextView medicationNameTextView = (TextView)dialogLayout.findViewById(ViewIds.medicationNameTextView);
            medicationNameTextView.setText(medication.getName());
            TextView medicationCommentTextView = (TextView)dialogLayout.findViewById(ViewIds.medicationCommentTextView);
            // Unlike the measurement dialog, an empty comment is not hidden; its text view is
            // simply set to the empty value.
            medicationCommentTextView.setText(medication.getComment());
            TextView medicationTimeTextView = (TextView)dialogLayout.findViewById(ViewIds.medicationTimeTextView);
            medicationTimeTextView.setText(DateFormat.getTimeFormat(activity).format(new Date(medication.getTime())));
            TextView medicationDateTextView = (TextView)dialogLayout.findViewById(ViewIds.medicationDateTextView);
            medicationDateTextView.setText(DateFormat.getDateFormat(activity).format(new Date(medication.getTime())));
            new MaterialDialog.Builder(activity).negativeText(R.string.delete_button)
                    .onNegative((materialDialog, dialogAction) -> {
                        materialDialog.dismiss();
                        onDeleteListener.invoke(medication);
                    })
                    .customView(dialogLayout, false).show();
        }
    }

    public final void showPasswordResendDialog(Activity activity, final Function0<Unit> callback) {
        FirebaseCrashlytics.getInstance().log("showPasswordResendDialog");
        if (activity != null) {
            // Because the dialog cannot be cancelled, the only way to close it is OK, so the
            // callback runs exactly when the user acknowledges the message.
            new MaterialDialog.Builder(activity).title(R.string.warning_title).content(R.string.restoring_email_sent_message).cancelable(false)
                    .positiveText(R.string.ok)
                    .onPositive((materialDialog, dialogAction) -> {
                        materialDialog.dismiss();
                        callback.invoke();
                    })
                    .show();
        }
    }

    /**
     * Attaches the measurement as JSON under "measurement_extra_key" only when it is non-null,
     * then slides the new screen in from the bottom while the current one stays put.
     */
    public final boolean openAddMeasurementScreen(Activity activity, Measurement measurement) {
        FirebaseCrashlytics.getInstance().log("openAddMeasurementScreen");
        if (activity != null) {
            Intent intent = new Intent(activity, AddMeasurementActivity.class);
            if (measurement != null) {
                String json = JsonMapper.toJson(measurement);
                intent.putExtra("measurement_extra_key", json);
            }
            activity.startActivity(intent);
            // overridePendingTransition applies to the transition that was just started, so it
            // must come after startActivity.
            activity.overridePendingTransition(R.anim.from_bottom, R.anim.stay);
        }
        return true;
    }

    public final boolean openAddMedicationScreen(Activity activity) {
        FirebaseCrashlytics.getInstance().log("openAddMedicationScreen");
        if (activity != null) {
            activity.startActivity(new Intent(activity, AddMedicationActivity.class));
            activity.overridePendingTransition(R.anim.from_bottom, R.anim.stay);
        }
        return true;
    }

    public final boolean openAddReminderScreen(Activity activity) {
        FirebaseCrashlytics.getInstance().log("openAddReminderScreen");
        if (activity != null) {
            activity.startActivity(new Intent(activity, AddReminderActivity.class));
            activity.overridePendingTransition(R.anim.from_bottom, R.anim.stay);
        }
        return true;
    }

    /**
     * The login result comes back to the activity's onActivityResult tagged with the given
     * requestCode.
     */
    public final boolean openEmailLoginScreen(Activity activity, int requestCode) {
        FirebaseCrashlytics.getInstance().log("openEmailLoginScreen");
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, AuthActivity.class), requestCode);
        }
        return true;
    }

    public final boolean openFirstTimeLoginScreen(Activity activity) {
        FirebaseCrashlytics.getInstance().log("openFirstTimeLoginScreen");
        // The new first-login screen becomes the root of a fresh task.
        if (activity != null) {
            // CLEAR_TASK and NEW_TASK below go together:
            // they replace the whole task, so Back cannot return to earlier screens. CLEAR_TASK
            // has no effect without NEW_TASK.
            activity.startActivity(new Intent(activity, FirstLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }

    public final boolean openFormScreen(Activity activity) {
        FirebaseCrashlytics.getInstance().log("openFormScreen");
        if (activity != null) {
            activity.startActivity(new Intent(activity, FormActivity.class));
        }
        return true;
    }

    public final boolean openLicensesScreen(Activity activity) {
        FirebaseCrashlytics.getInstance().log("openLicensesScreen");
        if (activity != null) {
            activity.startActivity(new Intent(activity, LicensesActivity.class));
        }
        return true;
    }

    public final boolean openMainScreen(Activity activity) {
        FirebaseCrashlytics.getInstance().log("openMainScreen");
        if (activity != null) {
            // The same flag pair as the first-login screen makes the main screen the new task
            // root, so Back does not return to login or router screens.
            activity.startActivity(new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }

    /**
     * The extra key here is "measurement", not "measurement_extra_key", so the receiving screen
     * must read this key. The measurement is serialized without a null check, and the result
     * returns under requestCode.
     */
    public final boolean openMeasurementPreferencesScreen(Activity activity, int requestCode, Measurement measurement) {
        FirebaseCrashlytics.getInstance().log("openMeasurementPreferencesScreen");
        if (activity != null) {
            Intent intent = new Intent(activity, MeasurementPreferencesActivity.class).putExtra("measurement", JsonMapper.toJson(measurement));
            activity.startActivityForResult(intent, requestCode);
        }
        return true;
    }

    public final boolean openRouterScreen(Activity activity) {
        FirebaseCrashlytics.getInstance().log("openRouterScreen");
        if (activity != null) {
            // The router also replaces the whole task, using the same CLEAR_TASK and NEW_TASK
            // pair.
            activity.startActivity(new Intent(activity, RouterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }

    public final boolean openSettingsScreen(Activity activity) {
        FirebaseCrashlytics.getInstance().log("openSettingsScreen");
        if (activity != null) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
            // Settings slide in from the top, unlike the add screens, which come from the bottom.
            activity.overridePendingTransition(R.anim.from_top, R.anim.stay);
        }
        return true;
    }

    public final boolean openTutorialScreen(Activity activity) {
        FirebaseCrashlytics.getInstance().log("openTutorialScreen");
        if (activity != null) {
            activity.startActivity(new Intent(activity, TutorialActivity.class));
        }
        return true;
    }

    /**
     * Asks the system speech recognizer for free-form speech, showing the voice_input_prompt text.
     * Recognized text returns to onActivityResult under requestCode.
     */
    public final boolean openVoiceInputScreen(Activity activity, int requestCode) {
        FirebaseCrashlytics.getInstance().log("openVoiceInputScreen");
        if (activity != null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // The calling package is taken from the Java package of the activity's class, not from
            // the application id.
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getClass().getPackage().getName());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.voice_input_prompt));
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Caps the recognizer at 10 alternative transcriptions.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
            activity.startActivityForResult(intent, requestCode);
        }
        return true;
    }

    /**
     * Shares a report file through a FileProvider content URI in a system chooser titled
     * share_report.
     */
    public final void showExcelChooser(Activity activity, File file) {
        FirebaseCrashlytics.getInstance().log("showExcelChooser");
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // A null file fails here with NullPointerException before any URI is built.
            Objects.requireNonNull(file);
            // The authority string must match a FileProvider declared by the app, and the file
            // must lie under one of its configured paths, or getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity, "com.ixbebex.cardiojournal.fileprovider", file);
            // Lets the receiving app read the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The wildcard MIME type lets every app that accepts ACTION_SEND appear in the
            // chooser, whatever the file holds.
            intent.setType("*/*");
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_report)));
        }
    }

    /**
     * Shows Google Play services' own error dialog for errorCode, using 2404 as the request code
     * for any resolution result. The isFinishing check prevents showing a dialog on an activity
     * that is already closing.
     */
    public final void showGoogleApiDialog(Activity activity, int errorCode) {
        FirebaseCrashlytics.getInstance().log("showGoogleApiDialog");
        if (activity != null && !activity.isFinishing()) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, 2404);
            // Both listeners finish the activity, so cancelling or dismissing the dialog ends the
            // calling screen.
            dialog.setOnCancelListener(dialogInterface -> onDialogCancelled(activity, dialogInterface));
            dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(activity, dialogInterface));
            dialog.show();
        }
    }

    /**
     * Shows the colour-legend layout with no buttons. Tapping Back or outside the dialog closes
     * it.
     */
    public final void showHelpHeartDialog(Activity activity) {
        FirebaseCrashlytics.getInstance().log("showHelpHeartDialog");
        if (activity != null) {
            View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_colors_hint, null);
            new MaterialDialog.Builder(activity).customView(dialogLayout, false).cancelable(true).canceledOnTouchOutside(true).show();
        }
    }
}
