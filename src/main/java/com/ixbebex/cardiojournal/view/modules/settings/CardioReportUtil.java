/*
 * Exports every stored blood-pressure record to an .xls workbook on external storage and hands it
 * to an email app. sendReport is the entry point: it reads the recipient, queries all records and
 * calls writeReportFile, which creates the folder and a file named after the current date, builds
 * the header and then writes one row per record. setupSheetHeader assigns the shared static cell
 * formats that the cell writers use, so it has to run before any row is written. Any I/O or
 * spreadsheet error ends in a toast, and the cursor is always closed.
 */
package com.ixbebex.cardiojournal.view.modules.settings;

import jxl.write.biff.RowsExceededException;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.database.BpRecordStore;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecord;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordMapper;
import com.ixbebex.cardiojournal.view.utils.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static members and is reached through sendReport.
 */
class CardioReportUtil
{

    /**
     * Replaced by the app name on each sendReport call before any file is written.
     */
    private static String appFolderName = "CardioJournal";
    /**
     * Shared between the header and row writers and set anew on each export by setupSheetHeader.
     */
    private static WritableCellFormat headerFormat;
    private static WritableCellFormat cellFormat;

    private static File writeReportFile(Cursor cursor)
            throws WriteException, IOException
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; returning null here is what
        // sendReport turns into an IOException.
        if (!Environment.getExternalStorageState().equals("mounted"))
        {
            Log.d("CardioReportUtil Log", (new StringBuilder()).append("No access to SD card :").append(Environment.getExternalStorageState()).toString());
            return null;
        }
        File file = Environment.getExternalStorageDirectory();
        File reportDir = new File((new StringBuilder()).append(file.getAbsolutePath()).append("/").append(appFolderName).toString());
        // Has no effect when the folder already exists.
        reportDir.mkdirs();
        // The name carries only the day, so a second export on the same day uses the same file
        // name.
        file = new File(reportDir, (new StringBuilder()).append("CardioReport_").append((new SimpleDateFormat("dd.MM.yyyy")).format(new Date())).append(".xls").toString());
        WorkbookSettings settings = new WorkbookSettings();
        settings.setLocale(new Locale("en", "EN"));
        WritableWorkbook workbook = Workbook.createWorkbook(file, settings);
        workbook.createSheet("Report", 0);
        WritableSheet sheet = workbook.getSheet(0);
        setupSheetHeader(sheet);
        writeRecords(sheet, cursor);
        Log.d("CardioReportUtil Log", (new StringBuilder()).append("File was written on SD: ").append(file.getAbsolutePath()).toString());
        // Cells are held in memory until write, which must come before close for the file to
        // contain them.
        workbook.write();
        workbook.close();
        return file;
    }

    private static void setupSheetHeader(WritableSheet sheet)
            throws WriteException
    {
        // Both formats use 10-point Times: plain non-wrapping text for data and bold, underlined,
        // wrapping text for headers.
        WritableFont font = new WritableFont(WritableFont.TIMES, 10);
        cellFormat = new WritableCellFormat(font);
        cellFormat.setWrap(false);
        WritableFont boldFont = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD, false, jxl.format.UnderlineStyle.SINGLE);
        headerFormat = new WritableCellFormat(boldFont);
        headerFormat.setWrap(true);
        CellView cellView = new CellView();
        cellView.setFormat(cellFormat);
        cellView.setFormat(headerFormat);
        cellView.setAutosize(true);
        // jxl takes (column, row, column, row), so rows 0 and 1 each span the six data columns 0
        // to 5.
        sheet.mergeCells(0, 0, 5, 0);
        sheet.mergeCells(0, 1, 5, 1);
        try
        {
            // If the URL fails to parse, the caption in row 1 is skipped too, but the column
            // headers below are still written.
            sheet.addHyperlink(new jxl.write.WritableHyperlink(0, 0, new URL("https://play.google.com/store/apps/details?id=com.ixbebex.cardiojournal")));
            writeHeaderCell(sheet, 0, 1, "Made by Cardio Journal app");
        }
        catch (MalformedURLException malformedurlexception)
        {
            malformedurlexception.printStackTrace();
        }
        // The column order here must match the cells written per record in writeRecords.
        writeHeaderCell(sheet, 0, 2, "Systolic");
        writeHeaderCell(sheet, 1, 2, "Diastolic");
        writeHeaderCell(sheet, 2, 2, "Pulse");
        writeHeaderCell(sheet, 3, 2, "Comment");
        writeHeaderCell(sheet, 4, 2, "Time");
        writeHeaderCell(sheet, 5, 2, "Date");
    }

    /**
     * Arguments are column then row, as jxl's Label expects.
     */
    private static void writeHeaderCell(WritableSheet sheet, int i, int j, String s)
            throws WriteException
    {
        Label label = new Label(i, j, s, headerFormat);
        sheet.addCell(label);
    }

    private static void writeNumberCell(WritableSheet sheet, int i, int j, Integer integer)
            throws WriteException
    {
        Number number = new Number(i, j, integer.intValue(), cellFormat);
        sheet.addCell(number);
    }

    private static void writeRecords(WritableSheet sheet, Cursor cursor)
            throws WriteException
    {
        // Records start below the title and column header rows
        int i = 3;
        // moveToNext from the cursor's starting position walks every row; an empty cursor leaves
        // only the header rows.
        for (; cursor.moveToNext(); i++)
        {
            BpRecord bprecord = BpRecordMapper.fromCursor(cursor);
            // Both formatters use the device's default locale and time zone, so the exported time
            // matches local time.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            writeNumberCell(sheet, 0, i, Integer.valueOf(bprecord.systolic));
            writeNumberCell(sheet, 1, i, Integer.valueOf(bprecord.diastolic));
            writeNumberCell(sheet, 2, i, Integer.valueOf(bprecord.pulse));
            writeTextCell(sheet, 3, i, bprecord.comment);
            // The same timestamp is split into a time column and a date column.
            writeTextCell(sheet, 4, i, timeFormat.format(Long.valueOf(bprecord.timestamp)));
            writeTextCell(sheet, 5, i, dateFormat.format(Long.valueOf(bprecord.timestamp)));
        }

    }

    private static void writeTextCell(WritableSheet sheet, int i, int j, String s)
            throws WriteException
    {
        Label label = new Label(i, j, s, cellFormat);
        sheet.addCell(label);
    }

    /**
     * Builds the report and starts an email send with it attached; failures show a toast instead
     * of propagating.
     */
    public static void sendReport(Context context)
    {
        appFolderName = context.getString(R.string.app_name);
        Cursor cursor = null;
        try
        {
            // With no saved address the recipient list holds one empty string, leaving the field
            // for the user to fill.
            String s = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_default_email_key), "");
            cursor = BpRecordStore.getInstance(context).getAllRecords();
            File file = writeReportFile(cursor);
            if (file == null)
                throw new IOException("No access to SD card");
            Intent intent = new Intent(Intent.ACTION_SEND);
            // This MIME type targets email clients rather than generic share targets.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                    s
            });
            intent.putExtra(Intent.EXTRA_SUBJECT, "CardioReport");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            context.startActivity(intent);
        }
        catch (IOException | WriteException exception)
        {
            exception.printStackTrace();
            // Both storage and spreadsheet failures show the same SD card error.
            ToastHelper.showToast(context, R.string.error_access_to_SD);
        }
        finally
        {
            // Runs on success and failure alike, so the record cursor is released even when
            // writing fails.
            if (cursor != null)
                cursor.close();
        }
    }
}
