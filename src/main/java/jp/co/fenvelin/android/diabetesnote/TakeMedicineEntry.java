/*
 * Mutable holder for one medicine entry of a TakeMedicineTime screen: an id, a name, a time and a
 * checked flag, each read and written through plain accessors. It keeps a reference to the owning
 * TakeMedicineTime.
 */
package jp.co.fenvelin.android.diabetesnote;

class TakeMedicineEntry {
    final TakeMedicineTime takeMedicineTime;
    private boolean checked;
    private int id;
    private String name;
    private int time;

    /**
     * Blank entry: id 0, an empty name, time 0 and not checked, which the setters can fill in
     * later.
     */
    public TakeMedicineEntry(TakeMedicineTime takeMedicineTime)
    {
        this.takeMedicineTime = takeMedicineTime;
        this.id = 0;
        this.name = "";
        this.time = 0;
        this.checked = false;
    }

    /**
     * Takes every value at once and stores the name reference as given.
     */
    public TakeMedicineEntry(TakeMedicineTime takeMedicineTime, int id, String name, int time, boolean checked)
    {
        this.takeMedicineTime = takeMedicineTime;
        this.id = id;
        this.name = name;
        this.time = time;
        this.checked = checked;
    }

    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isChecked()
    {
        return this.checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    public String getName()
    {
        return this.name;
    }

    public void setTime(int time)
    {
        this.time = time;
    }

    public int getTime()
    {
        return this.time;
    }
}
