/*
 * Scroll animation step that advances the grid's scroller and moves the grid to its current x and
 * y. It reposts itself every millisecond until the scroller reports finished.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

class GridScroller implements Runnable {
	final MedicalGrid grid;
	GridScroller(MedicalGrid g) {
		this.grid = g;
	}

	@Override
	public void run() {
		grid.scroller.computeScrollOffset();
		grid.scrollTo(grid.scroller.getCurrX(), grid.scroller.getCurrY());
		if (!grid.scroller.isFinished()) {
			grid.handler.postDelayed(this, 1);
		}
	}
}
