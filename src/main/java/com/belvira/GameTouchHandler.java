/*
 * Turns touch events into game actions for each screen state. A gesture is expected as onPress,
 * any onMove calls, then onRelease; each forwards the point to the shared WheelManager with phase
 * 0, 1 or 2 and branches on game.getState(). touchX/touchY keep the press point and prevX/prevY
 * the last sample, so releases measure total travel and moves measure the step since the last
 * call. pressed, dragging and hitFlag hold one gesture's state and are cleared at every release.
 * In battle states 9 and 15, a press on the skill bar arms a skill, moving over the field raises
 * hitFlag, and releasing there casts it.
 */
package com.belvira;

import android.graphics.Rect;

import app.model.packet.GameUiPacket;
import app.model.packet.PlayGamePacket;
import app.net.ClientSocket;
import app.net.GameServer;
import app.wheel.WheelManager;

public final class GameTouchHandler implements GameResources {
    public final float getMoveX() {
        return moveX; }
    public final float getMoveY() {
        return moveY; }

    private GameManager game;
    private WheelManager input;
    private float touchX;
    private float touchY;
    private float prevX;
    private float prevY;
    /**
     * Rectangles in screen pixels. This class reads only indices 1 (skill bar), 3 (arming area
     * while moving), 4 (camera-pan band), 5 (casting area on release), and 7 and 8 (the two
     * buttons of stage detail page 1).
     */
    private Rect[] hitZones;

    private float cellWidth;
    private float cellHeight;
    /**
     * Latched true once a single move step exceeds 15 pixels, in the pause ring or the camera-pan
     * band. It enables camera panning, and it stops a release from folding the pause ring.
     */
    private boolean dragging = false;
    /**
     * True when the press on the skill bar picked a skill that was ready. Both a cast on release
     * and hitFlag require it, and while it is set, moves do not pan the camera.
     */
    private boolean pressed = false;
    /**
     * True only while the latest move lies in hitZones[3], with a ready skill held and enough
     * resource.
     */
    private boolean hitFlag = false;
    private float[][] cellPositions;
    private int index0 = 0, index1 = 1, index2 = 2, index3 = 3, index4 = 4, index5 = 5, index6 = 6, index7 = 7, index8 = 8;
    public static boolean touchEnabled = true;

    public final boolean isHitFlag() {
        return hitFlag; }

    /**
     * Last point given to onMove, exposed through getMoveX and getMoveY; onPress and onRelease
     * leave it unchanged.
     */
    private float moveX, moveY;

    public GameTouchHandler(GameManager g) {
        cellWidth = 150;
        cellHeight = 100;
        game = g;
        hitZones = new Rect[9];
        hitZones[0] = new Rect(0, 80, 800, 180);
        hitZones[1] = new Rect(0, 0, 600, 79);
        hitZones[2] = new Rect(0, 380, 800, 480);
        hitZones[3] = new Rect(0, 280, 800, 379);
        hitZones[4] = new Rect(0, 181, 800, 379);
        hitZones[5] = new Rect(0, 280, 800, 379);
        hitZones[6] = new Rect(0, 380, 800, 480);
        hitZones[7] = new Rect(70, 336, 230, 406);
        hitZones[8] = new Rect(595, 336, 750, 406);

        cellPositions = new float[12][2];

        // Twelve points on a grid of four columns and three rows. Index 5 is column 1, row 1, so
        // its point is (1*150+100, 1*100+50) = (250, 150).
        for(int i = 0; i < 12; i++) {
            cellPositions[i][0] = (i % 4) * cellWidth + 100;
            cellPositions[i][1] = (i / 4) * cellHeight + 50;
        }

        input = WheelManager.getInstance();
    }

    public final void onPress(float x, float y) {
        touchX = x;
        touchY = y;

        // 0 = press
        input.onTouch(x, y, 0);

        // In the menu (1), stage list (6), unit list (17) and pause (18) states, a press halts the
        // scrolling widget and anchors it, so the following moves and release start from rest.
        switch(game.getState()) {
            case 1: {
                game.gameView.menuRing.stop();
                game.gameView.menuRing.anchor();
                break;
            }
            case 9:
            case 15:
                {

                if(GameLogic.running) {
                    // Skill selection only happens while gameOutcome is -1, the value it holds
                    // before the battle has a result.
                    if (game.playerInfo.gameOutcome == -1) {
                        game.playerInfo.onTouchSlot(x, y);
                        if (WheelManager.contains(x, y, hitZones[1])) {
                            // Skill slots are 63 pixels wide. x = 200 gives slot 3, and anything
                            // from 315 up is clamped to the last slot, 4 (for example, x = 400
                            // would give 6).
                            int slotIndex = (int)(x / 63.0f);

                            if (slotIndex >= 5) {
                                slotIndex = 4;
                            }

                            game.playerInfo.selectedSpell = (byte)game.playerInfo.spawner.getSkillId(slotIndex);

                            // pressed records whether that skill can be cast now; an unready skill
                            // leaves the gesture unable to cast on release.
                            pressed = game.playerInfo.spawner.isSkillReady(game.playerInfo.selectedSpell);
                        }
                    }

                    // While game.cheatMode, a tap in this area sets both player resources and queues
                    // a spawn.
                    if(game.cheatMode) {
                        if (WheelManager.inBounds(x, y, 350.0f, 450.0f, 40.0f, 80.0f)) {
                            game.playerInfo.playerResource2 = game.levelData[game.playerInfo.getLevel()][21];
                            game.playerInfo.playerResource1 = 10000;

                            game.playerInfo.addResource(false, game.playerInfo.playerResource1);
                            game.playerInfo.spawner.fireCharge(false);
                        }
                    }
                }
                    break;
            }

            case 6:{
                game.gameView.stageList.stop();
                game.gameView.stageList.anchor();
                break;
            }
            case 17:{
                game.gameView.unitList.stop();
                game.gameView.unitList.anchor();
                break;
            }
            case 18:{
                game.gameView.pauseRing.stop();
                game.gameView.pauseRing.anchor();
                break;
            }

            default: {
                break;
            }
        }

        // Seeding the previous point with the press point makes the first onMove step measure from
        // where the finger went down.
        prevX = x;
        prevY = y;
    }

    public final void onRelease(float x, float y) {
        // 2 = release
        input.onTouch(x, y, 2);

        switch (game.getState()) {
            case 1: {
                // Only a short tap on the right half, moving under 8 pixels either way, folds
                // the menu ring to open its front item.
                if(x > 400 && game.gameView.menuRing.timeSinceStop() < 1000 &&
                        game.gameView.menuRing.isAtAnchor() && Math.abs(touchX - x) < 8 && Math.abs(touchY - y) < 8) {
                    game.gameView.menuRing.fold();
                }
                break;
            }
            case 6: {
                if(game.cheatMode) {
                    if (x < 100 && y < 50) {
                        // With game.cheatMode, a tap in the top-left corner adds 500 to gold
                        // and turns every slot state of 0 among the twenty into 2.
                        game.gold += 500;

                        for(int i = 0; i < 20; i++) {
                            if(game.levelStates[i] == 0) {
                                game.levelStates[i] = 2;
                            }
                        }
                    }
                }


                // A tap moves less than 10 pixels on both axes between press and release.
                boolean isTap = Math.abs(touchY - y) < 10 && Math.abs(touchX - x) < 10;
                // Only taps above the stage list's centerY + 100 count as list taps; taps below it
                // are left for the detail-page buttons.
                boolean isListTap = y < game.gameView.stageList.centerY + 100 ? isTap : false;

                // With the list at rest, a list tap on the list page opens detail page 1 for the
                // selected stage and fills the unit slots.
                if(game.gameView.stageList.isAtAnchor() && isListTap) {
                    if(game.gameView.detailPage == 0) {
                        int selectedState = game.gameView.stageList.kindAt(game.gameView.stageList.getSelectedIndex());

                        // A locked stage (state 0) does not open the battle slots.
                        if(selectedState !=0) {
                            game.gameView.detailPage = 1;
                            game.playerInfo.initUnitSlots();
                            game.playerInfo.notifyUi();
                        }
                    }

                } else if(isTap) {
                    if(game.gameView.detailPage == 1) {
                        if(WheelManager.contains(x, y, hitZones[7])) {
                            game.playerInfo.enterLevel(game.gameView.stageList.getSelectedIndex());
                        } else if(WheelManager.contains(x, y, hitZones[8])) {
                            game.gameView.detailPage = 0;
                            game.playerInfo.notifyUi();
                        }
                    }
                } else {
                    // A release that moved 10 pixels or more hands the whole horizontal travel to
                    // the list: pressing at x = 300 and releasing at x = 200 gives onDrag(100).
                    game.gameView.stageList.onDrag(touchX - x);
                }

                break;
            }
            case 27: {
                // When localHostSuffix is 0, the join screen is shown. The top half starts a
                // server, the bottom strip clears the typed id (left) or connects with it (right),
                // and the band between them enters digits.
                if(GameServer.localHostSuffix == 0) {
                    if(y < 240) {
                        game.activity.startServer();
                    } else if (y > 400) {
                        if(x < 400) {
                            ClientSocket.clientIdBase = 0;

                        } else {
                            game.activity.connectWifiHost(ClientSocket.clientIdBase);
                        }
                    } else {

                        // Ten columns of 80 pixels give the digits 0 to 9.
                        int actualDigit = (int)(x / 80);

                        // Digits build a number of at most 255. From 25, tapping 3 gives 253, but
                        // tapping 6 would give 256, so the value resets to 0. While the value is
                        // 0, a tap replaces it, so leading zeros are dropped.
                        if(ClientSocket.clientIdBase == 0) {
                            ClientSocket.clientIdBase = actualDigit;
                        } else if ((ClientSocket.clientIdBase * 10) + actualDigit > 255) {
                            ClientSocket.clientIdBase = 0;
                        } else {
                            ClientSocket.clientIdBase = (ClientSocket.clientIdBase * 10) + actualDigit;
                        }

                    }
                } else if(y > 400 && x > 400 && GameServer.clientCount > 0) {
                    PlayGamePacket packet = new PlayGamePacket();
                    packet.action = 0;
                    packet.value = 0;

                    game.activity.netHandler.sendToJoiner(packet);
                    GameLogic.mode = GameLogic.MODE_VERSUS;
                    GameLogic.stageType = 0;
                    game.changeState(9);
                }

                break;
            } case 9:
            case 15: {
                if (GameLogic.running) {

                    // A cast needs the release inside hitZones[5] and pressed set at press time.
                    if (WheelManager.contains(x, y, hitZones[5]) && pressed) {
                        // In mode 2 without NetMessageHandler.isHost, the cast goes through
                        // netHandler as a packet. Its coordinates are world coordinates: the
                        // camera offset plus the screen point.
                        if(GameLogic.mode == GameLogic.MODE_VERSUS && !NetMessageHandler.isHost
                                && game.playerInfo.spawner.isSkillReady(game.playerInfo.selectedSpell)) {
                            GameUiPacket packet = new GameUiPacket();
                            packet.action = 1;
                            packet.value = game.playerInfo.selectedSpell;
                            packet.x = (int)(game.gameView.camera.viewX + x);
                            packet.y = (int)(game.gameView.camera.viewY + y);
                            game.activity.netHandler.sendToHost(packet);
                        } else {
                            game.playerInfo.castSpell(game.playerInfo.playerSide, game.playerInfo.selectedSpell,
                                    game.gameView.camera.viewX + x, game.gameView.camera.viewY + y);
                        }
                    }
                }

                // Once the battle has a result and retreatDelay has run out, a release settles it.
                // On victory (1), the battle's playerResource2 is moved into gold and then zeroed
                // so it is not added twice, and the game is saved.
                if (game.playerInfo.gameOutcome != -1 && game.playerInfo.retreatDelay <= 0) {
                    if(game.playerInfo.gameOutcome == 1) { // VICTORY
                        game.playerInfo.elapsedTime = 0;

                        if(game.playerInfo.playerResource2 > 0) {
                            game.gold += game.playerInfo.playerResource2;

                            game.playerInfo.playerResource2 = 0;
                        }

                        // gold is capped at 999999 before saving.
                        game.gold = game.gold > 999999 ? 999999 : game.gold;

                        game.saveState();

                        // Winning level 19 enters the extra level and state 7. The break leaves
                        // the switch before gameOutcome becomes -2 and before autoDeploy is
                        // cleared.
                        if (game.playerInfo.getLevel() == 19) {
                            game.playerInfo.enterExtraLevel();

                            game.changeState(7);

                            break;
                        }

                    }
                    // Every other settled outcome, including a victory below level 19, ends as -2.
                    game.playerInfo.gameOutcome = -2;
                }
                // disable autoDeploy
                game.playerInfo.autoDeploy = false;
                break;
            }
            case 18: {

                // The pause ring folds only on a release without a drag; a dragged release moves
                // it instead by the vertical travel, y - touchY.
                if (game.gameView.pauseRing.isAtAnchor() && !dragging) {
                    game.gameView.pauseRing.fold();
                } else {
                    // drag panel
                    game.gameView.pauseRing.onDrag(y - touchY);
                }
                break;
            }
            case 17: {
                game.gameView.unitList.onDrag(touchX - x);
                break;
            }
        }
        // Clearing these ends the gesture, so the next onPress starts unarmed and not dragging.
        dragging = false;
        pressed = false;
        hitFlag = false;
    }

    final void onMove(float x, float y) {
        moveX = x;
        moveY = y;

        // 1 = move
        input.onTouch(x, y, 1);

        switch(game.getState()) {
            case 1: {
                // Vertical steps are ignored for the first 100 ms after the ring stopped. After
                // that, a step of at least 8 pixels on the right half drags the ring: a finger
                // moving down 10 pixels gives dy = -10 and onDrag(10).
                float dy = 0;
                if(game.gameView.menuRing.timeSinceStop() > 100) {
                    dy = prevY - y;
                }

                if(x > 400 && Math.abs(dy) >= 8) {
                    game.gameView.menuRing.onDrag(-dy);
                }
                break;
            }
            case 6: {
                if(game.gameView.detailPage == 0 && y < game.gameView.stageList.centerY + 100) {

                    // Only moves above centerY + 100 on the list page count. layoutMode 0 scrolls
                    // by horizontal steps and other modes by vertical steps, each scaled by 1.8:
                    // moving left 10 pixels gives dx = 10 and fling(-18).
                    if(game.gameView.stageList.layoutMode == 0) {
                        float dx = prevX - x;

                        game.gameView.stageList.fling(-dx * 1.8f);

                    } else {
                        float dy = prevY - y;

                        game.gameView.stageList.fling(dy * 1.8f);
                    }
                }

                break;
            }
            case 17: {
                // Same rule as the state 6 stage list, applied to the unit list.
                if(y < game.gameView.unitList.centerY + 100) {

                    if(game.gameView.unitList.layoutMode == 0) {
                        float dx = prevX - x;

                        game.gameView.unitList.fling(-dx * 1.8f);

                    } else {
                        float dy = prevY - y;

                        game.gameView.unitList.fling(dy * 1.8f);
                    }
                }
                break;
            }
            case 18: {
                // Only a single step of more than 15 pixels latches dragging; a slow move made of
                // smaller steps never does.
                float dy = prevY - y;

                if(!dragging) {
                    dragging = Math.abs(dy) > 15;
                }

                break;
            }
            case 9:
            case 15: {
                if (GameLogic.running) {
                    switch (GameLogic.mode) {
                        case GameLogic.MODE_SINGLE:
                        case GameLogic.MODE_VERSUS: {
                            game.playerInfo.onTouchSlot(x, y);

                            // Touches taken by the camera slider never arm a cast or pan the
                            // camera.
                            if (!game.gameView.cameraBinder.touch(x, y)) {
                                // Holding a ready skill over hitZones[3], while the battle is
                                // undecided and the resource suffices, arms the cast; any other
                                // point disarms it.
                                if (WheelManager.contains(x, y, hitZones[3]) &&
                                        game.playerInfo.gameOutcome == -1 &&
                                        pressed &&
                                        game.playerInfo.hasEnoughResource()) {
                                    hitFlag = true;
                                } else {
                                    hitFlag = false;

                                    // Without a held skill, moves in hitZones[4] pan the camera.
                                    // Until dragging latches, the pan is 0; after that, each step
                                    // is scaled by 2.5, so a 20-pixel step left gives dx = 20 and
                                    // dragBy(50).
                                    if (WheelManager.contains(x, y, hitZones[4]) &&
                                            GameLogic.running &&
                                            !pressed) {

                                        float dx = prevX - x;

                                        if (!dragging) {
                                            dragging = Math.abs(dx) > 15;
                                        }

                                        game.gameView.cameraBinder.dragBy(dragging ? dx * 2.5f : 0);
                                    }

                                }
                            } else {
                                hitFlag = false;
                            }

                            break;
                        }
                        // Wheel mode only tracks hitFlag: there are no slot touches, camera slider
                        // or panning. It falls into the default case, which only breaks.
                        case GameLogic.MODE_WHEEL: {

                            if (
                                    WheelManager.contains(x, y, hitZones[3]) &&
                                            game.playerInfo.gameOutcome == -1 &&
                                            pressed &&
                                            game.playerInfo.hasEnoughResource()) {
                                hitFlag = true;
                            } else {
                                hitFlag = false;
                            }
                        }

                        default: {

                            break;
                        }
                    }

                }

                break;
            }

            default: {
                break;
            }
        }
        // The previous point is updated last, so every case above compares against the prior
        // sample.
        prevY = y;
        prevX = x;
    }
}
