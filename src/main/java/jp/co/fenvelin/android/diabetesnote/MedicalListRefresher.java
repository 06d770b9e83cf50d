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
		// Loads the next page on the loader thread.
		list.loadNextRows(true);
	}
}
