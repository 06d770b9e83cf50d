/*
 * Draws a horizontally scrollable line graph of two value series against a row of yyyyMMdd date
 * columns, with a value scale on the left, month/day and year labels underneath, and a balloon
 * over a tapped point. Dates and values live in parallel lists whose index 0 is the leftmost
 * column; addDateHeader and addValue prepend entries, so callers keep the lists aligned
 * themselves. computeValueRange derives the scale and leftInset, updateTextMetrics derives
 * textHeight and bottomInset, and computeScroll clamps the scroll position into scrollOffset,
 * which onDraw and the tap test use for all horizontal layout. Gesture callbacks scroll, fling and
 * select, and reaching the left end calls the listener once until settleScroll re-arms it.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

public class MedicalGraph extends View implements GestureDetector.OnGestureListener {

	/**
	 * 属性値
	 */
	// 枠線の色
	private int borderColor;
	// 文字のサイズ
	private float textSize;
	// 文字の色
	private int textColor;
	// 背景色
	private int backColor;
	// 選択された点の色
	private int graphSelectColor;

	// 日付ヘッダの「年」表記
	private String yearHeader;
	// 日付ヘッダの単位表記
	private String unitHeader;

	/**
	 * Instance field initializers run after the View super constructor, so getResources() is
	 * already usable here; every dp-based size below is scaled by this factor.
	 */
	private final float density = getResources().getDisplayMetrics().density;

	// 値の数
	private final int seriesCount = 2;

	// グラフの目盛の数
	private final int gridDivisions = 5;
	// グラフの点の直径
	private final float pointDiameter = 7 * density;
	// グラフの上端の空き
	private final float topMargin = 10 * density;
	// グラフの日付部分の改行時の上のマージン
	private final float textGap = 2 * density;
	// グラフの日付部分の年表記のマージン
	private final float labelMargin = 5 * density;
	// グラフの下端の空き
	private final float bottomPadding = 5 * density;
	// グラフの１列あたりの横幅
	private final float columnWidth = 42 * density;
	// 目盛の文字の左の空き
	private final float axisPadding = 8 * density;
	// グラフの目盛線と目盛を表示する値との間の空き
	private final float axisLabelGap = 5 * density;
	// グラフの先頭の列の位置
	private final float startOffset = 42 * density;

	// 文字描画の揃え位置の指定定数
	private final int alignTop = 1;
	/**
	 * The align constants are bit flags: one horizontal and one vertical flag are combined with |
	 * and tested separately in drawAlignedText.
	 */
	private final int alignVerticalCenter = 2;
	private final int alignBottom = 4;
	private final int alignLeft = 8;
	private final int alignHorizontalCenter = 16;
	private final int alignRight = 32;

	private final int sideTicks = 9;
	private final int tickLabelSpan = 18;

	// 各種の色
	private int[] seriesColors = new int[seriesCount];

	// 値のリスト
	private ArrayList seriesValues = new ArrayList();

	// 日付のリスト
	private ArrayList dates = new ArrayList();

	// スクロールが先頭に来たことを通知するリスナ
	private IntPairListener listener = null;
	/**
	 * Created on the constructing thread, so posted runnables run on that thread's message queue.
	 */
	final Handler handler = new Handler();

	// 値の線を描画といった描画処理で利用するPaint
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// グラフの周辺の余白
	private float bottomInset = 0;
	/**
	 * Width of the left column that holds the scale labels and unit label; every plot x coordinate
	 * is offset by it. Set only by computeValueRange.
	 */
	private float leftInset = 0;

	// 値の最大値
	private float maxValue = 0;
	// 値の中間値
	private float centerValue = 0;
	// 値の最小値
	private float minValue = 0;
	// 目盛の刻み
	private float valueStep = .5f;

	// 文字の高さ
	private float textHeight = 0;

	// スクロール幅の補正値
	private float scrollOffset = 0;

	// 選択された点の系列と位置
	private int selectedSeries = -1;
	/**
	 * Meaningful only while selectedSeries is not -1; -1 in selectedSeries means nothing is
	 * selected.
	 */
	private int selectedIndex = -1;

	// ジェスチャ処理用
	private GestureDetector gestureDetector = null;
	// スクロール動作用
	Scroller scroller = null;
	// あとのフリックスクロールを受け付けるかどうかのフラグ
	boolean canFling = true;

	/**
	 * Each constructor ends in initView, so the lists, colors and scale are ready before first
	 * layout.
	 */
	public MedicalGraph(Context context) {
		super(context);
		initView(context, null, 0);
	}

	public MedicalGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs, 0);
	}

	public MedicalGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	/**
	 * 初期化<br>
	 */
	private void initView(Context context, AttributeSet attrs, int defStyle) {

		// One list per series must exist before any setter, computeValueRange or onDraw indexes
		// seriesValues.
		for (int i = 0; i < seriesCount; i++) {
			seriesValues.add(new ArrayList());
		}

		// With null attrs, obtainStyledAttributes yields an array where every getter returns its
		// given default.
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableIds.MedicalGraph, defStyle, 0);
		try {
			// XMLの属性が設定された場合

			setBorderColor(a.getColor(StyleableIds.MedicalGraph_borderColor, Color.GRAY));
			// A default of 0 makes setTextSize fall back to 12 dp.
			setTextSize(a.getDimension(StyleableIds.MedicalGraph_textSize, 0));

			setTextColor(a.getColor(StyleableIds.MedicalGraph_textColor, 0xff150a07));
			setBackColor(a.getColor(StyleableIds.MedicalGraph_backColor, Color.WHITE));

			setSeriesColor(0, a.getColor(StyleableIds.MedicalGraph_graph1Color, Color.BLUE));
			setSeriesColor(1, a.getColor(StyleableIds.MedicalGraph_graph2Color, Color.RED));

			setGraphSelectColor(a.getColor(StyleableIds.MedicalGraph_graphSelectColor, 0xffffb522));

			// A missing string attribute gives null, which both setters turn into an empty string.
			setDateHeaderYear(a.getString(StyleableIds.MedicalGraph_dateHeaderYear));
			setUnitHeader(a.getString(StyleableIds.MedicalGraph_unitHeader));

		} finally {
			// The TypedArray must be recycled even if a setter throws, hence the finally.
			a.recycle();
		}

		// Layout editor preview: fifteen dates four months apart, stored as yyyyMMdd integers so
		// that value / 10000 is the year and value % 100 the day.
		if (this.isInEditMode()) {
			// Only populate the sample data if we are in edit mode

			// 日付のサンプルデータを設定する
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Calendar cl = Calendar.getInstance();
			int[] datesValues = new int[15];
			for (int i = 0; i < datesValues.length; i++, cl.add(Calendar.MONTH,
					4)) {
				datesValues[i] = Integer.parseInt(sdf.format(cl.getTime()));
			}
			this.setDateHeader(datesValues);

			// 値のサンプルデータを設定する
			float[] seriesValues = new float[datesValues.length];
			// 小数の桁あわせに利用するフォーマット
			DecimalFormat fdf = new DecimalFormat("#0.###");
			for (int i = 0; i < seriesCount; i++) {
				for (int j = 0; j < seriesValues.length; j++) {
					// Series i gets values in [50 - 20i, 65 - 20i), so series 0 lies roughly 50 to
					// 65 and series 1 roughly 30 to 45; formatting then parsing keeps at most
					// three decimals.
					seriesValues[j] = Float.parseFloat(fdf.format(50. - 20.
							* i + Math.random() * 15.));
				}
				this.setSeriesValues(i, seriesValues);
			}
		}

		// Touch handling depends on this detector, which exists only outside edit mode.
		if (!isInEditMode()) {
			gestureDetector = new GestureDetector(getContext(), this);
		}
		// ScrollerはEdit Modeでも初期化する
		scroller = new Scroller(getContext());

		// 値と目盛の範囲を計算する
		this.computeValueRange();
	}

	/**
	 * 揃え位置を指定した文字の描画処理<br>
	 * 
	 * @param canvas
	 *            描画対象のCanvas
	 * @param text
	 *            描画する文字列
	 * @param textX
	 *            描画基準位置(描画具合いが、alignLeft,alignHorizontalCenter,alignRightによってかわる)
	 * @param textY
	 *            描画基準位置(描画具合いが、alignTop,alignVerticalCenter,alignBottomによってかわる)
	 * @param textAlign
	 *            描画の具合いをalign{Left,HorizontalCenter,Right}と
	 *            align{Top,VerticalCenter,Bottom}の定数を組み合わせたもの
	 * @param paint
	 *            描画に使うPaint(FakeBoldなど事前に調整しておく)
	 */
	private void drawAlignedText(Canvas canvas, String text, float textX,
			float textY, int textAlign, Paint paint) {
		// Horizontal shift: right alignment moves left by the full text width, centering by half;
		// left alignment keeps textX. Right wins if several horizontal flags are set.
		if ((textAlign & alignRight) == alignRight) {
			textX = textX - paint.measureText(text);
		} else if ((textAlign & alignHorizontalCenter) == alignHorizontalCenter) {
			textX = textX - paint.measureText(text) / 2;
		}
		// Vertical shift: ascent is negative, so subtracting it puts the glyph top at textY;
		// bottom puts the lowest descender there; centering subtracts the midpoint of ascent and
		// descent. Top wins over bottom, bottom over center.
		if ((textAlign & alignTop) == alignTop) {
			textY = textY - paint.getFontMetrics().ascent;
		} else if ((textAlign & alignBottom) == alignBottom) {
			textY = textY - paint.getFontMetrics().bottom;
		} else if ((textAlign & alignVerticalCenter) == alignVerticalCenter) {
			textY = textY
					- ((paint.getFontMetrics().ascent + paint.getFontMetrics().descent) / 2);
		}
		canvas.drawText(text, textX, textY, paint);
	}

	/**
	 * 文字の高さと下端の余白を更新する
	 */
	private void updateTextMetrics() {
		// Must run whenever textSize changes, because onDraw and the tap test rely on bottomInset.
		paint.setTextSize(textSize);
		// textHeight is one full line from top to bottom metric.
		textHeight = paint.getFontMetrics().bottom
				- paint.getFontMetrics().top;
		// The bottom band holds three text lines (month, day, year) plus the gaps between them and
		// the plot.
		bottomInset = textHeight * 3 + textGap + bottomPadding
				+ labelMargin;
	}

	/**
	 * Picks centerValue and valueStep so that centerValue plus or minus five steps covers every
	 * non-null value, then sizes leftInset to the widest scale label. Nothing redraws; callers
	 * invalidate as needed.
	 */
	private void computeValueRange() {
		// 値の最大値・最小値を計算する
		minValue = Float.MAX_VALUE;
		// Float.MIN_VALUE is the smallest positive float, not the most negative one; the check
		// below resets max to 0 when no value exceeded it.
		maxValue = Float.MIN_VALUE;
		for (int i = 0; i < seriesCount; i++) {
			for (int j = 0; j < ((ArrayList) seriesValues.get(i)).size(); j++) {
				if (((ArrayList) seriesValues.get(i)).get(j) != null) {
					if (maxValue < ((Float) ((ArrayList) seriesValues.get(i))
							.get(j))) {
						maxValue = ((Float) ((ArrayList) seriesValues.get(i))
								.get(j));
					}
					if (((Float) ((ArrayList) seriesValues.get(i)).get(j)) < minValue) {
						minValue = ((Float) ((ArrayList) seriesValues.get(i))
								.get(j));
					}
				}
			}
		}
		// With no non-null values both ends become 0, which yields step 0.5 and center 2.5 below,
		// so the scale reads 0 to 5.
		if (minValue == Float.MAX_VALUE) {
			minValue = 0;
		}
		if (maxValue == Float.MIN_VALUE) {
			maxValue = 0;
		}

		// 値の範囲を計算する
		int roundedCenter = Math.round((maxValue + minValue) / 2);
		centerValue = roundedCenter;
		valueStep = 0;
		// Each pass moves to the next step on the ladder 0.5, 1, 2, 5, 10, 25, 50, 100, 200, 500,
		// 1000 and then adds 1000, recomputing the center, until the range fits.
		while (valueStep == 0
				|| centerValue + (valueStep * gridDivisions) < maxValue
				|| minValue < centerValue - valueStep * gridDivisions) {
			if (valueStep == 0) {
				valueStep = .5f;
			} else if (valueStep == 0.5) {
				valueStep = 1;
			} else if (valueStep == 1) {
				valueStep = 2;
			} else if (valueStep == 2) {
				valueStep = 5;
			} else if (valueStep == 5) {
				valueStep = 10;
			} else if (valueStep == 10) {
				valueStep = 25;
			} else if (valueStep == 25) {
				valueStep = 50;
			} else if (valueStep == 50) {
				valueStep = 100;
			} else if (valueStep == 100) {
				valueStep = 200;
			} else if (valueStep == 200) {
				valueStep = 500;
			} else if (valueStep == 500) {
				valueStep = 1000;
			} else {
				valueStep += 1000;
			}

			// The center is snapped down to a multiple of the integer step, so labels are round
			// numbers; step 0.5 truncates to 0 and would divide by zero, so the rounded center is
			// kept.
			if ((int) valueStep != 0) {
				centerValue = roundedCenter
						/ (int) valueStep
						* (int) valueStep;
			} else {
				centerValue = roundedCenter;
			}

			// Raises the center to exactly five steps so the lowest gridline sits at 0 instead of
			// below it; e.g. center 1 with step 0.5 becomes 2.5.
			if (centerValue - valueStep * gridDivisions < 0) {
				centerValue = centerValue
						+ -(centerValue - (valueStep * gridDivisions));
			}
		}

		// 値の目盛を描画するメソッドで利用するフォーマット
		DecimalFormat df = valueStep < 1 ? new DecimalFormat("#0.0")
				: new DecimalFormat("#0");

		// 文字幅を再計算する
		paint.setTextSize(textSize);
		// The unit label is drawn in the same column, so its width is the starting minimum.
		leftInset = paint.measureText(unitHeader);
		// 目盛を描画するのに必要な幅を計算する
		for (int i = -gridDivisions; i <= gridDivisions; i++) {
			float w = paint.measureText(df.format(centerValue + valueStep * i));
			if (leftInset < w) {
				leftInset = w;
			}
		}
		// Padding on the outer side plus the gap between label and plot edge.
		leftInset += axisPadding + axisLabelGap;
	}

	/**
	 * すべての値が一度に設定されたあとのデータを更新する
	 */
	public void refreshRange() {
		// 値と目盛の範囲を計算する
		this.computeValueRange();
	}

	/**
	 * Prepends one older date. Series values are not touched, so the caller must prepend matching
	 * values with addValue.
	 */
	public void addDateHeader(int date) {
		// Scrolling by the growth in range keeps the same dates on screen: a new column on the
		// left widens the range by one column, and the scroll position moves right by the same
		// amount.
		int beforeRange = computeHorizontalScrollRange();
		dates.add(0, date);

		// The selected point shifts one column right with the data.
		if (selectedSeries != -1) {
			// 位置が左に挿入されていってるので値選択位置も右に
			selectedIndex++;
		}

		// スクロール位置を維持する
		scrollTo(getScrollX() + computeHorizontalScrollRange() - beforeRange, 0);
	}

	/**
	 * series must be 0 or 1; the array has seriesCount entries.
	 */
	public void setSeriesColor(int series, int color) {
		seriesColors[series] = color;
	}

	/**
	 * A null value is allowed and leaves a gap that the line skips over; the scale and display are
	 * not updated here.
	 */
	public void addValue(int series, Float value) {
		((ArrayList) seriesValues.get(series)).add(0, value);
	}

	/**
	 * Copies the values into the list, so the caller may reuse the array. The scale is not
	 * recomputed until refreshRange. A selected point is let go, since its index may be gone.
	 */
	public void setSeriesValues(int series, float[] values) {
		selectedSeries = -1;
		((ArrayList) seriesValues.get(series)).clear();
		for (int i = 0; i < values.length; i++) {
			((ArrayList) seriesValues.get(series)).add(values[i]);
		}
	}

	/**
	 * position 0 is the leftmost column; the cast requires an Integer element.
	 */
	public int getDate(int position) {
		return (Integer) dates.get(position);
	}

	/**
	 * scrollBy adds to the current position; computeScroll then clamps scrollOffset to the real
	 * end, so overshoot has no effect on drawing.
	 */
	public void scrollToEnd() {
		this.scrollBy(computeHorizontalScrollRange()
				- computeHorizontalScrollExtent(), 0);
	}

	/**
	 * Reapplies the clamp and re-arms canFling, which also allows the left-end listener to fire
	 * again.
	 */
	public void settleScroll() {
		computeScroll();
		canFling = true;
	}

	/**
	 * スクロールバーを表示する場合にスクロールバーの長さを設定する
	 */
	@Override
	protected int computeHorizontalScrollExtent() {
		// Equals the plot width, getWidth() - leftInset; e.g. width 400 and inset 50 give 350.
		return (int) ((1.0 - leftInset / getWidth()) * getWidth());
	}

	/**
	 * スクロールバーを表示する場合にスクロールバーの位置を設定する
	 */
	@Override
	protected int computeHorizontalScrollOffset() {
		// Maps scrollOffset onto the bar by scaling it by the plot's share of the width and adding
		// the range scaled by the inset's share.
		double extentRate = leftInset / getWidth();
		double rangeRate = computeHorizontalScrollRange() * extentRate;
		return (int) (rangeRate + (1.0 - extentRate) * scrollOffset);
	}

	/**
	 * スクロールバーを表示する場合にスクロールバーの最大幅を設定する
	 */
	@Override
	protected int computeHorizontalScrollRange() {
		// Example at density 1: 10 dates give 10 * 42 + 42 = 462; with width 400 and inset 50 the
		// plot is 350, so the range is 462 + 400 - 350 = 512. Zero means everything fits.
		float contentsWidth = dates.size() * columnWidth + startOffset;
		float viewWidth = getWidth() - leftInset;
		if (contentsWidth <= viewWidth) {
			return 0;
		} else {
			return (int) (contentsWidth + getWidth() - viewWidth);
		}
	}

	/**
	 * オーバースクロールが発生しないようにする
	 */
	@Override
	public void computeScroll() {
		// Largest useful offset: content width minus plot width, 112 in the example above. scrollX
		// may exceed it, but layout uses only the clamped scrollOffset.
		float realScrollRange = (dates.size() * columnWidth)
				- (getWidth() - leftInset) + startOffset;
		scrollOffset = getScrollX();

		if (realScrollRange < scrollOffset) {
			scrollOffset = realScrollRange;
		}
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}

		// 先頭にきたらリスナに通知する
		if (scrollOffset == 0 && listener != null && canFling) {
			canFling = false;
			scroller.forceFinished(true);
			// それぞれの値の数を通知する
			listener.onScrolledToStart(
					((ArrayList) seriesValues.get(0)).size(),
					((ArrayList) seriesValues.get(1)).size());
		}
	}

	/**
	 * 縦方向にはスクロールしない
	 */
	@Override
	protected int computeVerticalScrollRange() {
		// Disables vertical scrolling.
		return 0;
	}

	public int getDateHeaderCount() {
		return dates.size();
	}

	/**
	 * Same value as the horizontal scroll range, 0 when all columns fit.
	 */
	public int getScrollMax() {
		return computeHorizontalScrollRange();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// A new touch halts any running fling; returning true lets the detector deliver the later
		// scroll, fling and tap events.
		if (!scroller.isFinished())
			scroller.forceFinished(true);

		return true;
	}

	/**
	 * グラフを描画する<br>
	 * {@inheritDoc}
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing is in clip coordinates: the canvas is translated by the scroll position and the
		// clip starts there, so adding clipLeft and clipTop pins shapes to the view, while content
		// position comes from scrollOffset.
		super.onDraw(canvas);

		// 現在の描画クリップを取得する
		int clipLeft = canvas.getClipBounds().left;
		int clipTop = canvas.getClipBounds().top;

		// 小数の桁あわせに利用するフォーマット
		DecimalFormat df = valueStep < 1 ? new DecimalFormat("#0.0")
				: new DecimalFormat("#0");

		// 背景色を描画する
		paint.setColor(backColor);
		// Fills only the plot area, leaving the label column and bottom band unpainted.
		canvas.drawRect(leftInset + clipLeft, topMargin + clipTop, getWidth()
				+ clipLeft, getHeight() + clipTop - bottomInset, paint);

		// 所有している値の数が１つ以上あるか判別する
		boolean hasValue = false;
		for (int i = 0; i < seriesCount; i++) {
			if (((ArrayList) seriesValues.get(i)).size() > 0) {
				hasValue = true;
				break;
			}
		}

		// 目盛と横ラインを描画する
		float centerY = topMargin + (getHeight() - bottomInset - topMargin)
				/ 2;
		// Half the plot height is split into gridDivisions + 1 parts, leaving one empty division
		// above the top line and below the bottom one; e.g. plot height 240 gives 20 per division.
		float divisionHeight = (getHeight() - bottomInset - topMargin) / 2
				/ (gridDivisions + 1);
		// Negative i is above center, so the label subtracts step * i: the top line reads center +
		// 5 steps.
		for (int i = -gridDivisions; i <= gridDivisions; i++) {
			if (hasValue) {
				paint.setColor(textColor);
				drawAlignedText(canvas, df.format(centerValue
						- (valueStep * i)),
						clipLeft + leftInset - axisLabelGap, clipTop + centerY
								+ i * divisionHeight, alignRight
								| alignVerticalCenter, paint);
			}
			paint.setColor(borderColor);
			canvas.drawLine(leftInset + clipLeft,
					Math.round(clipTop + centerY + (divisionHeight * i)),
					getWidth() + clipLeft,
					Math.round(clipTop + centerY + (divisionHeight * i)), paint);
		}

		// グラフ領域の外側に描画しないようにクリップする
		canvas.clipRect(clipLeft + leftInset, clipTop, getWidth()
				+ clipLeft, getHeight() + clipTop);

		// 日付の縦ラインを描画する
		paint.setStrokeWidth(1);
		paint.setColor(borderColor);
		// Starts at the first column's x reduced modulo the column width; Java's % keeps the sign,
		// e.g. scrollOffset 50 gives (42 - 50) % 42 = -8, then 34, 76 and so on.
		for (float x = (-scrollOffset + startOffset) % columnWidth; x < getWidth()
				- leftInset; x += columnWidth) {
			canvas.drawLine(Math.round(clipLeft + leftInset + x), clipTop
					+ topMargin,
					Math.round(clipLeft + leftInset + x), clipTop
							+ getHeight() - bottomInset,
					paint);
		}

		// 日付の文字を描画する
		paint.setTextSize(textSize);
		// x is the current date column's position relative to the plot's left edge.
		float x = -scrollOffset + startOffset;
		// 年表記の開始位置
		float yearX = x;
		// 0 means no column has been visited yet, so no year label is pending.
		int oldYear = 0;
		// Runs one past the last date so the final year run is flushed; columns more than one
		// width left of the plot are skipped.
		for (int i = 0; i <= dates.size(); i++, x += columnWidth) {
			if (-columnWidth <= x) {

				// 現在表示されている最大が来たかどうかの判定
				boolean lastScreen = getWidth() - leftInset + columnWidth < x;

				// Stays 0 for the extra pass past the end.
				int year = 0;
				if (i < dates.size()) {
					year = (Integer) dates.get(i) / 10000;
				}

				// A year label is drawn when a run of same-year columns ends: the year changes,
				// the list ends, or the run passes the right edge.
				if (oldYear != 0
						&& (lastScreen || i == dates.size()
								|| oldYear == 0 || oldYear != year)) {

					// 位置を取得する
					float labelStart = yearX - columnWidth / 2;
					// The run's span from half a column before its first column to half a column
					// before x is clipped to the visible plot.
					if (labelStart < 0) {
						labelStart = 0;
					}
					float labelEnd = x - columnWidth / 2;
					if (getWidth() - leftInset < labelEnd) {
						labelEnd = getWidth() - leftInset;
					}

					// 座標が画面内の中心部分に表示されるようにする
					float centerX = (labelStart + labelEnd) / 2;
					// The label moves to the center of the visible span only if that lies right of
					// the run's first column, and is capped at the run's last column, keeping it
					// under its own dates.
					if (!(centerX < yearX)) {
						yearX = centerX;
					}

					if (x - columnWidth < yearX) {
						centerX = x - columnWidth;
					} else {
						centerX = yearX;
					}

					// 年を描画する
					paint.setColor(textColor);
					this.drawAlignedText(canvas, oldYear + yearHeader, clipLeft
							+ leftInset + centerX, clipTop + getHeight()
							- labelMargin, alignHorizontalCenter | alignBottom, paint);

					// 年が変わった位置の線を描画する
					if (0 <= x - columnWidth / 2 && i != dates.size()) {
						paint.setColor(borderColor);
						canvas.drawLine(clipLeft + leftInset + x - columnWidth
								/ 2, clipTop + getHeight()
								- bottomInset + textGap, clipLeft
								+ leftInset + x - columnWidth / 2, clipTop
								+ getHeight() - labelMargin,
								paint);
					}

					// The next run starts at the current column.
					yearX = x;
				}

				// Stop after flushing the last run, once past the right edge or the end of the
				// list.
				if (lastScreen || i == dates.size()) {
					break;
				}

				// 月/日の文字列を描画する
				paint.setColor(textColor);
				// Month with a slash on the first line and day on the second, both centered on the
				// column.
				this.drawAlignedText(
						canvas,
						String.format("%02d/", ((Integer) dates.get(i) / 100)
								% 100),
						clipLeft + leftInset + x,
						clipTop + getHeight() - bottomInset + textGap,
						alignHorizontalCenter | alignTop, paint);
				this.drawAlignedText(
						canvas,
						String.format("%02d", ((Integer) dates.get(i) % 100)),
						clipLeft + leftInset + x, clipTop
								+ getHeight() - bottomInset + textGap
								+ textHeight,
						alignHorizontalCenter | alignTop, paint);

				// Columns left of the visible range never set oldYear, so a run starts at the
				// first visible column.
				oldYear = year;
			}
		}

		// 値の線を描画する
		float oldX = 0;
		float oldY = 0;
		for (int i = 0; i < seriesCount; i++) {
			paint.setColor(seriesColors[i]);
			// Float.MIN_VALUE marks that this series has no earlier point, so no segment is drawn
			// to the first one.
			oldY = Float.MIN_VALUE;
			float startX = -scrollOffset;
			x = startX + startOffset;
			for (int j = 0; j < ((ArrayList) seriesValues.get(i)).size(); j++, x += columnWidth) {
				if (((ArrayList) seriesValues.get(i)).get(j) != null) {
					// Maps the value linearly so center plus or minus step * (gridDivisions + 1)
					// spans the full plot height, which places center + k steps on gridline k;
					// e.g. center 58, step 2 covers 46 to 70 and 58 lands mid-plot.
					float y = (getHeight() - bottomInset)
							- ((getHeight() - bottomInset - topMargin)
									* (((Float) ((ArrayList) seriesValues.get(i)).get(j))
											- (centerValue - valueStep
													* (gridDivisions + 1))) / ((centerValue + valueStep
									* (gridDivisions + 1)) - (centerValue - valueStep
									* (gridDivisions + 1))));
					// Points left of the plot are not drawn but are still remembered, so the first
					// visible segment runs in from off screen.
					if (0 <= x) {
						if (oldY != Float.MIN_VALUE) {
							canvas.drawLine(clipLeft + leftInset + oldX,
									clipTop + oldY,
									clipLeft + leftInset + x,
									clipTop + y, paint);
						}
						// The selected point is skipped here and drawn later in the selection
						// color.
						if (!(i == selectedSeries && j == selectedIndex)) {
							canvas.drawOval(
									new RectF(
											clipLeft + leftInset + x
													- pointDiameter / 2, clipTop
													+ y - pointDiameter / 2,
											clipLeft + leftInset + x
													+ pointDiameter / 2, clipTop
													+ y + pointDiameter / 2),
									paint);
						}
					}
					// Stops after the first point more than half a column past the right edge, so
					// the last segment still reaches off screen.
					if (getWidth() < x - columnWidth / 2) {
						break;
					}
					// 値のない位置は飛ばして前の点から線をつなぐ
					oldX = x;
					oldY = y;
				}
			}
		}

		// Drawn last so the selected point and balloon sit above both series.
		if (selectedSeries != -1) {
			// 選択中・選択直後のユーザークリック座標と値表示を描画する

			float startX = -scrollOffset;
			x = startX + startOffset + columnWidth * selectedIndex;
			float y = (getHeight() - bottomInset)
					- ((getHeight() - bottomInset - topMargin)
							* (((Float) ((ArrayList) seriesValues
									.get(selectedSeries)).get(selectedIndex))
									- (centerValue - valueStep
											* (gridDivisions + 1))) / ((centerValue + valueStep
							* (gridDivisions + 1)) - (centerValue - valueStep
							* (gridDivisions + 1))));

			// 値の点を描画する
			paint.setColor(graphSelectColor);
			canvas.drawOval(
					new RectF(clipLeft + leftInset + x - pointDiameter
							/ 2,
							clipTop + y - pointDiameter / 2, clipLeft + leftInset
									+ x + pointDiameter / 2, clipTop + y
									+ pointDiameter / 2), paint);

			// 吹き出し
			StringBuilder sb = new StringBuilder();
			// The raw value with up to three decimals, followed by the unit label.
			sb.append(new DecimalFormat("#0.###").format(((ArrayList) seriesValues
					.get(selectedSeries)).get(selectedIndex)));
			sb.append(" ");
			sb.append(unitHeader);
			String valueText = sb.toString();
			float valueTextWidth = paint.measureText(valueText);

			// The balloon is a box 4/3 of the text width wide and 4/3 of a text line tall. It is
			// centered two text lines above the point, with a tail down to one point diameter above
			// it.
			Path path = new Path();
			path.moveTo(clipLeft + leftInset + x - valueTextWidth / 1.5f,
					clipTop + y - textHeight * 2 - textHeight / 1.5f);
			path.lineTo(clipLeft + leftInset + x + valueTextWidth / 1.5f,
					clipTop + y - textHeight * 2 - textHeight / 1.5f);
			path.lineTo(clipLeft + leftInset + x + valueTextWidth / 1.5f,
					clipTop + y - textHeight * 2 + textHeight / 1.5f);
			path.lineTo(clipLeft + leftInset + x + pointDiameter, clipTop + y
					- textHeight * 2 + textHeight / 1.5f);
			path.lineTo(clipLeft + leftInset + x, clipTop + y - pointDiameter);
			path.lineTo(clipLeft + leftInset + x - pointDiameter, clipTop + y
					- textHeight * 2 + textHeight / 1.5f);
			path.lineTo(clipLeft + leftInset + x - valueTextWidth / 1.5f,
					clipTop + y - textHeight * 2 + textHeight / 1.5f);
			path.lineTo(clipLeft + leftInset + x - valueTextWidth / 1.5f,
					clipTop + y - textHeight * 2 - textHeight / 1.5f);

			// Filled with the background color first, then outlined, so lines underneath are
			// hidden; the style is left as FILL for the text and later draws.
			paint.setColor(backColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, paint);

			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);

			paint.setColor(textColor);
			paint.setStyle(Paint.Style.FILL);
			this.drawAlignedText(canvas, valueText, clipLeft + leftInset + x,
					clipTop + y - textHeight * 2, alignHorizontalCenter
							| alignVerticalCenter, paint);
		}

		// クリップを解除する
		canvas.clipRect(clipLeft, clipTop, getWidth() + clipLeft, getHeight()
				+ clipTop, Region.Op.REPLACE);

		// The clip was reset first because this label lies in the left column, outside the plot
		// clip.
		paint.setColor(textColor);
		drawAlignedText(canvas, unitHeader, clipLeft + leftInset - axisLabelGap,
				clipTop + topMargin, alignRight | alignVerticalCenter, paint);
		
		// The bottom axis line and the left axis line are drawn last, over gridline ends and
		// points.
		paint.setColor(borderColor);
		canvas.drawLine(leftInset + clipLeft, getHeight() + clipTop
				- bottomInset, getWidth() + clipLeft, getHeight() + clipTop
				- bottomInset, paint);
		canvas.drawLine(leftInset + clipLeft, topMargin + clipTop, leftInset
				+ clipLeft, getHeight() + clipTop - bottomInset,
				paint);

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Velocity is negated because a leftward swipe must increase the scroll position; the
		// fling is bounded to 0 through the horizontal scroll range.
		if (canFling) {
			scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0,
					computeHorizontalScrollRange(), 0, 0);
			// スクロールを連続制御する処理を起動する
			handler.post(new GraphScroller(this));
		}

		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// A long press selects exactly like a tap.
		onSingleTapUp(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Builds on the clamped scrollOffset rather than scrollX, so a drag after an overshoot
		// moves from the visible position.
		scrollTo((int) (scrollOffset + distanceX), 0);
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * The selection is cleared first, so any tap that misses every point deselects.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// 選択を解除する
		selectedSeries = -1;
		// Only taps inside the plot area can select.
		if (leftInset < e.getX() && topMargin < e.getY()
				&& e.getY() < getHeight() - bottomInset) {
			// Nearest column index; e.g. at density 1 with scrollOffset 0, a tap 100 px right of
			// the inset gives round((100 - 42) / 42) = 1.
			final int selectIndex = Math
					.round((scrollOffset + (e.getX() - leftInset) - startOffset)
							/ columnWidth);
			// The hit band is two-thirds of a division height above and below the point, e.g. 13.3
			// px for 20 px divisions; series 0 is tested first and wins where both are in range.
			if (0 <= selectIndex && selectIndex < dates.size()) {
				// 選択位置が日付の範囲内の場合

				// 点の判定の範囲
				float hitRange = ((getHeight() - bottomInset - topMargin)
						/ 2 / (gridDivisions + 1)) / 1.5f;

				// 点のクリック判定を行う
				for (int series = 0; series < seriesCount; series++) {

					// 選択された位置に値が存在するかを判定する
					if (((ArrayList) seriesValues.get(series)).size() > selectIndex
							&& ((ArrayList) seriesValues.get(series))
									.get(selectIndex) != null) {

						// 値と縦位置との座標関係を満たす計算を行う
						float y = (getHeight() - bottomInset)
								- ((getHeight() - bottomInset - topMargin)
										* (((Float) ((ArrayList) seriesValues
												.get(series)).get(selectIndex))
												- (centerValue - valueStep
														* (gridDivisions + 1))) / ((centerValue + valueStep
										* (gridDivisions + 1)) - (centerValue - valueStep
										* (gridDivisions + 1))));

						if (y - hitRange < e.getY()
								&& e.getY() < y + hitRange) {
							// 選択された点を設定する
							selectedSeries = series;
							selectedIndex = selectIndex;
							break;
						}
					}

				}

			}
		}

		// Redraws for both a new selection and a cleared one.
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for events the detector consumed keeps the default View handling away
		// from them.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Color setters only store the value; the caller invalidates for it to show.
	 */
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * Elements must be Integer yyyyMMdd values, since they are cast when read. Like
	 * setSeriesValues, this lets a selected point go.
	 */
	public void setDateHeader(ArrayList newDates) {
		selectedSeries = -1;
		dates.clear();
		dates.addAll(newDates);
	}

	/**
	 * Values are boxed to Integer, which getDate and onDraw cast back.
	 */
	public void setDateHeader(int[] newDates) {
		selectedSeries = -1;
		dates.clear();
		for (int i = 0; i < newDates.length; i++) {
			dates.add(newDates[i]);
		}
	}

	/**
	 * Null becomes empty, so string concatenation in onDraw never appends the word null.
	 */
	public void setDateHeaderYear(String year) {
		if (year != null) {
			yearHeader = year;
		} else {
			yearHeader = "";
		}
	}
	
	public void setGraphSelectColor(int graphSelectColor) {
		this.graphSelectColor = graphSelectColor;
	}
	
	/**
	 * The listener receives the sizes of series 0 and 1 when the view reaches the left end.
	 */
	public void setOnMedicalGraphListner(IntPairListener listener) {
		this.listener = listener;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Non-positive sizes fall back to 12 dp. Only bottomInset is refreshed here; leftInset depends
	 * on text size too and changes only in computeValueRange.
	 */
	public void setTextSize(float textSize) {

		if (textSize > 0) {
			this.textSize = textSize;
		} else {
			this.textSize = 12 * getResources().getDisplayMetrics().density;
		}
		this.updateTextMetrics();
	}

	/**
	 * Null becomes empty because the unit label is measured for leftInset and appended to the
	 * balloon text.
	 */
	public void setUnitHeader(String unitHeader) {
		if (unitHeader != null) {
			this.unitHeader = unitHeader;
		} else {
			this.unitHeader = "";
		}
	}

}
