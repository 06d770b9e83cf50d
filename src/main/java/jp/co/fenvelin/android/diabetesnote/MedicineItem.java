package jp.co.fenvelin.android.diabetesnote;

import java.util.ArrayList;

/**
 * A medicine entry tied to the MedicineList passed in. New items start with now and alarm true and
 * empty lists.
 */
class MedicineItem
{
	public MedicineItem ( MedicineList medicineList )
	{
		this.medicineList = medicineList;
	}

	final MedicineList medicineList;

	/**
	 * Copies src for use in another list. The two lists are new ArrayLists, so adding to or
	 * removing from the copy's lists leaves src's lists unchanged; the elements are shared.
	 */
	public MedicineItem ( MedicineList medicineList, MedicineItem src )
	{
		this.medicineList = medicineList;
		id = src.id;
		createTime = src.createTime;
		name = src.name;
		dosage = src.dosage;
		unit = src.unit;
		timeIds = new ArrayList ( src.timeIds );
		timeNames = new ArrayList ( src.timeNames );
		now = src.now;
		alarm = src.alarm;
	}

	/**
	 * Both lists are copied, so later changes to the caller's lists do not reach this item.
	 */
	public MedicineItem ( MedicineList _medicineList, int _id, long _createTime, String _name, float _dosage, String _unit, ArrayList _timeIds, ArrayList _timeNames, boolean _now, boolean _alarm )
	{
		medicineList = _medicineList;
		id = _id;
		createTime = _createTime;
		name = _name;
		dosage = _dosage;
		unit = _unit;
		timeIds = new ArrayList ( _timeIds );
		timeNames = new ArrayList ( _timeNames );
		now = _now;
		alarm = _alarm;
	}

	private int id = 0;
	private long createTime = 0;
	String name = "";
	private float dosage = 0;
	private String unit = "";
	private ArrayList timeIds = new ArrayList ();
	private ArrayList timeNames = new ArrayList ();
	private boolean now = true;
	private boolean alarm = true;

	public void setDosage ( final float _dosage )
	{
		dosage = _dosage;
	}

	public void setId ( final int _id )
	{
		id = _id;
	}

	public int getId ()
	{
		return id;
	}

	public void setCreateTime ( final long _createTime )
	{
		createTime = _createTime;
	}

	public void setName ( String _name )
	{
		name = _name;
	}
	public void setTimeIds ( ArrayList _timeIds )
	{
		timeIds = new ArrayList ( _timeIds );
	}
	public void setNow ( boolean _now )
	{
		now = _now;
	}
	public long getCreateTime ()
	{
		return createTime;
	}

	public void setUnit ( String _unit )
	{
		unit = _unit;
	}
	public void setTimeNames ( ArrayList _timeNames )
	{
		timeNames = new ArrayList ( _timeNames );
	}
	public void setAlarm ( boolean _alarm )
	{
		alarm = _alarm;
	}

	public String getName ()
	{
		return name;
	}

	public float getDosage ()
	{
		return dosage;
	}

	public String getUnit ()
	{
		return unit;
	}

	/**
	 * Returns the internal list, not a copy, so changes made through it change this item.
	 */
	public ArrayList getTimeIds ()
	{
		return timeIds;
	}

	public boolean isNow ()
	{
		return now;
	}

	public boolean isAlarm ()
	{
		return alarm;
	}

}
