/*
 * Supplies the rows of the medicine list and handles taps on them and on their edit menu. The
 * items list ends with a null entry, which is drawn as the add row. Outside edit mode, a tap opens
 * MedicineListEdit for that medicine or for a new one. In edit mode, a tap stores selectedPosition
 * and opens a menu sized to the row's place. The menu handler then moves the row up or down by
 * swapping sort_index values in medicine_table, or asks for confirmation before a delete that
 * DeleteMedicineListener carries out.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.co.fenvelin.android.diabetesnote.database.DatabaseHelper;
import jp.co.fenvelin.android.diabetesnote.widget.ImageStatusButton;

class MedicineListAdapter extends ArrayAdapter implements DialogInterface.OnClickListener, View.OnClickListener
{
	final MedicineList list;
	private Activity activity = null;
	/**
	 * The shared list of MedicineItem rows plus a trailing null for the add row, so the last real
	 * medicine sits at size - 2.
	 */
	ArrayList items = null;

	/**
	 * The row chosen by the last edit-mode tap; the menu handler and DeleteMedicineListener both
	 * act on it.
	 */
	int selectedPosition = 0;

	/**
	 * Right padding taken from the first row inflated, used to restore the add row's padding.
	 */
	private int rightPadding = 0;

	/**
	 * A single builder is reused for every edit menu; only its items and listener change for each
	 * tap.
	 */
	private AlertDialog.Builder dialogBuilder = null;

	@SuppressWarnings("unchecked")
	public MedicineListAdapter(MedicineList list, Activity activity, int textViewResourceId, ArrayList items)
	{
		super(activity.getApplicationContext(), textViewResourceId, items);
		this.list = list;
		this.activity = activity;
		this.items = items;

		this.dialogBuilder = new AlertDialog.Builder(this.activity);
		this.dialogBuilder.setIcon(android.R.drawable.ic_menu_edit);
		this.dialogBuilder.setTitle(R.string.navigation_button_edit);
	}

	@Override
	protected void finalize() throws Throwable
	{
		activity = null;
		super.finalize();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Listeners are attached only when a row is first inflated; recycled rows keep them, and
		// their tags are refreshed below.
		if (convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.adapter_medicine_list, null);
			rightPadding = convertView.getPaddingRight();
			((ImageStatusButton)convertView.findViewById(R.id.button)).setOnClickListener(this);
		}
		ImageStatusButton button_item = (ImageStatusButton)convertView.findViewById(R.id.button);
		// A non-null item is a medicine row, tagged with its position; the null entry becomes the
		// add row, with a null tag and the add icon always shown.
		if (items.get(position) != null)
		{
			button_item.setTag(new Integer(position));
			button_item.setText(((MedicineItem)items.get(position)).getName());
			button_item.setTextColor(list.getResources().getColor(R.color.medicine_list));
			button_item.setStatusImage(list.getResources().getDrawable(android.R.drawable.ic_menu_edit));
			button_item.setStatusImageVisible(list.editMode);
		}
		else
		{
			button_item.setTag(null);
			button_item.setText(list.getResources().getString(R.string.medicine_list_add));
			button_item.setTextColor(Color.BLACK);
			button_item.setStatusImage(list.getResources().getDrawable(android.R.drawable.ic_input_add));
			button_item.setStatusImageVisible(true);
			// Resets the add row's right padding to the value taken from the inflated layout.
			button_item.setPadding(button_item.getPaddingLeft(), button_item.getPaddingTop(),
					rightPadding, button_item.getPaddingBottom());
		}

		return convertView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The menus have fewer entries at the edges, so which is shifted to a common code: 0 up, 1
		// down, 2 delete. With one medicine, 0 becomes 2. On the top row, 0 becomes 1 and 1
		// becomes 2. On the bottom row, 0 stays 0 and 1 becomes 2.
		SQLiteDatabase database;
		// 要素数が2つ（[追加]ファンクションを除くと1つ）かチェック
		if (items.size() <= 2)
			which += 2;	// 削除のみ
		else if (selectedPosition == 0)
			which += 1;	// 先頭行
		else if (selectedPosition == items.size() - 2 && which > 0)
			which += 1;	// 最終行
		switch (which)
		{
			case 0:
				database = DatabaseHelper.getInstance(list.getApplicationContext()).getWritableDatabase();

				// Swaps sort_index with the row above. Each update also matches the old
				// sort_index, so only the ordered row of that id changes and not rows whose
				// sort_index is null.
				database.execSQL("UPDATE medicine_table SET sort_index="
						+ (selectedPosition - 1) + " WHERE id="
						+ ((MedicineItem)items.get(selectedPosition)).getId() + " AND sort_index="
						+ selectedPosition);
				database.execSQL("UPDATE medicine_table SET sort_index="
						+ selectedPosition + " WHERE id="
						+ ((MedicineItem)items.get(selectedPosition - 1)).getId() + " AND sort_index="
						+ (selectedPosition - 1));

				// A copy of the item is made, removed and reinserted one place earlier, so the
				// list matches the new database order.
				MedicineItem copy = new MedicineItem(list, (MedicineItem)items.get(selectedPosition));
				items.remove(selectedPosition);
				items.add(selectedPosition - 1, copy);
				list.listView.invalidateViews();
				break;
			case 1:
				database = DatabaseHelper.getInstance(list.getApplicationContext()).getWritableDatabase();

				// Swaps sort_index with the row below, matching old indexes in the same way as the
				// move up.
				database.execSQL("UPDATE medicine_table SET sort_index="
						+ (selectedPosition + 1) + " WHERE id="
						+ ((MedicineItem)items.get(selectedPosition)).getId() + " AND sort_index="
						+ selectedPosition);
				database.execSQL("UPDATE medicine_table SET sort_index="
						+ selectedPosition + " WHERE id="
						+ ((MedicineItem)items.get(selectedPosition + 1)).getId() + " AND sort_index="
						+ (selectedPosition + 1));
				copy = new MedicineItem(list, (MedicineItem)items.get(selectedPosition));
				items.remove(selectedPosition);
				items.add(selectedPosition + 1, copy);
				list.listView.invalidateViews();
				break;
			case 2://削除
				// The delete confirmation appears only when getNextChangeDate returns null.
				if (DatabaseHelper.getNextChangeDate(activity,true) == null)
				{
					new AlertDialog.Builder(activity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.delete)
					.setMessage(list.getResources().getString(R.string.medicine_list_delete)
							+ ((MedicineItem)items.get(selectedPosition)).name)
					.setPositiveButton(R.string.yes, new DeleteMedicineListener(this))
					.setNegativeButton(R.string.no, null)
					.show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view)
	{
		Intent intent;
		int position;
		if (view.getTag() != null)
		{
			// Tags are set only on medicine rows, so a null tag means the add row was tapped.
			position = (Integer)view.getTag();
			if (list.editMode)
			{
				selectedPosition = position;
				// 要素数が2つ（[追加]ファンクションを除くと1つ）かチェック
				if (items.size() <= 2)
					dialogBuilder.setItems(R.array.medicine_list_dialog_one, this);
				// 選択行が先頭かチェック
				else if (selectedPosition == 0)
					dialogBuilder.setItems(R.array.medicine_list_dialog_top, this);
				// 選択行が最終行かチェック
				else if (selectedPosition == items.size() - 2)
					dialogBuilder.setItems(R.array.medicine_list_dialog_bottom, this);
				else
					dialogBuilder.setItems(R.array.medicine_list_dialog, this);
				dialogBuilder.show();
			}
			else
			{
				// Opens the editor filled with the selected medicine's fields, with request code 0
				// for the result.
				intent = new Intent(activity.getApplicationContext(), MedicineListEdit.class);
				intent.putExtra("Position", position);
				intent.putExtra("Name", ((MedicineItem)items.get(position)).getName());
				intent.putExtra("Dosage", ((MedicineItem)items.get(position)).getDosage());
				intent.putExtra("Unit", ((MedicineItem)items.get(position)).getUnit());
				intent.putExtra("Time", ((MedicineItem)items.get(position)).getTimeIds());
				intent.putExtra("Alarm", ((MedicineItem)items.get(position)).isAlarm());
				intent.putExtra("Now", ((MedicineItem)items.get(position)).isNow());
				list.startActivityForResult(intent, 0);
			}
		}
		else
		{
			// The add row opens an empty editor with the same request code.
			intent = new Intent(activity.getApplicationContext(), MedicineListEdit.class);
			list.startActivityForResult(intent, 0);
		}
	}
}
