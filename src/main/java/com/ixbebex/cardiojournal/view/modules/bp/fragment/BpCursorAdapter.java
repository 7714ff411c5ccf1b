/*
 * Binds cursor rows of blood-pressure records to list items. newView inflates the row layout.
 * bindView maps the current row to a BpRecord, fills it through bindRecord, then sets day braces
 * by comparing neighbouring rows. bindRecord and getCategoryDrawable are static so other screens
 * can draw the same row for a single record. The boolean flag decides whether the date/time block
 * and the comment and arrhythmia labels appear, and colors follow the category from
 * BpCategoryClassifier.
 */
package com.ixbebex.cardiojournal.view.modules.bp.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.model.category.BpCategory;
import com.ixbebex.cardiojournal.model.category.BpCategoryClassifier;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecord;
import com.ixbebex.cardiojournal.model.infrastructure.BpRecordMapper;

import java.text.DateFormat;
import java.util.Calendar;

class BpCursorAdapter extends CursorAdapter {

    public BpCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    /**
     * Each of the five named categories gets its own colored square; any other category falls
     * through to the gray one.
     */
    public static Drawable getCategoryDrawable(Context context, BpCategory category){
        int resourceId;
        switch (category){
            case LOW: resourceId = R.drawable.drawable_blue_square; break;
            case NORMAL: resourceId = R.drawable.drawable_green_square; break;
            case HIGH_NORMAL: resourceId = R.drawable.drawable_yellow_square; break;
            case HYPERTENSION1: resourceId = R.drawable.drawable_orange_square; break;
            case HYPERTENSION2: resourceId = R.drawable.drawable_red_square; break;
            default: resourceId = R.drawable.drawable_gray_square; break;
        }

        return context.getResources().getDrawable(resourceId);
    }

    /**
     * With arrhythmiaOnly true, the date/time block is filled, the comment label shows for a
     * non-empty comment and the arrhythmia label shows for a flagged record. With false, both
     * labels stay invisible and the date/time block is gone. Pressure and pulse are written as
     * plain decimal strings.
     */
    public static void bindRecord(Context context, View rowView, BpRecord record, boolean arrhythmiaOnly){
        //Bind date and time
        bindDateTime(rowView, record, arrhythmiaOnly);

        //Define Blood Pressure Category
        BpCategory category = BpCategoryClassifier.classify(record);

        //Bind colored heart
        ((ImageView) rowView.findViewById(R.id.rlv_image_heart))
                .setBackgroundDrawable(getCategoryDrawable(context, category));

        ((ImageView) rowView.findViewById(R.id.rlv_imageView_comment_label))
                .setVisibility(
                record.comment != null && !record.comment.isEmpty() && arrhythmiaOnly? View.VISIBLE : View.INVISIBLE);

        ((ImageView) rowView.findViewById(R.id.rlv_imageView_arrhythmia_label))
                .setVisibility(record.arrhythmia && arrhythmiaOnly ? View.VISIBLE : View.INVISIBLE);

        ((TextView) rowView.findViewById(R.id.rlv_textView_systolic)).setText(String.valueOf(record.systolic));
        ((TextView) rowView.findViewById(R.id.rlv_textView_diastolic)).setText(String.valueOf(record.diastolic));
        ((TextView) rowView.findViewById(R.id.rlv_textView_pulse)).setText(String.valueOf(record.pulse));
    }

    /**
     * A row shows its top brace when the row above falls on the same year and day of year, and its
     * bottom brace when the row below does. For example, rows at 08:00 and 20:00 on one day
     * followed by a row from the day before: the first shows only a bottom brace, the second only
     * a top brace, the third neither.
     */
    private void bindBraces(View v, Cursor cursor){
        // Shows top or bottom braces if records ware created in the same day.
        ImageView topBrace = (ImageView) v.findViewById(R.id.rlv_imageView_top_brace);

        BpRecord entry = BpRecordMapper.fromCursor(cursor);

        Calendar entryDate = Calendar.getInstance();
        entryDate.setTimeInMillis(entry.timestamp);

        // Position and entry are read before any getItem call, because CursorAdapter.getItem moves
        // the shared cursor; afterwards the cursor is left on a neighbouring row.
        int position = cursor.getPosition();
        // The first row has no row above, so its top brace is hidden.
        if (position > 0) {
            BpRecord prevEntry = BpRecordMapper.fromCursor((Cursor) getItem(position - 1));

            Calendar prevEntryDate = Calendar.getInstance();
            prevEntryDate.setTimeInMillis(prevEntry.timestamp);

            // Calendar days are compared, not time gaps, so 23:50 and 00:10 the next day count as
            // different days.
            if ((prevEntryDate.get(Calendar.YEAR) == entryDate.get(Calendar.YEAR))
                    && (prevEntryDate.get(Calendar.DAY_OF_YEAR) == entryDate.get(Calendar.DAY_OF_YEAR))) {
                topBrace.setVisibility(View.VISIBLE);
            } else topBrace.setVisibility(View.INVISIBLE);
        } else {
            topBrace.setVisibility(View.INVISIBLE);
        }

        ImageView bottomBrace = (ImageView) v.findViewById(R.id.rlv_imageView_bottom_brace);

        // The last row has no row below, so its bottom brace is hidden.
        if (position < cursor.getCount() - 1) {
            BpRecord nextEntry = BpRecordMapper.fromCursor((Cursor) getItem(position + 1));
            Calendar nextEntryDate = Calendar.getInstance();
            nextEntryDate.setTimeInMillis(nextEntry.timestamp);

            if ((nextEntryDate.get(Calendar.YEAR) == entryDate.get(Calendar.YEAR))
                    && (nextEntryDate.get(Calendar.DAY_OF_YEAR) == entryDate.get(Calendar.DAY_OF_YEAR))) {
                bottomBrace.setVisibility(View.VISIBLE);
            } else bottomBrace.setVisibility(View.INVISIBLE);
        } else {
            bottomBrace.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When arrhythmiaOnly is false, the whole date/time layout becomes GONE and takes no space.
     */
    private static void bindDateTime(View rowView, BpRecord record, boolean arrhythmiaOnly){
        if (arrhythmiaOnly) {
            Context context = rowView.getContext();

            Calendar createdAt = Calendar.getInstance();
            createdAt.setTimeInMillis(record.timestamp);

            Calendar today = Calendar.getInstance();

            Calendar yesterday = Calendar.getInstance();
            // Adding -1 rolls over month and year boundaries, so on January 1 yesterday is
            // December 31 of the previous year, and the YEAR comparison below still matches it.
            yesterday.add(Calendar.DAY_OF_MONTH, -1);

            String date = DateFormat.getDateInstance(DateFormat.SHORT).
                    format(createdAt.getTime());
            String time = DateFormat.getTimeInstance(DateFormat.SHORT).
                    format(createdAt.getTime());

            // A record from today or yesterday gets the localized word in place of the date, while
            // the time stays numeric.
            if ((createdAt.get(Calendar.YEAR) == today.get(Calendar.YEAR)) &&
                    createdAt.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
                date = context.getString(R.string.today);
            else if ((createdAt.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) &&
                    createdAt.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR))
                date = context.getString(R.string.yesterday);

            ((TextView) rowView.findViewById(R.id.rlv_textView_date)).setText(date);
            ((TextView) rowView.findViewById(R.id.rlv_textView_time)).setText(time);
        } else rowView.findViewById(R.id.rvl_dateTime_layout).setVisibility(View.GONE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindRecord(context, view, BpRecordMapper.fromCursor(cursor), true);

        // Runs after bindRecord because bindBraces moves the cursor away from this row.
        bindBraces(view, cursor);
    }

    @Override
    public boolean hasStableIds() {
        // Row ids come from the cursor's _id column, so the list can treat an id as naming the
        // same record across reloads.
        return true;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // while the list attaches the row itself.
        return layoutInflater.inflate(R.layout.list_item_bp_record,viewGroup,false);
    }
}
