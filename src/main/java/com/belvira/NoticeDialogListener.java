package com.belvira;

import android.content.DialogInterface;
import android.os.Process;

/**
 * Like ConfirmDialogListener, but it never touches GameLogic.running. Any non-exit answer unfolds the
 * menu ring; the story dialog's OK also starts story mode.
 */
final class NoticeDialogListener implements DialogInterface.OnClickListener {

    NoticeDialogListener(GameMidlet midlet, int buttonId) {
        this.midlet = midlet;
        this.buttonId = buttonId;
    }

    private GameMidlet midlet;
    private final int buttonId;

    public final void onClick(DialogInterface dialogInterface, int v) {
        switch(buttonId) {
            case R.string.EXIE:{
                if(v == DialogInterface.BUTTON_POSITIVE) {
                    int pid = Process.myPid();
                    Process.killProcess(pid);
                    System.exit(0);
                } else {

                    midlet.gameView.menuRing.unfold();

                }
                break;
            }
            case R.string.story_mode: {
                // OK goes on as single play does (stage select, or the register prompt), and the
                // battle then runs in wheel mode.
                midlet.gameView.menuRing.unfold();
                midlet.gameView.gameState.playerInfo.onItemChosen(0);
                GameLogic.mode = GameLogic.MODE_WHEEL;
                break;
            }
            // OK on the WLAN notice opens the LAN lobby, then unfolds the menu ring as below.
            case R.string.WLAN_MODE:
                midlet.gameView.gameState.changeState(27);
            default: {
                midlet.gameView.menuRing.unfold();
                break;
            }
        }
    }
}
