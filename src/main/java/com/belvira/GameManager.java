/*
 * Runs the game as a numbered-state machine. It also owns audio, the binary config tables and the
 * saved progress. changeState and pauseBattle record nextState. updateState first tears down the
 * screen of currentState, then builds the screen of the new one, and finally sets stateChanged.
 * The constructor loads every fixed table from assets through loadConfig, then restores progress
 * with loadState, or writes defaults with saveState on first run. saveState and loadState share
 * one private file and one fixed byte order. Sound effects are limited by per-sound flags that
 * playing clears and resetSoundFlags sets again.
 */
package com.belvira;

import android.content.Context;
import android.media.AudioManager;

import game.Entity;
import game.GunnerUnit;
import game.Unit;
import app.wheel.DialogPanel;
import app.wheel.WheelManager;

import com.base.util.ByteConverter;
import com.base.util.MathUtil;
import com.qualeren.lib_v1.AnimatedSprite;
import com.qualeren.lib_v1.SoundPlayer;
import com.qualeren.lib_v1.MusicPlayer;
import com.qualeren.lib_v1.SpriteSheet;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

public final class GameManager implements GameResources
{
    public int[][] waveTable;
    public int[][] spawnTable;
    public int[][] patternTable;
    /**
     * nextState is only a request written by changeState or pauseBattle; currentState changes only
     * inside updateState.
     */
    private int volumeLevel, currentState, nextState;
    public int[][] phaseTable;
    public DialogPanel dialogPanel;
    public SpriteSheet stageSprite;
    /**
     * Cleared by changeState and pauseBattle, set after updateState finishes, and also forced true
     * by GameMidlet.onResume.
     */
    public boolean stateChanged;
    public SpriteSheet[] stageSheets;
    public AnimatedSprite[] heroSprites, bossAnimations, uiSprites;
    public AnimatedSprite messageSprite, castleSprite;
    /**
     * Entering state 6 recomputes totalStars from levelStates and keeps the spent amount,
     * totalStars minus spareStars, unchanged.
     */
    public int spareStars, totalStars, gold;
    public Vector buttonSets;
    public int[][][] unitStats;
    public SpriteSheet[] unitSheets;
    public int[][] skillRateConfig;
    public int[][] spellCost, unitCapTable, unitLocks, relationTable, levelData;
    public boolean[] settings;
    public byte stageListSize;
    public AnimatedSprite[] effectSprites;
    public GameView gameView;
    private MusicPlayer[] musicPlayers;
    public SoundPlayer soundPool;
    public GameLogic playerInfo;
    public ArrayList entities;
    /**
     * One flag per entry of SOUND_FILES, indexed by soundId. Playing a sound clears its flag, so
     * it cannot replay until resetSoundFlags runs.
     */
    private boolean[] soundEnabled;
    public boolean cheatMode = false;
    public GameMidlet activity;
    /**
     * Holds settings as 0 or 1 bytes so they can be written to and read from the save file.
     */
    private byte[] settingBytes;
    /**
     * levelStates has 21 entries. Values 3 to 5 count as 1 to 3 stars, and a fresh save starts
     * entry 0 at 2. unitRanks holds 16 bytes and is saved first.
     */
    public byte[] levelStates, unitRanks;
    private byte musicTrack;
    
    public GameManager(GameView gameViewIn)
    {
        this.gameView = gameViewIn;
        // Static back-reference so units can reach this manager; state 9 and state 15 assign it
        // again.
        Unit.stage = this;
        this.activity = ((GameMidlet)gameViewIn.context);
        this.dialogPanel = new DialogPanel();
        this.settingBytes = new byte[4];
        this.settings = new boolean[4];
        this.stageListSize = 0;
        this.levelStates = new byte[21];
        this.entities = new ArrayList();
        this.soundPool = new SoundPlayer(this.activity, SOUND_FILES);
        this.soundEnabled = new boolean[SOUND_FILES.length];
        // Runs before loadState, so settings[3] still has its default false here and no flag is
        // set yet.
        resetSoundFlags();
        // Index 0 is the menu track. setMusicTrack and refreshVolume take an index into this
        // array.
        this.musicPlayers = new MusicPlayer[3];
        this.musicPlayers[0] = new MusicPlayer(this.activity, R.raw.m_menu);
        this.musicPlayers[1] = new MusicPlayer(this.activity, R.raw.m4);
        this.musicPlayers[2] = new MusicPlayer(this.activity, R.raw.m6);
        // Fills all 28 slots with 1x1 placeholders, because Vector.set throws for an index that
        // does not exist yet.
        this.buttonSets = new Vector();
        for (int i = 0; i < 28; ++i)
            this.buttonSets.addElement(new int[1][1]);

        // Several slot indices equal state numbers handled by updateState (1, 6, 9, 15, 17, 24,
        // 25).
        this.buttonSets.set(1, loadConfig("Button/menu_register_btn.cfg"));
        this.buttonSets.set(6, loadConfig("Button/stage_select_btn.cfg"));
        this.buttonSets.set(17, loadConfig("Button/soldier_levelup_btn.cfg"));
        this.buttonSets.set(9, loadConfig("Button/play_pause_btn.cfg"));
        this.buttonSets.set(15, loadConfig("Button/play_story_mode_btn.cfg"));
        this.buttonSets.set(26, loadConfig("Button/continuin_return_btn.cfg"));
        this.buttonSets.set(24, loadConfig("Button/setting_btn.cfg"));
        this.buttonSets.set(25, loadConfig("Button/about_btn.cfg"));
        this.unitRanks = new byte[16];
        // The inner arrays are replaced by loadConfig results below, so the real row and column
        // counts come from each file.
        this.unitStats = new int[5][16][25];
        
        // Loads soldier_lv0.cfg through soldier_lv4.cfg into levels 0 to 4.
        for (int i = 0; i < 5; ++i)
            this.unitStats[i] = loadConfig("Soldier/soldier_lv" + Integer.toString(i) + ".cfg");

        this.unitCapTable = loadConfig("Stage/lv_lock.cfg");
        this.unitLocks = loadConfig("Stage/soldier_lock.cfg");
        this.relationTable = loadConfig("Soldier/soldier_subdue.cfg");
        this.skillRateConfig = loadConfig("Soldier/skillrate.cfg");
        this.levelData = loadConfig("Stage/stage.cfg");
        this.spellCost = loadConfig("Magic/magic.cfg");
        
        // loadState returns false when no save can be read. The defaults then unlock only entry 0
        // (state 2), turn off settings[0], turn on the other settings, and are saved at once.
        if (!loadState())
        {
            for (int i = 0; i <= 20; i++)
                this.levelStates[i] = 0;

            this.levelStates[0] = 2;
            this.settings[0] = false;

            for (int i = 1; i < this.settings.length; i++)
                this.settings[i] = true;

            saveState();
        }
    }

    /**
     * Reads an asset as a big-endian short row count and short column count, followed by rows
     * times columns ints in row-major order. For example, a header of 2 and 3 followed by 6 ints
     * yields int[2][3]. Any exception is swallowed.
     */
    private static int[][] loadConfig(String configFile)
    {
    	int[][] config = null;
    	
        try
        {
            int[] dims = new int[2];
            InputStream is = GameMidlet.appContext.getAssets().open(configFile);
            DataInputStream stream = new DataInputStream(is);
            
            short rows = (short)(dims[0] = stream.readShort());
            short cols = (short)(dims[1] = stream.readShort());
            
            // Array.newInstance with both dimensions builds a rectangular int[rows][cols] in one
            // step.
            config = (int[][])Array.newInstance(int.class, dims);
            
            for (int row = 0; row < rows; row++)
                for (int col = 0; col < cols; col++)
                    config[row][col] = stream.readInt();
            
            
            stream.close();
            is.reset();
            is.close();
        }
        catch (Exception exception) {}
        
        return config.clone();
    }

    /**
     * Reads the save in exactly the order saveState writes it: 16 rank bytes, 21 level bytes, then
     * gold, spareStars and totalStars as 4 bytes each, then 4 setting bytes. A missing file throws
     * FileNotFoundException, which is an IOException, so the result is false.
     */
    private boolean loadState()
    {
        try
        {
            FileInputStream stream = this.activity.openFileInput("stage.orz");
            stream.read(this.unitRanks);
            stream.read(this.levelStates);
            byte[] goldBytes = new byte[4];
            stream.read(goldBytes);
            this.gold = ByteConverter.bytesToInt(goldBytes);
            byte[] spareStarsBytes = new byte[4];
            stream.read(spareStarsBytes);
            this.spareStars = ByteConverter.bytesToInt(spareStarsBytes);
            byte[] totalStarsBytes = new byte[4];
            stream.read(totalStarsBytes);
            this.totalStars = ByteConverter.bytesToInt(totalStarsBytes);
            stream.read(this.settingBytes);
            
            // Only a byte equal to 1 restores a setting as true.
            for (int i = 0; i < this.settingBytes.length; i++)
                this.settings[i] = this.settingBytes[i] == 1;

            stream.close();
            return true;
        }
        catch (IOException iOException)
        {
            iOException.printStackTrace();
            return false;
        }
    }

    /**
     * Call this only after changeState or pauseBattle has set nextState. The first switch undoes
     * what the old state built, and the second builds the new state.
     */
    public final void updateState()
    {
        switch (this.currentState)
        {
        case 1:
            WheelManager.getInstance().ready = true;
            this.gameView.menuRing.clear();
            // fall through: the menu music stops as well
            
        case 25:
            this.musicPlayers[0].pause();
            break;
            
        case 6:
            this.gameView.stageList.clear();
            break;
            
        case 7:
            this.playerInfo.resetBattle();
            break;
            
        case 17:
            this.gameView.unitList.clear();
            break;
            
        case 18:
            this.gameView.pauseRing.clear();
            break;

        // Leaving state 24 pauses the menu track, as leaving states 1 and 25 does.
        case 24:
            this.musicPlayers[0].pause();
            break;
        }

        this.currentState = this.nextState;
        switch (this.currentState)
        {
            case 1:
                for (int i = 0; i < 7; i++)
                    this.gameView.menuRing.addSlot(1, i);
                this.gameView.menuRing.unfold();
                this.gameView.sceneRenderer.setStage(2);
                if (this.settings[2])
                    setMusicTrack((byte)0);
                break;
            
            case 3:
                this.playerInfo.startDelay = 80;
                break;
            
            // Builds the stage list. stageListSize is taken once from the number of levelData rows
            // and capped at 20. A row whose column 25 is 0 or more gets kind 1, and any other row
            // gets kind 0. The list is then padded to 20 slots with kind 0 and id -1.
            case 6:
                this.gameView.detailPage = 0;
                this.gameView.panelOffset = 0.0F;
                if (this.stageListSize == 0)
                    this.stageListSize = (byte)this.levelData.length;
                
                if (this.stageListSize > 20)
                    this.stageListSize = 20;
                
                for (int i = 0; i < this.stageListSize; i++)
                {
                    if (this.levelData[i][25] >= 0)
                        this.gameView.stageList.addSlot(1, this.levelData[i][25]);
                    else
                        this.gameView.stageList.addSlot(0, this.levelData[i][25]);
                }
                
                for (int i = 0; i < 20 - this.stageListSize; i++)
                    this.gameView.stageList.addSlot(0, -1);
                
                this.gameView.stageList.setItemKinds(this.levelStates);
                // For example, level 0 gives offset 400 and level 2 gives 40.
                this.gameView.stageList.setOffset(400 - this.playerInfo.getLevel() * 180);
                this.gameView.stageList.unfold();
                // Worked example: a total of 5 with 2 spare means 3 were spent. If levelStates now
                // sums to 4 stars (a 5 gives 3, a 3 gives 1), spareStars becomes 4 - 3 = 1.
                int spentStars = this.totalStars - this.spareStars;
                this.totalStars = 0;
                for (int i = 0; i < this.levelStates.length; i++)
                    if (this.levelStates[i] >= 3 && this.levelStates[i] <= 5)
                        this.totalStars += this.levelStates[i] - 2;
                
                this.spareStars = this.totalStars - spentStars;
                break;
            
            case 7:
                switch (this.playerInfo.getLevel())
                {
                    // Level 20 fills the scene with 50 idle GunnerUnits of random race, 15 to a
                    // row. Unit i sits at x = i % 15 * 100 + 250 and y = i / 15 * 30 + 290, so
                    // unit 16 lands at 350, 320. There are 4 rows in all, the last holding 5
                    // units.
                    case 20:
                        this.gameView.sceneRenderer.mode = 0;
                        this.gameView.sceneRenderer.setStage(3);
                        for (int i = 0; i < 50; ++i)
                        {
	                    	int race = MathUtil.randomInt(0, 15);
	                        GunnerUnit unit = new GunnerUnit(this.unitSheets[race], race, 1, 0, this.unitStats[0][race], false, false);
	                        unit.zoom = -1.0F;
	                        unit.setPosition(i % 15 * 100 + 250, i / 15 * 30 + 290);
	                        unit.syncRenderer();
	                        unit.idleFor(100000000.0F);
	                        addEntity(unit);
                        }
                        break;
                }
                this.gameView.stepIndex = 0;
                break;
            
            case 9:
            case 15:
                Unit.stage = this;
                // For boss stages, column 25 of the current level names the files. A value of 3
                // loads Boss/b3_mode.cfg and Boss/b3_action.cfg.
                if (GameLogic.stageType == 1)
                {
                    String boss = Integer.toString(this.levelData[this.playerInfo.getLevel()][25]);
                    this.phaseTable = loadConfig("Boss/b" + boss + "_mode.cfg");
                    this.patternTable = loadConfig("Boss/b" + boss + "_action.cfg");
                }
                this.playerInfo.startBattle();
                break;
                
            case 17:
                this.playerInfo.initUnitMenu();
                break;
            
            case 18:
                this.gameView.pauseRing.addSlot(2, 0);
                this.gameView.pauseRing.addSlot(2, 1);
                this.gameView.pauseRing.addSlot(2, 2);
                this.gameView.pauseRing.unfold();
                break;
            
            case 24:
                if (this.settings[2])
                    refreshVolume();
                break;
            
            case 25:
                if (this.settings[2])
                    setMusicTrack((byte)0);
                break;
        }

        // WheelManager is told the new state before stateChanged is raised.
        WheelManager.getInstance().selectSet(this.currentState);
        this.stateChanged = true;
    }

    public final void playSound(byte soundId)
    {
        playSoundOnce(soundId, true);
    }

    /**
     * Plays only above intensity 0.6, with volume falling off by distance from the view centre
     * (viewX + 400). Directly at the centre the volume is 1.6 times intensity, 600 px away it is
     * 0.4 times intensity, and from 800 px on it is 0.
     */
    public final void playSoundWithPan(byte soundId, float x, float intensity)
    {
        if (this.settings[3] && this.soundEnabled[soundId] && intensity > 0.6)
        {
            float distance = 800.0F - Math.abs(x - this.gameView.camera.viewX - 400.0F);
            float volume = distance > 0.0F ? distance * 0.002F * intensity : 0.0F;
            this.soundEnabled[soundId] = false;
            this.soundPool.play(soundId, volume);
        }
    }
    
    /**
     * With once true the sound's flag must be set; with once false it plays regardless. Both paths
     * clear the flag.
     */
    public final void playSoundOnce(byte soundId, boolean once)
    {
        if (this.settings[3] && (once && this.soundEnabled[soundId] || !once))
        {
            this.soundEnabled[soundId] = false;
            this.soundPool.play(soundId, 1.0F);
        }
    }
    
    /**
     * Only records the request; nothing changes until updateState runs.
     */
    public final void changeState(int newState)
    {
        this.stateChanged = false;
        this.nextState = newState;
        WheelManager.getInstance().stickEnabled = false;
    }
    
    public final void addEntity(Entity newEntity)
    {
        this.entities.add(newEntity);
    }

    /**
     * Columns 24 and 31 of the level's row choose the wave and spawn files. The return value is
     * the number of wave rows.
     */
    public final int loadBashConfig(int level)
    {
        this.waveTable = loadConfig("Stage/bash_" + Integer.toString(this.levelData[level][24]) + ".cfg");
        this.spawnTable = loadConfig("Stage/spbash_" + Integer.toString(this.levelData[level][31]) + ".cfg");
        return this.waveTable.length;
    }
    
    /**
     * Same as changeState(18), except that the pause screen is built at once.
     */
    public final void pauseBattle()
    {
        this.stateChanged = false;
        this.nextState = 18;
        WheelManager.getInstance().stickEnabled = false;
        updateState();
    }

    /**
     * Volume is the stream volume divided by its maximum, so 5 of 15 plays at about 0.33. The
     * track index is stored even when music is off, so refreshVolume can replay it later.
     */
    public final void setMusicTrack(byte trackIndex)
    {
        if (this.settings[2])
        {
            AudioManager audioManager = (AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);
            this.volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            this.musicPlayers[trackIndex].play((float)this.volumeLevel / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
        this.musicTrack = trackIndex;
    }
    
    public final int getState()
    {
        return this.currentState;
    }
    
    public final void resetSoundFlags()
    {
        if (this.settings[3])
        {
            int soundCount = this.soundEnabled.length;
            for (int i = 0; i < soundCount; ++i)
                this.soundEnabled[i] = true;
        }
    }

    /**
     * Does not check settings[2] itself; its callers check it before calling.
     */
    public final void refreshVolume()
    {
        AudioManager audioManager = (AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);
        this.volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.musicPlayers[this.musicTrack].play((float)this.volumeLevel / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }
    
    public final void stopAllSounds()
    {
        for (int i = 0; i < this.musicPlayers.length; i++)
            this.musicPlayers[i].pause();
    }

    /**
     * The write order must stay in step with loadState. settings is copied into settingBytes
     * first, as 1 for true and 0 for false.
     */
    public final boolean saveState()
    {
        try
        {
            FileOutputStream fos = this.activity.openFileOutput("stage.orz", Context.MODE_PRIVATE);
            fos.write(this.unitRanks);
            fos.write(this.levelStates);
            fos.write(ByteConverter.intToBytes(this.gold));
            fos.write(ByteConverter.intToBytes(this.spareStars));
            fos.write(ByteConverter.intToBytes(this.totalStars));
            for (int i = 0; i < this.settingBytes.length; i++)
                this.settingBytes[i] = (byte)(this.settings[i] ? 1 : 0);
            
            fos.write(this.settingBytes);
            fos.close();
            return true;
        }
        catch (IOException iOException)
        {
            iOException.printStackTrace();
            return false;
        }
    }
}
