/*
 * Dialog button handler on the splash screen that deletes stored data after a given moment,
 * reschedules the medicine and reservation alarms, and moves on to the next screen.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;

class SplashAlarmListener
        implements DialogInterface.OnClickListener
{
    private final Calendar calendar;
    final Splash splash;

    SplashAlarmListener(Splash splash, Calendar calendar)
    {
        this.splash = splash;
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The deletion comes first, so both alarm schedules below are worked out from the data
        // that is left. The cut-off is the Calendar passed in at construction, read here as
        // milliseconds.
        DatabaseHelper.deleteAfter(splash.getApplicationContext(), this.calendar.getTimeInMillis());
        AlarmReceiver.scheduleNextMedicineAlarm(splash.getApplicationContext());
        AlarmReceiver.scheduleReservationAlarm(splash.getApplicationContext());
        splash.startNextActivity();
    }
}
