package jp.co.fenvelin.android.diabetesnote;

class MedicalListRefresher implements Runnable
{
	final MedicalList list;

	MedicalListRefresher(MedicalList list)
	{
		super();
		this.list = list;
	}

	@Override
	public void run()
	{
		// Reloads every row, passing true to reloadRows.
		list.reloadRows(true);
	}
}
