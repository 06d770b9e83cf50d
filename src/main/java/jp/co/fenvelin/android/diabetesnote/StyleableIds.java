package jp.co.fenvelin.android.diabetesnote;

/**
 * Each int[] field holds the values for one styleable in ascending order, and each Name_attr
 * constant is an index into that array. Any change to an array must shift the matching indexes
 * with it.
 */
public final class StyleableIds {
    public static final int[] ArrowButton = { 2130772024, 2130772025 };
    /**
     * Index constants follow array position, not attribute name. arrowColor is 0 only because its
     * value is the first and smallest one in ArrowButton.
     */
    public static final int ArrowButton_arrowColor = 0;
    public static final int ArrowButton_arrowStrokeWidth = 1;
    public static final int[] ArrowStatusButton = { 2130772024, 2130772025, 2130772030, 2130772031, 2130772032 };
    public static final int ArrowStatusButton_arrowColor = 0;
    public static final int ArrowStatusButton_arrowStrokeWidth = 1;
    public static final int ArrowStatusButton_statusText = 2;
    /**
     * statusTextColor is 4 and statusTextSize is 3 because the matching values sit at those
     * positions. The order follows the values, not the order the names were declared.
     */
    public static final int ArrowStatusButton_statusTextColor = 4;
    public static final int ArrowStatusButton_statusTextSize = 3;
    /**
     * The same value can appear at different indexes in different arrays. 2130772030 is index 2 in
     * ArrowStatusButton but index 4 here, so an index is only valid for its own array.
     */
    public static final int[] CheckStatusButton = {
            2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772038,
            2130772039 };
    /**
     * checked is 7 here but 8 in ImageCheckBox and 0 in YesNoToggle. Never reuse one widget's
     * index with another widget's array.
     */
    public static final int CheckStatusButton_checked = 7;
    public static final int CheckStatusButton_offImage = 9;
    public static final int CheckStatusButton_onImage = 8;
    public static final int CheckStatusButton_statusText = 4;
    public static final int CheckStatusButton_statusTextColor = 6;
    public static final int CheckStatusButton_statusTextSize = 5;
    public static final int CheckStatusButton_subText = 0;
    public static final int CheckStatusButton_subTextBottom = 3;
    public static final int CheckStatusButton_subTextColor = 2;
    public static final int CheckStatusButton_subTextSize = 1;
    public static final int[] ImageCheckBox = {
            2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130772033 };
    public static final int ImageCheckBox_checked = 8;
    public static final int ImageCheckBox_offBackground = 5;
    public static final int ImageCheckBox_offDownBackground = 7;
    public static final int ImageCheckBox_offDownText = 6;
    public static final int ImageCheckBox_offText = 4;
    public static final int ImageCheckBox_onBackground = 1;
    public static final int ImageCheckBox_onDownBackground = 3;
    public static final int ImageCheckBox_onDownText = 2;
    public static final int ImageCheckBox_onText = 0;
    /**
     * This array starts with the same seven values as StatusButton, so the shared subText and
     * status indexes (0 to 6) match; statusImage and statusImageVisible follow at 7 and 8.
     */
    public static final int[] ImageStatusButton = {
            2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772036, 2130772037 };
    public static final int ImageStatusButton_statusImage = 7;
    public static final int ImageStatusButton_statusImageVisible = 8;
    public static final int ImageStatusButton_statusText = 4;
    public static final int ImageStatusButton_statusTextColor = 6;
    public static final int ImageStatusButton_statusTextSize = 5;
    public static final int ImageStatusButton_subText = 0;
    public static final int ImageStatusButton_subTextBottom = 3;
    public static final int ImageStatusButton_subTextColor = 2;
    public static final int ImageStatusButton_subTextSize = 1;
    /**
     * MedicalGraph, MedicalGrid and NoteCalendar share their first four values, so textColor 0,
     * textSize 1, borderColor 2 and backColor 3 line up across all three.
     */
    public static final int[] MedicalGraph = {
            2130771969, 2130771970, 2130771979, 2130771980, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023 };
    public static final int MedicalGraph_backColor = 3;
    public static final int MedicalGraph_borderColor = 2;
    public static final int MedicalGraph_dateHeaderYear = 7;
    public static final int MedicalGraph_graph1Color = 4;
    public static final int MedicalGraph_graph2Color = 5;
    public static final int MedicalGraph_graphSelectColor = 6;
    public static final int MedicalGraph_textColor = 0;
    public static final int MedicalGraph_textSize = 1;
    public static final int MedicalGraph_unitHeader = 8;
    /**
     * This array has 20 values, so valid indexes are 0 to 19. rowSubHeader at 19 is the last one.
     */
    public static final int[] MedicalGrid = {
            2130771969, 2130771970, 2130771979, 2130771980, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007,
            2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016,
            2130772017, 2130772018 };
    public static final int MedicalGrid_backColor = 3;
    public static final int MedicalGrid_borderColor = 2;
    public static final int MedicalGrid_header = 14;
    public static final int MedicalGrid_headerBackColor = 10;
    public static final int MedicalGrid_headerInformation = 13;
    public static final int MedicalGrid_headerSelectBackColor = 11;
    public static final int MedicalGrid_headerTextColor = 9;
    public static final int MedicalGrid_headerTextSize = 12;
    public static final int MedicalGrid_heavyBorderColor = 4;
    public static final int MedicalGrid_paddingBottom = 8;
    public static final int MedicalGrid_paddingLeft = 5;
    public static final int MedicalGrid_paddingRight = 6;
    public static final int MedicalGrid_paddingTop = 7;
    public static final int MedicalGrid_rowHeader = 18;
    public static final int MedicalGrid_rowHeaderInformation = 17;
    public static final int MedicalGrid_rowHeaderSubTextSize = 16;
    public static final int MedicalGrid_rowHeaderTextSize = 15;
    public static final int MedicalGrid_rowSubHeader = 19;
    public static final int MedicalGrid_textColor = 0;
    public static final int MedicalGrid_textSize = 1;
    /**
     * This array has 26 values, so valid indexes are 0 to 25. selectDate at 25 is the last one.
     */
    public static final int[] NoteCalendar = {
            2130771969, 2130771970, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985,
            2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994,
            2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002 };
    public static final int NoteCalendar_backColor = 3;
    public static final int NoteCalendar_borderColor = 2;
    public static final int NoteCalendar_changeDate = 23;
    public static final int NoteCalendar_changeDrawable = 22;
    public static final int NoteCalendar_numericalDate = 19;
    public static final int NoteCalendar_numericalDrawable = 18;
    public static final int NoteCalendar_outerMonthBackColor = 17;
    public static final int NoteCalendar_outerMonthTextColor = 16;
    public static final int NoteCalendar_reservationBackColor = 9;
    public static final int NoteCalendar_reservationTextColor = 8;
    public static final int NoteCalendar_saturdayBackColor = 15;
    public static final int NoteCalendar_saturdayHeaderColor = 13;
    public static final int NoteCalendar_saturdayTextColor = 14;
    public static final int NoteCalendar_selectBackColor = 7;
    public static final int NoteCalendar_selectDate = 25;
    public static final int NoteCalendar_selectTextColor = 6;
    public static final int NoteCalendar_sundayBackColor = 12;
    public static final int NoteCalendar_sundayHeaderColor = 10;
    public static final int NoteCalendar_sundayTextColor = 11;
    public static final int NoteCalendar_takeMedicineDate = 21;
    public static final int NoteCalendar_takeMedicineDrawable = 20;
    public static final int NoteCalendar_textColor = 0;
    public static final int NoteCalendar_textSize = 1;
    public static final int NoteCalendar_todayBackColor = 5;
    public static final int NoteCalendar_todayTextColor = 4;
    public static final int NoteCalendar_week = 24;
    public static final int[] StatusButton = {
            2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032 };
    public static final int StatusButton_statusText = 4;
    public static final int StatusButton_statusTextColor = 6;
    public static final int StatusButton_statusTextSize = 5;
    public static final int StatusButton_subText = 0;
    public static final int StatusButton_subTextBottom = 3;
    public static final int StatusButton_subTextColor = 2;
    public static final int StatusButton_subTextSize = 1;
    /**
     * YesNoButton leaves out the StatusButton value 2130772030, so from statusTextSize onward its
     * indexes are one lower than StatusButton's (4 instead of 5).
     */
    public static final int[] YesNoButton = {
            2130772026, 2130772027, 2130772028, 2130772029, 2130772031, 2130772032, 2130772033, 2130772034, 2130772035 };
    public static final int YesNoButton_checked = 6;
    public static final int YesNoButton_noText = 8;
    public static final int YesNoButton_statusTextColor = 5;
    public static final int YesNoButton_statusTextSize = 4;
    public static final int YesNoButton_subText = 0;
    public static final int YesNoButton_subTextBottom = 3;
    public static final int YesNoButton_subTextColor = 2;
    public static final int YesNoButton_subTextSize = 1;
    public static final int YesNoButton_yesText = 7;
    /**
     * These three values are the last three of YesNoButton, so checked, yesText and noText here
     * are YesNoButton's indexes minus 6.
     */
    public static final int[] YesNoToggle = { 2130772033, 2130772034, 2130772035 };
    public static final int YesNoToggle_checked = 0;
    public static final int YesNoToggle_noText = 2;
    public static final int YesNoToggle_yesText = 1;
}
