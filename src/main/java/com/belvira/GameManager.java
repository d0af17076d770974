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
import com.qualeren.lib_v1.SoundPlayer2;
import com.qualeren.lib_v1.SpriteSheet;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

public final class GameManager implements GameEventListener
{
    public int[][] waveTable;
    public int[][] spawnTable;
    public int[][] patternTable;
    private int volumeLevel, currentState, nextState;
    public int[][] phaseTable;
    public DialogPanel stateStore;
    public SpriteSheet stageSprite;
    public boolean stateChanged;
    public SpriteSheet[] soldierSprites;
    public AnimatedSprite[] magicSprites, soldierSpriteList, uiSprites;
    public AnimatedSprite messageSprite, bossSprite;
    public int lastKillCount, killCount, stageCount;
    public Vector soldierLists;
    public int[][][] unitStats;
    public SpriteSheet[] bossSprites;
    public int[][] skillRateConfig;
    public int[][] spellCost, unitCapTable, unitLocks, relationTable, levelData;
    public boolean[] unlockFlags;
    public byte rosterSize;
    public AnimatedSprite[] effectSprites;
    public GameView gameView;
    private SoundPlayer2[] soundPlayers;
    public SoundPlayer soundPool;
    public GameLogic playerInfo;
    public ArrayList entities;
    private boolean[] soundEnabled;
    public boolean enabled = false;
    public GameMidlet activity;
    private byte[] saveFlags;
    public byte[] levelStates, unitRanks;
    private byte soundIndex;
    
    public GameManager(GameView gameViewIn)
    {
        this.gameView = gameViewIn;
        Unit.stage = this;
        this.activity = ((GameMidlet)gameViewIn.context);
        this.stateStore = new DialogPanel();
        this.saveFlags = new byte[4];
        this.unlockFlags = new boolean[4];
        this.rosterSize = 0;
        this.levelStates = new byte[21];
        this.entities = new ArrayList();
        this.soundPool = new SoundPlayer(this.activity, SOUND_FILES);
        this.soundEnabled = new boolean[SOUND_FILES.length];
        resetSoundFlags();
        this.soundPlayers = new SoundPlayer2[3];
        this.soundPlayers[0] = new SoundPlayer2(this.activity, R.raw.m_menu);
        this.soundPlayers[1] = new SoundPlayer2(this.activity, R.raw.m4);
        this.soundPlayers[2] = new SoundPlayer2(this.activity, R.raw.m6);
        this.soldierLists = new Vector();
        for (int i = 0; i < 28; ++i)
            this.soldierLists.addElement(new int[1][1]);

        this.soldierLists.set(1, loadConfig("Button/menu_register_btn.cfg"));
        this.soldierLists.set(6, loadConfig("Button/stage_select_btn.cfg"));
        this.soldierLists.set(17, loadConfig("Button/soldier_levelup_btn.cfg"));
        this.soldierLists.set(9, loadConfig("Button/play_pause_btn.cfg"));
        this.soldierLists.set(15, loadConfig("Button/play_story_mode_btn.cfg"));
        this.soldierLists.set(26, loadConfig("Button/continuin_return_btn.cfg"));
        this.soldierLists.set(24, loadConfig("Button/setting_btn.cfg"));
        this.soldierLists.set(25, loadConfig("Button/about_btn.cfg"));
        this.unitRanks = new byte[16];
        this.unitStats = new int[5][16][25];
        
        for (int i = 0; i < 5; ++i)
            this.unitStats[i] = loadConfig("Soldier/soldier_lv" + Integer.toString(i) + ".cfg");

        this.unitCapTable = loadConfig("Stage/lv_lock.cfg");
        this.unitLocks = loadConfig("Stage/soldier_lock.cfg");
        this.relationTable = loadConfig("Soldier/soldier_subdue.cfg");
        this.skillRateConfig = loadConfig("Soldier/skillrate.cfg");
        this.levelData = loadConfig("Stage/stage.cfg");
        this.spellCost = loadConfig("Magic/magic.cfg");
        
        if (!loadState())
        {
            for (int i = 0; i <= 20; i++)
                this.levelStates[i] = 0;

            this.levelStates[0] = 2;
            this.unlockFlags[0] = false;

            for (int i = 1; i < this.unlockFlags.length; i++)
                this.unlockFlags[i] = true;

            saveState();
        }
    }

    private static int[][] loadConfig(String configFile)
    {
    	int[][] config = null;
    	
        try
        {
            int[] result = new int[2];
            InputStream is = GameMidlet.appContext.getAssets().open(configFile);
            DataInputStream stream = new DataInputStream(is);
            
            short rows = (short)(result[0] = stream.readShort());
            short cols = (short)(result[1] = stream.readShort());
            
            config = (int[][])Array.newInstance(int.class, result);
            
            for (int row = 0; row < rows; row++)
                for (int col = 0; col < cols; col++)
                    config[row][col] = stream.readInt();
            
            
            stream.close();
            is.reset();
            is.close();
        }
        catch (Exception exception) {}
        
        return (int[][])config.clone();
    }

    private boolean loadState()
    {
        try
        {
            FileInputStream stream = this.activity.openFileInput("stage.orz");
            stream.read(this.unitRanks);
            stream.read(this.levelStates);
            byte[] stageCountBytes = new byte[4];
            stream.read(stageCountBytes);
            this.stageCount = ByteConverter.bytesToInt(stageCountBytes);
            byte[] lastKillCountBytes = new byte[4];
            stream.read(lastKillCountBytes);
            this.lastKillCount = ByteConverter.bytesToInt(lastKillCountBytes);
            byte[] killCountBytes = new byte[4];
            stream.read(killCountBytes);
            this.killCount = ByteConverter.bytesToInt(killCountBytes);
            stream.read(this.saveFlags);
            
            for (int i = 0; i < this.saveFlags.length; i++)
                this.unlockFlags[i] = this.saveFlags[i] == 1;

            stream.close();
            return true;
        }
        catch (IOException iOException)
        {
            iOException.printStackTrace();
            return false;
        }
    }

    public final void updateState()
    {
        switch (this.currentState)
        {
        case 1:
            WheelManager.getInstance().ready = true;
            this.gameView.menuButton.clear();
            // fall through: the menu music stops as well
            
        case 25:
            this.soundPlayers[0].pause();
            break;
            
        case 6:
            this.gameView.scrollBar.clear();
            break;
            
        case 7:
            this.playerInfo.resetBattle();
            break;
            
        case 17:
            this.gameView.bottomPanel.clear();
            break;
            
        case 18:
            this.gameView.statusPanel.clear();
            break;

        case 24:
            this.soundPlayers[0].pause();
            break;
        }

        this.currentState = this.nextState;
        switch (this.currentState)
        {
            case 1:
                for (int i = 0; i < 7; i++)
                    this.gameView.menuButton.addSlot(1, i);
                this.gameView.menuButton.stopBounce();
                this.gameView.sceneRenderer.setStage(2);
                if (this.unlockFlags[2])
                    setMusicTrack((byte)0);
                break;
            
            case 3:
                this.playerInfo.startDelay = 80;
                break;
            
            case 6:
                this.gameView.selectedSide = 0;
                this.gameView.panelOffset = 0.0F;
                if (this.rosterSize == 0)
                    this.rosterSize = (byte)this.levelData.length;
                
                if (this.rosterSize > 20)
                    this.rosterSize = 20;
                
                for (int i = 0; i < this.rosterSize; i++)
                {
                    if (this.levelData[i][25] >= 0)
                        this.gameView.scrollBar.addSlot(1, this.levelData[i][25]);
                    else
                        this.gameView.scrollBar.addSlot(0, this.levelData[i][25]);
                }
                
                for (int i = 0; i < 20 - this.rosterSize; i++)
                    this.gameView.scrollBar.addSlot(0, -1);
                
                this.gameView.scrollBar.setItemKinds(this.levelStates);
                this.gameView.scrollBar.setOffset((float)(400 - this.playerInfo.getLevel() * 180));
                this.gameView.scrollBar.stopBounce();
                int previousKills = this.killCount - this.lastKillCount;
                this.killCount = 0;
                for (int i = 0; i < this.levelStates.length; i++)
                    if (this.levelStates[i] >= 3 && this.levelStates[i] <= 5)
                        this.killCount += this.levelStates[i] - 2;
                
                this.lastKillCount = this.killCount - previousKills;
                break;
            
            case 7:
                switch (this.playerInfo.getLevel())
                {
                    case 20:
                        this.gameView.sceneRenderer.mode = 0;
                        this.gameView.sceneRenderer.setStage(3);
                        for (int i = 0; i < 50; ++i)
                        {
	                    	int race = MathUtil.randomInt(0, 15);
	                        GunnerUnit unit = new GunnerUnit(this.bossSprites[race], race, 1, 0, this.unitStats[0][race], false, false);
	                        unit.zoom = (float)-1;
	                        unit.setPosition(i % 15 * 100 + 250, i / 15 * 30 + 290);
	                        unit.syncRenderer();
	                        unit.setOffset(100000000.0F);
	                        addEntity(unit);
                        }
                        break;
                }
                this.gameView.stepIndex = 0;
                break;
            
            case 9:
            case 15:
                Unit.stage = this;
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
                this.gameView.statusPanel.addSlot(2, 0);
                this.gameView.statusPanel.addSlot(2, 1);
                this.gameView.statusPanel.addSlot(2, 2);
                this.gameView.statusPanel.stopBounce();
                break;
            
            case 24:
                if (this.unlockFlags[2])
                    refreshVolume();
                break;
            
            case 25:
                if (this.unlockFlags[2])
                    setMusicTrack((byte)0);
                break;
        }

        WheelManager.getInstance().selectSet(this.currentState);
        this.stateChanged = true;
    }

    public final void playSound(byte soundId)
    {
        playSoundOnce(soundId, true);
    }

    public final void playSoundWithPan(byte soundId, float x, float intensity)
    {
        if (this.unlockFlags[3] && this.soundEnabled[soundId] && intensity > 0.6)
        {
            float distance = 800.0F - Math.abs(x - this.gameView.camera.viewX - 400.0F);
            float volume = distance > 0.0F ? distance * 0.002F * intensity : 0.0F;
            this.soundEnabled[soundId] = false;
            this.soundPool.play(soundId, volume);
        }
    }
    
    public final void playSoundOnce(byte soundId, boolean once)
    {
        if (this.unlockFlags[3] && (once && this.soundEnabled[soundId] || !once))
        {
            this.soundEnabled[soundId] = false;
            this.soundPool.play(soundId, 1.0F);
        }
    }
    
    public final void changeState(int newState)
    {
        this.stateChanged = false;
        this.nextState = newState;
        WheelManager.getInstance().enabled = false;
    }
    
    public final void addEntity(Entity newEntity)
    {
        this.entities.add(newEntity);
    }

    public final int loadBashConfig(int level)
    {
        this.waveTable = loadConfig("Stage/bash_" + Integer.toString(this.levelData[level][24]) + ".cfg");
        this.spawnTable = loadConfig("Stage/spbash_" + Integer.toString(this.levelData[level][31]) + ".cfg");
        return this.waveTable.length;
    }
    
    public final void returnToMenu()
    {
        this.stateChanged = false;
        this.nextState = 18;
        WheelManager.getInstance().enabled = false;
        updateState();
    }

    public final void setMusicTrack(byte trackIndex)
    {
        if (this.unlockFlags[2])
        {
            AudioManager audioManager = (AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);
            this.volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            this.soundPlayers[trackIndex].play((float)this.volumeLevel / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
        this.soundIndex = trackIndex;
    }
    
    public final int getState()
    {
        return this.currentState;
    }
    
    public final void resetSoundFlags()
    {
        if (this.unlockFlags[3])
        {
            int soundCount = this.soundEnabled.length;
            for (int i = 0; i < soundCount; ++i)
                this.soundEnabled[i] = true;
        }
    }

    public final void refreshVolume()
    {
        AudioManager audioManager = (AudioManager)this.activity.getSystemService(Context.AUDIO_SERVICE);
        this.volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.soundPlayers[this.soundIndex].play((float)this.volumeLevel / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }
    
    public final void stopAllSounds()
    {
        for (int i = 0; i < this.soundPlayers.length; i++)
            this.soundPlayers[i].pause();
    }

    public final boolean saveState()
    {
        try
        {
            FileOutputStream fos = this.activity.openFileOutput("stage.orz", Context.MODE_PRIVATE);
            fos.write(this.unitRanks);
            fos.write(this.levelStates);
            fos.write(ByteConverter.intToBytes(this.stageCount));
            fos.write(ByteConverter.intToBytes(this.lastKillCount));
            fos.write(ByteConverter.intToBytes(this.killCount));
            for (int i = 0; i < this.saveFlags.length; i++)
                this.saveFlags[i] = (byte)(this.unlockFlags[i] ? 1 : 0);
            
            fos.write(this.saveFlags);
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
