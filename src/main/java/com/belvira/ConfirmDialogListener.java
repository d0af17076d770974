/*
 * Reacts to the buttons of the game's confirm dialogs. buttonId is a string resource id fixed when
 * the listener is built, and it picks the dialog; the pressed button then picks the action.
 * Confirming exit ends the process. Every other path sets GameLogic.running to true so the game
 * loop resumes, and most of them also unfold a ring widget.
 */
package com.belvira;

import android.content.DialogInterface;
import android.os.Process;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    ConfirmDialogListener(GameMidlet midlet, int buttonId) {
        this.midlet = midlet;
        this.buttonId = buttonId;
    }

    private GameMidlet midlet;
    private final int buttonId;

    public final void onClick(DialogInterface dialogInterface, int v) {
        // An id with no case of its own takes the default branch, which unfolds the menu ring and
        // resumes the loop.
        switch(buttonId) {
            case R.string.EXIE:{
                // The positive button kills this process by its own pid, then calls System.exit(0)
                // as a second stop.
                if(v == DialogInterface.BUTTON_POSITIVE) {
                    int pid = Process.myPid();
                    Process.killProcess(pid);
                    System.exit(0);
                    GameLogic.running = true;
                } else {
                    // Any other answer unfolds the ring the current state shows and resumes the
                    // game loop.
                    switch(midlet.gameView.gameState.getState()) {
                        case 1: {
                            midlet.gameView.menuRing.unfold();
                            GameLogic.running = true;
                            break;
                        }
                        case 18: {
                            midlet.gameView.pauseRing.unfold();
                            GameLogic.running = true;
                            break;
                        }
                        default: {
                            GameLogic.running = true;
                            break;
                        }
                    }


                }
                break;
            }
            // Confirming returns to the main menu through midlet, while declining reopens the
            // pause ring; either way the loop resumes.
            case R.string.backMainMenu: {
                if(v == DialogInterface.BUTTON_POSITIVE) {
                    midlet.backToMainMenu();
                } else {
                    midlet.gameView.pauseRing.unfold();
                }
                GameLogic.running = true;
                break;
            }
            // This case falls through to the default, so either answer also unfolds the menu ring
            // and resumes the game.
            case R.string.register: {
                if(v == DialogInterface.BUTTON_POSITIVE) {
                    midlet.startSdActivity();
                }
            }
            default: {
                midlet.gameView.menuRing.unfold();
                GameLogic.running = true;
                break;
            }
        }

    }
}
