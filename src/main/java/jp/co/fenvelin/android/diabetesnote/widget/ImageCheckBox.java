package jp.co.fenvelin.android.diabetesnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.fenvelin.android.diabetesnote.StyleableIds;

/**
 * チェックボックスボタンウィジェットです.
 * 
 */
public class ImageCheckBox extends Button implements View.OnClickListener {

	/** 内部のボタン */
	protected Button innerButton = null;

	/** タイトル表示 */
	protected TextView titleView = null;

	/** サブタイトル表示 */
	protected TextView subtitleView = null;

	/** 詳細表示 */
	protected TextView detailView = null;

	/** 状態フラグ (true:ON, false:OFF) */
	private boolean checked = false;

	/** 状態が ON で押されていない場合のテキスト */
	private String onText = "";

	/** 状態が ON で押されていない場合の背景 */
	private Drawable onBackground = null;

	/** 状態が ON で押されている場合のテキスト */
	private String onDownText = "";

	/** 状態が ON で押されている場合の背景 */
	private Drawable onDownBackground = null;

	/** 状態が OFF で押されていない場合のテキスト */
	private String offText = "";

	/** 状態が OFF で押されていない場合の背景 */
	private Drawable offBackground = null;

	/** 状態が OFF で押されている場合のテキスト */
	private String offDownText = "";

	/** 状態が OFF で押されている場合の背景 */
	private Drawable offDownBackground = null;

	/** チェック状態変更時のコールバックリスナ */
	private ViewCheckedListener listener = null;

	/** プレス状態 */
	private boolean pressed = false;

	/**
	 * 新しい ImageCheckBox オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 */
	public ImageCheckBox(Context context) {
		// Without attributes every text stays "" and every background null until the setters are
		// called.
		super(context);

		/* チェックボックスに必要な設定を行う */
		applyCheckBoxAttributes(context, null, 0);
	}

	/**
	 * 構成情報を含む新しい ImageCheckBox オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 */
	public ImageCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		/* チェックボックスに必要な設定を行う */
		applyCheckBoxAttributes(context, attrs, 0);
	}

	/**
	 * 構成情報・デフォルトスタイルを含む新しい ImageCheckBox オブジェクトを作成します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 * @param defStyle デフォルトスタイル
	 */
	public ImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		/* チェックボックスに必要な設定を行う */
		applyCheckBoxAttributes(context, attrs, defStyle);
	}

	/**
	 * ステートを設定します.
	 */
	private void updateState() {
		// Four combinations of checked and pressed each have their own text and background; a null
		// background removes it.
		if (checked) {
			/* ON: ON ボタンのステートにする*/
			if (pressed) {
				setText(onDownText);
				setBackgroundDrawable(onDownBackground);
			} else {
				setText(onText);
				setBackgroundDrawable(onBackground);
			}
		} else {
			/* OFF: OFF ボタンのステートにする*/
			if (pressed) {
				setText(offDownText);
				setBackgroundDrawable(offDownBackground);
			} else {
				setText(offText);
				setBackgroundDrawable(offBackground);
			}
		}
	}

	/**
	 * チェックボックスの内部設定(onClickコールバック、各ステートの描画の設定)します.
	 * 
	 * @param context コンテキスト
	 * @param attrs 構成情報
	 * @param defStyle デフォルトスタイル
	 */
	private void applyCheckBoxAttributes(Context context, AttributeSet attrs, int defStyle) {
		/* onClickコールバックを登録しておく */
		super.setOnClickListener(this);

		// The checked state is read before the texts and backgrounds, but every setter calls
		// updateState, so the final look matches. The listener is still null here, so nothing is
		// notified.
		if (attrs != null) {
			/* 属性を読み込む */
			final TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.ImageCheckBox, defStyle, 0);

			/* use try ~ finally to avoid leaks */
			try {
				/* 状態の読み込み */
				setChecked(array.getBoolean(StyleableIds.ImageCheckBox_checked, false));

				/* ON 時の内容読み込み */
				setOnText(array.getString(StyleableIds.ImageCheckBox_onText));
				setOnBackground(array.getDrawable(StyleableIds.ImageCheckBox_onBackground));
				setOnDownText(array.getString(StyleableIds.ImageCheckBox_onDownText));
				setOnDownBackground(array.getDrawable(StyleableIds.ImageCheckBox_onDownBackground));

				/* OFF 時の内容読み込み */
				setOffText(array.getString(StyleableIds.ImageCheckBox_offText));
				setOffBackground(array.getDrawable(StyleableIds.ImageCheckBox_offBackground));
				setOffDownText(array.getString(StyleableIds.ImageCheckBox_offDownText));
				setOffDownBackground(array.getDrawable(StyleableIds.ImageCheckBox_offDownBackground));
			} finally {
				array.recycle();
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		/* 状態を反転させる*/
		setChecked(!checked);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.TextView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/* タッチの状態に応じてプレス状態フラグを設定する */
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			/* プレスされた場合 */
			pressed = true;
			// Pressed is tracked here, not through the view's pressed state; only DOWN, UP and
			// CANCEL change it.
			updateState();
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			/* プレスされていない場合 */
			pressed = false;
			updateState();
		}
		// super still handles the event, which is what fires onClick and toggles the state after
		// an UP.
		return super.onTouchEvent(event);
	}

	/**
	 * チェック状態を設定します.
	 * 
	 * @param checked チェック状態の指定 (true:ON, false:OFF)
	 */
	public void setChecked(boolean checked) {
		// previous is kept so the listener runs only on a real change; setting the same value just
		// refreshes the look.
		boolean previous = this.checked;

		this.checked = checked;
		updateState();

		/* 状態が変化した場合は、コールバックリスナを呼び出す */
		if (listener != null && previous != this.checked) {
			// Unlike CheckStatusButton, calls made from code also notify, not just clicks.
			listener.onStateChanged(this, this.checked);
		}
	}

	/**
	 * OFF, 未押下 の場合の背景を設定します.
	 * 
	 * @param drawable OFF, 未押下 の背景
	 */
	public void setOffBackground(Drawable drawable) {
		offBackground = drawable;
		updateState();
	}

	/**
	 * OFF で押下された場合の背景を設定します.
	 * 
	 * @param drawable OFF で押下された場合の背景
	 */
	public void setOffDownBackground(Drawable drawable) {
		offDownBackground = drawable;
		updateState();
	}

	/**
	 * OFF で押下された場合のテキストを設定します.
	 * 
	 * @param text OFF で押下された場合のテキスト
	 */
	public void setOffDownText(String text) {
		// null becomes "" so setText never receives null; the other text setters do the same.
		if (text != null) {
			offDownText = text;
		} else {
			offDownText = "";
		}
		updateState();
	}

	/**
	 * OFF, 未押下 の場合のテキストを設定します.
	 * 
	 * @param text OFF, 未押下 の場合のテキスト
	 */
	public void setOffText(String text) {
		if (text != null) {
			offText = text;
		} else {
			offText = "";
		}
		updateState();
	}

	/**
	 * ON, 未押下の場合の背景を設定します.
	 * 
	 * @param drawable ON, 未押下 の背景
	 */
	public void setOnBackground(Drawable drawable) {
		// A null background is allowed and removes the background in that state.
		onBackground = drawable;
		updateState();
	}

	/**
	 * チェック状態変更時のコールバックリスナを設定します.
	 * 
	 * @param listener チェック状態変更時のコールバックリスナ
	 */
	public void setOnCheckedChangeListener(ViewCheckedListener listener) {
		this.listener = listener;
	}

	/**
	 * ON, 押下の場合の背景を設定します.
	 * 
	 * @param drawable ON, 押下 の背景
	 */
	public void setOnDownBackground(Drawable drawable) {
		onDownBackground = drawable;
		updateState();
	}

	/**
	 * ON, 押下の場合のテキストを設定します.
	 * 
	 * @param text ON, 押下 の場合のテキスト
	 */
	public void setOnDownText(String text) {
		if (text != null) {
			onDownText = text;
		} else {
			onDownText = "";
		}
		updateState();
	}

	/**
	 * ON, 未押下の場合のテキストを設定します.
	 * 
	 * @param text ON, 未押下の場合のテキスト
	 */
	public void setOnText(String text) {
		if (text != null) {
			onText = text;
		} else {
			onText = "";
		}
		updateState();
	}
}
