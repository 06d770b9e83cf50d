package jp.co.fenvelin.android.diabetesnote;

class TabCheckRefreshRunnable implements Runnable {
    final TabCheck tabCheck;

    TabCheckRefreshRunnable(TabCheck param)
    {
        this.tabCheck = param;
    }

    @Override
    public void run()
    {
        // Only delegates to refreshList, so the refresh can be posted to a handler.
        this.tabCheck.refreshList();
    }
}
