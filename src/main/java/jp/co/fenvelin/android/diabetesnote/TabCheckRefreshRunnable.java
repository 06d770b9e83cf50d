/*
 * Runnable that calls tabCheck.refreshList when run, so a refresh can be posted to a handler or a
 * thread.
 */
package jp.co.fenvelin.android.diabetesnote;

class TabCheckRefreshRunnable implements Runnable {
    final TabCheck tabCheck;

    TabCheckRefreshRunnable(TabCheck tabCheck)
    {
        this.tabCheck = tabCheck;
    }

    @Override
    public void run()
    {
        this.tabCheck.refreshList();
    }
}
