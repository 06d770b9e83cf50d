package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

import jp.co.fenvelin.android.diabetesnote.database.ReservationStore;
import jp.co.fenvelin.android.diabetesnote.receiver.AlarmReceiver;

class ReservationResetListener
        implements DialogInterface.OnClickListener
{
    final ReservationSetting reservationSetting;

    ReservationResetListener(ReservationSetting reservationSetting)
    {
        this.reservationSetting = reservationSetting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Every stored reservation field but the memo is cleared. changed is then reset so leaving
        // the screen carries no pending edits, and the pending reservation alarm is cancelled.
        ReservationStore store = new ReservationStore(reservationSetting.getApplicationContext());
        store.clearDate();
        store.clearTime();
        store.clearAlarmInterval();
        store.clearAlarm();

        reservationSetting.changed = false;

        AlarmReceiver.cancelAlarm(reservationSetting.getApplicationContext(), AlarmReceiver.RESERVATION);
        reservationSetting.returnToMain();
    }
}
