/*
 * Dialog button handler that closes the splash screen by calling finish on the Splash activity, so
 * nothing further is started.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class SplashExitListener
        implements DialogInterface.OnClickListener
{
    final Splash splash;

    SplashExitListener(Splash splash)
    {
        this.splash = splash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        splash.finish();
    }
}
