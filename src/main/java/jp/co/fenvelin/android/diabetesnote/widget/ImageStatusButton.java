package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

/**
 * 状態表示にビットマップが可能なボタンウィジェットです.
 * 
 */
public class ImageStatusButton extends StatusButton {

	/** 状態のビットマップ */
	private Bitmap statusBitmap = null;

	/** 状態をビットマップで表示する設定 */
	private boolean statusImageVisible = false;

	/**
	 * 新しい ImageStatusButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 */
	public ImageStatusButton(Context context) {
		super(context);

		/* 状態イメージの読み取りを行う */
		readAttributes(context, null, 0);
	}

	/**
	 * 構成情報を含む新しい ImageStatusButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 */
	public ImageStatusButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		/* 状態イメージの読み取りを行う */
		readAttributes(context, attrs, 0);
	}

	/**
	 * 構成情報・デフォルトスタイルを含む新しい ImageStatusButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 * @param defStyle デフォルトスタイル
	 */
	public ImageStatusButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		/* 状態イメージの読み取りを行う */
		readAttributes(context, attrs, defStyle);
	}

	/**
	 * 状態イメージの表示を更新します.
	 */
	private void updateStatusDrawRight() {
		// Width reserved for the image is the bitmap width plus 5 dp: a 48px bitmap at density 2
		// reserves 58px.
		if (statusBitmap != null && statusImageVisible) {
			/* 状態のビットマップの幅分を StatusDrawRight に設定 */
			setStatusDrawRight(statusBitmap.getWidth() + 5 * density);
		} else {
			/* ビットマップが無いか非表示の場合は StatusDrawRight を 0 に設定 */
			setStatusDrawRight(0f);
		}
	}

	/**
	 * 構成情報を読み取り、読み取った内容からビットマップ等の設定を行います.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 * @param defStyle デフォルトスタイル
	 */
	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Index 7 is read as the status image and index 8 as visibility, which defaults to true
		// here; without attributes the field stays false and the image is hidden.
		if (attrs != null) {
			/* 属性を読み込む */
			final TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.ImageStatusButton, defStyle, 0);

			/* use try ~ finally to avoid leaks */
			try {
				/* statusImage: 状態のビットマップを読み込む */
				setStatusImage(array.getDrawable(StyleableIds.ImageStatusButton_statusImage));

				/* statusImageVisible: ステータスの表示
				 * デフォルト値は true */
				setStatusImageVisible(array.getBoolean(StyleableIds.ImageStatusButton_statusImageVisible, true));
			} finally {
				array.recycle();
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/* statusImageVisible かつ statusBitmap が存在する 場合は状態のビットマップを描画する */
		if (statusImageVisible && statusBitmap != null) {
			// Aligned to the right padding and centred on the full height with integer division;
			// top and bottom padding are not considered.
			canvas.drawBitmap(statusBitmap, getWidth() - getPaddingRight() - statusBitmap.getWidth(),
					(getHeight() - statusBitmap.getHeight()) / 2, new Paint());
		}
	}

	/**
	 * 状態のビットマップを設定します.
	 * 
	 * @param drawable ビットマップ
	 */
	public void setStatusImage(Drawable drawable) {
		// Cleared first so that a null or non-BitmapDrawable argument, whose failure is caught
		// below, leaves no bitmap.
		statusBitmap = null;
		try {
			statusBitmap = ((BitmapDrawable) drawable).getBitmap();
		} catch (Exception ex) {
			/* BitmapDrawable でない場合はビットマップなしとする */
		}

		updateStatusDrawRight();
		invalidate();
	}

	/**
	 * 状態のビットマップを表示する設定を行います.
	 * 
	 * @param statusImageVisible ビットマップの表示指定 (true: 表示 , false: 非表示)
	 */
	public void setStatusImageVisible(boolean statusImageVisible) {
		this.statusImageVisible = statusImageVisible;
		// The reserved width is recomputed because hiding the image releases its space.
		updateStatusDrawRight();
		invalidate();
	}
}
