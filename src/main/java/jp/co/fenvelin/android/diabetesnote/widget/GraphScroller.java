/*
 * Fling animation step. While the graph allows flinging, it advances the scroller and moves the
 * graph to the scroller's current x, with y held at 0. It then reposts itself every millisecond
 * until the scroller finishes.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

class GraphScroller implements Runnable {
	final MedicalGraph graph;
	GraphScroller(MedicalGraph g) {
		this.graph = g;
	}

	@Override
	public void run() {
		if ( graph.canFling ) {
			graph.scroller.computeScrollOffset();
			graph.scrollTo(graph.scroller.getCurrX(), 0);
			if (!graph.scroller.isFinished()) {
				graph.handler.postDelayed(this, 1);
			}
		}
	}
}
