/*
 * Turns message codes from the game into dialogs or text changes on GameMidlet. Because this
 * Handler is created with the activity, they run on the main thread. Codes with no case are
 * ignored. Codes 9 and 11 index string tables by arg1, and code 14 takes its text from obj.
 */
package com.belvira;

import android.os.Handler;
import android.os.Message;

public final class UiMessageHandler extends Handler
{
	private GameMidlet activity;
	
	public UiMessageHandler(GameMidlet activityIn)
	{
		this.activity = activityIn;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 0:
				this.activity.showConfirmDialog(R.string.register);
				break;
			case 1:
				this.activity.showNoticeDialog(R.string.story_mode);
				break;
			case 2:
				this.activity.showNoticeDialog(R.string.bluetool);
				break;
			case 3:
				this.activity.showNoticeDialog(R.string.WLAN_MODE);
				break;
			case 6:
				this.activity.showConfirmDialog(R.string.EXIE);
				break;
			case 9:
				// arg1 must be a valid index into GameMidlet.stageInfos.
				this.activity.infoStageText.setText(GameMidlet.stageInfos[msg.arg1]);
				break;
			case 10:
				this.activity.infoStageText.setText("");
				break;
			case 11:
				// arg1 selects the same index in both soldierJobs and soldierInfos.
				this.activity.jobSoldierText.setText(GameMidlet.soldierJobs[msg.arg1]);
				this.activity.infoSoldierText.setText(GameMidlet.soldierInfos[msg.arg1]);
				break;
			case 12:
				this.activity.jobSoldierText.setText("");
				this.activity.infoSoldierText.setText("");
				break;
			case 13:
				this.activity.showConfirmDialog(R.string.backMainMenu);
				break;
	
			case 14:
				// obj must be a String; its characters are set as the message-box text.
				char message[] = ((String) msg.obj).toCharArray();
				this.activity.messageBoxText.setText(message,0,message.length);
				break;
			case 15:
				this.activity.messageBoxText.setText("");
				break;
		}
	}
}
