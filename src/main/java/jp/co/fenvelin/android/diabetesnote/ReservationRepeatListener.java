/*
 * Handles a tap in the repeat-interval list by storing the chosen interval on ReservationSetting,
 * refreshing its text and marking the screen as changed.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class ReservationRepeatListener
        implements DialogInterface.OnClickListener
{
    final ReservationSetting reservationSetting;

    ReservationRepeatListener(ReservationSetting reservationSetting)
    {
        this.reservationSetting = reservationSetting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // List items 0, 1 and 2 give alarmInterval 1, 2 and 3; an index of 3 or more changes
        // nothing.
        if (which < 3) {
            reservationSetting.alarmInterval = which + 1;
            reservationSetting.refreshIntervalText();
            reservationSetting.changed = true;
        }
    }
}
