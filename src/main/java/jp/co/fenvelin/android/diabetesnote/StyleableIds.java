/*
 * Holds attribute id arrays for the app's custom views: one int array per view, each paired with
 * int constants named View_attribute that give the position of that attribute in the array.
 * Android's obtainStyledAttributes takes an array like these and returns values at the same
 * positions, so a constant is only meaningful with its own array. Within each group the constants
 * are listed alphabetically, not in index order. Each constant must equal the real position of its
 * attribute; reordering an array without renumbering its constants makes a read return a
 * neighbouring attribute's value.
 */
package jp.co.fenvelin.android.diabetesnote;

public final class StyleableIds {
    /**
     * Two entries, arrowColor at 0 and arrowStrokeWidth at 1, in the same order as the start of
     * ArrowStatusButton, so these two indexes agree in both arrays.
     */
    public static final int[] ArrowButton = { R.attr.arrowColor, R.attr.arrowStrokeWidth };
    public static final int ArrowButton_arrowColor = 0;
    public static final int ArrowButton_arrowStrokeWidth = 1;
    /**
     * Five entries: the two arrow attributes, then statusText, statusTextSize and statusTextColor
     * at 2, 3 and 4.
     */
    public static final int[] ArrowStatusButton = {
            R.attr.arrowColor, R.attr.arrowStrokeWidth, R.attr.statusText, R.attr.statusTextSize,
            R.attr.statusTextColor };
    public static final int ArrowStatusButton_arrowColor = 0;
    public static final int ArrowStatusButton_arrowStrokeWidth = 1;
    public static final int ArrowStatusButton_statusText = 2;
    /**
     * Alphabetical listing puts statusTextColor (4) before statusTextSize (3);
     * ArrowStatusButton[3] is R.attr.statusTextSize.
     */
    public static final int ArrowStatusButton_statusTextColor = 4;
    public static final int ArrowStatusButton_statusTextSize = 3;
    /**
     * The same value can appear at different indexes in different arrays. R.attr.statusText is
     * index 2 in ArrowStatusButton but index 4 here, so an index is only valid for its own array.
     */
    public static final int[] CheckStatusButton = {
            R.attr.subText, R.attr.subTextSize, R.attr.subTextColor, R.attr.subTextBottom, R.attr.statusText,
            R.attr.statusTextSize, R.attr.statusTextColor, R.attr.checked, R.attr.onImage, R.attr.offImage };
    /**
     * The first seven entries of CheckStatusButton follow StatusButton in order, so indexes 0 to 6
     * agree between them; checked, onImage and offImage extend it at 7, 8 and 9.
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
    /**
     * Nine entries: the on group at 0 to 3 and the off group at 4 to 7, each ordered text,
     * background, down text, down background, with checked last at 8.
     */
    public static final int[] ImageCheckBox = {
            R.attr.onText, R.attr.onBackground, R.attr.onDownText, R.attr.onDownBackground, R.attr.offText,
            R.attr.offBackground, R.attr.offDownText, R.attr.offDownBackground, R.attr.checked };
    /**
     * R.attr.checked sits at 8 here, 7 in CheckStatusButton, 6 in YesNoButton and 0 in
     * YesNoToggle.
     */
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
     * StatusButton's seven entries at 0 to 6, then statusImage at 7 and statusImageVisible at 8.
     */
    public static final int[] ImageStatusButton = {
            R.attr.subText, R.attr.subTextSize, R.attr.subTextColor, R.attr.subTextBottom, R.attr.statusText,
            R.attr.statusTextSize, R.attr.statusTextColor, R.attr.statusImage, R.attr.statusImageVisible };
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
     * Nine entries. textColor, textSize, borderColor and backColor open this array, MedicalGrid
     * and NoteCalendar in the same order, so indexes 0 to 3 agree across the three.
     */
    public static final int[] MedicalGraph = {
            R.attr.textColor, R.attr.textSize, R.attr.borderColor, R.attr.backColor, R.attr.graph1Color,
            R.attr.graph2Color, R.attr.graphSelectColor, R.attr.dateHeaderYear, R.attr.unitHeader };
    public static final int MedicalGraph_backColor = 3;
    public static final int MedicalGraph_borderColor = 2;
    public static final int MedicalGraph_dateHeaderYear = 7;
    /**
     * The graph colours graph1Color, graph2Color and graphSelectColor occupy 4, 5 and 6.
     */
    public static final int MedicalGraph_graph1Color = 4;
    public static final int MedicalGraph_graph2Color = 5;
    public static final int MedicalGraph_graphSelectColor = 6;
    public static final int MedicalGraph_textColor = 0;
    public static final int MedicalGraph_textSize = 1;
    public static final int MedicalGraph_unitHeader = 8;
    /**
     * Twenty entries, indexes 0 to 19. The four paddings run left, right, top, bottom at 5 to 8,
     * and the header group runs from headerTextColor at 9 to header at 14.
     */
    public static final int[] MedicalGrid = {
            R.attr.textColor, R.attr.textSize, R.attr.borderColor, R.attr.backColor, R.attr.heavyBorderColor,
            R.attr.paddingLeft, R.attr.paddingRight, R.attr.paddingTop, R.attr.paddingBottom, R.attr.headerTextColor,
            R.attr.headerBackColor, R.attr.headerSelectBackColor, R.attr.headerTextSize, R.attr.headerInformation,
            R.attr.header, R.attr.rowHeaderTextSize, R.attr.rowHeaderSubTextSize, R.attr.rowHeaderInformation,
            R.attr.rowHeader, R.attr.rowSubHeader };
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
    /**
     * The row header group fills 15 to 19. An attribute inserted before the end would shift every
     * later constant, while one appended would take index 20.
     */
    public static final int MedicalGrid_rowHeader = 18;
    public static final int MedicalGrid_rowHeaderInformation = 17;
    public static final int MedicalGrid_rowHeaderSubTextSize = 16;
    public static final int MedicalGrid_rowHeaderTextSize = 15;
    public static final int MedicalGrid_rowSubHeader = 19;
    public static final int MedicalGrid_textColor = 0;
    public static final int MedicalGrid_textSize = 1;
    /**
     * Twenty-six entries, indexes 0 to 25. The today, select and reservation colours are text/back
     * pairs at 4 to 9. Sunday and Saturday each have header, text and back at 10 to 12 and 13 to
     * 15, and the numerical, take-medicine and change attributes are drawable/date pairs at 18 to
     * 23.
     */
    public static final int[] NoteCalendar = {
            R.attr.textColor, R.attr.textSize, R.attr.borderColor, R.attr.backColor, R.attr.todayTextColor,
            R.attr.todayBackColor, R.attr.selectTextColor, R.attr.selectBackColor, R.attr.reservationTextColor,
            R.attr.reservationBackColor, R.attr.sundayHeaderColor, R.attr.sundayTextColor, R.attr.sundayBackColor,
            R.attr.saturdayHeaderColor, R.attr.saturdayTextColor, R.attr.saturdayBackColor, R.attr.outerMonthTextColor,
            R.attr.outerMonthBackColor, R.attr.numericalDrawable, R.attr.numericalDate, R.attr.takeMedicineDrawable,
            R.attr.takeMedicineDate, R.attr.changeDrawable, R.attr.changeDate, R.attr.week, R.attr.selectDate };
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
    /**
     * week at 24 and selectDate at 25 are the last two entries.
     */
    public static final int NoteCalendar_week = 24;
    /**
     * Seven entries: four sub-text attributes at 0 to 3 and three status-text attributes at 4 to
     * 6. The same seven open CheckStatusButton and ImageStatusButton.
     */
    public static final int[] StatusButton = {
            R.attr.subText, R.attr.subTextSize, R.attr.subTextColor, R.attr.subTextBottom, R.attr.statusText,
            R.attr.statusTextSize, R.attr.statusTextColor };
    public static final int StatusButton_statusText = 4;
    public static final int StatusButton_statusTextColor = 6;
    public static final int StatusButton_statusTextSize = 5;
    public static final int StatusButton_subText = 0;
    public static final int StatusButton_subTextBottom = 3;
    public static final int StatusButton_subTextColor = 2;
    public static final int StatusButton_subTextSize = 1;
    /**
     * YesNoButton leaves out the StatusButton value R.attr.statusText, so from statusTextSize onward its
     * indexes are one lower than StatusButton's (4 instead of 5).
     */
    public static final int[] YesNoButton = {
            R.attr.subText, R.attr.subTextSize, R.attr.subTextColor, R.attr.subTextBottom, R.attr.statusTextSize,
            R.attr.statusTextColor, R.attr.checked, R.attr.yesText, R.attr.noText };
    /**
     * checked, yesText and noText sit at 6, 7 and 8 here.
     */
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
     * Holds the same three attributes as the end of YesNoButton in the same order, so each index
     * here is the YesNoButton index minus 6.
     */
    public static final int[] YesNoToggle = { R.attr.checked, R.attr.yesText, R.attr.noText };
    public static final int YesNoToggle_checked = 0;
    public static final int YesNoToggle_noText = 2;
    public static final int YesNoToggle_yesText = 1;
}
