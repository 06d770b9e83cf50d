package jp.co.fenvelin.android.diabetesnote;

/**
 * Holds one dose of the selected day: the medicine version (id and create time), the time slot,
 * its HHmm time, the medicine name and whether check_table marks it as taken.
 */
class MedicineCheckItem {
    final TabCheck tabCheck;
    private int medicineId;
    private long createTime;
    private int timeId;
    private boolean checked;
    private int time;
    private String name;

    public MedicineCheckItem(TabCheck tabCheck, int medicineId, long createTime, int timeId, boolean checked, int time, String name)
    {
        this.tabCheck = tabCheck;
        this.medicineId = medicineId;
        this.createTime = createTime;
        this.timeId = timeId;
        this.checked = checked;
        this.time = time;
        this.name = name;
    }

    public int getMedicineId()
    {
        return this.medicineId;
    }

    public long getCreateTime()
    {
        return this.createTime;
    }

    public int getTimeId()
    {
        return this.timeId;
    }

    public boolean isChecked()
    {
        return this.checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public int getTime()
    {
        return this.time;
    }

    public String getName()
    {
        return this.name;
    }
}
