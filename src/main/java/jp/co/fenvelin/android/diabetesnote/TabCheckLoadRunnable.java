/*
 * Loads the medicine check items for tabCheck.selectedDate from SQLite while running on
 * tabCheck.loaderThread, and hands them to the UI. It works out the end of the selected day,
 * queries each current medicine time together with any check row for that day, and stops reading
 * rows once the thread is interrupted. Only an uninterrupted load posts a TabCheckUpdateRunnable
 * to tabCheck.handler, which replaces the shown list.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;

class TabCheckLoadRunnable
        implements Runnable
{
    final TabCheck tabCheck;

    TabCheckLoadRunnable(TabCheck tabCheck)
    {
        this.tabCheck = tabCheck;
    }

    @Override
    public void run()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        Calendar tomorrow = Calendar.getInstance();
        try
        {
            // Formatting to yyyyMMdd and parsing back drops the time of day, which leaves midnight
            // at the start of the selected date.
            tomorrow.setTime(format.parse(format.format(tabCheck.selectedDate.getTime())));
        }
        catch (ParseException e)
        {
        }
        // One day later is the start of the next day, so create_time < tomorrow keeps medicines
        // created at any time up to the end of the selected day.
        tomorrow.add(Calendar.DATE, 1);

        ArrayList<MedicineCheckItem> checkListItems = new ArrayList<MedicineCheckItem>();

        SQLiteDatabase db = DatabaseHelper.getInstance(tabCheck.getApplicationContext()).getReadableDatabase();
        
        // The left join fills check_table.date only when the selected day has a check for that
        // medicine version and time. NOT EXISTS keeps, for each id, only the newest create_time
        // below tomorrow, so one version of each medicine is listed. Rows sort by time, then by
        // sort_index.
        Cursor c = db.rawQuery(
                "SELECT medicine_table.id,medicine_table.create_time,medicine_time_table.time_id,"
                        + "check_table.date,time_table.time,medicine_table.name,medicine_table.deleted "
                        + "FROM medicine_table " + "INNER JOIN medicine_time_table,time_table ON "
                        + "medicine_time_table.medicine_id=medicine_table.id AND "
                        + "medicine_time_table.medicine_create_time=medicine_table.create_time AND "
                        + "time_table.id=medicine_time_table.time_id " + "LEFT OUTER JOIN check_table ON "
                        + "check_table.date=" + format.format(tabCheck.selectedDate.getTime()) + " AND "
                        + "medicine_table.id=check_table.medicine_id AND "
                        + "medicine_table.create_time=check_table.medicine_create_time AND "
                        + "medicine_time_table.time_id=check_table.time_id " + "WHERE "
                        + "medicine_table.create_time<" + tomorrow.getTimeInMillis() + " AND "
                        + "medicine_table.now"
                        + "= 1 AND "
                        + "NOT EXISTS (SELECT 'X' FROM medicine_table AS a WHERE "
                        + "a.id=medicine_table.id AND "
                        + "a.create_time<"
                        + tomorrow.getTimeInMillis()
                        + " AND "
                        + "a.create_time>medicine_table.create_time"
                        + ") "
                        + "ORDER BY " + "time_table.time,medicine_table.sort_index", null);

        try
        {
            // Interruption is tested before each row, so a cancelled load stops reading early.
            while ((!tabCheck.loaderThread.isInterrupted()) && (c.moveToNext()))
            {
                // skip medicines flagged as deleted
                if (c.getInt(6) != 0)
                    continue;
                // Columns: 0 id, 1 create_time, 2 time_id, 3 check date (non-null means checked),
                // 4 time, 5 name.
                MedicineCheckItem item = new MedicineCheckItem(tabCheck, c.getInt(0), c.getLong(1), c.getInt(2), !c.isNull(3),
                        c.getInt(4), c.getString(5));
                checkListItems.add(item);
            }
        }
        finally {
            c.close();
        }

        synchronized (this)
        {
            // Tested again after the loop, so a load interrupted after its last row posts nothing.
            if (!tabCheck.loaderThread.isInterrupted()) {
                tabCheck.handler.post(new TabCheckUpdateRunnable(this, checkListItems));
            }
            return;
        }
    }
}
