/*
 * Wraps a Graph in a Runnable so that running it calls the graph's loadData with the flag set to
 * true.
 */
package jp.co.fenvelin.android.diabetesnote;

//==============================================================================
/**
 * グラフ更新タスク
 */
class GraphRefreshTask implements Runnable
{
    final Graph graph;
    
    GraphRefreshTask(Graph graph)
    {
        this.graph = graph;
    }
    
    /**
     * Runs graph.loadData(true) on the loader thread.
     */
    public void run()
    {
    	graph.loadData(true);
    }
}
