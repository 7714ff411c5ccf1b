package app.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import c8.a_2;
import c8.b_2;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.core.domain.entities.Measurement;

import d8.c_2;

import di.AppContainerKt;

import e8.f_2;
import e8.g_2;
import e8.k_2;
import e8.l_2;
import e8.o_2;
import e8.p_2;

import f8.u0_2;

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

import w7.u_2;

/**
 * Copies a per-language spreadsheet template into app storage, fills it with measurements and
 * hands the file to a chooser.
 */
public final class ReportExporter {
    private k_2 settings;

    private void writeText(o_2 sheet, int column, int row, String text) throws u0_2 {
        sheet.f(new f_2(column, row, text, settings));
    }

    private void writeNumber(o_2 sheet, int column, int row, Integer value) throws u0_2 {
        sheet.f(new g_2(column, row, (double) value.intValue(), settings));
    }

    private void writeMeasurements(Context context, o_2 sheet, List<Measurement> list) throws u0_2 {
        // The first three rows are left as the template has them, so data starts on the fourth
        // row.
        int row = 3;
        for (Measurement measurement : list) {
            // Formats follow the device locale and its 12/24-hour setting.
            DateFormat formatterTime = android.text.format.DateFormat.getTimeFormat(context);
            DateFormat formatterDate = android.text.format.DateFormat.getDateFormat(context);
            writeNumber(sheet, 0, row, measurement.getSystolic());
            writeNumber(sheet, 1, row, measurement.getDiastolic());
            writeNumber(sheet, 2, row, measurement.getPulse());
            writeText(sheet, 3, row, measurement.getComment());
            // Arrhythmia is written as "+" or "-", not as a boolean.
            writeText(sheet, 4, row, measurement.getArrhythmia() ? "+" : "-");
            writeText(sheet, 5, row, formatterTime.format(Long.valueOf(measurement.getMeasurement_time())));
            writeText(sheet, 6, row, formatterDate.format(Long.valueOf(measurement.getMeasurement_time())));
            row++;
        }
    }

    /**
     * IOException and c_2 raised inside the try are only printed, and the file is returned anyway.
     * Other exceptions, and failures before the try, reach the stream's error handler.
     */
    private File buildReport(Context context, List<Measurement> list) throws u0_2, IOException {
        File file = createReportFile(context);
        // Must run before any cell is written, because writeText and writeNumber pass the settings
        // field to every cell.
        configureWorkbook();
        u_2 readWorkbook = null;
        p_2 newWorkbook = null;
        try {
            String langCode = context.getString(R.string.report_template_lang_code);
            // The template is chosen by a resource value. A lang code of "en" opens
            // "report_template_en.xls".
            InputStream inputStream = context.getAssets().open("report_template_" + langCode + ".xls");
            readWorkbook = u_2.l(inputStream);
            newWorkbook = u_2.g(file, readWorkbook);
            o_2 sheet = newWorkbook.g(0);
            writeMeasurements(context, sheet, list);
            newWorkbook.h();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (c_2 e) {
            e.printStackTrace();
        } finally {
            if (readWorkbook != null) {
                readWorkbook.f();
            }
            if (newWorkbook != null) {
                newWorkbook.f();
            }
        }
        return file;
    }

    private File createReportFile(Context context) {
        SimpleDateFormat formatterFName = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
        Date date = new Date();
        // One name per day, so a second export on the same day writes to the same file name.
        String title = context.getString(R.string.excel_file_title) + "_" + formatterFName.format(date) + ".xls";
        return new File(context.getFilesDir(), title);
    }

    private void configureWorkbook() throws u0_2 {
        settings = new k_2(new l_2(l_2.p, 10));
        settings.h0(false);
        settings.f0(a_2.d);
        settings.i0(b_2.b, c8.c_2.e);
    }

    @SuppressLint("CheckResult")
    public final void exportReport(Activity activity) {
        a1.f_2 progressDialog = new a1.f_2.d_2(activity)
                .t(R.string.generating_report_progress)
                .e(R.string.please_wait)
                .r(true, 0)
                .s();

        AppContainerKt.getAppContainer(activity).getRepository()
                .getMeasurementsDecrypted()
                .D(t7.a_2.a()).w(e7.a_2.a())
                // newest measurements first
                .v(list -> h8.m_2.k0(list, new Comparator<Measurement>() {
                    @Override
                    public int compare(Measurement first, Measurement second) {
                        // The arguments are swapped, comparing second against first, which gives
                        // descending time with the newest first.
                        return j8.a_2.c(second.getMeasurement_time(), first.getMeasurement_time());
                    }
                }))
                .v(list -> buildReport(activity, list))
                .o()
                .a(file -> {
                    // Both the success and the error branch dismiss the progress dialog, and each
                    // must keep doing so or the dialog stays open.
                    AppContainerKt.getAppContainer(activity).getAnalytics().sendReportGeneratedEvent();
                    progressDialog.dismiss();
                    Navigator.INSTANCE.showExcelChooser(activity, file);
                }, error -> {
                    Analytics analytics = AppContainerKt.getAppContainer(activity).getAnalytics();
                    String message = error.getMessage();
                    // Logs a placeholder when the error carries no message.
                    analytics.logError(message == null ? "no message" : message);
                    progressDialog.dismiss();
                    new a1.f_2.d_2(activity)
                            .t(R.string.error_message)
                            .e(R.string.error_report_generation)
                            .s();
                });
    }
}
