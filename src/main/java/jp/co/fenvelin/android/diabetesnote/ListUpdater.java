package jp.co.fenvelin.android.diabetesnote;

import java.util.ArrayList;

class ListUpdater implements Runnable
{
	final MedicalList list;

	private final int position;
    private final ArrayList headers;
    private final ArrayList rows;


	ListUpdater(MedicalList list, int position, ArrayList headers, ArrayList rows)
	{
		super();
		this.list = list;

		this.position = position;
        this.headers = headers;
        this.rows = rows;

	}

	@Override
	public void run()
	{
		// A position of -1 appends the next page. Otherwise only that row changes, using the first
		// header and first row, each only if present.
		if(position == -1)
		{
			list.grid.appendHeaders(headers);
			list.grid.appendData(rows);
		}
		else
		{
			if (headers.size() != 0)
				list.grid.setHeaderText(position, (String)headers.get(0));
			if (rows.size() != 0)
				list.grid.setDataRow(position, (String[])rows.get(0));

		}
	}
}
