/*
 * Paints two extra strings after Button's own drawing: a sub text beside or under the main text,
 * and a status text right-aligned against the right padding and cut to fit the space left.
 * Constructors read layout attributes through the setters, which turn null strings into empty ones
 * and non-positive sizes into 12dp, and each setter requests a redraw. onMeasure adds a line for a
 * sub text at the bottom, and subclasses can reserve space to the right of the status text.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

/**
 * A button that draws a sub text next to or below its own text, and a status text at its right handed side.<br/>
 * The status text is cut and ended with "..." when it does not fit into the remaining width.<br/>
 * This button can contain just one line or two lines.<br/>
 * The sub text, the status text, their sizes and colors and the position of the sub text can be set by xml layout.
 */
public class StatusButton extends Button {
	private String subText;
	private boolean subTextBottom;
	private float subTextSize;
	private int subTextColor;
	private String statusText;
	private float statusTextSize;
	private int statusTextColor;
	protected final float density;
	private final String ellipsis = "...";
	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixels kept free to the right of the status text; it stays 0 unless a subclass sets it.
	 */
	private float statusDrawRight = 0;

	public StatusButton(Context context) {
		super(context);
		density = getResources().getDisplayMetrics().density;
		readAttributes(context, null, 0);
	}

	public StatusButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		readAttributes(context, attrs, 0);
	}

	public StatusButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
		readAttributes(context, attrs, defStyle);
	}

	/**
	 * The sub text colour defaults to the current text colour and the status colour to gray; the
	 * TypedArray is recycled even if a setter throws.
	 */
	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.StatusButton, defStyle, 0);
		try {
			setSubText(a.getString(StyleableIds.StatusButton_subText));
			setSubTextSize(a.getDimension(StyleableIds.StatusButton_subTextSize, 0));
			setSubTextColor(a.getColor(StyleableIds.StatusButton_subTextColor, getCurrentTextColor()));
			setSubTextBottom(a.getBoolean(StyleableIds.StatusButton_subTextBottom, false));

			setStatusText(a.getString(StyleableIds.StatusButton_statusText));
			setStatusTextSize(a.getDimension(StyleableIds.StatusButton_statusTextSize, 0));
			setStatusTextColor(a.getColor(StyleableIds.StatusButton_statusTextColor, Color.GRAY));
		} finally {
			a.recycle();
		}
	}

	public String getStatusText() {
		return statusText;
	}

	public String getSubText() {
		return subText;
	}

	/**
	 * One paint is reused at three text sizes, so each width is measured right after its size is
	 * set.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(getTextSize());
		float textWidth = paint.measureText(getText().toString());
		float firstLineWidth;

		paint.setColor(subTextColor);
		paint.setTextSize(subTextSize);
		if(!subTextBottom) {
			canvas.drawText(subText, textWidth + getPaddingLeft(), getBaseline(), paint);
			firstLineWidth = paint.measureText(subText);
		} else {
			// Under the main text, only the part of the sub text wider than the main text counts:
			// a 60px main text with an 80px sub text gives 20, and a 50px sub text gives 0.
			canvas.drawText(subText, getPaddingLeft(), getHeight() - getPaddingBottom(), paint);
			if(textWidth < paint.measureText(subText)) {
				firstLineWidth = paint.measureText(subText) - textWidth;
			} else {
				firstLineWidth = 0;
			}
		}

		paint.setTextSize(statusTextSize);
		float widthMax = getWidth() - getPaddingLeft() - textWidth - firstLineWidth - paint.measureText(ellipsis) - 5*density - statusDrawRight - getPaddingRight();

		String showStatusText = statusText;
		// breakText counts the leading characters that fit; if not all fit, those characters plus
		// the ellipsis are shown.
		int len = paint.breakText(showStatusText, true, widthMax, null);
		if(len < showStatusText.length()) {
			showStatusText = statusText.substring(0, len) + ellipsis;
		}
		float statusTextWidth = paint.measureText(showStatusText);

		paint.setColor(statusTextColor);
		if(subTextBottom && !subText.equals("")) {
			// vertically centre the status text between the paddings
			float subHeight = paint.getFontMetrics().descent + paint.getFontMetrics().ascent;
			float subMaxHeight = getHeight() - getPaddingBottom() - getPaddingTop();
			// With ascent negative, subtracting ascent plus descent lowers the baseline until the
			// glyph box is centred. For example, top 10, inner height 80, ascent -20 and descent 5
			// give 57.5, so the glyphs span 37.5 to 62.5 around 50.
			float baseline = getPaddingTop() + (subMaxHeight - subHeight)/2;
			canvas.drawText(showStatusText, getWidth() - getPaddingRight() - statusDrawRight - statusTextWidth, baseline, paint);
		} else {
			canvas.drawText(showStatusText, getWidth() - getPaddingRight() - statusDrawRight - statusTextWidth, getBaseline(), paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(!changed) {
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only a free height with a non-empty sub text at the bottom is measured here: two full
		// lines plus paddings, e.g. 30 + 8 + 8 + 24 = 70, with the width taken from the spec.
		if((MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) && subTextBottom && !subText.equals("")) {
			paint.setTextSize(getTextSize());
			float textHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
			paint.setTextSize(subTextSize);
			float subHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
			textHeight += getPaddingTop() + getPaddingBottom();
			float calcHeight = textHeight + subHeight;
			super.setMeasuredDimension(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec((int)calcHeight, MeasureSpec.UNSPECIFIED));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	protected void setStatusDrawRight(float right) {
		statusDrawRight = right;
		invalidate();
	}

	/**
	 * Null becomes "" so onDraw can measure and cut the text; setSubText does the same for its
	 * equals checks.
	 */
	public void setStatusText(String text) {
		if(text != null) {
			statusText = text;
		} else {
			statusText = "";
		}
		invalidate();
	}
	public void setStatusTextColor(int color) {
		statusTextColor = color;
		invalidate();
	}
	public void setStatusTextSize(float size) {
		if(size > 0) {
			statusTextSize = size;
		} else {
			statusTextSize = 12 * density;
		}
		invalidate();
	}
	public void setSubText(String text) {
		if(text != null) {
			subText = text;
		} else {
			subText = "";
		}
		invalidate();
	}
	public void setSubTextBottom(boolean bottom) {
		subTextBottom = bottom;
		invalidate();
	}
	public void setSubTextColor(int color) {
		subTextColor = color;
		invalidate();
	}
	public void setSubTextSize(float size) {
		if(size > 0) {
			subTextSize = size;
		} else {
			subTextSize = 12 * density;
		}
		invalidate();
	}
}
