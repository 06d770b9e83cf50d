/*
 * Dialog button handler that drops pending edits: it clears reservationSetting.changed before
 * calling returnToMain, so returnToMain sees no unsaved changes.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class ReservationCancelListener
        implements DialogInterface.OnClickListener
{
    final ReservationSetting reservationSetting;

    ReservationCancelListener(ReservationSetting reservationSetting)
    {
        this.reservationSetting = reservationSetting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        reservationSetting.changed = false;
        reservationSetting.returnToMain();
    }
}
