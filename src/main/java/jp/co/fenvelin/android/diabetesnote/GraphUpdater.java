package jp.co.fenvelin.android.diabetesnote;

import java.util.ArrayList;

/**
 * Feeds collected dates and two value series into graph.graphView in one batch.
 */
class GraphUpdater implements Runnable
{
	final Graph graph;
    private final ArrayList dates;
    private final ArrayList firstSeries;
    private final ArrayList secondSeries;

    GraphUpdater(Graph graph, ArrayList dates, ArrayList firstSeries, ArrayList secondSeries)
	{
		super();
		this.graph = graph;

        this.dates = dates;
        this.firstSeries = firstSeries;
        this.secondSeries = secondSeries;
	}

	@Override
	public void run()
	{
		// Series 0 takes firstSeries and series 1 takes secondSeries. The lists must hold Integer
		// and Float.
		for (int index = 0; index < dates.size(); ++index)
			graph.graphView.addDateHeader(((Integer)dates.get(index)).intValue());
		for (int index = 0; index < firstSeries.size(); ++index)
			graph.graphView.addValue(0, (Float)firstSeries.get(index));
		for (int index = 0; index < secondSeries.size(); ++index)
			graph.graphView.addValue(1, (Float)secondSeries.get(index));
		// The range is recomputed, then the view is redrawn, then scrolling may load the next page.
		graph.graphView.refreshRange();
		graph.graphView.invalidate();
		graph.graphView.settleScroll();
	}
}
