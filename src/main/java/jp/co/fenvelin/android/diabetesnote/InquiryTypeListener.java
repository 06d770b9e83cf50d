/*
 * Copies the label chosen in the inquiry type dialog onto the topic button.
 */
package jp.co.fenvelin.android.diabetesnote;

import android.content.DialogInterface;

class InquiryTypeListener implements DialogInterface.OnClickListener
{
	final Inquiry inquiry;

	InquiryTypeListener(Inquiry inquiry)
	{
		super();
		this.inquiry = inquiry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only indexes 0 to 5 take a label from setting_inquiry_type; a higher index leaves the
		// topic unchanged.
		if (which < 6)
		{
			String[] array = inquiry.getResources().getStringArray(R.array.setting_inquiry_type);
			inquiry.topicButton.setStatusText(array[which]);
		}
	}
}
