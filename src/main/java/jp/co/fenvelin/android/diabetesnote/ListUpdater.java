package jp.co.fenvelin.android.diabetesnote;

import java.util.ArrayList;

class ListUpdater implements Runnable
{
	final MedicalList list;

	private final int position;
    private final ArrayList names;
    private final ArrayList details;


	ListUpdater(MedicalList list, int position, ArrayList names, ArrayList details)
	{
		super();
		this.list = list;

		this.position = position;
        this.names = names;
        this.details = details;

	}

	@Override
	public void run()
	{
		// A position of -1 appends the next page. Otherwise only that row changes, using the first
		// name and first detail, each only if present.
		if(position == -1)
		{
			list.grid.appendHeaders(names);
			list.grid.appendData(details);
		}
		else
		{
			if (names.size() != 0)
				list.grid.setHeaderText(position, (String)names.get(0));
			if (details.size() != 0)
				list.grid.setDataRow(position, (String[])details.get(0));

		}
	}
}
