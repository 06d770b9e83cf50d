package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.Button;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

/**
 * 矢印が書かれたボタンウィジェットです.
 * 
 */
public class ArrowButton extends Button {

	/** 画面の密度 */
	protected final float density;

	/** 矢印を描くためのペイント */
	protected Paint arrowPaint;

	/** 矢印を書く位置の左端(X座標) */
	protected float arrowLeft;

	/** 矢印の色 */
	protected int arrowColor;

	/** 矢印の線の太さ */
	protected float arrowStrokeWidth;

	/**
	 * 新しい ArrowButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 */
	public ArrowButton(Context context) {
		super(context);

		// density has to be set before applyArrowAttributes, because the default stroke width is
		// computed from it.
		density = getResources().getDisplayMetrics().density;

		/* 矢印を描くための設定を行う */
		arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With no attributes the defaults apply: a gray arrow of the default width.
		applyArrowAttributes(context, null, 0);
	}

	/**
	 * 構成情報を含む新しい ArrowButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 */
	public ArrowButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		density = getResources().getDisplayMetrics().density;

		/* 矢印を描くための設定を行う */
		arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		applyArrowAttributes(context, attrs, 0);
	}

	/**
	 * 構成情報・デフォルトスタイルを含む新しい ArrowButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 * @param defStyle デフォルトスタイル
	 */
	public ArrowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		density = getResources().getDisplayMetrics().density;

		/* 矢印を描くための設定を行う */
		arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		applyArrowAttributes(context, attrs, defStyle);
	}

	/**
	 * 構成情報を読み取り、読み取った内容に従って矢印の設定を行います.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 * @param defStyle デフォルトスタイル
	 */
	private void applyArrowAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Index 0 is read as the arrow color and index 1 as the stroke width; a dimension of 0
		// selects the default width.
		final TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.ArrowButton, defStyle, 0);

		/* use try ~ finally to avoid leaks */
		try {
			this.setArrowColor(array.getColor(StyleableIds.ArrowButton_arrowColor, Color.GRAY));
			this.setArrowStrokeWidth(array.getDimension(StyleableIds.ArrowButton_arrowStrokeWidth, 0));
		} finally {
			array.recycle();
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// arrowLeft is recomputed on every draw and kept in a field because ArrowStatusButton
		// positions its text from it after this call.
		super.onDraw(canvas);

		/* 矢印の位置・長さを計算する */
		arrowLeft = getWidth() - getPaddingRight() - (getTextSize() / 3);
		// The arrow is textSize/3 wide and 2*textSize/3 tall: a 36px text size gives a 12px by
		// 24px chevron ending at the right padding.
		float arrowRight = getWidth() - getPaddingRight();

		/* 矢印の縦方向の中心 */
		float arrowTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

		/* 矢印のパスを定義する */
		Path path = new Path();
		path.moveTo(arrowLeft, arrowTop - (getTextSize() / 3));
		path.lineTo(arrowRight, arrowTop);
		path.lineTo(arrowLeft, arrowTop + (getTextSize() / 3));

		/* 色と線の太さを設定する */
		arrowPaint.setColor(arrowColor);
		// Color, width and style are set on every draw because ArrowStatusButton changes the same
		// Paint after this.
		arrowPaint.setStrokeWidth(arrowStrokeWidth);

		/* 矢印を描画する */
		arrowPaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, arrowPaint);
	}

	/**
	 * 矢印の色を設定します.
	 * 
	 * @param color 矢印の色
	 */
	public void setArrowColor(int color) {
		arrowColor = color;
		invalidate();
	}

	/**
	 * 矢印の線の太さを設定します. 0 以下を設定すると既定の太さにします.
	 * 
	 * @param width 矢印の線の太さ (0 以下で自動)
	 */
	public void setArrowStrokeWidth(float width) {
		if (width > 0) {
			this.arrowStrokeWidth = width;
		} else {
			// The default is 4 dp, e.g. 8px at density 2.
			this.arrowStrokeWidth = density * 4;
		}
		invalidate();
	}
}
