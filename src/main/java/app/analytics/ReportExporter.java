/*
 * Builds an Excel report of the stored measurements and hands the file to a chooser. exportReport
 * shows a progress dialog, takes the first list emitted by the measurement repository, sorts it
 * newest first and calls buildReport. buildReport copies a per-language .xls template from assets
 * into a dated file in app storage and fills sheet 0 through writeMeasurements. The shared cell
 * format in settings is created by configureWorkbook at the start of buildReport and must exist
 * before writeText or writeNumber run.
 */
package app.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.core.domain.entities.Measurement;

import jxl.read.biff.BiffException;

import di.AppContainer;

import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import jxl.write.biff.RowsExceededException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import navigation.Navigator;

import com.afollestad.materialdialogs.MaterialDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jxl.Workbook;

public final class ReportExporter {
    /**
     * Null until configureWorkbook runs; every cell written in one report shares this one format
     * object.
     */
    private WritableCellFormat settings;

    private void writeText(WritableSheet sheet, int column, int row, String text) throws WriteException {
        sheet.addCell(new Label(column, row, text, settings));
    }

    private void writeNumber(WritableSheet sheet, int column, int row, Integer value) throws WriteException {
        // Unboxes the value, so a null systolic, diastolic or pulse throws NullPointerException;
        // the value is stored as a numeric cell, not as text.
        sheet.addCell(new Number(column, row, (double) value.intValue(), settings));
    }

    private void writeMeasurements(Context context, WritableSheet sheet, List<Measurement> list) throws WriteException {
        // Row indexes are zero-based, so data starts on the sheet's fourth row, below the
        // template's top rows, and each measurement takes the next row.
        int row = 3;
        for (Measurement measurement : list) {
            DateFormat formatterTime = android.text.format.DateFormat.getTimeFormat(context);
            DateFormat formatterDate = android.text.format.DateFormat.getDateFormat(context);
            writeNumber(sheet, 0, row, measurement.getSystolic());
            writeNumber(sheet, 1, row, measurement.getDiastolic());
            writeNumber(sheet, 2, row, measurement.getPulse());
            writeText(sheet, 3, row, measurement.getComment());
            // Columns 0 to 6 hold systolic, diastolic, pulse, comment, arrhythmia as "+" or "-",
            // then time and date, both formatted from measurement_time with the device's locale
            // and time settings.
            writeText(sheet, 4, row, measurement.getArrhythmia() ? "+" : "-");
            writeText(sheet, 5, row, formatterTime.format(Long.valueOf(measurement.getMeasurement_time())));
            writeText(sheet, 6, row, formatterDate.format(Long.valueOf(measurement.getMeasurement_time())));
            row++;
        }
    }

    /**
     * Every failure, including IOException and BiffException inside the try, reaches the stream's
     * error handler.
     */
    private File buildReport(Context context, List<Measurement> list) throws WriteException, IOException {
        File file = createReportFile(context);
        configureWorkbook();
        // Declared outside the try so finally can close whichever were opened, even when reading
        // the template or writing fails part way.
        Workbook readWorkbook = null;
        WritableWorkbook newWorkbook = null;
        InputStream inputStream = null;
        try {
            String langCode = context.getString(R.string.report_template_lang_code);
            // The language code comes from a string resource, so each locale's resources choose
            // their own template, e.g. code "en" opens report_template_en.xls.
            inputStream = context.getAssets().open("report_template_" + langCode + ".xls");
            readWorkbook = Workbook.getWorkbook(inputStream);
            // Creates a writable copy of the template at the target file; write() must run before
            // close() for the cells to reach the file.
            newWorkbook = Workbook.createWorkbook(file, readWorkbook);
            WritableSheet sheet = newWorkbook.getSheet(0);
            writeMeasurements(context, sheet, list);
            newWorkbook.write();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (BiffException e) {
            e.printStackTrace();
            // Wrapped so that buildReport only declares IOException and WriteException.
            throw new IOException(e);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (readWorkbook != null) {
                readWorkbook.close();
            }
            if (newWorkbook != null) {
                newWorkbook.close();
            }
        }
        return file;
    }

    private File createReportFile(Context context) {
        // Named from a string resource plus day_month_year, so exports made on the same day use
        // the same file name in getFilesDir().
        SimpleDateFormat formatterFName = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
        Date date = new Date();
        String title = context.getString(R.string.excel_file_title) + "_" + formatterFName.format(date) + ".xls";
        return new File(context.getFilesDir(), title);
    }

    private void configureWorkbook() throws WriteException {
        settings = new WritableCellFormat(new WritableFont(WritableFont.ARIAL, 10));
        settings.setWrap(false);
        settings.setAlignment(Alignment.CENTRE);
        settings.setBorder(Border.ALL, BorderLineStyle.THIN);
    }

    @SuppressLint("CheckResult")
    public final void exportReport(Activity activity) {
        MaterialDialog progressDialog = new MaterialDialog.Builder(activity)
                .title(R.string.generating_report_progress)
                .content(R.string.please_wait)
                .progress(true, 0)
                .show();

        // The map steps come after observeOn, so sorting and buildReport run on the main thread,
        // the same thread the subscribe callbacks use.
        AppContainer.get(activity).getMeasurementRepository()
                .observeMeasurements()
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                // newest measurements first
                .map(list -> kotlin.collections.CollectionsKt.sortedWith(list, new Comparator<Measurement>() {
                    @Override
                    public int compare(Measurement first, Measurement second) {
                        // Compares second with first, so a larger (later) time sorts earlier.
                        return kotlin.comparisons.ComparisonsKt.compareValues(second.getMeasurement_time(), first.getMeasurement_time());
                    }
                }))
                .map(list -> buildReport(activity, list))
                .firstOrError()
                .subscribe(file -> {
                    AppContainer.get(activity).getAnalytics().sendReportGeneratedEvent();
                    progressDialog.dismiss();
                    Navigator.INSTANCE.showExcelChooser(activity, file);
                }, error -> {
                    // Logs the error message, or "no message" when it is null, then dismisses the
                    // progress dialog and shows a generic error dialog.
                    Analytics analytics = AppContainer.get(activity).getAnalytics();
                    String message = error.getMessage();
                    analytics.logError(message == null ? "no message" : message);
                    progressDialog.dismiss();
                    new MaterialDialog.Builder(activity)
                            .title(R.string.error_message)
                            .content(R.string.error_report_generation)
                            .show();
                });
    }
}
