/*
 * Runs on the UI thread with the items loaded by TabCheckLoadRunnable. It shows or hides the empty
 * view, then replaces the contents of tabCheck.items and redraws the list.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.view.View;

import java.util.ArrayList;

class TabCheckUpdateRunnable
        implements Runnable
{
    private final ArrayList items;
    final TabCheckLoadRunnable loader;

    TabCheckUpdateRunnable(TabCheckLoadRunnable loader, ArrayList items)
    {
        this.loader = loader;
        this.items = items;
    }

    @Override
    public void run()
    {
        // With zero loaded items the empty view is shown; otherwise it is removed from the layout.
        if (this.items.size() == 0) {
            loader.tabCheck.emptyView.setVisibility(View.VISIBLE);
        }
        else {
            loader.tabCheck.emptyView.setVisibility(View.GONE);
        }

        // tabCheck.items keeps its identity and only its contents are swapped, so anything holding
        // that list sees the new rows once invalidateViews redraws them.
        loader.tabCheck.items.clear();
        loader.tabCheck.items.addAll(this.items);
        loader.tabCheck.listView.invalidateViews();
    }
}
