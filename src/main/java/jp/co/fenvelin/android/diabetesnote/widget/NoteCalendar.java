/*
 * A month calendar view that draws a row of weekday labels, then one square cell per day, and
 * slides between months in response to touch. Cell colours are chosen in priority order, and up to
 * three marker drawables are laid over days listed as day-of-month strings. Touches go from
 * onTouchEvent to a GestureDetector. onDown finds the pressed day, onScroll records the drag
 * distance in scrollOffset, and a fling or a release either changes the month or slides back.
 * setSelectDate notifies the listener, and on a month change it starts a 350 ms slide that onDraw
 * advances by posting further invalidations until animEndTime is cleared.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

public class NoteCalendar extends View implements GestureDetector.OnGestureListener {
	/**
	 * Alignment bits for drawText. The vertical bits occupy 0x01–0x04 and the horizontal bits
	 * 0x08–0x20, so one vertical and one horizontal value can be ORed together. Left alignment is
	 * never tested, so it leaves x unchanged.
	 */
	private final int alignTop = 0x01;
	private final int alignMiddle = 0x02;
	private final int alignBottom = 0x04;

	private final int alignLeft = 0x08;
	private final int alignCenter = 0x10;
	private final int alignRight = 0x20;

	private final int alignTopLeft = alignTop | alignLeft;
	private final int alignCenterMiddle = alignCenter | alignMiddle;

	private Drawable numericalDrawable = null;
	/**
	 * Day-of-month numbers stored as strings such as "5". onDraw looks them up with indexOf
	 * against the cell's day text, so only String entries can match, and they apply only to the
	 * month shown in selectDate.
	 */
	private ArrayList numericalDates = new ArrayList();
	private Drawable takeMedicineDrawable = null;
	private ArrayList takeMedicineDates = new ArrayList();
	private Drawable changeDrawable = null;
	private ArrayList changeDates = new ArrayList();

	/**
	 * Holds both the displayed month and the highlighted day. setSelectDate stores the caller's
	 * object itself, and getSelectDate hands back this same object.
	 */
	private Calendar selectDate = Calendar.getInstance();
	/**
	 * Null means that no cell gets the reservation colours.
	 */
	private Calendar reservationDate = null;
	private DateRangeListener onChangeSelectDateListener = null;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private GestureDetector gestureDetector = null;
	/**
	 * The month the slide animation starts from, set only by startSlide.
	 */
	private Calendar slideFromDate = null;

	/**
	 * The pixel offset at which the slide starts, so that the animation continues from wherever
	 * the finger left the month.
	 */
	private float slideStartOffset = 0;

	/**
	 * animEndTime is zero when no slide is running; onDraw sets it back to zero once the current
	 * time passes it.
	 */
	private long animStartTime = 0;
	private long animEndTime = 0;

	/**
	 * Horizontal drag distance measured from the gesture start. A positive value means the finger
	 * moved right, toward the previous month. startSlide sets it back to zero.
	 */
	private float scrollOffset = 0;
	/**
	 * The day under the finger, set by onDown. It is null when the touch lands outside the shown
	 * month, and scroll, fling and cancel also set it to null.
	 */
	private Calendar pressedDate = null;

	private int borderColor;

	private float textSize;
	private int textColor;
	private int backColor;

	private int todayTextColor;
	private int todayBackColor;

	private int selectTextColor;
	private int selectBackColor;

	private int reservationTextColor;
	private int reservationBackColor;

	private int sundayHeaderColor;
	private int sundayTextColor;
	private int sundayBackColor;

	private int saturdayHeaderColor;
	private int saturdayTextColor;
	private int saturdayBackColor;

	private int outerMonthTextColor;
	private int outerMonthBackColor;

	/**
	 * Comma-separated header labels drawn one per column. Label index 0 uses the Sunday header
	 * colour and index 6 the Saturday one.
	 */
	private String week;

	public NoteCalendar(Context context) {
		super(context);
		init(context, null, 0);
	}

	public NoteCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public NoteCalendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Applies each styled attribute through its public setter, falling back to the default given
	 * in each call. The TypedArray is recycled in the finally block even if a setter throws.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Load attributes
		TypedArray a = context.obtainStyledAttributes(
				attrs, StyleableIds.NoteCalendar, defStyle, 0);

		try {
			// 線の色
			setBorderColor(a.getColor(StyleableIds.NoteCalendar_borderColor, 0xff97a8bc));

			// 文字設定
			setTextSize(a.getDimension(StyleableIds.NoteCalendar_textSize, 0));
			setTextColor(a.getColor(StyleableIds.NoteCalendar_textColor, 0xff444444));
			setBackColor(a.getColor(StyleableIds.NoteCalendar_backColor, 0xffffffff));

			// 当日の色
			setTodayTextColor(a.getColor(StyleableIds.NoteCalendar_todayTextColor, 0xffffffff));
			setTodayBackColor(a.getColor(StyleableIds.NoteCalendar_todayBackColor, 0xfff0b33d));

			// 選択日の色
			setSelectTextColor(a.getColor(StyleableIds.NoteCalendar_selectTextColor, 0xff444444));
			setSelectBackColor(a.getColor(StyleableIds.NoteCalendar_selectBackColor, 0xffffe495));

			// 予約日の色
			setReservationTextColor(a.getColor(StyleableIds.NoteCalendar_reservationTextColor, 0xff444444));
			setReservationBackColor(a.getColor(StyleableIds.NoteCalendar_reservationBackColor, 0xff9ad5f6));

			// 日曜の設定
			setSundayHeaderColor(a.getColor(StyleableIds.NoteCalendar_sundayHeaderColor, 0xffff0000));
			setSundayTextColor(a.getColor(StyleableIds.NoteCalendar_sundayTextColor, 0xffff0000));
			setSundayBackColor(a.getColor(StyleableIds.NoteCalendar_sundayBackColor, 0xffffffff));

			// 土曜の設定
			setSaturdayHeaderColor(a.getColor(StyleableIds.NoteCalendar_saturdayHeaderColor, 0xff0000ff));
			setSaturdayTextColor(a.getColor(StyleableIds.NoteCalendar_saturdayTextColor, 0xff0000ff));
			setSaturdayBackColor(a.getColor(StyleableIds.NoteCalendar_saturdayBackColor, 0xffffffff));

			// 外側の月の色
			setOuterMonthTextColor(a.getColor(StyleableIds.NoteCalendar_outerMonthTextColor, 0xffb0b0b0));
			setOuterMonthBackColor(a.getColor(StyleableIds.NoteCalendar_outerMonthBackColor, 0xffececec));

			// A missing drawable attribute yields null, and onDraw then skips that marker.
			setNumericalDrawable(a.getDrawable(StyleableIds.NoteCalendar_numericalDrawable));
			setNumericalDate(a.getString(StyleableIds.NoteCalendar_numericalDate));

			setTakeMedicineDrawable(a.getDrawable(StyleableIds.NoteCalendar_takeMedicineDrawable));
			setTakeMedicineDate(a.getString(StyleableIds.NoteCalendar_takeMedicineDate));

			setChangeDrawable(a.getDrawable(StyleableIds.NoteCalendar_changeDrawable));
			setChangeDate(a.getString(StyleableIds.NoteCalendar_changeDate));

			// 曜日指定
			setWeek(a.getString(StyleableIds.NoteCalendar_week));

			// 選択日上書き
			String selectDate = a.getString(StyleableIds.NoteCalendar_selectDate);
			if(selectDate != null){
				Calendar date = Calendar.getInstance();
				// Date.parse returns epoch milliseconds and throws IllegalArgumentException on a
				// string it cannot parse. The listener is still null at this point, so no callback
				// fires, but a month other than the current one still starts a slide.
				date.setTimeInMillis(Date.parse(selectDate));
				setSelectDate(date);
			}
		}finally{
			a.recycle();
		}

		// In layout preview isInEditMode is true, so no detector is created there.
		if(!isInEditMode()){
			gestureDetector = new GestureDetector(getContext(), this);
		}
	}

	/**
	 * Moves the anchor point so the text box sits as requested. Right alignment subtracts the full
	 * text width and centre alignment half of it. Middle alignment subtracts the mean of ascent
	 * and descent: for example, ascent -20 and descent 5 give y + 7.5, which centres the glyph box
	 * on y.
	 */
	private void drawText(Canvas canvas, String text, float x, float y, int align, Paint paint) {
		if((align & alignRight) == alignRight) {
			x = x - paint.measureText(text);
		}
		else if((align & alignCenter) == alignCenter) {
			x = x - (paint.measureText(text) / 2);
		}

		if((align & alignTop) == alignTop) {
			y = y - paint.getFontMetrics().ascent;
		}
		else if((align & alignBottom) == alignBottom) {
			y = y - paint.getFontMetrics().bottom;
		}
		else if((align & alignMiddle) == alignMiddle) {
			y = y - ((paint.getFontMetrics().ascent + paint.getFontMetrics().descent) / 2);
		}

		canvas.drawText(text, x, y, paint);
	}

	/**
	 * Records where the slide begins and opens a 350 ms window. It zeroes scrollOffset so that
	 * onDraw takes the animated offset instead, and posts an invalidate to start the redraw loop.
	 */
	private void startSlide(Calendar calendar, float offset) {
		slideFromDate = calendar;
		slideStartOffset = offset;

		animStartTime = System.currentTimeMillis();
		animEndTime = animStartTime + 350;

		scrollOffset = 0;

		postInvalidate();
	}

	/**
	 * 今日の日付を選択
	 */
	public void selectToday(){
		// Uses a fresh Calendar for the current instant. The listener fires only if the day
		// differs from the current selection.
		setSelectDate(Calendar.getInstance());
	}

	/**
	 * 現在選択されているDateを取得
	 * @return selectDate
	 */
	public Calendar getSelectDate(){
		// Returns the live object, so changing it alters what the view shows with no redraw and no
		// callback.
		return selectDate;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// The header band is textSize + 20 pixels tall. Returning false there lets onTouchEvent
		// pass the event on to View's default handling.
		if(e.getY() < textSize + 20) {
			return false;
		}

		// Works out a 1-based column, and a row measured below the header using the cell width as
		// the height, because cells are square.
		int week = (int) (e.getX() / (getWidth() / 7f)) + 1;
		int row = (int) ((e.getY() - textSize - 20) / (getWidth() / 7f));

		pressedDate = Calendar.getInstance();
		pressedDate.setTime(selectDate.getTime());
		pressedDate.set(Calendar.DAY_OF_MONTH, 1);
		// Counts from the weekday of the 1st. If a month starts on Wednesday (DAY_OF_WEEK 4),
		// column 5 on row 0 gives 5 - 3 = 2, which is the 2nd. Column 1 gives -2, which the
		// lenient Calendar moves into the previous month.
		pressedDate.set(Calendar.DAY_OF_MONTH, week - (pressedDate.get(Calendar.DAY_OF_WEEK) - 1) + (row * 7));

		// Because of that roll-over, any cell outside the shown month produces a different MONTH
		// and is discarded here.
		if(pressedDate.get(Calendar.MONTH) != selectDate.get(Calendar.MONTH)) { // 先月、来月は選択不可とします。
			pressedDate = null;
		}

		postInvalidate();

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float size_x = getWidth() / 7f;

		paint.setColor(backColor);
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);

		float offset = 0;
		if(animEndTime != 0) {
			long nowTime = System.currentTimeMillis();

			if(nowTime > animEndTime) {
				animEndTime = 0;
			}else {
				// Months are counted as year * 12 + month, so their difference is the number of
				// widths to travel, and it works across year boundaries.
				int then = slideFromDate.get(Calendar.YEAR) * 12 + slideFromDate.get(Calendar.MONTH);
				int now = selectDate.get(Calendar.YEAR) * 12 + selectDate.get(Calendar.MONTH);

				float end = getWidth() * (then - now) - slideStartOffset;

				// 時間変換で補正
				double angle_s = 90.0 * (nowTime - animStartTime) / (animEndTime - animStartTime);
				// Time progress becomes an angle from 0 to 90 degrees and passes through sine
				// twice for easing. Example: going from March to April at width 700 with start
				// offset 0, end is -700. At half time the angle is 45, then 90·sin45 ≈ 63.6, and
				// sin(63.6) ≈ 0.896, so the offset is about -627.
				double angle_e = 90.0f * Math.sin(Math.toRadians(angle_s));
				double a = end * Math.sin(Math.toRadians(angle_e));
				offset = slideStartOffset + (float) a;
			}
		}

		Calendar tmp_calendar = Calendar.getInstance();

		// A whole multiple of the width becomes a month shift from slideFromDate. At offset -700
		// with width 700, March moves forward one month to April, drawn at x 0.
		if(offset < 0){
			tmp_calendar.setTime(slideFromDate.getTime());
			tmp_calendar.add(Calendar.MONTH, -(int)(offset / getWidth()));
		}else if(offset > 0){
			tmp_calendar.setTime(slideFromDate.getTime());
			tmp_calendar.add(Calendar.MONTH, -(int)(offset / getWidth()));
		}else{
			tmp_calendar.setTime(selectDate.getTime());
		}

		// アニメーション中でなければスクロール量を使用
		if(animEndTime == 0) {
			offset = scrollOffset;
		}

		// A non-zero offset leaves part of a neighbouring month visible, so a second pane is
		// drawn.
		int max_draw = 1;
		if(offset != 0) {
			max_draw = 2;
		}
		// The remainder keeps the first pane within one width of the origin, because whole widths
		// were already applied as months.
		float sx = offset % getWidth();

		for(int i=0; i<max_draw; i++){
			// 曜日の描画
			paint.setTextSize(textSize);

			// The labels are split again on every frame, so a change made with setWeek shows on
			// the next draw.
			String[] weeks = week.split(",");

			for(int w=0; w<weeks.length; w++){
				if(w == 0){ // 日曜
					paint.setColor(sundayHeaderColor);
				}else if(w == 6){ // 土曜
					paint.setColor(saturdayHeaderColor);
				}else{
					paint.setColor(textColor);
				}

				drawText(
						canvas,
						weeks[w],
						sx + (size_x * w) + size_x / 2f,
						(textSize + 20) / 2,
						alignCenterMiddle,
						paint);
			}

			Calendar today_date = Calendar.getInstance();
			Calendar temp_date = Calendar.getInstance();
			temp_date.setTime(tmp_calendar.getTime());
			int org_month = temp_date.get(Calendar.MONTH);
			temp_date.set(Calendar.DAY_OF_MONTH, 1);
			// DAY_OF_WEEK treats Sunday as 1, so subtracting DAY_OF_WEEK - 1 days moves back to
			// the Sunday on or before the 1st, which is the first grid cell.
			temp_date.add(Calendar.DAY_OF_MONTH, -(temp_date.get(Calendar.DAY_OF_WEEK) - 1));

			int back_color = 0;
			int count;
			// 週の区切りで表示月を過ぎたら終了
			for(count=0; count == 0 || count % 7 != 0 || org_month == temp_date.get(Calendar.MONTH); count++){
				// Colour priority: days of other months first, then the selected or pressed day,
				// the reservation, today, Sunday and Saturday. A plain day paints no background of
				// its own, so backColor shows through.
				int color = 1;
				boolean back_color_flag = false;
				if(org_month != temp_date.get(Calendar.MONTH)){
					// 表示月以外の日付は色を変更
					color = outerMonthTextColor;
					back_color_flag = true;
					back_color = outerMonthBackColor;
				}else if((selectDate.get(Calendar.YEAR) == temp_date.get(Calendar.YEAR) && selectDate.get(Calendar.MONTH) == temp_date.get(Calendar.MONTH) && selectDate.get(Calendar.DAY_OF_MONTH) == temp_date.get(Calendar.DAY_OF_MONTH)) ||
						(pressedDate != null && pressedDate.get(Calendar.YEAR) == temp_date.get(Calendar.YEAR) && pressedDate.get(Calendar.MONTH) == temp_date.get(Calendar.MONTH) && pressedDate.get(Calendar.DAY_OF_MONTH) == temp_date.get(Calendar.DAY_OF_MONTH))){
					// 選択日の色をつける
					color = selectTextColor;
					back_color_flag = true;
					back_color = selectBackColor;
				}else if(reservationDate != null && reservationDate.get(Calendar.YEAR) == temp_date.get(Calendar.YEAR) && reservationDate.get(Calendar.MONTH) == temp_date.get(Calendar.MONTH) && reservationDate.get(Calendar.DAY_OF_MONTH) == temp_date.get(Calendar.DAY_OF_MONTH)){
					// 予約日の色をつける
					color = reservationTextColor;
					back_color_flag = true;
					back_color = reservationBackColor;
				}else if(today_date.get(Calendar.YEAR) == temp_date.get(Calendar.YEAR) && today_date.get(Calendar.MONTH) == temp_date.get(Calendar.MONTH) && today_date.get(Calendar.DAY_OF_MONTH) == temp_date.get(Calendar.DAY_OF_MONTH)){
					// 本日はマークつける
					color = todayTextColor;
					back_color_flag = true;
					back_color = todayBackColor;
				}else if(temp_date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { // 日曜
					color = sundayTextColor;
					back_color_flag = true;
					back_color = sundayBackColor;
				}else if(temp_date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { // 土曜
					color = saturdayTextColor;
					back_color_flag = true;
					back_color = saturdayBackColor;
				}else{
					color = textColor;
				}

				if(back_color_flag){
					paint.setColor(back_color);
					// The rectangle is one pixel wider and taller than the cell so that rounding
					// leaves no gaps between cells.
					canvas.drawRect(
							new Rect(
									(int) (sx + ((count % 7) * size_x)),
									(int) (textSize + 20 + ((count / 7) * size_x)),
									(int) (sx + ((count % 7) * size_x) + size_x + 1),
									(int) (textSize + 20 + ((count / 7) * size_x) + size_x + 1)
							),
							paint
					);
				}

				// 日付文字セット
				paint.setColor(color);
				drawText(
						canvas,
						"" + temp_date.get(Calendar.DAY_OF_MONTH),
						sx + ((count % 7) * size_x) + size_x / 2f,
						textSize + 20 + ((count / 7) * size_x) + size_x / 2f,
						alignCenterMiddle,
						paint);

				// マークの描画
				if(numericalDrawable != null && selectDate != null &&
						selectDate.get(Calendar.YEAR) == temp_date.get(Calendar.YEAR) &&
						selectDate.get(Calendar.MONTH) == temp_date.get(Calendar.MONTH) &&
						numericalDates.indexOf("" + temp_date.get(Calendar.DAY_OF_MONTH)) != -1){
					int left = (int) (sx + ((count % 7) * size_x) + (size_x - numericalDrawable.getIntrinsicWidth()) / 2f);
					int top = (int) (textSize + 20 + ((count / 7) * size_x) + size_x - numericalDrawable.getIntrinsicHeight() - 3);

					numericalDrawable.setBounds(left, top, left + numericalDrawable.getIntrinsicWidth(), top + numericalDrawable.getIntrinsicHeight());
					numericalDrawable.draw(canvas);
				}
				if(changeDrawable != null && selectDate != null &&
						selectDate.get(Calendar.YEAR) == temp_date.get(Calendar.YEAR) &&
						selectDate.get(Calendar.MONTH) == temp_date.get(Calendar.MONTH) &&
						changeDates.indexOf("" + temp_date.get(Calendar.DAY_OF_MONTH)) != -1){
					// Placed in the top-right corner, inset by 3 pixels.
					int left = (int) (sx + ((count % 7) * size_x) + size_x - changeDrawable.getIntrinsicWidth() - 3);
					int top = (int) (textSize + 20 + ((count / 7) * size_x) + 3);
					changeDrawable.setBounds(left, top, left + changeDrawable.getIntrinsicWidth(), top + changeDrawable.getIntrinsicHeight());

					changeDrawable.draw(canvas);
				}
				if(takeMedicineDrawable != null && selectDate != null &&
						selectDate.get(Calendar.YEAR) == temp_date.get(Calendar.YEAR) &&
						selectDate.get(Calendar.MONTH) == temp_date.get(Calendar.MONTH) &&
						takeMedicineDates.indexOf("" + temp_date.get(Calendar.DAY_OF_MONTH)) != -1){
					// Placed in the top-left corner, inset by 3 pixels.
					int left = (int) (sx + ((count % 7) * size_x) + 3);
					int top = (int) (textSize + 20 + ((count / 7) * size_x) + 3);
					takeMedicineDrawable.setBounds(left, top, left + takeMedicineDrawable.getIntrinsicWidth(), top + takeMedicineDrawable.getIntrinsicHeight());

					takeMedicineDrawable.draw(canvas);
				}
				temp_date.add(Calendar.DAY_OF_MONTH, 1);
			}

			// 枠線の描画
			paint.setColor(borderColor);
			// Draws eight vertical lines at multiples of the cell width, from the top of the
			// header down to the last full row, which is count / 7.
			for(int cx = -1; cx < 7; cx++){
				canvas.drawLine(
						sx + ((cx + 1) * size_x),
						0,
						sx + ((cx + 1) * size_x),
						(int) (textSize + 20 + ((count / 7) * size_x)), paint);
			}
			// One horizontal line at the top of each week row. The row count is taken from
			// selectDate, the same count onMeasure uses for the height.
			for(int c=0; c<selectDate.getActualMaximum(Calendar.WEEK_OF_MONTH); c++){
				canvas.drawLine(sx, textSize + 20 + (c * size_x), sx + getWidth(), textSize + 20 + (c * size_x), paint);
			}

			// Moves to the neighbouring pane on the side the offset exposes: the next month to the
			// right when the offset is negative, the previous month to the left when it is
			// positive.
			if(offset < 0){
				sx = sx + getWidth();
				tmp_calendar.add(Calendar.MONTH, 1);
			}else if(offset > 0){
				sx = sx - getWidth();
				tmp_calendar.add(Calendar.MONTH, -1);
			}
		}

		// Asks for another frame until the slide's end time has passed.
		if(animEndTime != 0) {
			postInvalidateDelayed(1);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if(velocityX > 300){
			pressedDate = null;
			setSelectDateAddMonth(-1);
		}else if(velocityX < -300){
			pressedDate = null;
			setSelectDateAddMonth(1);
		}else {
			return false;
		}

		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Redraws even when the bounds have not changed.
		if(!changed){
			invalidate();
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Header plus one square row per week of the selected month. This height is used when the
		// parent gives an AT_MOST limit or none.
		int set_height = (int) (textSize + 20 + (width / 7f * selectDate.getActualMaximum(Calendar.WEEK_OF_MONTH)));

		// An EXACTLY height from the parent is kept as given. Example: width 700, textSize 54 and
		// five weeks give 54 + 20 + 500 = 574.
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = set_height;
		}

		super.setMeasuredDimension(
				MeasureSpec.getSize(widthMeasureSpec),
				height);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		pressedDate = null;

		// Uses the total distance since the down event rather than the step in distanceX, and
		// ignores vertical movement.
		scrollOffset = e2.getX() - e1.getX();

		postInvalidate();

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Returning false leaves a tap release unconsumed, so it reaches the ACTION_UP branch in
		// onTouchEvent, which commits pressedDate.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// gestureDetector is used on every event, which relies on init having created it.
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		} else if(event.getAction() == MotionEvent.ACTION_UP){
			if(scrollOffset != 0) {
				// A drag past half the width commits the change, with a leftward drag moving to
				// the next month. A shorter drag slides back: with width 700, -400 goes to the
				// next month and -200 returns to the shown one.
				if(Math.abs(scrollOffset) > getWidth() / 2) {
					if(scrollOffset < 0) {
						setSelectDateAddMonth(1);
					}else {
						setSelectDateAddMonth(-1);
					}
				}else {
					// Here then and now are the same month, so the animation runs from
					// scrollOffset back to zero.
					startSlide(selectDate, scrollOffset);
				}
			}else if(pressedDate != null) {
				setSelectDate(pressedDate);
				pressedDate = null;
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			// The gesture was taken away: nothing is selected and a drag slides back.
			pressedDate = null;
			startSlide(selectDate, scrollOffset);
		}else{
			// Events the detector did not consume and that are neither up nor cancel go to View's
			// default handling.
			return super.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * None of the colour setters redraw, so changes made after layout appear only on the next
	 * invalidate.
	 */
	public void setBackColor(int backColor){
		this.backColor = backColor;
	}
	public void setBorderColor(int borderColor){
		this.borderColor = borderColor;
	}

	/**
	 * Replaces the contents rather than keeping the given list. Neither overload redraws the view.
	 */
	public void setChangeDate(ArrayList dates){
		changeDates.clear();
		changeDates.addAll(dates);
	}
	/**
	 * Splits on commas, trims each part and skips blanks, so "3, 10,,21" stores "3", "10" and
	 * "21". A null argument just empties the list.
	 */
	public void setChangeDate(String changeDate){
		changeDates.clear();
		if(changeDate != null){
			String[] changeDateStrs = changeDate.split(",");
			for(int i=0; i<changeDateStrs.length; i++){
				if(!changeDateStrs[i].trim().equals("")){
					changeDates.add(changeDateStrs[i].trim());
				}
			}
		}
	}
	public void setChangeDrawable(Drawable drawable){
		this.changeDrawable = drawable;
	}

	public void setNumericalDate(ArrayList numericalDates){
		this.numericalDates.clear();
		this.numericalDates.addAll(numericalDates);
	}
	public void setNumericalDate(String numericalDate){
		numericalDates.clear();
		if(numericalDate != null){
			String[] numericalStrs = numericalDate.split(",");
			for(int i=0; i<numericalStrs.length; i++){
				if(!numericalStrs[i].trim().equals("")){
					numericalDates.add(numericalStrs[i].trim());
				}
			}
		}
	}
	public void setNumericalDrawable(Drawable drawable){
		this.numericalDrawable = drawable;
	}

	/** 日付を選択後に呼び出されます */
	public void setOnChangeSelectDateListner(DateRangeListener listener){
		this.onChangeSelectDateListener = listener;
	}
	public void setOuterMonthBackColor(int outerMonthBackColor){
		this.outerMonthBackColor = outerMonthBackColor;
	}
	public void setOuterMonthTextColor(int outerMonthTextColor){
		this.outerMonthTextColor = outerMonthTextColor;
	}
	public void setReservationBackColor(int reservationBackColor){
		this.reservationBackColor = reservationBackColor;
	}
	/**
	 * Unlike the colour setters, this one redraws immediately.
	 */
	public void setReservationDate(Calendar date){
		reservationDate = date;
		this.invalidate();
	}
	public void setReservationTextColor(int reservationTextColor){
		this.reservationTextColor = reservationTextColor;
	}
	public void setSaturdayBackColor(int saturdayBackColor){
		this.saturdayBackColor = saturdayBackColor;
	}
	public void setSaturdayHeaderColor(int saturdayHeaderColor){
		this.saturdayHeaderColor = saturdayHeaderColor;
	}
	public void setSaturdayTextColor(int saturdayTextColor){
		this.saturdayTextColor = saturdayTextColor;
	}
	public void setSelectBackColor(int selectBackColor){
		this.selectBackColor = selectBackColor;
	}
	/**
	 * カレンダーにセットする日付を設定
	 * @param date
	 */
	public void setSelectDate(Calendar date){
		Calendar org_date = selectDate;
		selectDate = date;

		if(onChangeSelectDateListener != null &&
				(selectDate.get(Calendar.YEAR) != org_date.get(Calendar.YEAR) ||
						selectDate.get(Calendar.MONTH) != org_date.get(Calendar.MONTH) ||
						selectDate.get(Calendar.DAY_OF_MONTH) != org_date.get(Calendar.DAY_OF_MONTH)
						)){
			onChangeSelectDateListener.onSelectDateChanged(this.selectDate, org_date);
		}

		// The slide runs only on a year or month change, starting from the old month at the
		// current drag offset. The new month may have another number of weeks, so it is measured
		// again.
		if(selectDate.get(Calendar.YEAR) != org_date.get(Calendar.YEAR) || selectDate.get(Calendar.MONTH) != org_date.get(Calendar.MONTH)){
			requestLayout();
			startSlide(org_date, scrollOffset);
		}
	}
	/**
	 * Works on a copy so that selectDate changes only through setSelectDate. Calendar.add clamps
	 * the day, so January 31 plus one month becomes the last day of February.
	 */
	public void setSelectDateAddMonth(int month){
		Calendar tmp = Calendar.getInstance();
		tmp.setTime(selectDate.getTime());
		tmp.add(Calendar.MONTH, month);
		setSelectDate(tmp);
	}
	public void setSelectTextColor(int selectTextColor){
		this.selectTextColor = selectTextColor;
	}
	public void setSundayBackColor(int sundayBackColor){
		this.sundayBackColor = sundayBackColor;
	}
	public void setSundayHeaderColor(int sundayHeaderColor){
		this.sundayHeaderColor = sundayHeaderColor;
	}
	public void setSundayTextColor(int sundayTextColor){
		this.sundayTextColor = sundayTextColor;
	}
	public void setTakeMedicineDate(ArrayList takeMedicineDate){
		takeMedicineDates.clear();
		takeMedicineDates.addAll(takeMedicineDate);
	}
	public void setTakeMedicineDate(String takeMedicineDate){
		takeMedicineDates.clear();
		if(takeMedicineDate != null){
			String[] takeMedicineDateStrs = takeMedicineDate.split(",");
			for(int i=0; i<takeMedicineDateStrs.length; i++){
				if(!takeMedicineDateStrs[i].trim().equals("")){
					takeMedicineDates.add(takeMedicineDateStrs[i].trim());
				}
			}
		}
	}
	public void setTakeMedicineDrawable(Drawable drawable){
		this.takeMedicineDrawable = drawable;
	}

	public void setTextColor(int textColor){
		this.textColor = textColor;
	}

	/**
	 * テキストサイズを設定
	 * @param textSize_
	 */
	public void setTextSize(float textSize_){
		// A non-positive size falls back to 18 dp in pixels, for example 54 at density 3. Every
		// layout step adds 20 pixels to this value for the header band.
		if(textSize_ > 0){
			this.textSize = textSize_;
		}else{ // 既定値は18dp
			this.textSize = 18 * getResources().getDisplayMetrics().density;
		}
	}

	public void setTodayBackColor(int todayBackColor){
		this.todayBackColor = todayBackColor;
	}
	public void setTodayTextColor(int todayTextColor){
		this.todayTextColor = todayTextColor;
	}
	public void setWeek(String week){
		// Null or empty falls back to seven labels that start on Sunday, matching the Sunday and
		// Saturday colour indexes.
		if(week == null || week.equals("")){
			this.week = "日,月,火,水,木,金,土";
		}else{
			this.week = week;
		}
	}
}
