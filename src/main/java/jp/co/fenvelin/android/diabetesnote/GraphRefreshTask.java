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
     * Lets graph.loadData(true) be posted as a Runnable and run later.
     */
    public void run()
    {
    	graph.loadData(true);
    }
};
