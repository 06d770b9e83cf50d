/*
 * Resets the selected photo slot of the meal record to its placeholder picture, releases the
 * slot's bitmap, drops its path and marks the record dirty.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class ImageResetListener implements DialogInterface.OnClickListener
{
	final MealRecord record;

	ImageResetListener(MealRecord record)
	{
		super();
		this.record = record;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		record.photoViews[record.selectedSlot].setImageResource(record.pictureIds[record.selectedSlot]);
		if (record.bitmaps[record.selectedSlot] != null)
		{
			// The bitmap is recycled and then set to null, so the slot no longer refers to freed
			// memory.
			record.bitmaps[record.selectedSlot].recycle();
			record.bitmaps[record.selectedSlot] = null;
		}
		record.photoPaths[record.selectedSlot] = null;
		record.dirty = true;
	}
}
