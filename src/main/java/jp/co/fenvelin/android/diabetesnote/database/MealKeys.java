package jp.co.fenvelin.android.diabetesnote.database;

/**
 * 食事データのキー
 */
public final class MealKeys {
	/** 写真キー */
	public static final String[] pictureKeys = new String[] { "morning_picture", "daytime_picture",
			"night_picture" };
	/** 何を食べたかキー */
	public static final String[] eatKeys = new String[] { "morning_eat", "daytime_eat", "night_eat" };
	/** どのくらい食べたかキー */
	public static final String[] calorieKeys = new String[] { "morning_calorie", "daytime_calorie",
			"night_calorie" };
}
