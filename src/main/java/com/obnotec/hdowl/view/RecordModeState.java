/*
 * Camera mode driven by the record toggle: refresh flips running, updates both start buttons and
 * sends 41018 with 1 or 0, and onDevReturn reads each 41019 reply as a pair. First 0 with second 1
 * starts the video counter; first 0 with second 0 stops it, resets through stop and sends 41002; a
 * nonzero first shows the card error toast and resets. start sends 41014 with 1, where the idle
 * mode sends 0, then calls debounceStart.
 */
package com.obnotec.hdowl.view;

import com.obnotec.hdowl.R;
import com.obnotec.hdowl.widget.TopToast;
import com.meltelin.un.tool.protocol.IoCtrlReply;
import com.meltelin.un.tool.util.DebugLog;
import com.meltelin.un.tool.util.IntPairInfo;

/**
 * Night record mode of camera
 * 
 */
class RecordModeState extends ViewMode {
	final HDMainActivity activity;

	RecordModeState(HDMainActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public String getModeName() {
		return RecordModeState.class.getSimpleName();
	}

	@Override
	public void onDevReturn(IoCtrlReply ctrlReply) {

		int type = ctrlReply.getIOCtrlType();
		DebugLog.logWithLine(
				1,
				activity.tag,
				">>>>ModeNight_onCmdRep:"
						+ type);
		if (41019 == type) {
			IntPairInfo recordStatus = new IntPairInfo(ctrlReply.getData());
			if (recordStatus.first == 0) {
				if (recordStatus.second == 1) {
					DebugLog.log(0, activity.tag, "NAT_CMD_RECORD_ON_OFF_RESP  -- is recording!");
					activity.startCountingVideo();
				} else if (recordStatus.second == 0) {
					DebugLog.log(0, activity.tag, "NAT_CMD_RECORD_ON_OFF_RESP  -- is closing recording!");
					activity.stopCountingVideo();
					stop();

					activity.sendIOCtrlMsg(41002, 1);
				}
			} else {
				TopToast.showToast(activity,
						activity.resources
								.getString(R.string.record_error_check_tfcard));
				stop();
			}

			DebugLog.logWithLine(1, activity.tag,
					">>>>ModeNight_onCmdRep_result:"
							+ recordStatus.first + "|"
							+ recordStatus.second);
		}
	}

	@Override
	void start() {
		activity.sendIOCtrlMsg(41014,
				1);
		activity.debounceStart();
	}

	@Override
	void stop() {
		activity.stopCountingVideo();
		activity.bottomStartButton.setSelected(false);
		activity.lanStartButton.setSelected(false);
		// stop clears running without sending 41018, so it resets only local state and the
		// buttons.
		running = false;
	}

	@Override
	public boolean isActive() {
		if (running) {
			showToast(activity.resources
					.getString(R.string.recording_not_allow_doing_anything));
		}
		return running;
	}

	@Override
	public void refresh() {
		// Before the delay check passes, refresh only shows the storage error and leaves running
		// and both buttons unchanged.
		if (!activity.isLongDelayReached()) {
			activity.showStorageError();
		} else {
			running = !running;
			activity.bottomStartButton.setSelected(running);
			activity.lanStartButton.setSelected(running);
			if (running) {
				activity.sendIOCtrlMsg(41018,
						1);
			} else {
				activity.sendIOCtrlMsg(41018,
						0);
			}
			DebugLog.logWithLine(1, activity.tag,
					"ModeNight_onClickAction:" + running);
		}
	}

}
