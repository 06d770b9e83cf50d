/*
 * Keeps five yes/no settings, the initialized flag and four health-related flags, in the private
 * "InitialSetting" preferences file of the given context. Each setter opens an editor, puts its
 * one key and commits. Each getter reads the same key with false as the default, so a flag that
 * was never set reads as false. All instances open the same named file, so a value stored through
 * one instance is seen by any other.
 */
package jp.co.fenvelin.android.diabetesnote.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 初期設定データストアクラス
 */
public class InitialSettingStore {
	/** 初期設定済みキー */
	private final String initializedKey = "Initialized";
	/** 網膜症キー */
	private final String moumakusyoKey = "Moumakusyo";
	/** 神経障害キー */
	private final String shinkeiSyogaiKey = "ShinkeiSyogai";
	/** 歯科受診キー */
	private final String shikaJushinKey = "ShikaJushin";
	/** 喫煙キー */
	private final String kitsuenKey = "Kitsuen";
	/** プリファレンス */
	SharedPreferences preferences = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public InitialSettingStore(Context context) {
		// プリファレンスを読み込む
		preferences = context.getSharedPreferences("InitialSetting", Context.MODE_PRIVATE);
	}

	/**
	 * 初期設定済みを設定する
	 * 
	 * @param isInitialized
	 */
	public void setInitialized(boolean isInitialized) {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		// Only this key changes; the other flags already in the file keep their values.
		editor.putBoolean(initializedKey, isInitialized);
		// commit writes synchronously, so the value is stored before the method returns and a
		// later isInitialized call on any instance sees it.
		editor.commit();
	}

	/**
	 * 初期設定済みを取得する
	 * 
	 * @return 初期設定済み
	 */
	public boolean isInitialized() {
		// プリファレンスから取得して返す
		return preferences.getBoolean(initializedKey, false);
	}

	/**
	 * 網膜症を設定する
	 * 
	 * @param isMoumakusyo
	 */
	public void setMoumakusyo(boolean isMoumakusyo) {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(moumakusyoKey, isMoumakusyo);
		editor.commit();
	}

	/**
	 * 網膜症を取得する
	 * 
	 * @return 網膜症
	 */
	public boolean isMoumakusyo() {
		// プリファレンスから取得して返す
		return preferences.getBoolean(moumakusyoKey, false);
	}

	/**
	 * 神経障害を設定する
	 * 
	 * @param isShinkeiSyogai
	 */
	public void setShinkeiSyogai(boolean isShinkeiSyogai) {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(shinkeiSyogaiKey, isShinkeiSyogai);
		editor.commit();
	}

	/**
	 * 神経障害を取得する
	 * 
	 * @return 神経障害
	 */
	public boolean isShinkeiSyogai() {
		// プリファレンスから取得して返す
		return preferences.getBoolean(shinkeiSyogaiKey, false);
	}

	/**
	 * 歯科受診を設定する
	 * 
	 * @param isShikaJushin
	 */
	public void setShikaJushin(boolean isShikaJushin) {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(shikaJushinKey, isShikaJushin);
		editor.commit();
	}

	/**
	 * 歯科受診を取得する
	 * 
	 * @return 歯科受診
	 */
	public boolean isShikaJushin() {
		// プリファレンスから取得して返す
		return preferences.getBoolean(shikaJushinKey, false);
	}

	/**
	 * 喫煙を設定する
	 * 
	 * @param isKitsuen
	 */
	public void setKitsuen(boolean isKitsuen) {
		// プリファレンスを編集して保存する
		SharedPreferences.Editor editor = preferences.edit();
		// A stored false and a key that was never set both read back as false, so isKitsuen cannot
		// tell the two apart.
		editor.putBoolean(kitsuenKey, isKitsuen);
		editor.commit();
	}

	/**
	 * 喫煙を取得する
	 * 
	 * @return 喫煙
	 */
	public boolean isKitsuen() {
		// プリファレンスから取得して返す
		return preferences.getBoolean(kitsuenKey, false);
	}
}
