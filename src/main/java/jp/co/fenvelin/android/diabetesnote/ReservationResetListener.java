package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

import jp.co.fenvelin.android.diabetesnote.database.ReservationStore;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;

class ReservationResetListener
        implements DialogInterface.OnClickListener
{
    final ReservationSetting reservationSetting;

    ReservationResetListener(ReservationSetting param)
    {
        this.reservationSetting = param;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Every stored reservation field is cleared. changed is then reset so leaving the screen
        // carries no pending edits, and the pending alarm with request id 1 is cancelled.
        ReservationStore store = new ReservationStore(reservationSetting.getApplicationContext());
        store.clearDate();
        store.clearTime();
        store.clearAlarmInterval();
        store.clearAlarm();

        reservationSetting.changed = false;

        AlarmReceiver.cancelAlarm(reservationSetting.getApplicationContext(), 1);
        reservationSetting.returnToMain();
    }
}
