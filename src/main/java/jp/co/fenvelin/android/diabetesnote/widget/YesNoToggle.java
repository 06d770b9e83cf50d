/*
 * Draws an 85dp switch against the right padding, over the normal button. The half that matches
 * the state is blue and holds the white yes or no label, and the other half is gray. onDraw reads
 * only the flag and the two texts, so setters and clicks just invalidate. Clicks also notify the
 * ToggleCheckedListener after flipping the flag.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

/**
 * A special widget which inherits a Button and contains two states. Possible states
 * are represented by texts drawn on a two-part switch at the right side.
 * Clicking the button toggles the state.
 */
public class YesNoToggle extends Button implements View.OnClickListener {
	private final float density;
	private final float switchWidth;
	private boolean checked = false;
	private String yesText;
	private String noText;
	private ToggleCheckedListener checkedListener = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public YesNoToggle(Context context) {
		super(context);
		density = getResources().getDisplayMetrics().density;
		// Switch width in pixels; at density 2 it is 170px, so each half is 85px.
		switchWidth = 85 * density;
		readAttributes(context, null, 0);
	}

	public YesNoToggle(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		switchWidth = 85 * density;
		readAttributes(context, attrs, 0);
	}

	public YesNoToggle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
		switchWidth = 85 * density;
		readAttributes(context, attrs, defStyle);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.YesNoToggle, defStyle, 0);
		try {
			setYesText(a.getString(StyleableIds.YesNoToggle_yesText));
			setNoText(a.getString(StyleableIds.YesNoToggle_noText));
			setChecked(a.getBoolean(StyleableIds.YesNoToggle_checked, false));
		} finally {
			a.recycle();
		}
		// Registers itself for clicks; a later setOnClickListener would replace it and stop the
		// toggling.
		super.setOnClickListener(this);
	}

	public boolean getChecked() {
		return checked;
	}

	@Override
	public void onClick(View v) {
		checked = !checked;
		invalidate();
		if(checkedListener != null) {
			checkedListener.onCheckedChanged(this);
		}
	}		

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setTextSize(12*density);
		// Baseline that centres 12dp text vertically: half the height (integer division) minus
		// half of ascent plus descent. For example, height 100, ascent -20 and descent 4 give 50 +
		// 8 = 58.
		float y0 = (getHeight()/2) - (paint.getFontMetrics().ascent + paint.getFontMetrics().descent)/2;
		paint.setStyle(Paint.Style.FILL);

		if(checked) {
			// Checked: the blue left half reaches 10px past the middle, and the gray right half is
			// painted over that overlap, so only the gray half's rounded corners show at the seam.
			// The 10px offset and the 5px radius are not scaled by density.
			paint.setColor(0xFF4698D1);
			canvas.drawRoundRect(new RectF( getWidth() - getPaddingRight() - switchWidth,
											getPaddingTop(),
											getWidth() - getPaddingRight() - switchWidth/2 + 10,
											getHeight() - getPaddingBottom()), 5, 5, paint);

			paint.setColor(0xFFAAAAAA);
			canvas.drawRoundRect(new RectF( getWidth() - getPaddingRight() - switchWidth/2,
											getPaddingTop(),
											getWidth() - getPaddingRight(),
											getHeight() - getPaddingBottom()), 5, 5, paint);

			paint.setColor(Color.WHITE);
			float textWidth = paint.measureText(yesText);
			// The yes label is centred on the left half, whose midpoint lies three quarters of the
			// switch width from the switch's right edge.
			canvas.drawText(yesText, getWidth() - getPaddingRight() - switchWidth*3/4 - textWidth/2, y0, paint);

		} else {
			// Unchecked mirrors this: the blue right half is extended 10px to the left, and the
			// gray left half is drawn over it.
			paint.setColor(0xFF4698D1);
			canvas.drawRoundRect(new RectF( getWidth() - getPaddingRight() - switchWidth/2 - 10,
											getPaddingTop(),
											getWidth() - getPaddingRight(),
											getHeight() - getPaddingBottom()), 5, 5, paint);

			paint.setColor(0xFFAAAAAA);
			canvas.drawRoundRect(new RectF( getWidth() - getPaddingRight() - switchWidth,
											getPaddingTop(),
											getWidth() - getPaddingRight() - switchWidth/2,
											getHeight() - getPaddingBottom()), 5, 5, paint);

			paint.setColor(Color.WHITE);
			float textWidth = paint.measureText(noText);
			// The no label is centred on the right half, a quarter of the switch width from the
			// switch's right edge.
			canvas.drawText(noText, getWidth() - getPaddingRight() - switchWidth/4 - textWidth/2, y0, paint);
		}
	}

	/**
	 * Only redraws; the listener is told of clicks alone.
	 */
	public void setChecked(boolean state) {
		checked = state;
		invalidate();
	}
	public void setNoText(String text) {
		if(text != null) {
			noText = text;
		} else {
			noText = "";
		}
		invalidate();
	}
	public void setOnCheckedChangeListener(ToggleCheckedListener l) {
		checkedListener = l;
	}
	public void setYesText(String text) {
		if(text != null) {
			yesText = text;
		} else {
			yesText = "";
		}
		invalidate();
	}
}
