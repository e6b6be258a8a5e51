/*
 * Runs one share choice: it closes the confirm dialog and shows the sending dialog. It then points
 * the share intent at the target chosen by shareType and opens a system chooser titled with the
 * share label.
 */
package com.obnotec.hdowl.view;

import android.content.Intent;
import android.view.View;

import com.obnotec.hdowl.R;

class ShareClickListener implements View.OnClickListener {
	final ShareDialogListener owner;
	private final int shareType;
	private final Intent shareIntent;

	ShareClickListener(ShareDialogListener owner_, int shareType_,
			Intent shareIntent_) {
		owner = owner_;
		shareType = shareType_;
		shareIntent = shareIntent_;
	}

	@Override
	public void onClick(View v) {
		owner.fragment.dismissDialog(owner.fragment.confirmDialog);
		owner.fragment.showActingDialog(owner.fragment.getResources()
				.getString(R.string.share_sending));

		// Types 0, 1 and 2 each call a different fragment setter; any other value sends the intent
		// unchanged.
		switch (shareType) {
		case 0:
			owner.fragment.setQQComponent(shareIntent);
			break;
		case 1:
			owner.fragment.setWeChatComponent(shareIntent);
			break;
		case 2:
			owner.fragment.setWeChatTimelineComponent(shareIntent);
			break;
		}

		owner.fragment.pendingDismiss = true;
		owner.fragment
				.startActivity(Intent.createChooser(shareIntent,
						owner.fragment.getResources()
								.getString(R.string.file_opt_share)));
	}
}
