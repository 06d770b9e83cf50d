/*
 * Runnable that moves Splash on to its next activity and then sets splash.startTask to null.
 */
package jp.co.fenvelin.android.diabetesnote;

class SplashClearRunnable
        implements Runnable
{
    final Splash splash;

    SplashClearRunnable(Splash splash)
    {
        this.splash = splash;
    }

    @Override
    public void run()
    {
        splash.startNextActivity();
        splash.startTask = null;
    }
}
