/*
 * Keeps a checked flag and shows yesText or noText through StatusButton's status text, which
 * updateText refreshes on every state or text change. The button listens to its own clicks: each
 * click flips the flag, refreshes the text, then notifies the ButtonCheckedListener.
 */
package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

/**
 * A special widget which inherits a StatusButton and contains two states.
 * Possible states are represented by texts shown as the status text.
 * Clicking the button toggles the state.
 */
public class YesNoButton extends StatusButton implements View.OnClickListener {
	private String yesText;
	private String noText;
	private boolean checked;
	private ButtonCheckedListener checkedListener = null;

	public YesNoButton(Context context) {
		super(context);
		// Runs after StatusButton's constructor, so the yes or no text replaces any status text
		// set there.
		readAttributes(context, null, 0);
	}
	public YesNoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}
	public YesNoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle);
	}

	private void updateText() {
		if(checked) {
			super.setStatusText(yesText);
		} else {
			super.setStatusText(noText);
		}
		invalidate();
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Without attributes the yes and no texts stay null until set; setStatusText turns a null
		// into an empty string.
		if(attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.YesNoButton, defStyle, 0);
			try {
				setYesText(a.getString(StyleableIds.YesNoButton_yesText));
				setNoText(a.getString(StyleableIds.YesNoButton_noText));
				setChecked(a.getBoolean(StyleableIds.YesNoButton_checked, false));
			} finally {
				a.recycle();
			}
		}
		// The button is its own click listener; replacing it through setOnClickListener stops the
		// toggling.
		super.setOnClickListener(this);
	}

	public boolean getChecked() {
		return checked;
	}

	@Override
	public void onClick(View v) {
		checked = !checked;
		updateText();
		if(checkedListener != null) {
			checkedListener.onCheckedChanged(this);
		}
	}

	/**
	 * Unlike onClick, this does not notify the listener.
	 */
	public void setChecked(boolean state) {
		checked = state;
		updateText();
	}
	public void setNoText(String text) {
		if(text != null) {
			noText = text;
		} else {
			noText = "";
		}
		updateText();
	}
	public void setOnCheckedChangeListener(ButtonCheckedListener l) {
		checkedListener = l;
	}
	public void setYesText(String text) {
		if(text != null) {
			yesText = text;
		} else {
			yesText = "";
		}
		updateText();
	}
}
