package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

/**
 * チェックボタンウィジェットです.
 * 
 */
public class CheckStatusButton extends ImageStatusButton implements View.OnClickListener {

	/** チェック ON 時のビットマップ */
	private Drawable onImage;

	/** チェック OFF 時のビットマップ */
	private Drawable offImage;

	/** チェック状態フラグ */
	private boolean checked;

	/** ボタンクリック時のコールバックリスナ */
	private ViewClickListener listener = null;

	/**
	 * 新しい CheckStatusButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 */
	public CheckStatusButton(Context context) {
		// The parent constructor has already read its attributes; readCheckAttributes then forces
		// the status image to be visible whatever they said.
		super(context);

		/* 描画初期設定 */
		readCheckAttributes(context, null, 0);
	}

	/**
	 * 構成情報を含む新しい CheckStatusButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 */
	public CheckStatusButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		/* 描画初期設定 */
		readCheckAttributes(context, attrs, 0);
	}

	/**
	 * 構成情報・デフォルトスタイルを含む新しい CheckStatusButton オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 * @param defStyle デフォルトスタイル
	 */
	public CheckStatusButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		/* 描画初期設定 */
		readCheckAttributes(context, attrs, defStyle);
	}

	/**
	 * 状態イメージを更新します.
	 */
	private void updateStatusImage() {
		// A null or non-bitmap drawable leaves the button with no status image.
		if (checked) {
			/* ON の場合には onImage を設定する */
			setStatusImage(onImage);
		} else {
			/* OFF の場合には offImage を設定する */
			setStatusImage(offImage);
		}
	}

	/**
	 * 構成情報を読み取り、読み取った内容に従って描画要素の設定を行います.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 * @param defStyle デフォルトスタイル
	 */
	private void readCheckAttributes(Context context, AttributeSet attrs, int defStyle) {
		/* 状態イメージの表示を設定する */
		setStatusImageVisible(true);
		// Index 7 is read as checked, 8 as the ON image and 9 as the OFF image; each setter
		// refreshes the image, so the final one matches the checked state.
		if (attrs != null) {
			/* 属性を読み込む */
			final TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.CheckStatusButton, defStyle, 0);

			/* use try ~ finally to avoid leaks */
			try {
				/* onImage: ON 時のビットマップを読み込む */
				setOnImage(array.getDrawable(StyleableIds.CheckStatusButton_onImage));

				/* offImage: OFF 時のビットマップを読み込む */
				setOffImage(array.getDrawable(StyleableIds.CheckStatusButton_offImage));

				/* checked: 状態フラグを読み込む */
				setChecked(array.getBoolean(StyleableIds.CheckStatusButton_checked, false));
			} finally {
				array.recycle();
			}
		}

		// The button is its own click listener; a later setOnClickListener call would replace it
		// and stop the toggling.
		super.setOnClickListener(this);
	}

	/**
	 * チェック状態を返します.
	 * 
	 * @return チェック状態
	 */
	public boolean getChecked() {
		return checked;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		/* チェック状態を反転する */
		checked = !checked;
		/* 画像を更新する */
		updateStatusImage();
		/* 再描画する */
		invalidate();
		/* コールバックリスナを呼び出す */
		if (listener != null) {
			// Called only from a click, after the state and image are updated; setChecked() does
			// not notify.
			listener.onCheckedChanged(this);
		}
	}

	/**
	 * チェック状態を設定します.
	 * 
	 * @param checked チェック状態の指定 (true: ON , false: OFF)
	 */
	public void setChecked(boolean checked) {
		/* チェック状態を設定する */
		this.checked = checked;
		/* 画像を更新する */
		updateStatusImage();
		/* 再描画する */
		invalidate();
	}

	/**
	 * OFF 時のビットマップを設定します.
	 * 
	 * @param drawable OFF 時のビットマップ
	 */
	public void setOffImage(Drawable drawable) {
		offImage = drawable;
		// A null drawable is accepted and shows no image while unchecked.
		updateStatusImage();
		invalidate();
	}

	/**
	 * ボタンクリック時のコールバックリスナを設定します.
	 * 
	 * @param listener クリック時のコールバックリスナ
	 */
	public void setOnCheckedChangeListener(ViewClickListener listener) {
		this.listener = listener;
	}

	/**
	 * ON 時のビットマップを設定します.
	 * 
	 * @param drawable ON 時のビットマップ
	 */
	public void setOnImage(Drawable drawable) {
		onImage = drawable;
		updateStatusImage();
		invalidate();
	}
}
