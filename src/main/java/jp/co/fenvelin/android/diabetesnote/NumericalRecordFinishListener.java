/*
 * Dialog button handler that closes the NumericalRecord screen it was built with. The which
 * argument is ignored, so every button it is attached to ends that screen.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

//==============================================================================
/**
 * 数値記録画面のアラートダイアログリスナー
 */
class NumericalRecordFinishListener implements DialogInterface.OnClickListener
{
    final NumericalRecord numericalRecord;
    
    NumericalRecordFinishListener(NumericalRecord numericalRecord)
    {
        this.numericalRecord = numericalRecord;
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
        //　終了
        numericalRecord.finish();
    }
}
