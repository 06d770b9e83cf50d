package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

/**
 * 状態表示が可能な矢印付きボタンウィジェットです.
 * 
 */
public class ArrowStatusButton extends ArrowButton {
	/** 状態テキスト */
	private String statusText;

	/** 状態テキストの色 */
	private int statusTextColor;

	/** 状態テキストのサイズ */
	private float statusTextSize;

	/** 省略表現の記号 */
	private final String ellipsis = "...";

	/**
	 * 新しい ArrowStatusButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 */
	public ArrowStatusButton(Context context) {
		// The arrow constructor has already set density and arrowPaint, both of which the status
		// setters and onDraw use.
		super(context);

		/* 状態を描くための設定を行う */
		applyStatusAttributes(context, null, 0);
	}

	/**
	 * 構成情報を含む新しい ArrowStatusButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 */
	public ArrowStatusButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		/* 状態を描くための設定を行う */
		applyStatusAttributes(context, attrs, 0);
	}

	/**
	 * 構成情報・デフォルトスタイルを含む新しい ArrowStatusButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 * @param defStyle デフォルトスタイル
	 */
	public ArrowStatusButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		/* 状態を描くための設定を行う */
		applyStatusAttributes(context, attrs, defStyle);
	}

	/**
	 * 構成情報を読み取り、読み取った内容に従って描画要素の設定を行います.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 * @param defStyle デフォルトスタイル
	 */
	private void applyStatusAttributes(Context context, AttributeSet attrs, int defStyle) {
		final TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.ArrowStatusButton, defStyle, 0);

		/* use try ~ finally to avoid leaks */
		try {
			/* get テキストの設定 */
			this.setStatusText(array.getString(StyleableIds.ArrowStatusButton_statusText));
			/* getテキストサイズの設定 */
			this.setStatusTextSize(array.getDimension(StyleableIds.ArrowStatusButton_statusTextSize, 0));
			/* getテキストの色の設定 */
			this.setStatusTextColor(array.getColor(StyleableIds.ArrowStatusButton_statusTextColor, Color.GRAY));
		} finally {
			array.recycle();
		}
	}

	/**
	 * 状態テキストを取得します.
	 * 
	 * @return 状態テキスト
	 */
	public String getStatusText() {
		return statusText;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.fenvelin.android.diabetesnote.widget.ArrowButton#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// super draws the arrow and updates arrowLeft, which the width calculation below depends
		// on.
		super.onDraw(canvas);

		// arrowPaint is shared with the arrow; ArrowButton.onDraw sets style, color and width
		// again each time, so the changes made here do not carry over.
		arrowPaint.setStyle(Paint.Style.FILL);
		/* ボタン全体に対する Text の Width を計算する */
		arrowPaint.setTextSize(getTextSize());
		// The main label is measured at the button's own text size, while the status and ellipsis
		// use statusTextSize.
		float allTextWidth = arrowPaint.measureText(getText().toString());
		/* 省略記号の Width を計算する */
		arrowPaint.setTextSize(statusTextSize);
		float ellipseTextWidth = arrowPaint.measureText(ellipsis);

		// The status text gets the space between the left padding and the arrow, minus the label,
		// the ellipsis and a 10 dp gap: with 300px to the arrow, 20px padding, a 100px label, a
		// 15px ellipsis and density 2, 145px remain.
		float statusTextMaxWidth = arrowLeft - getPaddingLeft() - allTextWidth - ellipseTextWidth
				- 10 * density;
		/* StatusText の表示可能な文字数を計算する */
		int availablStatusLength = arrowPaint.breakText(statusText, true, statusTextMaxWidth, null);

		String showStatusText;

		/* StatusText の表示を制限する */
		if (availablStatusLength < statusText.length()) {
			// Room for the ellipsis was already taken out of the maximum width, so the shortened
			// text plus "..." still fits.
			showStatusText = statusText.substring(0, availablStatusLength) + ellipsis;
		} else {
			showStatusText = statusText;
		}

		/* 表示する状態テキストの Width を計算する */
		float allStatusTextWidth = arrowPaint.measureText(showStatusText);

		arrowPaint.setColor(statusTextColor);

		// The text is right-aligned so that it ends 5 dp before the arrow, and it shares the
		// baseline of the main label.
		canvas.drawText(showStatusText, arrowLeft - 5 * density - allStatusTextWidth, getBaseline(), arrowPaint);
	}

	/**
	 * 状態テキストを設定します.
	 * 
	 * @param text 状態テキスト
	 */
	public void setStatusText(String text) {
		// null becomes "" so that onDraw can always call length() and substring().
		if (text != null) {
			this.statusText = text;
		} else {
			this.statusText = "";
		}
		invalidate();
	}

	/**
	 * 状態テキストの色を設定します.
	 * 
	 * @param color 状態テキストの色
	 */
	public void setStatusTextColor(int color) {
		statusTextColor = color;
		invalidate();
	}

	/**
	 * 状態テキストのサイズを設定します.
	 * 
	 * @param size size 状態テキストのサイズ (0 以下で自動)
	 */
	public void setStatusTextSize(float size) {
		if (size > 0) {
			this.statusTextSize = size;
		} else {
			// The default is 12 dp, e.g. 18px at density 1.5.
			this.statusTextSize = density * 12;
		}
		invalidate();
	}
}
