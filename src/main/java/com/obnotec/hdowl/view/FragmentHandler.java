/*
 * Dispatches the numbered messages that other classes post for the device file fragment. Each code
 * runs one fragment action, with msg.obj carrying a request, reply, file or toast text, and arg1 a
 * toast flag. Messages that arrive after the fragment has lost its activity are dropped.
 */
package com.obnotec.hdowl.view;

import android.os.Handler;
import android.os.Message;

import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.protocol.IoCtrlMessage;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.obnotec.hdowl.manager.FileInfo;
import com.meltelin.un.tool.util.UnToolClient;

class FragmentHandler extends Handler {
	final FileDevFragment fragment;

	FragmentHandler(FileDevFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.getActivity() == null)
			return;
		switch (msg.what) {
		case 0:
			fragment.sendCheckTfCard();
			fragment.fileAdapter.notifyDataSetChanged();
			break;
		case 1:
			// Sends an already built request through the shared client on the handler's thread.
			UnToolClient.getInstance().sendIOCtrlMsg((IoCtrlMessage) msg.obj);
			break;
		case 2:
			fragment.handleRefreshMsg((IoCtrlReply) msg.obj);
			break;
		case 3:
			fragment.sendGetDlUrl((FileInfo) msg.obj);
			break;
		case 4:
			fragment.handleDeleteFiles();
			break;
		case 5:
			fragment.onDeleteFinished();
			break;
		case 6:
			fragment.updateBaseUrl();
			break;
		case 7:
			// An arg1 of 1 passes true to the toast; any other value passes false.
			boolean show = msg.arg1 == 1;
			TopToast.showTopToast(fragment.getActivity(), (String) msg.obj, show);
			break;
		case 8:
			fragment.fileAdapter.notifyDataSetChanged();
			break;
		case 10:
			fragment.handleLatestFile();
			break;
		// Code 9 and any unknown code land here and are ignored.
		default:
			break;
		}
	}
}
