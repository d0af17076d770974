/*
 * Runs one battle of a lane-based strategy game, plus the menu callbacks around it. startBattle
 * reads the current level's row of game.levelData to set up bases or a defended target, money,
 * supply and income. Each frame, updateBattle advances time, pays income on a countdown, checks
 * the stage's win or loss rule and calls tickBattle, which turns queued picks, AI waves and
 * network requests into units through createUnit and spawnUnit. A new unit takes a free lane out
 * of ten per side, or waits in a per-side list until one frees up. Spells go through castSpell to
 * the SkillBar, drawHud draws the button bar and gauges, and resetBattle clears everything so
 * startBattle can run again.
 */
package com.belvira;

import game.Boss;
import game.BossEnemy;
import game.BossMonster;
import game.Entity;
import game.GunnerUnit;
import game.MonsterBase;
import game.Ship;
import game.SkillBar;
import game.Sprite;
import game.Unit;

import app.model.packet.GameUiPacket;
import app.model.packet.SoldierPacket;
import app.sprite.Enemy;
import app.sprite.MoveListener;
import app.wheel.ActionListener;
import app.wheel.WheelListener;
import app.wheel.WheelManager;

import com.galberen.LoginStatusChecker;
import com.common.util.RandomUtil;
import com.qualeren.lib_v1.GameSurfaceView;

import android.os.Message;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public final class GameLogic implements ActionListener,
        WheelListener, MoveListener, GameResources {

    /**
     * gameOutcome holds one of these, or -1 while a battle runs. startBattle sets -1, endBattle
     * sets the result, and updateBattle stops simulating once the value is not -1.
     */
    public static final byte OUTCOME_LOSS = 0;
    public static final byte OUTCOME_WIN = 1;

    /**
     * mode is static, so one value serves every reader. Versus mode adds network traffic: the host
     * sends each lane spawn to the joiner, and the joiner sends its button picks to the host.
     */
    public static final byte MODE_SINGLE = 0;
    public static final byte MODE_WHEEL = 1;
    public static final byte MODE_VERSUS = 2;

    /**
     * Stage kinds are chosen in enterLevel. Ordinary ends when either base dies. Defend is won
     * when specialUnit reports finished and lost when the field stays nearly empty too long. Timed
     * ends when a unit gets near the opposite target point.
     */
    private static final byte TYPE_ORDINARY = 0;
    private static final byte TYPE_DEFEND = 1;
    private static final byte TYPE_TIMED = 2;

    /**
     * aiDifficulty is copied from column 23 of the level row. Only the ordinary branch of
     * scheduleWave acts on it, to decide whether a wave is one unit type or split between two.
     */
    private static final byte AI_EASY = 0;
    private static final byte AI_MID = 1;
    private static final byte AI_HARD = 2;

    public static byte mode;

    /**
     * While this is false, updateBattle simulates nothing in the battle states. startBattle sets
     * it true on every call, even when the battle is already active.
     */
    public static boolean running = true;

    public static byte stageType = 0;

    /**
     * Target points that units walk toward: createUnit aims CPU-side units at the left point and
     * player units at the right point. startBattle sets x 250 and 1800 at y 330. A timed stage
     * widens them to 0 and 2000, the same limits its end check measures against.
     */
    public static float leftX = 0.0F;
    public static float leftY = 0.0F;
    public static float rightX = 0.0F;
    public static float rightY = 0.0F;

    /**
     * The unit type the CPU side builds next. Wave queues, network requests and local picks made
     * while playerSide is true write it just before calling spawnUnit(true, ...).
     */
    private int selectedUnit;

    /**
     * CPU counterparts of playerResource1 and playerResource2. The first is money spent on units.
     * The second is the pool that builds refund into and unforced spells spend, capped by level
     * column 22.
     */
    private int cpuResource1;
    private int cpuResource2;

    /**
     * Gauge fill fractions. drawHud recomputes both only while gameOutcome is -1, so after the
     * battle ends the bars keep their last values.
     */
    private float enemyHealthRatio;

    /**
     * Rank given to CPU units. scheduleWave sets 0, or in a timed stage the level cap for the
     * chosen type, and onMoveEnd sets 4 for menu waves. createUnit clamps it to unitCapTable only
     * when the unit is paid for.
     */
    private int unitLevel;

    /**
     * Reset to 1 by initUnitSlots, and set to RandomUtil.nextInt(10, 50) each time createUnit
     * builds a unit for that side.
     */
    private int playerSpawnDelay;
    private int cpuSpawnDelay;

    /**
     * Both are zeroed by initUnitSlots, and each goes up by one per tickBattle call.
     */
    private int stepCounter;
    private int frameCounter;

    /**
     * Slot picked on the upgrade screen: 0 or 1 from items 12 and 13, and -1 after onCancel.
     */
    private byte selectedSlot;

    /**
     * updateBattle measures each frame's deltaTime from this stamp. startBattle refreshes it, so
     * the first battle frame does not count the time spent in menus.
     */
    private long lastUpdateTime;

    /**
     * Unit type shown on each bottom-bar button, 16 entries, with 16 marking a locked or empty
     * button. Built by initUnitSlots or initUnitMenu. drawHud and onTouchSlot index it by button
     * position.
     */
    private int[] slotUnits;
    private int slotCount;

    /**
     * The steerable hero created only in wheel mode. updateBattle turns it by the stick angle and
     * the camera follows it.
     */
    private Ship floatingLabel;

    /**
     * Castles of an ordinary stage, built in startBattle. The death of either one decides the
     * outcome, and selectWave and pending triggers aim spells at enemyBase's position.
     */
    private BossMonster playerBase;
    private BossMonster enemyBase;

    /**
     * The unit type the player side builds next, chosen from the bottom bar or menu items and read
     * by createUnit when side is false.
     */
    private int selectedUnitId;

    private float playerHealthRatio;

    public byte gameOutcome;

    /**
     * Row index into game.spellCost. initUnitButtons sets it to 6. castSpell reads the cost from
     * column 9 and the axis, range and power from columns 4, 5 and 10 of that row, whatever skill
     * id is cast.
     */
    public byte selectedSpell;

    /**
     * Target unit of a defend stage, made by createBoss. resetBattle sets it to null.
     */
    public MonsterBase specialUnit;

    /**
     * Player money (1), second pool (2) and supply (3). Building a unit spends 1 and 3 and adds a
     * refund to 2, capped by level column 21. onMoveEnd moves pool 2 into money.
     */
    public int playerResource1;
    public int playerResource2;
    public int playerResource3;
    /**
     * CPU supply. In versus mode it starts equal to the player's; otherwise it comes from level
     * column 7.
     */
    public int cpuResource3;

    private float healthBarX = 350;
    private float healthBarY = 40;
    private float moneyBarX = 350;
    private float moneyBarY = 60;
    private float unitBarX = 350;
    private float unitBarY = 80;

    /**
     * When true, the local player acts for the CPU-side resources: castSpell, hasEnoughResource
     * and onItemChosen then use selectedUnit and the cpu fields. Ordinary and timed stages set it
     * to !NetMessageHandler.isHost.
     */
    public boolean playerSide = false;

    /**
     * startBattle only initializes a battle while this is false, and resetBattle clears it.
     * onItemChosen's settings screen uses it to return to the pause menu instead of the main menu.
     */
    public boolean active = false;

    /**
     * While true, tickBattle takes one entry from pendingSpawns and one from pendingOffers per
     * call. It closes itself once both lists are empty.
     */
    private boolean queueOpen = true;
    /**
     * Gates per-mode player spawning in tickBattle. Wheel mode turns it off when pendingPicks runs
     * dry. While it is false, autoDeploy makes tickBattle try a paid player spawn every tick.
     */
    private boolean spawnEnabled = true;

    /**
     * Set on every income cycle of a timed stage. tickBattle then keeps building the selected
     * player unit each tick until supply drops below that unit's need.
     */
    private boolean waitingForPick = false;

    /**
     * onTouchSlot sets this to NetMessageHandler.isHost. drawHud also uses it to show the
     * selection marker under the touch point.
     */
    public boolean autoDeploy = false;

    /**
     * Row index shared by levelData, unitCapTable, unitLocks and levelStates. It starts at 0.
     * enterLevel, notifyUi and enterExtraLevel change it.
     */
    private int currentLevel = -1;

    /**
     * Income countdown in milliseconds. When incomeTimer runs out, a single-mode battle grows
     * incomeAccumulator by level column 20 and restarts the countdown from it, clamped between
     * columns 19 and 18.
     */
    private int incomeAccumulator = 0;
    private int incomeTimer = 0;

    /**
     * Defend-stage grace period, counted in updates. It starts at 330, every player spawn resets
     * it to 165, and it only counts down after the time limit once the field holds at most one
     * entity.
     */
    private int bossWaitTimer = 0;

    /**
     * Denominator of the money bar. It equals playerResource1 at battle start and after each
     * player addResource, so the bar then reads full.
     */
    private int totalResource = 0;

    /**
     * Entry fee of a timed stage, taken from level column 29 in enterLevel and deducted from gold
     * in startBattle.
     */
    private int unlockCost = 5000;

    /**
     * Gold required to enter a defend stage. It is only set on a defend entry, and the HUD
     * subtracts it from money in both the defend and timed ratios.
     */
    private int minimumResource = 150;

    private boolean pendingFlag = false;

    /**
     * Last touched button index. onTouchSlot plays a selection sound only when a different button
     * is touched.
     */
    private byte lastSelectedIndex = -1;

    private byte aiDifficulty = AI_EASY;

    /**
     * spawnTable row picked by selectWave. The next onMoveEnd builds that row's wave once and then
     * sets useDefaultWave back to true.
     */
    private int selectedMenuIndex = 0;

    /**
     * Row into game.waveTable for the next AI wave. scheduleWave advances it and wraps it back
     * into the later part of the table.
     */
    public int waveIndex = 0;

    private int cpuTechLevel = 0;

    /**
     * Counts income cycles: every third cycle advances the scene renderer to its next stage.
     */
    private int gameTicks = 0;

    private boolean useDefaultWave = true;

    /**
     * Frames updateBattle waits in state 3 before loading textures and switching to state 1.
     */
    public int startDelay = 80;
    public int retreatDelay = 80;

    /**
     * Milliseconds of battle time summed from deltaTime. It is compared with level columns 26 and
     * 27 for the rating and with column 32 for the time limits.
     */
    public long elapsedTime = 0;

    /**
     * Skill id that selectWave could not cast yet, or -1. An ordinary-stage update casts it as
     * soon as the skill is ready.
     */
    private int pendingTrigger = -1;

    /**
     * True after the touch landed on a non-empty button. drawHud then shows the chosen unit under
     * the finger while autoDeploy is on.
     */
    private boolean hasPendingSelection = false;

    /**
     * Scale per skill id, 0 to 12, filled by initUnitButtons. drawSpellMarker sizes the markers
     * from it and castSpell sizes the horizontal jitter from it.
     */
    private float[] unitScales = new float[13];

    /**
     * Button i spans from x 15 + 65 * i. For example, a touch at x 145 maps to (145 - 15) / 65 = 2
     * in onTouchSlot.
     */
    private int slotBarLeft = 15;
    private int slotBarSpacing = 65;

    /**
     * Lanes per side. Lane i sits at y 290 + 10 * i, so the ten lanes cover y 290 to 380.
     */
    private final int maxUnits;

    /**
     * Counts every unit that spawnUnit had to put on a wait list.
     */
    private int queuedCount = 0;

    private GameManager game;

    private WheelManager input;

    /**
     * SkillBar holding the spell buttons. castSpell checks readiness with it, updateBattle
     * advances its timers, and drawHud and drawSpawner draw it.
     */
    public SkillBar spawner;

    /**
     * Unit types the CPU side still has to build. pendingOffers holds a menu wave, built without
     * cost and only while playerResource3 > 0. pendingSpawns holds an AI wave, built with cost.
     */
    private Vector pendingOffers;
    private Vector pendingSpawns;
    // Spawns from the network threads, {type, side}, built by tickBattle on the game loop.
    private Vector netSpawns = new Vector();
    /**
     * Wheel-mode player unit types, built one per tick until the list is empty.
     */
    private Vector pendingPicks;
    /**
     * Per button index, the number of waiting units of that type: raised when a unit is queued and
     * lowered when it leaves the wait list.
     */
    private int[] unitCounts;

    /**
     * First-in first-out lists of units already built but without a free lane. They are not in
     * game.entities until spawnQueued places them.
     */
    private Vector playerWaitList;
    private Vector cpuWaitList;

    /**
     * Lane occupancy per side. An entry is cleared in tickBattle once its unit has moved off the
     * spawn point or died.
     */
    private GunnerUnit[] playerSlots;
    private GunnerUnit[] cpuSlots;

    /**
     * Scratch list reused by findFreeSlot for both sides, so no list is allocated per call.
     */
    private Vector freeSlotScratch;

    /**
     * Build counters per side, raised only by paid builds in createUnit and zeroed at battle start
     * and reset.
     */
    public int playerBuilds;
    public int cpuBuilds;

    public int playerScore;
    public int cpuScore;

    /**
     * Registers itself as game.playerInfo before anything else, so code reaching it through the
     * manager, such as castSpell's spellCost lookups, sees this same object. currentLevel starts
     * at row 0.
     */
    public GameLogic(GameManager m) {
        maxUnits = 10;
        queuedCount = 0;
        game = m;
        m.playerInfo = this;

        input = WheelManager.getInstance();
        spawner = new SkillBar(game);
        spawner.offsetX = 35.0F;
        spawner.offsetY = 58.0F;

        pendingOffers = new Vector();
        pendingSpawns = new Vector();
        pendingPicks = new Vector();
        // Sized 16 to match slotUnits, so every button index has a counter.
        unitCounts = new int[16];
        playerWaitList = new Vector();
        cpuWaitList = new Vector();
        playerSlots = new GunnerUnit[maxUnits];
        cpuSlots = new GunnerUnit[maxUnits];
        freeSlotScratch = new Vector();

        playerBuilds = 0;
        cpuBuilds = 0;
        playerScore = 0;
        cpuScore = 0;

        currentLevel = 0;
        elapsedTime = 0;
    }

    // Picks a random empty lane, or -1 when all lanes are taken.
    private int findFreeSlot(GunnerUnit[] slots) {
        // Collects the indices of empty lanes, then returns one chosen by RandomUtil.nextInt(0,
        // size). For example, with lanes 1, 4 and 7 empty, the scratch list is [1, 4, 7] and one
        // of them is returned.
        for (int i = 0; i < maxUnits; i++) {
            if (slots[i] == null) {
                freeSlotScratch.add(Integer.valueOf(i));
            }
        }
        int size = freeSlotScratch.size();
        int slot = size > 0 ? ((Integer) freeSlotScratch.elementAt(RandomUtil.nextInt(0, size))).intValue() : -1;
        // The list is cleared before returning, so the next call, possibly for the other side,
        // starts empty.
        freeSlotScratch.clear();
        return slot;
    }

    /**
     * Records the result, turns off the stick, resets the camera offset and the result animation
     * frames, and sets every unit's targetMode to 0. A win also rates the level, pays the reward
     * and opens the next level; a defend loss costs gold.
     */
    private void endBattle(byte outcome) {
        WheelManager.getInstance().stickEnabled = false;
        gameOutcome = outcome;
        game.gameView.offsetX = 0;
        game.gameView.offsetY = 0;
        game.gameView.ratingFrame = game.gameView.resultFrame = 0;
        retreatDelay = 80;
        int size = game.entities.size();
        for (int i = 0; i < size; i++) {
            Entity e = (Entity) game.entities.get(i);
            // Entity type 1 is cast to Unit, the same convention castSpell and resetBattle follow.
            if (e.getType() == 1) {
                ((Unit) e).targetMode = 0;
            }
        }
        if (outcome == OUTCOME_WIN) {
            game.playSound((byte) 44);
            // Resource 1 is zeroed first, so an ordinary-stage win adds nothing to gold
            // below.
            playerResource1 = 0;
            // the faster the level is cleared, the higher the rating and reward
            if (elapsedTime <= game.levelData[currentLevel][26]) {
                // The rating is 5, 4 or 3 by how elapsedTime compares with columns 26 and 27; the
                // max with the stored state keeps an earlier better rating. Example: with columns
                // 26 = 60000 and 27 = 90000, a 75000 ms ordinary win stores max(old, 4) and sets
                // pool 2 to 1.5 × column 21, so 300 when column 21 is 200. In a defend stage the
                // reward grows with time instead: one, two or three times column 29.
                game.levelStates[currentLevel] = 5;
                if (stageType == TYPE_ORDINARY) {
                    playerResource2 = game.levelData[currentLevel][21] * 2;
                } else if (stageType == TYPE_DEFEND) {
                    playerResource1 = game.levelData[currentLevel][29];
                }
            } else if (elapsedTime <= game.levelData[currentLevel][27]) {
                game.levelStates[currentLevel] = game.levelStates[currentLevel] < 4 ? (byte) 4 : game.levelStates[currentLevel];
                if (stageType == TYPE_ORDINARY) {
                    playerResource2 = (int) (1.5 * game.levelData[currentLevel][21]);
                } else if (stageType == TYPE_DEFEND) {
                    playerResource1 = game.levelData[currentLevel][29] * 2;
                }
            } else {
                game.levelStates[currentLevel] = game.levelStates[currentLevel] < 3 ? (byte) 3 : game.levelStates[currentLevel];
                if (stageType == TYPE_ORDINARY) {
                    playerResource2 = game.levelData[currentLevel][21];
                } else if (stageType == TYPE_DEFEND) {
                    playerResource1 = game.levelData[currentLevel][29] * 3;
                }
            }
            // A timed win always pays twice column 29, replacing whatever the rating band set.
            if (stageType == TYPE_TIMED) {
                playerResource1 = game.levelData[currentLevel][29] * 2;
            }
            // Only money is added to gold here; pool 2 stays in the battle state.
            game.gold += playerResource1;
            // unlock the next level
            if (currentLevel + 1 < game.stageListSize && game.levelStates[currentLevel + 1] == 0) {
                game.levelStates[currentLevel + 1] = 2;
                // When the next level is a timed one (column 28 equals 2), the level after it is
                // opened too.
                if (game.levelData[currentLevel + 1][28] == 2) {
                    game.levelStates[currentLevel + 2] = 2;
                }
            }
        } else {
            if (stageType == TYPE_DEFEND) {
                // Losing a defend stage costs 10 percent of gold, truncated. For example,
                // 1005 becomes 904.
                game.gold = (int) (game.gold - game.gold * 0.1F);
            }
            game.playSound((byte) 45);
        }
    }

    /**
     * Builds a SoldierPacket with action 0 and the unit's type, position and zoom truncated to
     * int, then sends it to the joiner. Every call site sends only in versus mode on the host.
     */
    private void sendAttackEvent(int unitType, int x, int y, int scale) {
        SoldierPacket packet = new SoldierPacket();
        packet.action = 0;
        packet.unitType = unitType;
        packet.scale = scale;
        packet.x = x;
        packet.y = y;
        game.activity.netHandler.sendToJoiner(packet);
    }

    /**
     * Moves the head of the side's wait list into a random free lane. If no lane is free, the unit
     * keeps waiting. Callers only call this when the list is not empty.
     */
    private void spawnQueued(boolean side) {
        GunnerUnit[] slots;
        Vector waitQueue;
        if (side) {
            waitQueue = cpuWaitList;
            slots = cpuSlots;
        } else {
            waitQueue = playerWaitList;
            slots = playerSlots;
        }
        int slot = findFreeSlot(slots);
        if (slot != -1) {
            GunnerUnit unit = (GunnerUnit) waitQueue.elementAt(0);
            waitQueue.remove(0);
            slots[slot] = unit;
            // CPU units enter at x 2030 and player units at x -30, just off the field. Slot 3, for
            // example, puts the unit at y 320.
            unit.setPosition(side ? 2030 : -30, slot * 10 + 290);
            unit.syncRenderer();
            game.addEntity(unit);
            if (mode == MODE_VERSUS && NetMessageHandler.isHost) {
                sendAttackEvent(unit.unitType, (int) unit.getX(), (int) unit.getY(), (int) unit.zoom);
            }
            try {
                // If the type is not on the button bar, indexOfSlot returns -1, the array access
                // throws, and the catch prints the side and type instead.
                unitCounts[indexOfSlot(unit.unitType)]--;
            } catch (Exception e) {
                System.out.println("GameLogic.BronSolider() iscpu " + side);
                System.out.println("GameLogic.BronSolider() typeID " + unit.unitType);
            }
        }
    }

    /**
     * Builds a unit for one side, or returns null when the selected type is 16 or a paid build
     * cannot be afforded. Paid builds check money against unitCost and supply against unitSupply,
     * deduct both, and add unitRefund to pool 2 up to the level cap. Example: cost 100, supply 2,
     * refund 30, money 250, supply 5, pool 390 and cap 400 give money 150, supply 3 and pool 420,
     * clamped to 400.
     */
    private GunnerUnit createUnit(boolean side, boolean consumeCredits) {

        int typeIndex;
        int unitType;

        // unitCost, unitSupply and unitRefund all read the player's rank for the type, even for
        // the CPU side, whose new unit gets unitLevel as its rank.
        if (consumeCredits) {

            if (side) {
                unitType = selectedUnit;

                if (unitType == 16) return null;
                if (cpuResource1 < unitCost(unitType)) return null;
                if (cpuResource3 < unitSupply(unitType)) return null;

                typeIndex = unitLevel;

                cpuResource1 -= unitCost(unitType);
                cpuResource3 -= unitSupply(unitType);
                cpuResource2 += unitRefund(unitType);

                cpuBuilds++;

                int cap = game.levelData[currentLevel][22];
                if (cpuResource2 > cap) {
                    cpuResource2 = cap;
                }
            } else {
                unitType = selectedUnitId;

                if (unitType == 16) return null;
                if (playerResource1 < unitCost(unitType)) return null;
                if (playerResource3 < unitSupply(unitType)) return null;

                typeIndex = game.unitRanks[unitType];

                playerResource1 -= unitCost(unitType);
                playerResource3 -= unitSupply(unitType);
                playerResource2 += unitRefund(unitType);

                playerBuilds++;

                int cap = game.levelData[currentLevel][21];
                if (playerResource2 > cap) {
                    playerResource2 = cap;
                }
            }

            // The rank is clamped to this level's cap only on paid builds; free builds keep
            // unitLevel or the player rank unchanged.
            int maxLevel = game.unitCapTable[currentLevel][unitType];
            if (typeIndex > maxLevel) {
                typeIndex = maxLevel;
            }

        } else if (side) {
            unitType = selectedUnit;
            if (unitType == 16) return null;
            typeIndex = unitLevel;
        } else {
            unitType = selectedUnitId;
            if (unitType == 16) return null;
            typeIndex = game.unitRanks[unitType];
        }

        // Type 9 draws from sprite sheet 16; every other type uses its own sheet.
        int spriteType = unitType == 9 ? 16 : unitType;

        GunnerUnit newUnit;

        if (side) {
            newUnit = new GunnerUnit(game.unitSheets[spriteType], unitType, 1, typeIndex, game.unitStats[typeIndex][unitType], side, !consumeCredits);
            newUnit.targetPoint.x = (int) leftX;
            newUnit.targetPoint.y = (int) leftY;
            // CPU units walk toward the left target point and player units toward the right one,
            // as the target points are at creation time.
            cpuSpawnDelay = RandomUtil.nextInt(10, 50);
        } else {
            newUnit = new GunnerUnit(game.unitSheets[spriteType], unitType, 0, typeIndex, game.unitStats[typeIndex][unitType], side, !consumeCredits);
            newUnit.targetPoint.x = (int) rightX;
            newUnit.targetPoint.y = (int) rightY;
            playerSpawnDelay = RandomUtil.nextInt(10, 50);
        }

        return newUnit;
    }

    /**
     * Column 13 of the unit's stats row at the player's current rank. Type 16 marks an empty
     * button and costs nothing. unitRefund reads column 14 the same way.
     */
    private int unitCost(int unitType) {
        return unitType == 16 ? 0 : game.unitStats[game.unitRanks[unitType]][unitType][13];
    }

    private int unitRefund(int unitType) {
        return unitType == 16 ? 0 : game.unitStats[game.unitRanks[unitType]][unitType][14];
    }

    /**
     * Appends a type to the bar while fewer than 15 are stored. Once 15 are stored, each further
     * call overwrites index 15 without raising slotCount.
     */
    private void addSlotUnit(int unitType) {
        if (slotCount < 15) {
            slotUnits[slotCount] = unitType;
            slotCount++;
        } else {
            slotUnits[slotCount] = unitType;
        }
    }

    /**
     * Returns the first button holding the type, or -1. Since 16 can fill several buttons, looking
     * up 16 finds the first locked one.
     */
    private int indexOfSlot(int unitType) {
        for (int i = 0; i < slotUnits.length; i++) {
            if (slotUnits[i] == unitType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fills the spell bar for the stage: skills 1 to 5 for ordinary and defend stages, or skill 12
     * five times for a timed stage. It then resets the spell selection and the per-skill marker
     * scales.
     */
    private void initUnitButtons() {
        switch (stageType) {
            case TYPE_ORDINARY:
            case TYPE_DEFEND:
                spawner.addSkill(1);
                spawner.addSkill(2);
                spawner.addSkill(3);
                spawner.addSkill(4);
                spawner.addSkill(5);
                break;
            case TYPE_TIMED:
                spawner.addSkill(12);
                spawner.addSkill(12);
                spawner.addSkill(12);
                spawner.addSkill(12);
                spawner.addSkill(12);
                break;
            default:
                break;
        }
        spawner.initLevels();
        selectedSpell = 6;
        unitScales[0] = 0.74F;
        unitScales[1] = 0.74F;
        unitScales[5] = 6.0F;
        unitScales[6] = 1.0F;
        unitScales[12] = 1.0F;
        unitScales[8] = 2.5F;
        unitScales[7] = 1.0F;
        unitScales[4] = 2.5F;
        unitScales[11] = 1.0F;
        unitScales[2] = 3.0F;
        unitScales[9] = 1.0F;
        unitScales[10] = 1.0F;
        unitScales[3] = 1.0F;
    }

    /**
     * One simulation step, in fixed order: network spawns, queued AI entries, player spawning by
     * mode, one wait-list unit per side, then freeing lanes. Lanes are freed last, so a lane
     * emptied this tick is only reused on the next one.
     */
    private void tickBattle() {
        while (netSpawns.size() > 0) {
            int[] spawn = (int[]) netSpawns.remove(0);
            // Side flag 1 means the CPU side, which builds selectedUnit; 0 builds selectedUnitId.
            if (spawn[1] == 1) {
                selectedUnit = spawn[0];
            } else {
                selectedUnitId = spawn[0];
            }
            // The host pays for the joiner's pick; the joiner builds what the host sent for free.
            spawnUnit(spawn[1] == 1, NetMessageHandler.isHost);
        }
        // At most one wave unit and one menu unit come out per tick. The menu unit is built for
        // free, but only while the player's supply is above zero.
        if (queueOpen) {
            if (pendingSpawns.size() == 0 && pendingOffers.size() == 0) {
                queueOpen = false;
            } else {
                if (pendingSpawns.size() > 0) {
                    selectedUnit = (Integer) pendingSpawns.get(0);
                    pendingSpawns.remove(0);
                    spawnUnit(true, true);
                }

                if (pendingOffers.size() > 0 && playerResource3 > 0) {
                    selectedUnit = (Integer) pendingOffers.get(0);
                    pendingOffers.remove(0);
                    spawnUnit(true, false);
                }
            }
        }

        frameCounter++;

        if (spawnEnabled) {
            switch (mode) {
                case MODE_SINGLE:
                    // In single mode only a timed stage spawns here: it builds the player's
                    // selection every tick and stops at the first tick when supply no longer
                    // covers that unit.
                    if (stageType == TYPE_TIMED && waitingForPick) {
                        spawnUnit(false, true);
                        if (playerResource3 < unitSupply(selectedUnitId)) {
                            waitingForPick = false;
                        }
                    }
                    break;
                case MODE_WHEEL:
                    // Wheel mode builds one queued pick per tick and switches spawning off when
                    // the queue is empty, which hands control to autoDeploy.
                    if (pendingPicks.size() == 0) {
                        spawnEnabled = false;
                        break;
                    }
                    selectedUnitId = (Integer) pendingPicks.get(0);
                    pendingPicks.remove(0);
                    spawnUnit(false, true);
                    break;
                default:
                    break;
            }
        } else if (autoDeploy) {
            spawnUnit(false, true);
        }

        stepCounter++;

        // The CPU list drains first. Each side places at most one waiting unit per tick, and only
        // when findFreeSlot finds a lane.
        if (cpuWaitList.size() > 0) {
            spawnQueued(true);
        }
        if (playerWaitList.size() > 0) {
            spawnQueued(false);
        }

        // free a lane once its unit has walked off the spawn point or died
        for (int i = 0; i < maxUnits; i++) {
            // A player unit frees its lane past x 30, 60 units from where it entered at -30. A CPU
            // unit frees its lane below x 1970, 60 units from its entry at 2030.
            if (playerSlots[i] != null && (playerSlots[i].getX() > 30.0F || playerSlots[i].isDead())) {
                playerSlots[i].anchor();
                playerSlots[i] = null;
            }
            if (cpuSlots[i] != null && (cpuSlots[i].getX() < 1970.0F || cpuSlots[i].isDead())) {
                cpuSlots[i].anchor();
                cpuSlots[i] = null;
            }
        }
    }

    /**
     * Queues the next AI wave into pendingSpawns. The count comes from column 3 of the wave row,
     * and the unit types from the columns picked by router. It opens the queue so tickBattle
     * builds one unit per tick.
     */
    private void scheduleWave() {
        queueOpen = true;
        unitLevel = 0;
        int count = game.waveTable[waveIndex][3];
        // Picks one of the wave row's unit columns. It decides the single type of an unsplit wave
        // and the first type of a split one.
        int router = RandomUtil.nextInt(0, 3);
        float splitRatio = 0.5F;
        boolean splitWave;
        int unitA;
        waveSelect:
        switch (stageType) {
            case TYPE_ORDINARY:
                unitA = game.waveTable[waveIndex][router];
                // Easy always sends one type. Mid splits on a coin flip of nextInt(0, 100) > 50
                // with a 0.3 share. Hard always splits at 0.5.
                switch (aiDifficulty) {
                    case AI_EASY:
                        splitWave = true;
                        break;
                    case AI_MID:
                        splitWave = RandomUtil.nextInt(0, 100) > 50;
                        splitRatio = 0.3F;
                        break;
                    case AI_HARD:
                        splitWave = false;
                        break;
                    default:
                        splitWave = true;
                        break;
                }
                break;
            case TYPE_TIMED:
                switch (aiDifficulty) {
                    case AI_EASY:
                    case AI_MID:
                    case AI_HARD: {
                        // look for a player unit to counter
                        int size = game.entities.size();
                        int enemyType = -1;
                        // Takes the first living unit whose isActive is false, which the timed end
                        // check treats as the player's side, and counters its type.
                        for (int i = 0; i < size; i++) {
                            Entity e = (Entity) game.entities.get(i);
                            if (!e.isDead() && e.getType() == 1) {
                                GunnerUnit unit = (GunnerUnit) e;
                                if (!unit.isActive()) {
                                    enemyType = unit.unitType;
                                    break;
                                }
                            }
                        }
                        if (enemyType < 0) {
                            unitA = game.waveTable[waveIndex][router];
                            splitWave = true;
                            break waveSelect;
                        }
                        int unitB = -1;
                        // Walks the wave row's three columns and takes the first one whose
                        // relationTable entry against the enemy type is negative. Without one, the
                        // last column with entry 0 is used, and failing both, the router column.
                        for (int i = 0; i < 3; i++) {
                            int unitC = game.waveTable[waveIndex][i];
                            if (game.relationTable[enemyType][unitC] < 0) {
                                unitB = i;
                                break;
                            }
                            if (game.relationTable[enemyType][unitC] == 0) {
                                unitB = i;
                            }
                        }
                        if (unitB < 0) {
                            unitA = game.waveTable[waveIndex][router];
                        } else {
                            unitA = game.waveTable[waveIndex][unitB];
                        }
                        // The wave's rank is the level cap for the chosen type, so counter units
                        // arrive at full strength.
                        unitLevel = game.unitCapTable[currentLevel][unitA];
                        break;
                    }
                    default:
                        unitA = 0;
                        break;
                }
                // Every timed-stage wave is a single unit type, whichever path chose unitA.
                splitWave = true;
                break;
            default:
                splitWave = true;
                unitA = 0;
                break;
        }
        // An unsplit wave queues count copies of unitA. A split wave queues the router column's
        // type and then the next column's type, wrapping 2 to 0.
        if (splitWave) {
            for (int i = 0; i < count; i++) {
                pendingSpawns.add(Integer.valueOf(unitA));
            }
        } else {
            int n1 = game.waveTable[waveIndex][router];
            // Example: count 7 at ratio 0.3 gives (int) 2.1 = 2 of the first type and 5 of the
            // second; at ratio 0.5 it gives 3 and 4.
            int firstCount = (int) (splitRatio * count);
            for (int i = 0; i < firstCount; i++) {
                pendingSpawns.add(Integer.valueOf(n1));
            }
            int n2 = (router + 1) % 3;
            int n3 = game.waveTable[waveIndex][n2];
            int difference = count - firstCount;
            for (int i = 0; i < difference; i++) {
                pendingSpawns.add(Integer.valueOf(n3));
            }
        }
        // After the last wave row from column 30, play restarts at 60 to 100 percent of that
        // count. Example: 10 rows and a draw of 75 give (int) (10 × 75 × 0.01) = 7.
        waveIndex++;
        if (waveIndex >= game.levelData[currentLevel][30]) {
            waveIndex = (int) (game.levelData[currentLevel][30] * RandomUtil.nextInt(60, 100) * 0.01F);
        }
    }

    /**
     * Level column 25 picks the boss class and its animation. Any other value leaves specialUnit
     * as it was.
     */
    private void createBoss() {
        switch (game.levelData[currentLevel][25]) {
            case 0:
                specialUnit = new BossEnemy(game.bossAnimations[0], game.unitStats[0][0]);
                break;
            case 1:
                specialUnit = new Boss(game.bossAnimations[2], game.unitStats[0][0]);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the bar with every type from 0 to 15 except 0, 2, 5 and 9, which is 12 buttons. Each
     * one gets a matching entry in the unit list, numbered by count.
     */
    public final void initUnitMenu() {
        int count = 0;
        slotUnits = new int[16];
        slotCount = 0;
        for (int i = 0; i < 16; i++) {
            switch (i) {
                case 0:
                case 2:
                case 5:
                case 9:
                    break;
                default:
                    addSlotUnit(i);
                    game.gameView.unitList.addSlot(10, count);
                    count++;
                    break;
            }
        }
        game.gameView.unitList.unfold();
    }

    @Override
    public final void onMove(float x, float y) {
        // The battle menu grows by 1 percent per unit of y; y = 20, for example, scales it to 1.2.
        game.gameView.battleMenu.scale = 1.0F + 0.01F * y;
    }

    /**
     * Builds a paid unit for the given side and drops it at an exact point. It skips the lanes and
     * wait lists, so it works even when every lane is taken.
     */
    public final void spawnUnitAt(float cx, float cy, boolean enemy) {
        GunnerUnit unit = createUnit(enemy, true);
        if (unit != null) {
            unit.setPosition(cx, cy);
            unit.syncRenderer();
            game.addEntity(unit);
            if (mode == MODE_VERSUS && NetMessageHandler.isHost) {
                sendAttackEvent(unit.unitType, (int) unit.getX(), (int) unit.getY(), (int) unit.zoom);
            }
        }
    }

    /**
     * Accepts only spawnTable rows with a positive column 0. The row's wave is built at the next
     * onMoveEnd. Its trigger skill in column 1 is cast now at the enemy base if ready, or else
     * remembered as pendingTrigger.
     */
    public final void selectWave(int index) {
        if (game.spawnTable[index][0] > 0) {
            selectedMenuIndex = index;
            useDefaultWave = false;
            byte trigger = (byte) game.spawnTable[selectedMenuIndex][1];
            if (trigger >= 0) {
                if (spawner.isSkillReady(trigger)) {
                    castSpell(true, trigger, enemyBase.getX(), enemyBase.getY());
                } else {
                    pendingTrigger = trigger;
                }
            }
        }
    }

    /**
     * Draws the aiming marker for a skill: an animated ring for ids 0 and 1 and the default case,
     * and a pulsing full-width strip for ids 3 and 5.
     */
    public final void drawSpellMarker(GameManager game, GL10 gl, int type, float cx, float cy) {
        // Snaps the marker's y to a multiple of 10: 347 becomes 340.
        cy = (int) cy / 10 * 10;
        switch (type) {
            // The taking of frameIndex modulo the sequence length writes the wrapped value back,
            // so the shared counter stays within range for these cases.
            case 0:
            case 1:
                game.gameView.frameIndex++;
                game.messageSprite.setSequence(6);
                game.messageSprite.setFrame(game.gameView.frameIndex %= game.messageSprite.getSequenceLength());
                game.messageSprite.setScale(unitScales[type] * 1.5F, unitScales[type] * 1.5F);
                game.messageSprite.setOffset(cx, cy);
                game.messageSprite.draw(gl);
                break;
            // Strip 3 is 100 wide at x 400 on the marker's row, with height from the skill's
            // scale.
            case 3: {
                game.gameView.frameIndex++;
                game.messageSprite.setSequence(17);
                game.messageSprite.setFrame(0);
                game.messageSprite.setScale(100.0F, unitScales[type] * 5.0F);
                game.messageSprite.setOffset(400.0F, cy);
                // Alpha follows (sin + 1) × 0.2, so the strip pulses between 0 and 0.4.
                float aa = ((float) Math.sin(game.gameView.frameIndex * 0.1) + 1.0F) * 0.2F;
                game.messageSprite.drawTinted(gl, 0.4F, 0.4F, 0.4F, aa);
                break;
            }
            // Strip 5 ignores the touch point and always sits at y 350 with a fixed height.
            case 5: {
                game.gameView.frameIndex++;
                game.messageSprite.setSequence(17);
                game.messageSprite.setFrame(0);
                game.messageSprite.setScale(100.0F, 12.0F);
                game.messageSprite.setOffset(400.0F, 350.0F);
                float aa2 = ((float) Math.sin(game.gameView.frameIndex * 0.1) + 1.0F) * 0.2F;
                game.messageSprite.drawTinted(gl, 0.4F, 0.4F, 0.4F, aa2);
                break;
            }
            // Other skills draw their ring on the ground row y 340 at the touch x, at their plain
            // scale.
            default:
                game.gameView.frameIndex++;
                game.messageSprite.setSequence(6);
                game.messageSprite.setFrame(game.gameView.frameIndex %= game.messageSprite.getSequenceLength());
                game.messageSprite.setScale(unitScales[type], unitScales[type]);
                game.messageSprite.setOffset(cx, 340.0F);
                game.messageSprite.draw(gl);
                break;
        }
    }

    /**
     * Draws a countdown sprite over the battle when the stage has one.
     */
    public final void drawBossOverlay(GL10 gl) {
        switch (stageType) {
            case TYPE_DEFEND:
                // The defend countdown appears once the time limit has passed and only one entity
                // remains. Its frame is the grace timer divided by Sprite.frameDelay, and its
                // scale pulses between 0.6 and 1.6.
                if (elapsedTime > game.levelData[currentLevel][32] && game.entities.size() <= 1 && bossWaitTimer >= 0) {
                    float n = bossWaitTimer / Sprite.frameDelay;
                    float bb = (float) Math.abs(Math.sin(elapsedTime * 360L * 8e-06F)) + 0.6F;
                    game.uiSprites[6].setSequence(0);
                    game.uiSprites[6].setFrame((int) n);
                    game.uiSprites[6].setScale(bb, bb);
                    game.uiSprites[6].setOffset(400.0F, 240.0F);
                    game.uiSprites[6].draw(gl);
                    game.uiSprites[6].setScale(1.0F, 1.0F);
                }
                break;
            case TYPE_TIMED:
                if (elapsedTime < game.levelData[currentLevel][32]) {
                    // The frame is the remaining seconds plus 0.1, truncated. Example: 4300 ms
                    // left gives 4.4, so frame 4.
                    float n = (game.levelData[currentLevel][32] - elapsedTime) * 0.001F + 0.1F;
                    float bb = elapsedTime * 360L * 8e-06F;
                    float cc = (float) Math.sin(bb);
                    float dd = (float) Math.cos(bb);
                    float ee = Math.abs(cc);
                    game.uiSprites[6].setSequence(0);
                    game.uiSprites[6].setFrame((int) n);
                    game.uiSprites[6].setScale(ee, ee);
                    // The timed countdown circles with radius 50 around the screen point 400, 240,
                    // and its scale follows |sin|.
                    game.uiSprites[6].setOffset(cc * 50.0F + 400.0F, dd * 50.0F + 240.0F);
                    game.uiSprites[6].draw(gl);
                    game.uiSprites[6].setScale(1.0F, 1.0F);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fires skill id at a point if the SkillBar reports it ready; otherwise nothing happens.
     */
    public final void castSpell(boolean forced, byte id, float cx, float cy) {
        if (spawner.isSkillReady(id)) {

            // Only unforced casts cost resource 2. If the acting side is short, the cast silently
            // does nothing. hasEnoughResource applies the same test.
            if (!forced) {
                if (playerSide) {
                    if (cpuResource2 < game.spellCost[selectedSpell][9]) return;
                    cpuResource2 -= game.spellCost[selectedSpell][9];
                } else {
                    if (playerResource2 < game.spellCost[selectedSpell][9]) return;
                    playerResource2 -= game.spellCost[selectedSpell][9];
                }
            }

            spawner.origin.x = (int) cx;
            spawner.origin.y = (int) cy;

            // Captured once up front, so the buff loops below visit only entities present when the
            // spell was cast.
            int count = game.entities.size();

            // These three parameters come from the selectedSpell row, not from the row of id.
            int axis = game.spellCost[game.playerInfo.selectedSpell][4];
            int range = game.spellCost[game.playerInfo.selectedSpell][5];
            int power = game.spellCost[game.playerInfo.selectedSpell][10];

            switch (id) {
                // Ids 0 and 1 start exactly at the touch point, with no jitter.
                case 0:
                    spawner.jitter.x = 0;
                    spawner.jitter.y = 0;
                    spawner.start(id, axis, range, 30.0F, 50.0F, power, forced);
                    break;
                case 1:
                    spawner.jitter.x = 0;
                    spawner.jitter.y = 0;
                    spawner.start(id, axis, range, 30.0F, 50.0F, power, forced);
                    break;
                case 2:
                    // Ground spells 2 and 5 are pinned to y 340, the row drawSpellMarker uses for
                    // them.
                    spawner.origin.y = 340;
                    // The scale is truncated before multiplying. For id 2, scale 3 gives a jitter
                    // of 150.
                    spawner.jitter.x = (int) (unitScales[id]) * 50;
                    spawner.jitter.y = 50;
                    spawner.start(id, axis, range, 8.0F, 30.0F, power, forced);
                    break;
                case 3:
                case 10:
                    // Ids 3 and 10 always start with axis 1, whatever the spell row says. A scale
                    // of 1 gives a jitter of 50.
                    spawner.jitter.x = (int) (unitScales[id]) * 50;
                    spawner.jitter.y = 5;
                    spawner.start(id, 1, range, 30.0F, 40.0F, power, forced);
                    break;
                case 4:
                    // Here the scale is kept fractional: 2.5 × 50 × 0.2 gives a jitter of 25.
                    spawner.jitter.x = (int) (unitScales[id] * 50.0F * 0.2F);
                    spawner.jitter.y = 50;
                    spawner.start(id, axis, range, 30.0F, 20.0F, power, forced);
                    break;
                case 5:
                    spawner.origin.y = 340;
                    // Id 5 uses scale 6, so the jitter is 300.
                    spawner.jitter.x = (int) (unitScales[id]) * 50;
                    spawner.jitter.y = 50;
                    spawner.start(id, axis, range, 30.0F, 40.0F, power, forced);
                    break;
                case 6:
                    // Ids 6 to 9 act on every unit at once. They skip units in state 7 and units
                    // whose isActive differs from playerSide, then show the effect through fire
                    // instead of start.
                    for (int i = 0; i < count; i++) {
                        Entity e = (Entity) game.entities.get(i);
                        if (e.getType() == 1) {
                            Unit unit = (Unit) e;
                            if (playerSide != unit.isActive()) continue;
                            if (unit.state == 7) continue;
                            unit.heal(power);
                        }
                    }
                    spawner.jitter.x = 0;
                    spawner.jitter.y = 0;
                    spawner.fire(id, forced);
                    break;
                case 7:
                    for (int i = 0; i < count; i++) {
                        Entity e = (Entity) game.entities.get(i);
                        if (e.getType() == 1) {
                            Unit unit = (Unit) e;
                            if (playerSide != unit.isActive()) continue;
                            if (unit.state == 7) continue;
                            unit.applySpeedBoost();
                        }
                    }
                    spawner.jitter.x = 0;
                    spawner.jitter.y = 0;
                    spawner.fire(id, forced);
                    break;
                case 8:
                    for (int i = 0; i < count; i++) {
                        Entity e = (Entity) game.entities.get(i);
                        if (e.getType() == 1) {
                            Unit unit = (Unit) e;
                            if (playerSide != unit.isActive()) continue;
                            if (unit.state == 7) continue;
                            unit.applyBuffBonus(power);
                        }
                    }
                    spawner.jitter.x = 0;
                    spawner.jitter.y = 0;
                    spawner.fire(id, forced);
                    break;
                case 9:
                    for (int i = 0; i < count; i++) {
                        Entity e = (Entity) game.entities.get(i);
                        if (e.getType() == 1) {
                            Unit unit = (Unit) e;
                            if (playerSide != unit.isActive()) continue;
                            if (unit.state == 7) continue;
                            unit.applyArmorBonus(power);
                        }
                    }
                    spawner.jitter.x = 0;
                    spawner.jitter.y = 0;
                    spawner.fire(id, forced);
                    break;
                // Id 11 is ready-checked and paid for, but does nothing here.
                case 11:
                    break;
                // The default case keeps whatever jitter the previous cast left in the SkillBar.
                default:
                    spawner.start(id, axis, range, 0.0F, 0.0F, power, forced);
                    break;
            }

        }
    }

    /**
     * Adds money to one side. For the player it also resets the money bar's denominator, so the
     * bar shows full right after a payout.
     */
    public final void addResource(boolean side, int amount) {
        if (side) {
            cpuResource1 += amount;
        } else {
            playerResource1 += amount;
            totalResource = playerResource1;
        }
    }

    /**
     * Builds a unit through createUnit and applies the stage rule: defend units get attack range
     * 30, and timed units are upgraded. The unit then enters a free lane, or waits in its side's
     * list with its button counter raised.
     */
    public final void spawnUnit(boolean side, boolean consumeCredits) {

        GunnerUnit[] slots;

        if (side) {
            slots = cpuSlots;
        } else {
            slots = playerSlots;
        }

        GunnerUnit newUnit = createUnit(side, consumeCredits);

        if (newUnit != null) {
            // Every player spawn gives a defend stage's grace countdown back 165 updates.
            if (!side) bossWaitTimer = 165;

            switch (stageType) {
                case TYPE_DEFEND:
                    newUnit.attackRange = 30.0F;
                    break;
                case TYPE_TIMED:
                    newUnit.upgrade();
                    break;
                default:
                    break;
            }

            int slot = findFreeSlot(slots);

            if (slot != -1) {
                slots[slot] = newUnit;
                newUnit.setPosition(side ? 2030 : -30, slot * 10 + 290);
                newUnit.syncRenderer();
                game.addEntity(newUnit);
                if (mode == MODE_VERSUS && NetMessageHandler.isHost) {
                    sendAttackEvent(newUnit.unitType, (int) newUnit.getX(), (int) newUnit.getY(), (int) newUnit.zoom);
                }
            } else {
                if (side) {
                    cpuWaitList.add(newUnit);
                } else {
                    playerWaitList.add(newUnit);
                }
                queuedCount++;
                try {
                    unitCounts[indexOfSlot(newUnit.unitType)]++;
                } catch (Exception e) {
                    System.out.println("GameLogic.BronSolider() iscpu " + side);
                    System.out.println("GameLogic.BronSolider() typeID " + newUnit.unitType);
                }
            }
        }
    }

    /**
     * Called from the network side. It only queues {type, side}, and tickBattle builds the unit on
     * the game loop.
     */
    public final void spawnSoldier(int unitType, int x, boolean side) {
        netSpawns.add(new int[] { unitType, side ? 1 : 0 });
    }

    /**
     * Column 15 of the unit's stats at the player's rank; type 16 needs no supply.
     */
    public final int unitSupply(int unitType) {
        return unitType == 16 ? 0 : game.unitStats[game.unitRanks[unitType]][unitType][15];
    }

    /**
     * Rebuilds the bottom bar for currentLevel from its unitLocks row and resets the spawn delays
     * and step counters. Types 0, 2, 5 and 9 never appear. An unlocked type fills its button, and
     * a locked one leaves 16.
     */
    public final void initUnitSlots() {
        playerSpawnDelay = 1;
        cpuSpawnDelay = 1;
        stepCounter = 0;
        frameCounter = 0;
        slotUnits = new int[16];
        slotCount = 0;
        for (int i = 0; i < game.unitLocks[currentLevel].length; i++) {
            switch (i) {
                case 0:
                case 2:
                case 5:
                case 9:
                    break;
                default:
                    if (game.unitLocks[currentLevel][i] == 0) {
                        // Leaves selectedUnitId at the last unlocked type. Example: with only
                        // types 1 and 3 unlocked, the bar starts [1, 3, 16, ...] and 3 is
                        // selected.
                        selectedUnitId = i;
                        addSlotUnit(i);
                        break;
                    }
                    addSlotUnit(16);
                    break;
            }
        }
    }

    /**
     * Handles a touch on the bottom bar, within the box WheelManager.inBounds tests with these
     * bounds.
     */
    public final void onTouchSlot(float x, float y) {
        if (WheelManager.inBounds(x, y, slotBarLeft, 780.0F, 430.0F, 480.0F)) {
            // The index is clamped to 0 to 15, the range of slotUnits.
            int index = (int) ((x - slotBarLeft) / slotBarSpacing);
            if (index < 0) {
                index = 0;
            } else if (index > 15) {
                index = 15;
            }
            // Touching a locked button clears the pending selection but keeps the previous
            // selectedUnitId.
            if (slotUnits[index] != 16) {
                selectedUnitId = slotUnits[index];
                if (selectedUnitId != 16 && index != lastSelectedIndex) {
                    game.playSound((byte) RandomUtil.nextInt(0, 5));
                }
                lastSelectedIndex = (byte) index;
                hasPendingSelection = true;
            } else {
                hasPendingSelection = false;
            }
            // A versus joiner sends its pick to the host as a GameUiPacket with action 0.
            if (mode == MODE_VERSUS && !NetMessageHandler.isHost && selectedUnitId != 16) {
                GameUiPacket packet = new GameUiPacket();
                packet.action = 0;
                packet.value = selectedUnitId;
                game.activity.netHandler.sendToHost(packet);
            }
            // The host builds its own pick and the joiner's through tickBattle, so only the host
            // turns on automatic deployment.
            autoDeploy = NetMessageHandler.isHost;
        }
    }

    /**
     * Queues every quad of one sprite sheet into the shared vertex buffers and flushes once per
     * texture. Everything drawn before a flush must use that flush's texture, so the order of
     * these groups matters.
     */
    public final void drawHud(GL10 gl) {
        game.uiSprites[3].setSequence(0);
        game.uiSprites[3].setFrame(0);
        game.uiSprites[3].setOffset(0.0F, 0.0F);
        game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
        game.uiSprites[3].setSequence(8);

        for (int i = 0; i < 12; i++) {
            // Only the first 12 buttons are drawn, matching the bar initUnitMenu builds. Locked
            // buttons use frame 16.
            if (slotUnits[i] == 16) {
                game.uiSprites[3].setFrame(16);
            } else {
                game.uiSprites[3].setFrame(i);
            }
            game.uiSprites[3].setOffset(slotBarLeft + slotBarSpacing * i, 417.0F);
            game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
        }
        game.uiSprites[3].setSequence(7);

        for (int i = 0; i < 12; i++) {
            if (slotUnits[i] != 16) {
                game.uiSprites[3].setFrame(2);
                game.uiSprites[3].setOffset(slotBarLeft + slotBarSpacing * i, 460.0F);
                game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
            }
        }

        game.uiSprites[3].setSequence(9);

        for (int i = 0; i < 12; i++) {
            if (slotUnits[i] != 16) {
                int unit = slotUnits[i];
                // Each unlocked button shows its unitCost, right-aligned 20 pixels into the
                // button.
                GameView.drawIntegerAligned(gl, game.uiSprites[3], unitCost(unit), (float) (slotBarLeft + slotBarSpacing * i + 20), 460.0F, 13, -1);
            }
        }

        // With autoDeploy on, the chosen unit follows the touch x. Otherwise an animated cursor
        // marks the selected button and advances by 0.3 frames per draw.
        if (autoDeploy && hasPendingSelection) {
            game.uiSprites[3].setSequence(7);
            game.uiSprites[3].setFrame(3);
            game.uiSprites[3].setOffset(input.getTouchX(), 350.0F);
            game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);

            game.uiSprites[3].setSequence(3);
            game.uiSprites[3].setFrame(indexOfSlot(selectedUnitId));
            game.uiSprites[3].setOffset(input.getTouchX() + 5.0F, 355.0F);
            game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
        } else {
            game.uiSprites[3].setSequence(11);
            game.uiSprites[3].setFrame((int) game.gameView.scrollOffset % game.uiSprites[3].getSequenceLength());
            game.uiSprites[3].setOffset(slotBarLeft + indexOfSlot(selectedUnitId) * slotBarSpacing + 25, 417.0F);
            game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
            game.gameView.scrollOffset += 0.3F;
        }

        // Bars are only recalculated during a running battle, so the result screen keeps the final
        // fill.
        if (game.playerInfo.gameOutcome == -1) {
            switch (stageType) {
                case TYPE_ORDINARY:
                    playerHealthRatio = playerBase.getHealth() / playerBase.getMaxHealth();
                    enemyHealthRatio = enemyBase.getHealth() / enemyBase.getMaxHealth();
                    break;
                case TYPE_DEFEND:
                    // In a defend stage the player bar shows money above minimumResource relative
                    // to gold.
                    playerHealthRatio = (float) (playerResource1 - minimumResource) / game.gold;
                    enemyHealthRatio = specialUnit.getHealth() / specialUnit.getMaxHealth();
                    break;
                case TYPE_TIMED:
                    // Timed stages show money above minimumResource as a share of money itself.
                    // Example: 400 money and 150 minimum give 0.625.
                    playerHealthRatio = (float) (playerResource1 - minimumResource) / playerResource1;
                    enemyHealthRatio = (float) (cpuResource1 - minimumResource) / cpuResource1;
                    break;
                default:
                    break;
            }
        }

        game.uiSprites[3].setSequence(0);

        if (playerHealthRatio > 0.0F) {
            game.uiSprites[3].setFrame(2);
            game.uiSprites[3].setOffset(0.0F, 4.0F);
            game.uiSprites[3].setScale(playerHealthRatio, 1.0F);
            game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
        }

        if (enemyHealthRatio > 0.0F) {
            game.uiSprites[3].setFrame(3);
            game.uiSprites[3].setOffset(800.0F, 4.0F);
            game.uiSprites[3].setScale(enemyHealthRatio, 1.0F);
            game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
        }

        game.uiSprites[3].setScale(1.0F, 1.0F);

        game.uiSprites[3].setFrame(1);
        game.uiSprites[3].setOffset(0.0F, 0.0F);
        game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);

        game.uiSprites[3].setSequence(5);
        game.uiSprites[3].setFrame(0);
        game.uiSprites[3].setOffset(350.0F, 45.0F);

        // The money bar fills by money over totalResource, capped at 1. Example: 300 of 400 gives
        // 0.75.
        float m1 = (float) playerResource1 / totalResource;
        float m2 = m1 > 1.0F ? 1.0F : m1;

        game.uiSprites[3].setScale(m2, 1.0F);
        game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);

        game.uiSprites[3].setFrame(2);
        game.uiSprites[3].setOffset(355.0F, 65.0F);

        // Pool 2 fills against the level's cap in column 21.
        m1 = (float) playerResource2 / game.levelData[currentLevel][21];
        m2 = m1 > 1.0F ? 1.0F : m1;

        game.uiSprites[3].setScale(m2, 1.0F);
        game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);

        game.uiSprites[3].setFrame(1);
        game.uiSprites[3].setOffset(355.0F, 85.0F);
        // Supply fills against the level's starting supply. Unlike the two bars above, this
        // fraction is not capped at 1.
        game.uiSprites[3].setScale((float) playerResource3 / game.levelData[currentLevel][3], 1.0F);
        game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);

        game.uiSprites[3].setScale(1.0F, 1.0F);

        game.uiSprites[3].setSequence(7);
        game.uiSprites[3].setFrame(2);
        game.uiSprites[3].setOffset(335.0F, 40.0F);
        game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);

        game.uiSprites[3].setFrame(0);
        game.uiSprites[3].setOffset(335.0F, 60.0F);
        game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);

        game.uiSprites[3].setFrame(1);
        game.uiSprites[3].setOffset(335.0F, 80.0F);
        game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);

        game.uiSprites[3].setSequence(1);
        GameView.drawIntegerAligned(gl, game.uiSprites[3], playerResource1, 350.0F, 40.0F, 18, -1);
        GameView.drawIntegerAligned(gl, game.uiSprites[3], playerResource2, 350.0F, 60.0F, 18, -1);
        GameView.drawIntegerAligned(gl, game.uiSprites[3], playerResource3, 350.0F, 80.0F, 18, -1);

        if (stageType == TYPE_DEFEND) {
            game.uiSprites[3].setSequence(2);
            game.uiSprites[3].setFrame(10);
            game.uiSprites[3].setOffset(385.0F, 10.0F);
            game.uiSprites[3].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
        } else {
            // Non-defend stages show the income countdown in whole seconds: 4500 ms shows 4.
            GameView.drawNumberAligned(gl, game.uiSprites[3], 2, (int) (incomeTimer * 0.001), 400.0F, 10.0F, 25, 1);
        }

        // First flush: everything on sheet 3 queued so far is drawn before the stars switch
        // sheets.
        GameSurfaceView.flushQuads(gl, game.uiSprites[3].getTexture());

        // rank stars under each unit button
        for (int i = 0; i < 12; i++) {
            if (slotUnits[i] != 16) {
                int unit = slotUnits[i];
                // Each button shows as many stars as its rank, limited to the level's cap for that
                // type, 15 pixels apart.
                int stars = game.unitRanks[unit] > game.unitCapTable[currentLevel][unit] ? game.unitCapTable[currentLevel][unit] : (int) game.unitRanks[unit];
                game.uiSprites[5].setScale(0.3F, 0.3F);
                game.uiSprites[5].setSequence(0);
                game.uiSprites[5].setFrame(3);
                float x = slotBarLeft + slotBarSpacing * i;
                for (int j = 0; j < stars; j++) {
                    game.uiSprites[5].setOffset(j * 15 + x, 417.0F);
                    game.uiSprites[5].appendVertices(gl, GameSurfaceView.vertexBuf, GameSurfaceView.texCoordBuf);
                }
            }
        }

        GameSurfaceView.flushQuads(gl, game.uiSprites[5].getTexture());

        game.uiSprites[5].setScale(1.0F, 1.0F);

        spawner.draw(gl, game.uiSprites[3]);
    }

    public final int getSlotUnit(int index) {
        return slotUnits[index];
    }

    /**
     * Advances the game by one frame. The delta is taken before the state switch, so time spent
     * outside the battle states is discarded rather than counted on return.
     */
    public final void updateBattle() {
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastUpdateTime;
        lastUpdateTime = currentTime;

        switch (game.getState()) {
            // State 3 waits startDelay frames before building textures and moving to state 1.
            case 3:
                if (startDelay > 0) {
                    startDelay--;
                } else {
                    game.gameView.initTextures(GameView.gl);
                    game.changeState(1);
                }
                break;
            case 9:
            case 15:
                // States 9 and 15 are the battle; nothing runs while paused by running or once an
                // outcome exists.
                if (!running || gameOutcome != -1) {
                    return;
                }

                spawner.update(deltaTime);
                elapsedTime += deltaTime;

                // The income countdown loses the whole frame delta. When a frame is longer than
                // what is left, a new cycle starts instead.
                if (incomeTimer >= deltaTime) {
                    incomeTimer -= deltaTime;
                } else {
                    gameTicks++;
                    if (gameTicks == 3) {
                        gameTicks = 0;
                        game.gameView.sceneRenderer.nextStage();
                    }
                    switch (mode) {
                        case MODE_SINGLE:
                            // Example: an accumulator of 3000 plus column 20 = 500 gives 3500,
                            // which is kept if columns 19 and 18 are 2000 and 8000. Once the
                            // accumulator passes 8000, each cycle lasts 8000 ms.
                            incomeAccumulator += game.levelData[currentLevel][20];
                            incomeTimer = incomeAccumulator;
                            if (incomeTimer > game.levelData[currentLevel][18]) {
                                incomeTimer = game.levelData[currentLevel][18];
                            } else if (incomeTimer < game.levelData[currentLevel][19]) {
                                incomeTimer = game.levelData[currentLevel][19];
                            }
                            switch (stageType) {
                                case TYPE_ORDINARY:
                                    // An ordinary stage animates the pool 2 counter flying to the
                                    // top bar; onMoveEnd then pays pool 2 out and queues the next
                                    // wave.
                                    if (playerResource2 > 0) {
                                        game.gameView.battleMenu.speed = 0.98F;
                                        game.gameView.battleMenu.setNumber(playerResource2);
                                        game.gameView.battleMenu.setPosition(380.0F, 60.0F);
                                        game.gameView.battleMenu.setBezier(380.0F, 210.0F, 380.0F, 40.0F, 0.02F);
                                    }
                                    break;
                                case TYPE_TIMED:
                                    // A timed stage queues a wave and re-arms the player's
                                    // continuous build in the same cycle.
                                    waitingForPick = true;
                                    scheduleWave();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }

                switch (mode) {
                    case MODE_SINGLE:
                        switch (stageType) {
                            case TYPE_ORDINARY:
                                // The player's base is checked first, so if both bases die on the
                                // same frame the battle counts as lost.
                                if (playerBase.isDead()) {
                                    endBattle(OUTCOME_LOSS);
                                    return;
                                }
                                if (enemyBase.isDead()) {
                                    endBattle(OUTCOME_WIN);
                                    return;
                                }
                                // A trigger deferred by selectWave fires here as soon as its skill
                                // is ready, aimed at the enemy base.
                                if (pendingTrigger >= 0 && spawner.isSkillReady((byte) pendingTrigger)) {
                                    castSpell(true, (byte) pendingTrigger, enemyBase.getX(), enemyBase.getY());
                                    pendingTrigger = -1;
                                }
                                break;

                            case TYPE_DEFEND:
                                // The boss accumulates battle time until it reports finished,
                                // which wins the stage.
                                specialUnit.stateTimer += deltaTime;
                                if (specialUnit.isFinished()) {
                                    endBattle(OUTCOME_WIN);
                                    return;
                                }

                                // Past the time limit with only the boss left, every update spends
                                // one grace tick; reaching 0 loses.
                                if (elapsedTime > game.levelData[currentLevel][32] &&
                                        game.entities.size() <= 1) {
                                    if (bossWaitTimer <= 0) {
                                        endBattle(OUTCOME_LOSS);
                                        return;
                                    }
                                    bossWaitTimer--;
                                }
                                break;

                            case TYPE_TIMED: {
                                // the battle ends once a unit reaches the opposite edge
                                int size = game.entities.size();
                                // The break only leaves the loop. tickBattle still runs this
                                // frame, and the next update returns early because gameOutcome is
                                // set.
                                for (int i = 0; i < size; i++) {
                                    Entity e = (Entity) game.entities.get(i);
                                    if (!e.isDead() && e.getType() == 1) {
                                        Unit unit = (Unit) e;
                                        if (unit.isActive()) {
                                            if (unit.getX() <= unit.attackRange + leftX + 50.0F) {
                                                endBattle(OUTCOME_LOSS);
                                                break;
                                            }
                                        } else if (unit.getX() >= rightX - unit.attackRange - 50.0F) {
                                            endBattle(OUTCOME_WIN);
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        tickBattle();
                        break;
                    case MODE_WHEEL:
                        // While the stick moves, the hero turns to its angle and the camera
                        // follows it.
                        if (input.isMoving()) {
                            game.playerInfo.floatingLabel.startPause(input.getAngle());
                            game.gameView.camera.follow(floatingLabel, 5.0F);
                        }
                        tickBattle();
                        break;
                    case MODE_VERSUS:
                        tickBattle();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public final void drawSpawner(GL10 gl) {
        spawner.draw(gl, game.uiSprites[3]);
    }

    public final int getLevel() {
        return currentLevel;
    }

    /**
     * Selects a stage and decides its type from the stage list's front slot kind. It returns false
     * without changing state when gold does not cover a timed entry fee or a defend requirement.
     * currentLevel is changed even then.
     */
    public final boolean enterLevel(int index) {
        // A stage list entry of kind 2 marks the level's state as 1 when it is entered.
        if (game.gameView.stageList.kindAt(index) == 2) {
            game.levelStates[index] = 1;
        }
        currentLevel = index;
        // Kind 0 gives an ordinary or timed stage by column 28, and kind 1 gives a defend stage.
        // Any other kind keeps the previous stageType.
        switch (game.gameView.stageList.getFrontSlotKind()) {
            case 0:
                unlockCost = game.levelData[currentLevel][29];
                if (game.levelData[currentLevel][28] == 2) {
                    // Mode 0 levels with column 28 equal to 2 are timed and require gold >=
                    // levelData[29]. Mode 1 levels are defend stages with the same requirement.
                    if (game.gold < unlockCost) {
                        return false;
                    }
                    stageType = TYPE_TIMED;
                    break;
                }
                stageType = TYPE_ORDINARY;
                break;
            case 1:
                minimumResource = game.levelData[currentLevel][29];
                if (game.gold < minimumResource) {
                    return false;
                }
                stageType = TYPE_DEFEND;
                break;
            default:
                break;
        }
        game.activity.uiHandler.sendEmptyMessage(10);
        game.changeState(7);
        return true;
    }

    /**
     * Sets up a battle only when none is active: button bars, bases or boss by mode and stage,
     * level scenery, then both sides' starting economy. running is set even for an active battle,
     * which is how a paused one resumes.
     */
    public final void startBattle() {
        if (!active) {
            GameTouchHandler.touchEnabled = true;
            queueOpen = false;
            spawnEnabled = false;
            waitingForPick = false;
            elapsedTime = 0;
            leftX = 250.0F;
            leftY = 330.0F;
            rightX = 1800.0F;
            rightY = 330.0F;
            switch (mode) {
                case MODE_SINGLE:
                case MODE_VERSUS:
                    // Wheel mode skips initUnitSlots, so it keeps whatever button bar was built
                    // last.
                    initUnitSlots();
                    initUnitButtons();

                    switch (stageType) {
                        case TYPE_ORDINARY: {
                            // The versus host plays the player side and the joiner plays the
                            // CPU-side resources.
                            playerSide = !NetMessageHandler.isHost;

                            int[] levelData = game.levelData[currentLevel];

                            // The player castle takes its stats from columns 2, 10, 11 and 14 of
                            // the level row, and the enemy castle from 6, 12, 13 and 15.
                            playerBase = new BossMonster(game.castleSprite, 1, game.unitStats[0][0], false); //玩家的基地
                            playerBase.initStats(levelData[2], levelData[10], levelData[11], levelData[14]);
                            playerBase.setPosition(200.0F, 330.0F);
                            playerBase.syncRenderer();
                            game.addEntity(playerBase);

                            enemyBase = new BossMonster(game.castleSprite, 0, game.unitStats[0][0], true);//敌人的基地
                            enemyBase.initStats(levelData[6], levelData[12], levelData[13], levelData[15]);
                            enemyBase.setPosition(1800.0F, 330.0F);
                            enemyBase.syncRenderer();
                            game.addEntity(enemyBase);

                            game.setMusicTrack((byte) 1);
                            break;
                        }
                        case TYPE_DEFEND:
                            // Defend starts with 330 grace updates for after the time limit.
                            bossWaitTimer = 330;

                            createBoss();//生成特殊单位(防守的目标)
                            specialUnit.zoom = 1.0F;
                            specialUnit.setPosition(1800.0F, 330.0F);
                            game.addEntity(specialUnit);

                            game.setMusicTrack((byte) 2);

                            break;
                        // Timed stages have no bases. Units walk to the field edges, and spawning
                        // starts enabled.
                        case TYPE_TIMED:
                            playerSide = !NetMessageHandler.isHost;
                            leftX = 0.0F;
                            rightX = 2000.0F;
                            spawnEnabled = true;
                            game.setMusicTrack((byte) 1);
                            break;
                        default:
                            break;
                    }
                    break;
                case MODE_WHEEL:
                    initUnitButtons();

                    spawnEnabled = true;
                    WheelManager.getInstance().stickEnabled = true;
                    floatingLabel = new Ship(game.heroSprites[0], game.unitStats[0][0]);
                    floatingLabel.zoom = -1.0F;
                    floatingLabel.setPosition(200.0F, 330.0F);
                    game.addEntity(floatingLabel);

                    switch (stageType) {
                        case TYPE_DEFEND:
                            bossWaitTimer = 330;//防守时间(特殊单位最大生存时间)
                            createBoss();//生成特殊单位(防守的目标)
                            specialUnit.zoom = 1.0F;
                            specialUnit.setPosition(1800.0F, 330.0F);
                            specialUnit.syncRenderer();
                            game.addEntity(specialUnit);
                            game.setMusicTrack((byte) 2);
                            break;
                        case TYPE_TIMED:
                            spawnEnabled = true;
                            game.setMusicTrack((byte) 1);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Scenery and AI difficulty are applied for every mode and stage.
            aiDifficulty = (byte) game.levelData[currentLevel][23];
            game.gameView.sceneRenderer.spriteIndex = game.levelData[currentLevel][16];
            game.gameView.sceneRenderer.setStage(game.levelData[currentLevel][17]);
            int m;

            switch (stageType) {
                case TYPE_ORDINARY:
                    m = game.levelData[currentLevel][0];
                    break;
                case TYPE_DEFEND:
                    // A defend stage adds the whole gold to the base starting money. The HUD
                    // bar measures against that amount.
                    m = game.levelData[currentLevel][0] + game.gold;
                    break;
                case TYPE_TIMED:
                    m = unlockCost;
                    // A timed stage starts with its entry fee as money, and that fee is taken out
                    // of gold. enterLevel has already checked that it is affordable.
                    game.gold -= unlockCost;
                    break;
                default:
                    m = 0;
                    break;
            }

            playerResource1 = m;
            playerResource2 = game.levelData[currentLevel][1];
            playerResource3 = game.levelData[currentLevel][3];
            selectedUnit = 0;

            // In versus mode both sides start with the same money, pool and supply. Otherwise the
            // CPU side reads columns 4, 5 and 7 and loads its own configuration.
            if (mode == MODE_VERSUS) {
                cpuResource1 = m;
                cpuResource2 = game.levelData[currentLevel][1];
                cpuResource3 = game.levelData[currentLevel][3];
            } else {
                cpuResource1 = game.levelData[currentLevel][4];
                cpuResource2 = game.levelData[currentLevel][5];
                cpuResource3 = game.levelData[currentLevel][7];
                cpuTechLevel = game.loadBashConfig(currentLevel);
            }

            // The first income cycle lasts as long as column 32, the same column used for the
            // stage time limits.
            incomeAccumulator = game.levelData[currentLevel][8];
            incomeTimer = game.levelData[currentLevel][32];
            totalResource = playerResource1;
            playerScore = 0;
            cpuScore = 0;
            playerBuilds = 0;
            cpuBuilds = 0;
            active = true;
            gameOutcome = -1;
            // Stamped last, so the first battle frame's delta excludes the setup time.
            lastUpdateTime = System.currentTimeMillis();
            game.gameView.camera.panTo(0, 0);
        }
        // A defend stage adds gold to the base money. For example, column 0 = 200 and 1000 gold
        // give 1200 money and a full money bar.
        running = true;
    }

    /**
     * Dispatches a chosen menu item by the current game state and plays a click first. It returns
     * true except on the stage list.
     */
    @Override
    public final boolean onItemChosen(int id) {
        game.playSound((byte) 42);
        switch (game.getState()) {
            // In the main menu, starting single play needs a login unless cheatMode is set. Items
            // without their own case are forwarded to the UI handler by id.
            case 1:
                switch (id) {
                    case 0:
                        if (!game.cheatMode && !LoginStatusChecker.isLoggedIn()) {
                            game.activity.uiHandler.sendEmptyMessage(id);
                            break;
                        }
                        mode = MODE_SINGLE;
                        game.changeState(6);
                        game.gameView.stageList.unfold();
                        break;
                    case 4:
                        game.changeState(24);
                        break;
                    case 5:
                        game.changeState(25);
                        break;
                    case 7:
                        game.activity.finish();
                        break;
                    default:
                        game.activity.uiHandler.sendEmptyMessage(id);
                        break;
                }
                break;
            // The stage list only handles its two exit items here, and the return value tells the
            // caller the item was not consumed.
            case 6:
                switch (id) {
                    case 20:
                        game.activity.uiHandler.sendEmptyMessage(10);
                        game.changeState(1);
                        break;
                    case 21:
                        game.activity.uiHandler.sendEmptyMessage(10);
                        game.changeState(17);
                        break;
                    default:
                        break;
                }
                return false;
            case 9:
                switch (id) {
                    case 16:
                        game.changeState(18);
                        break;
                    default:
                        // In battle, items 0 to 15 build that unit type at cost for whichever side
                        // the local player controls.
                        if (id < 16) {
                            if (playerSide) {
                                selectedUnit = id;
                            } else {
                                selectedUnitId = id;
                            }
                            game.playerInfo.spawnUnit(playerSide, true);
                        }
                        break;
                }
                break;
            case 15:
                switch (id) {
                    case 16:
                        game.changeState(18);
                        break;
                    default:
                        break;
                }
                break;
            // Upgrade screen. Items 14 and 15 only open confirmation dialogs; onSelect performs
            // the reset or upgrade after checking the cost again.
            case 17:
                switch (id) {
                    case 12:
                        if (input.getItem(12).imageFrame != 16) {
                            selectedSlot = 0;
                        }
                        break;
                    case 13:
                        if (input.getItem(13).imageFrame != 16) {
                            selectedSlot = 1;
                        }
                        break;
                    case 14:
                        game.dialogPanel.shownY = 150.0F;
                        if (game.gold >= 5000) {
                            game.dialogPanel.show((byte) 1, 14, "\u91cd\u7f6e",
                                    "\u662f\u5426\u4f7f\u75285000\u72e9\u730e\u8d44\u91d1\u91cd\u7f6e\u6280\n\u80fd\u70b9?");
                            break;
                        }
                        game.dialogPanel.show((byte) 0, 13, "\u63d0\u793a",
                                "\u5bf9\u4e0d\u8d77,\u4f60\u7684\u72e9\u730e\u8d44\u91d1\u4e0d\u8db3\u591f");
                        break;
                    case 15: {
                        game.dialogPanel.shownY = 150.0F;
                        int selected = game.gameView.unitList.getSelectedIndex();
                        int unitType = slotUnits[selected];
                        byte rank = game.unitRanks[unitType];
                        // The upgrade cost is column 24 of the type's stats at its current rank,
                        // paid in spare stars.
                        int cost = game.unitStats[rank][unitType][24];
                        if (game.spareStars >= cost) {
                            game.dialogPanel.show((byte) 1, 15, "\u5347\u7ea7",
                                    "\u662f\u5426\u5bf9\u8be5\u5175\u79cd\u8fdb\u884c\u5347\u7ea7?");
                            break;
                        }
                        game.dialogPanel.show((byte) 0, 13, "\u63d0\u793a",
                                "\u5bf9\u4e0d\u8d77,\u4f60\u7684\u661f\u661f\u70b9\u6570\u4e0d\u8db3\u591f");
                        break;
                    }
                    // Leaving the upgrade screen saves progress before returning to the stage
                    // list.
                    case 16:
                        game.activity.uiHandler.sendEmptyMessage(12);
                        game.saveState();
                        game.changeState(6);
                        break;
                    default:
                        break;
                }
                break;
            // Pause menu. Resume returns single and versus play to state 9 and wheel play to state
            // 15, turning the stick back on.
            case 18:
                switch (id) {
                    case 0:
                        game.activity.uiHandler.sendEmptyMessage(13);
                        break;
                    case 1:
                        game.changeState(24);
                        break;
                    case 2:
                        // Resume returns to state 9 for single and versus mode and state 15 for wheel
                        // mode, whose stick changeState has switched off.
                        switch (mode) {
                            case MODE_SINGLE:
                            case MODE_VERSUS:
                                game.changeState(9);
                                break;
                            case MODE_WHEEL:
                                game.changeState(15);
                                input.stickEnabled = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Settings screen. Each item toggles one flag; the sound flag also restarts or stops
            // audio. Every choice here is saved, including going back.
            case 24:
                switch (id) {
                    case 0:
                        if (active) {
                            game.changeState(18);
                            break;
                        }
                        game.changeState(1);
                        break;
                    case 1:
                        game.settings[0] = !game.settings[0];
                        break;
                    case 2:
                        game.settings[1] = !game.settings[1];
                        break;
                    case 3:
                        game.settings[2] = !game.settings[2];
                        if (game.settings[2]) {
                            game.refreshVolume();
                            break;
                        }
                        game.stopAllSounds();
                        break;
                    case 4:
                        game.settings[3] = !game.settings[3];
                        break;
                    default:
                        break;
                }
                game.saveState();
                break;
            // About screen: item 0 goes back, and items 1 and 2 open pages through the activity.
            case 25:
                switch (id) {
                    case 0:
                        game.changeState(1);
                        break;
                    case 1:
                        game.activity.openUrl("http://www.studio.example");
                        break;
                    case 2:
                        game.activity.openUrl("http://t.sina.com/studio");
                        break;
                    default:
                        break;
                }
                break;
            // Any item in state 26 applies the renderer's pending mode and restarts from level 0
            // with a fresh button bar.
            case 26:
                game.gameView.sceneRenderer.applyPendingMode();
                currentLevel = 0;
                initUnitSlots();
                game.changeState(1);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Carries out a confirmed dialog. Both cases and the default end with the same sound.
     */
    @Override
    public final void onSelect(int id) {
        switch (id) {
            case 14: {
                // reset all unit upgrades and refund the earned stars
                int length = game.unitRanks.length;
                // The reset returns every unit to rank 0. Stars are recounted from level ratings 3
                // to 5 as rating minus 2: ratings 3, 5 and 4 give 1 + 3 + 2 = 6 stars, all of them
                // spare.
                for (int i = 0; i < length; i++) {
                    game.unitRanks[i] = 0;
                }
                game.totalStars = 0;
                for (int i = 0; i < game.levelStates.length; i++) {
                    if (game.levelStates[i] >= 3 && game.levelStates[i] <= 5) {
                        game.totalStars += game.levelStates[i] - 2;
                    }
                }
                game.spareStars = game.totalStars;
                // 5000 gold is charged for the reset, the amount onItemChosen required before
                // showing the dialog.
                game.gold -= 5000;
                game.saveState();
                break;
            }
            case 15: {
                int selected = game.gameView.unitList.getSelectedIndex();
                int unitType = slotUnits[selected];
                byte rank = game.unitRanks[unitType];
                int cost = game.unitStats[rank][unitType][24];
                // An upgrade needs enough spare stars and a rank below 3, so ranks run from 0 to
                // 3. The sound plays even when the upgrade is refused.
                if (game.spareStars >= cost && game.unitRanks[unitType] < 3) {
                    game.unitRanks[unitType]++;
                    game.spareStars -= cost;
                }
                game.playSound((byte) 49);
                break;
            }
            default:
                break;
        }
        game.playSoundOnce((byte) 43, false);
    }

    /**
     * Same cost test castSpell applies to an unforced cast, using the selectedSpell row and the
     * pool of the side the player controls.
     */
    public final boolean hasEnoughResource() {
        return playerSide ? cpuResource2 >= game.spellCost[selectedSpell][9] : playerResource2 >= game.spellCost[selectedSpell][9];
    }

    /**
     * Tells the UI thread about the current list selection through uiHandler messages.
     */
    public final void notifyUi() {
        switch (game.getState()) {
            // The stage list's selection becomes currentLevel.
            case 6: {
                Message message = new Message();
                message.what = 9;
                message.arg1 = game.gameView.stageList.getSelectedIndex();
                currentLevel = message.arg1;
                // Message 9 with the stage index goes out only on detail page 0 for a level whose
                // state is not 0; every other case sends message 10. On detail page 1, message 10
                // is sent twice.
                if (game.gameView.detailPage == 1) {
                    game.activity.uiHandler.sendEmptyMessage(10);
                }
                if (game.gameView.detailPage == 0 && game.levelStates[currentLevel] != 0) {
                    game.activity.uiHandler.sendMessage(message);
                    break;
                }
                game.activity.uiHandler.sendEmptyMessage(10);
                break;
            }
            // The upgrade screen sends message 11 with the unit type under the list selection.
            case 17: {
                Message message = new Message();
                message.what = 11;
                GameLogic logic = game.playerInfo;
                int selected = game.gameView.unitList.getSelectedIndex();
                message.arg1 = logic.slotUnits[selected];
                game.activity.uiHandler.sendMessage(message);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Tears down a battle so startBattle can run again. Every entity is released by its type,
     * including units still waiting for a lane, which are not in game.entities. All queues, lanes
     * and spell skills are then cleared.
     */
    public final void resetBattle() {
        floatingLabel = null;
        specialUnit = null;
        playerScore = 0;
        cpuScore = 0;
        playerBuilds = 0;
        cpuBuilds = 0;
        useDefaultWave = true;
        selectedMenuIndex = 0;
        waveIndex = 0;
        // This 5000 ms value is replaced by column 32 when the next battle starts.
        incomeTimer = 5000;
        pendingTrigger = -1;
        spawner.resetBurst();
        // Level 20 and above keep their button bar, the path enterExtraLevel uses.
        if (currentLevel < 20) {
            initUnitSlots();
        }
        // Units die through handleDeath(-1), types 2 and 4 through kill(), and type 3 through the
        // Enemy kill that takes the entity list.
        int size = game.entities.size();
        for (int i = 0; i < size; i++) {
            Entity e = (Entity) game.entities.get(i);
            switch (e.getType()) {
                case 1:
                    ((Unit) e).handleDeath((byte) -1);
                    break;
                case 2:
                case 4:
                    e.kill();
                    break;
                case 3:
                    ((Enemy) e).kill(game.entities);
                    break;
                default:
                    break;
            }
        }
        // The list is cleared after the loop, so every entity is released before references to it
        // are dropped.
        game.entities.clear();
        int playerWaiting = playerWaitList.size();
        for (int i = 0; i < playerWaiting; i++) {
            ((Unit) playerWaitList.get(i)).handleDeath((byte) -1);
        }
        playerWaitList.clear();
        int cpuWaiting = cpuWaitList.size();
        for (int i = 0; i < cpuWaiting; i++) {
            ((Unit) cpuWaitList.get(i)).handleDeath((byte) -1);
        }
        cpuWaitList.clear();
        pendingOffers.clear();
        pendingPicks.clear();
        pendingSpawns.clear();
        for (int i = 0; i < maxUnits; i++) {
            playerSlots[i] = null;
            cpuSlots[i] = null;
        }
        spawner.clearSkills();
        game.stopAllSounds();
        active = false;
    }

    /**
     * Selects level row 20; resetBattle then leaves the current button bar in place.
     */
    public final void enterExtraLevel() {
        currentLevel = 20;
    }

    /**
     * In single mode this pays each side's pool 2 into its money, then queues either the next AI
     * wave or the menu wave from selectWave.
     */
    @Override
    public final void onMoveEnd() {
        switch (mode) {
            case MODE_SINGLE:
                game.gameView.battleMenu.scale = 1.0F;
                addResource(false, playerResource2);
                addResource(true, cpuResource2);
                game.playSoundOnce((byte) 49, false);
                // Without a menu choice, scheduleWave builds the wave and opens the queue itself.
                if (useDefaultWave) {
                    scheduleWave();
                    break;
                }
                // Menu waves use rank 4 before createUnit's cap. The row holds up to four (type,
                // count) pairs in columns 2 and 3, 4 and 5, 6 and 7, and 8 and 9. Example: counts
                // 3, 0, 2, 0 queue five free units.
                unitLevel = 4;
                for (int i = 0; i < game.spawnTable[selectedMenuIndex][3]; i++) {
                    pendingOffers.add(Integer.valueOf(game.spawnTable[selectedMenuIndex][2]));
                }
                for (int i = 0; i < game.spawnTable[selectedMenuIndex][5]; i++) {
                    pendingOffers.add(Integer.valueOf(game.spawnTable[selectedMenuIndex][4]));
                }
                for (int i = 0; i < game.spawnTable[selectedMenuIndex][7]; i++) {
                    pendingOffers.add(Integer.valueOf(game.spawnTable[selectedMenuIndex][6]));
                }
                for (int i = 0; i < game.spawnTable[selectedMenuIndex][9]; i++) {
                    pendingOffers.add(Integer.valueOf(game.spawnTable[selectedMenuIndex][8]));
                }
                // The queue opens for this wave, and the next onMoveEnd uses the default wave
                // again unless selectWave picks a row.
                queueOpen = true;
                useDefaultWave = true;
                break;
            default:
                break;
        }
    }

    /**
     * Cancelling on the upgrade screen resends the selected unit type to the UI and clears the
     * slot choice.
     */
    @Override
    public final void onCancel() {
        switch (game.getState()) {
            case 17: {
                Message message = new Message();
                message.what = 11;
                int selected = game.gameView.unitList.getSelectedIndex();
                message.arg1 = slotUnits[selected];
                game.activity.uiHandler.sendMessage(message);
                selectedSlot = -1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Plays a tick and refreshes the UI. On the stage list it also rebuilds the bottom bar for the
     * level notifyUi just selected, so the call order matters.
     */
    @Override
    public final void onSelectionChanged() {
        game.playSoundOnce((byte) 43, false);
        notifyUi();
        switch (game.getState()) {
            case 6:
                initUnitSlots();
                break;
            default:
                break;
        }
    }

    /**
     * Only plays the turn sound; no state changes.
     */
    @Override
    public final void onTurnEnd() {
        game.playSoundOnce((byte) 43, false);
    }
}
