/*
 * Runs and draws the game's screens on a GL surface. A background thread paces frames. Each update
 * pass switches on the GameManager state number and draws the main menu, stage select, level
 * intro, battle, unit detail, settings, about or network screen. The constructor builds the shared
 * GameManager and the handlers, wheels and sprites that read from it, then starts the frame
 * thread. The first onDraw loads a small startup texture set and builds the wheel item sets, and
 * later onDraw calls load the full set and bind it to those sprites. Touch input is scaled to
 * layout coordinates and offered to the dialog panel, then the wheel manager, then the touch
 * handler, while a black fade overlay covers each change of state.
 */
package com.belvira;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.qualeren.lib_v1.AnimatedSprite;
import com.qualeren.lib_v1.GameSurfaceView;
import com.qualeren.lib_v1.SpriteSheet;
import com.qualeren.lib_v1.Texture;
import com.galberen.LoginStatusChecker;
import game.Backdrop;
import game.Camera;
import game.EffectManager;
import game.Entity;
import game.Slider;
import game.Sprite;
import game.Unit;
import app.net.ClientSocket;
import app.net.GameServer;
import app.sprite.BezierSprite;
import app.sprite.ShadowSprite;
import app.wheel.PressableItem;
import app.wheel.Wheel;
import app.wheel.WheelItem;
import app.wheel.WheelManager;
import app.wheel.WheelView;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the view-side state of every screen and owns the frame thread. Game data such as entities,
 * gold and level tables lives in the GameManager that GameLogic, GameTouchHandler and Backdrop
 * share with it.
 */
public final class GameView extends GameSurfaceView implements GameResources, Runnable {
    private GameTouchHandler touchHandler;
    private GameLogic stageController;
    public float      scrollOffset;
    public int        frameIndex;
    /**
     * Frame of sequence 2 of uiSprites[4] on the main menu. It advances every 10 frames and wraps
     * at the sequence length.
     */
    private int       menuFrame;
    /**
     * Frame within the rating sequence (7, 8 or 9 of uiSprites[0]) that the win screen draws.
     */
    public int        ratingFrame;
    /**
     * Frame within the outcome sequence, whose sequence number is the gameOutcome value itself.
     */
    public int        resultFrame;
    /**
     * Shared model: the touch handler, GameLogic and Backdrop below are all built around this one
     * instance.
     */
    public GameManager   gameState;
	private int			initialLives;
    private int			startLevel;
    public Backdrop 	sceneRenderer;
    public Context			context;
	private int			bossIndex;
	/**
	 * Slider over the camera. It draws with uiSprites[3] during battle and supplies the left, top,
	 * trackW and trackH values used to place unit markers on the battle overlay.
	 */
	public Slider cameraBinder;
	/**
	 * Singleton whose updateAll runs at the end of every updateEntities pass.
	 */
	public EffectManager hudManager;

    /**
     * True until the first onDraw call has loaded the startup textures and built the wheel sets.
     * That call returns early, so the full texture load happens on later onDraw calls.
     */
    private boolean				needsInit;
    /**
     * Loop flag for run. onPause clears it, and onResume sets it again before starting a new
     * thread.
     */
    private boolean				running;
	/**
	 * Displayed stat values on the unit detail screen (state 17). Each frame moves them halfway to
	 * the real stat, so going from 0 toward 80 they show 40, 60, 70, 75.
	 */
	private float			smoothedAttack;
	private float			smoothedDefense;
	private float			smoothedSpeed;
	private float			smoothedHealth;
    /**
     * Created in initTextures and bound to stageSheets and bossAnimations there.
     */
    private Texture	stageTextures[];
    private Texture	bossTextures[];
    /**
     * Updated at the start of updateEntities and bobbed on the main menu. Backdrop and entities
     * render relative to it.
     */
    public Camera         camera;
    public Wheel menuRing;
    /**
     * Stage selection list drawn in state 6. Its centerY follows panelOffset.
     */
    public WheelView stageList;
    public Wheel pauseRing;
    public Wheel unitList;
	public BezierSprite	battleMenu;
    /**
     * Eases toward 0 or 200 in state 6. 0 is the plain list view and 200 is the detail view, with
     * the list raised and the panel slid in.
     */
    public float             panelOffset;
    /**
     * State 6 slides to the list view when this is 0 and to the detail view otherwise. Only the
     * value 1 also draws the unit slot grid.
     */
    public byte         		detailPage;
	/**
	 * Position in the level-20 intro script of state 7. Steps 0 to 3 run once each, and this class
	 * never resets it.
	 */
	public int					stepIndex;
    /**
     * Frames to wait between intro script steps. Each step sets the wait before the next one.
     */
    private int							spawnInterval;
    /**
     * Sets defaults, builds the objects that share gameState, and creates every sprite and sprite
     * sheet. Their textures are bound only later, in initTextures. Starting the frame thread is
     * the last step.
     */
    public GameView(Context c) {
        super(c, TEXTURE_IDS);
        initialLives =5;
        startLevel =2;
        bossIndex =3;
        needsInit =true;
        running =true ;
        smoothedAttack =0.0f;
        smoothedDefense =0.0f;
        smoothedSpeed =0.0f;
        smoothedHealth =0.0f;
        panelOffset =0.0f;
        detailPage =0;
        stepIndex =0;
        spawnInterval =70;
        fadeOut = false;
        fadeAlpha =0.0f;
        fadeStep =0.09f;
        frameCounter =0;
        elapsedTime =0.0f;
        context = c;
        // GameManager receives this view, and the touch handler, GameLogic and Backdrop all
        // receive this same GameManager, so they read and write one model.
        gameState =new GameManager(this);
        touchHandler =new GameTouchHandler(gameState);
        stageController =new GameLogic(gameState);
        camera =new Camera();
        cameraBinder =new Slider(camera);
        sceneRenderer =new Backdrop(gameState);
        hudManager = EffectManager.getInstance();
        uiManager = WheelManager.getInstance();
        // The slot order here is fixed: onUpdate, initTextures and column 0 of each buttonSets row
        // all pick sprites by these indices.
        gameState.uiSprites =new AnimatedSprite[9];
        gameState.uiSprites [0] =new AnimatedSprite("spx_effect/font_effect");
        gameState.uiSprites [1] =new AnimatedSprite("spx_ui/level");
        gameState.uiSprites [2] =new AnimatedSprite("spx_ui/playing");
        gameState.uiSprites [3] =new AnimatedSprite("spx_ui/main");
        gameState.uiSprites [4] =new AnimatedSprite("spx_ui/menu");
        gameState.uiSprites [5] =new AnimatedSprite("spx_ui/stage");
        gameState.uiSprites [6] =new AnimatedSprite("spx_ui/tips");
        gameState.uiSprites [7] =new AnimatedSprite("spx_ui/setting");
        gameState.uiSprites [8] =new AnimatedSprite("spx_ui/about_info");
        menuRing =new Wheel(gameState.uiSprites [4],(byte) 0);
        menuRing.layoutMode =0;
        menuRing.setRadii(80.0f, 80.0f);
        menuRing.setOffset(61.0f);
        menuRing.centerX =600.0f;
        menuRing.centerY =300.0f;
        // The wheels, the stage list, the unit list and battleMenu all report to stageController,
        // so GameLogic receives every selection made on them.
        menuRing.listener = stageController;
        stageList =new WheelView(gameState);
        stageList.layoutMode =0;
        stageList.setRenderer(gameState.uiSprites [5]);
        stageList.useLinearLayout();
        stageList.setRadii(100.0f, 100.0f);
        stageList.spacing =180.0f;
        stageList.minOffset =400.0f;
        // 400 − 19 × 180 = −3020, a scroll range of 19 spacings, which is 20 positions.
        stageList.maxOffset = stageList.minOffset -19.0f * stageList.spacing;
        stageList.centerX =0.0f;
        stageList.centerY =165.0f;
        stageList.depthBias =0.0f;
        stageList.listener = stageController;
        pauseRing =new Wheel(gameState.uiSprites [2],(byte) 0);
        pauseRing.layoutMode =0;
        pauseRing.setRadii(50.0f, 50.0f);
        pauseRing.setOffset(61.0f);
        pauseRing.centerX =400.0f;
        pauseRing.centerY =200.0f;
        pauseRing.listener = stageController;
        unitList =new Wheel(gameState.uiSprites [3],(byte) 1);
        unitList.useLinearLayout();
        unitList.limitVisibleCount();
        unitList.setRadii(120.0f, 120.0f);
        unitList.layoutMode =0;
        unitList.spacing =80.0f;
        unitList.minOffset =400.0f;
        // 400 − 11 × 80 = −480, covering 12 positions, the same count as the unit slots drawn on
        // the stage detail page.
        unitList.maxOffset = unitList.minOffset -11.0f * unitList.spacing;
        // Centered left of the screen edge at −150.
        unitList.centerX =0 -150.0f;
        unitList.centerY =330.0f;
        unitList.depthBias =0.0f;
        unitList.listener = stageController;
        battleMenu =new BezierSprite(this, gameState.uiSprites [3]);
        battleMenu.listener = stageController;
        gameState.castleSprite =new AnimatedSprite("spx_bg/castle");
        gameState.unitSheets =new SpriteSheet[17];
        for ( int i=0; i <17; i++) {
        	// File names are 1-based: unitSheets[0] loads spx_e/e1.sprite and unitSheets[16] loads
        	// e17.
        	gameState.unitSheets[i] = new SpriteSheet("spx_e/e" +(i + 1) + ".sprite", c);
        }
        gameState.bossAnimations =new AnimatedSprite[3];
        for ( int i=0; i <3; i++) {
        	// Also 1-based: bossAnimations[0] loads spx_boss/boss1.
        	gameState.bossAnimations[i] = new AnimatedSprite("spx_boss/" + "boss" + Integer.toString(i + 1));
        }
        gameState.heroSprites =new AnimatedSprite[1];
        gameState.heroSprites [0] =new AnimatedSprite("spx_hero/caoren");
        gameState.stageSprite =new SpriteSheet("spx_effect/stage_ef.sprite", c);
        gameState.messageSprite =new AnimatedSprite("spx_skill/sp_effect");
        gameState.effectSprites =new AnimatedSprite[1];
        gameState.effectSprites [0] =new AnimatedSprite("spx_skill/sk_effect");
        gameState.stageSheets =new SpriteSheet[1];
		// Runs once and loads spx_bg/stage_0.sprite.
		for ( int i=0; i<1; i++) {
          gameState.stageSheets[i] = new SpriteSheet("spx_bg/" + "stage_"+ Integer.toString(i) +".sprite", c);
        }
        // Started only after every field above is set, because run begins requesting frames at
        // once.
        gameThread =new Thread(this);
        gameThread.start();
    }
    private float             elapsedTime;
	/**
	 * Draws one battle frame in this order: camera update, backdrop, entities, particles, then HUD
	 * effects. While GameLogic.running is true it also reorders entities by scale every third
	 * frame, removes dead ones, and calls draw (plus updateScale for type 1) on each live one
	 * before rendering it. Otherwise it only renders the current list, so a stopped battle stays
	 * still on screen.
	 */
	private void updateEntities() {
		camera.update();
        sceneRenderer.render(gameState, gl , camera);
        // n is read before the reorder. The reorder only moves entries, so the count still holds
        // when the draw loop uses it.
        int n =gameState.entities.size();
        if (GameLogic.running) {
			// The spell marker is drawn at the touch handler's move position only while its hit
			// flag is set.
			if (touchHandler.isHitFlag())
				stageController.drawSpellMarker(gameState,gl ,stageController.selectedSpell , touchHandler.getMoveX() , touchHandler.getMoveY());
			// Every third frame, move each entity behind the last later entity with a smaller scale.
        	if (frameCounter % 3 ==0) {
        		GameManager manager=gameState;
    		    int count=manager.entities.size();
	    		int target=0;
	    		for (int i=0;i<count;i++) {
	    			Entity first=(Entity)manager.entities.get(i);
	    			// A match can never be at index 0 because j must be greater than i, so target
	    			// 0 means none was found.
	    			target=0;
	    			for (int j=0;j<count;j++) {
	    				Entity other=(Entity)manager.entities.get(j);
	    				if(first!=other&&j>i&&first.getScale()>other.getScale())target=j;
	    			}
	    			if(target!=0){
	    				manager.entities.remove(first);
	    				manager.entities.add(target, first);
	    				// Stepping i back makes the entry that slid into slot i get checked next.
	    				// With scales [3, 1, 2], entry 0 has smaller later scales at 1 and 2, so
	    				// it is removed and added at index 2, giving [1, 2, 3]. Index 0 is then
	    				// checked again and stays.
	    				i--;
	    			}
	    		}
        	}
	        for (int i =0; i <n; i++) {
	            Entity entity =(Entity) gameState.entities.get(i);
	            if (entity.isDead()) {
	                gameState.entities.remove(entity);
	                // Dead entities are removed in place. Both i and n drop so the entity that
	                // shifted into slot i is not skipped and the loop stops at the new end.
	                i--;
	                n--;
	                continue;
	            }
	            entity.draw(gameState.entities , 0.0f);
	            // Only type 1 entities get updateScale, and these are the ones the battle overlay
	            // casts to Unit.
	            if (entity.getType() == 1)
	                entity.updateScale();
	            entity.render(gl ,camera, 0.0f);
	        }
	        // Entity vertices are batched and flushed with textures[15]. That is the texture bound
	        // to unitSheets 0..15 and stageSprite in initTextures, so one flush covers all of
	        // them.
	        flushQuads(gl , textures[15]) ;
        } else {
			// Paused path: entities render in their current order without being stepped or culled.
			for (int i =0, k = gameState.entities.size(); i < k; i++)
				(( Entity) gameState.entities.get(i)).render(gl ,camera, 0.0f);
			flushQuads(gl , textures[15]);
        }
        sceneRenderer.renderParticles(gameState, gl , camera);
        hudManager.updateAll(gameState);
	}

    /**
     * Grows by 0.4 per state-17 frame. Its integer part, modulo the frame count of sequence 3,
     * picks the preview frame, so each frame stays up for 2 or 3 updates.
     */
    private float             animTime;

	/**
	 * Ignores all input while gameState.stateChanged is false, the same condition under which
	 * onUpdate fades out. Otherwise the dialog panel gets each ACTION_UP; while it is visible
	 * nothing else sees the event. When it is not visible, each pointer goes to the wheel UI and,
	 * if unhandled there, to the touch handler.
	 */
	@Override
	public final void onTouchInput(MotionEvent e) {
        if (gameState.stateChanged) {
			// getAction returns the code combined with pointer index bits, which is why the second
			// pointer's down and up arrive as ACTION_POINTER_2_DOWN and ACTION_POINTER_2_UP below.
			int action = e.getAction();
            int pointerCount = e.getPointerCount();
            switch (action ) {
            case MotionEvent.ACTION_UP:
                // The panel gets the release before the visibility check, so its own handling
                // decides whether the rest of this event reaches the UI.
                gameState.dialogPanel.onTouch(e.getX () /scaleX, e.getY() /scaleY);
                break;
            default:
                break;
            }
            if (gameState.dialogPanel.isVisible())
				return;
            for (int j=0;j<pointerCount;j++) {
            	// Raw pixels become layout units: with scaleX 2, a touch at x 1600 maps to 800.
            	float fx = e.getX(j) /scaleX;
            	float fy = e.getY(j) /scaleY;
            	// Every pointer in the event goes to the wheel UI first, and all of them are given
            	// the same raw action code. The touch handler sees a pointer only when handleStick
            	// returns false.
            	boolean handled = uiManager.handleStick(j,(int)fx, (int)fy, action) ;
            	if (!handled) {
            		switch (action)
	              	{
		              	    case MotionEvent.ACTION_DOWN:
		              	    case MotionEvent.ACTION_POINTER_2_DOWN:
		              	    	// Presses from the first and second pointer both reach onPress,
		              	    	// and the touch handler is not told which pointer it was.
		              	    	touchHandler.onPress((int) fx,  fy );
		              	    	break;
		              	    case MotionEvent.ACTION_UP:
		              	    case MotionEvent.ACTION_POINTER_2_UP:
		              	    	touchHandler.onRelease((int) fx,  fy );
		              	    	break;
		              	    case MotionEvent.ACTION_MOVE:
		              	    	touchHandler.onMove((int) fx,  fy );
		              	    	break;
		              	    default:
		              	    	break;
	              	}
            	}
            }
        }
	}

    /**
     * The same WheelManager singleton that getInstance returns. It holds the button item sets
     * built in the first onDraw call.
     */
    private WheelManager uiManager;

    /**
     * Two phases keyed on needsInit. The first call loads only slots 0 and 4, builds the wheel
     * item sets, enters state 3 and returns, so state 3 can show the slot-0 texture. Each later
     * call runs the full initTextures load and then reapplies the current state through
     * changeState.
     */
    @Override
    public final void onDraw(GL10 gl) {
        if (needsInit) {
            int startSlots[] = new int[2] ;
            // The array is {0, 4}: slot 0 is drawn by state 3, and slot 4 is bound to
            // messageSprite, which also draws the fade overlay.
            startSlots[1] =4;
        	releaseTextures(startSlots);
        	loadTextures(startSlots);
        	gameState.messageSprite.setTexture(textures[4]);
	        for (int i =0; i <28; i++) {
	            // Only the 28 buttonSets entries whose first row has more than one column become
	            // wheel sets. The set id is the list index.
	            if (((int[][]) gameState.buttonSets.get(i))[0].length > 1) {
	            	byte selection = (byte)i;
	                // Each row of a set is one item. The columns read below are: 0 for the
	                // uiSprites index, 1 for the image id, 2 for the image frame, 3 to 6 for the
	                // rectangle, 7 for the step index and 9 for visibility.
	                int total = ( (int[][]) gameState.buttonSets.get(i) ).length;
	            	uiManager.createSet(selection,total);
	            	// selectSet comes before the addItem calls, so the items are added while this
	            	// set is the selected one.
	            	uiManager.selectSet(selection);
	            	int layout[][] = ((int[][]) gameState.buttonSets.get(selection));
	                for (int j =0; j <total; j++) {
	                    PressableItem wheelitem =new PressableItem( j );
	                    wheelitem.renderer = gameState.uiSprites[layout[j][0]];
	                    // Columns 3 to 6 go to Rect as left, top, right and bottom, so they are
	                    // corner coordinates, not width and height.
	                    wheelitem.bounds =new Rect( layout[j][3], layout[j][4], layout[j][5], layout[j][6]);
	                    wheelitem.imageId = layout[j][1];
	                    wheelitem.imageFrame = layout[j][2];
	                    wheelitem.stepIndex = layout[j][7];
	                    wheelitem.listener = stageController;
	                    // A column-9 value of 0 or more shows the item, and a negative value
	                    // creates it hidden.
	                    wheelitem.visible = (layout[j][9] >=0);
	                    uiManager.addItem(wheelitem);
					}
				}
	        }
	        // Runs once, after every set has been filled.
	        uiManager.initHitArea();
            gameState.changeState(3);
            needsInit =false;
            return;
        }
        // initTextures releases and reloads its slots each time, so every call after the first
        // repeats the full load.
        initTextures(gl);
        gameState.changeState(gameState.getState());
    }

    /**
     * Releases and reloads the main texture slots, creates the mask, dawn, stage and boss textures
     * straight from drawable resources, and binds every sprite and sheet made in the constructor
     * to its texture. It then sets up the slider and the dialog panel. It needs the live gl passed
     * to onDraw, because the Texture constructors take it.
     */
    public final void initTextures(GL10 gl) {
        // Slot 0 is not in this list, so the startup texture from the first onDraw stays loaded.
        // Slots 2 and 3 are built directly below rather than loaded.
        int fullSlots[] = {1, 4, 5, 6, 7, 8, 9, 14, 10, 11, 12, 13, 15, 16};
        releaseTextures(fullSlots);
        loadTextures(fullSlots);
        textures[2] = new Texture(gl, BitmapFactory.decodeResource(getResources(), R.drawable.mask), 1920);
        textures[3] = new Texture(gl, BitmapFactory.decodeResource(getResources(), R.drawable.dawn), 1440);
        stageTextures = new Texture[1];
        stageTextures[0] = new Texture(gl, BitmapFactory.decodeResource(getResources(), R.drawable.stage_0));
        bossTextures = new Texture[3];
        bossTextures[0] = new Texture(gl, BitmapFactory.decodeResource(getResources(), R.drawable.boss_1));
        bossTextures[1] = new Texture(gl, BitmapFactory.decodeResource(getResources(), R.drawable.boss_2));
        bossTextures[2] = new Texture(gl, BitmapFactory.decodeResource(getResources(), R.drawable.boss_3));
        gameState.castleSprite.setTexture(textures[14]);
        // unitSheets[16] is the only entry with its own texture. Indices 0..15 share textures[15]
        // with stageSprite.
        gameState.unitSheets[16].setTexture(textures[16]);
        for (int i = 0; i < 16; i++) {
            gameState.unitSheets[i].setTexture(textures[15]);
        }
        gameState.bossAnimations[0].setTexture(bossTextures[0]);
        gameState.bossAnimations[1].setTexture(bossTextures[1]);
        gameState.bossAnimations[2].setTexture(bossTextures[2]);
        gameState.uiSprites[0].setTexture(textures[9]);
        gameState.uiSprites[6].setTexture(textures[11]);
        gameState.stageSprite.setTexture(textures[15]);
        gameState.messageSprite.setTexture(textures[4]);
        gameState.effectSprites[0].setTexture(textures[5]);
        gameState.stageSheets[0].setTexture(stageTextures[0]);
        gameState.uiSprites[1].setTexture(textures[8]);
        gameState.uiSprites[2].setTexture(textures[6]);
        gameState.uiSprites[3].setTexture(textures[7]);
        gameState.uiSprites[7].setTexture(textures[12]);
        gameState.uiSprites[8].setTexture(textures[13]);
        // heroSprites[0] also draws from textures[15], alongside stageSprite and unitSheets 0..15.
        gameState.heroSprites[0].setTexture(textures[15]);
        cameraBinder.init();
        cameraBinder.layout();
        // The backdrop gets the mask and dawn images built above.
        sceneRenderer.image = textures[2];
        sceneRenderer.altImage = textures[3];
        gameState.uiSprites[4].setTexture(textures[1]);
        gameState.uiSprites[5].setTexture(textures[10]);
        // The dialog panel draws with uiSprites[0], so this must follow the texture binding of
        // that sprite above.
        gameState.dialogPanel.init(gameState.activity, gameState.uiSprites[0]);
        gameState.dialogPanel.setListener(stageController);
    }

    /**
     * Runs one frame: advances or fades the state, draws the screen for the current state number,
     * then draws the fade overlay and the dialog panel on top. The labelled block lets the
     * fade-complete case skip all screen drawing with break update while still reaching the
     * overlay and dialog code after the block.
     */
    @Override
    public final void onUpdate() {
        update: {
        if (gameState.stateChanged) {
        	// While the state is settled, the fade step returns to 0.09, replacing the 0.025 the
        	// level-20 intro sets. frameCounter, the battle logic and the sound flags each step
        	// once per frame here.
        	fadeStep =0.09f;
            fadeOut =false;
            frameCounter++;
            stageController.updateBattle();
            gameState.resetSoundFlags();
		}else {
            // With stateChanged cleared, the overlay starts darkening, and screen drawing
            // continues below until it is fully opaque.
            fadeOut = true;
            // Fade-out finished: switch state and skip drawing this frame.
            if (fadeAlpha >=1.0f) {
                gameState.updateState();
                break update;
            }
        }
        switch (gameState.getState ())
        {
        case 1:
	        // While stateChanged is set, the counter has already stepped above.
	        if (!gameState.stateChanged)
	            frameCounter++;
	        // The backdrop moves to its next stage at frameCounter 750, 1500 and so on.
	        if (frameCounter % 750 ==0){
	            sceneRenderer.nextStage();
	        }
	        sceneRenderer.render(gameState, gl , camera);
	        sceneRenderer.renderParticles(gameState,gl ,camera);
	        // Sequence 0 frame 0 is drawn as a still layer, then sequence 2 is drawn over it at
	        // menuFrame in the same place.
	        gameState.uiSprites [4].setSequence(0);
	        gameState.uiSprites [4].setFrame(0);
	        gameState.uiSprites [4].setOffset(20.0f, 20.0f);
	        gameState.uiSprites [4].draw(gl );
	        gameState.uiSprites [4].setSequence(2);
	        gameState.uiSprites [4].setFrame(menuFrame);
	        gameState.uiSprites [4].setOffset(20.0f, 20.0f);
	        gameState.uiSprites [4].draw(gl );
	        if (frameCounter % 10 ==0) {
	            menuFrame = ( menuFrame +1 )%gameState.uiSprites [4].getSequenceLength();
	        }
	        if ( WheelManager.getInstance().ready ) {
		        // Each frame where ready is set draws the wheel UI and rewrites ready as the
		        // inverse of the login status. Once logged in, it stays off here until a battle
		        // ends with outcome −2.
		        WheelManager.getInstance().ready=!LoginStatusChecker.isLoggedIn();
	            uiManager.draw(gl );
	        }
	        menuRing.updateAndDraw(gl );
	        camera.bob();
	        break;
		case 3:
        	// This draws the startup texture loaded by the first onDraw call, at its own size.
        	if (textures[0] !=null)
        		drawTextureScaled(textures [0]);
			break;
		case 6:
	        gameState.uiSprites[5].setSequence(3);
	        gameState.uiSprites[5].setFrame(0);
	        gameState.uiSprites[5].setOffset(0.0f, 0.0f);
	        gameState.uiSprites[5].draw(gl );
	        if (detailPage == 0) {
	            // Each frame covers half the remaining distance, so moving toward 200 the offset
	            // reads 100, 150, 175, 187.5 and so on.
	            panelOffset +=(0.0f - panelOffset) *0.5;
	        } else {
	            panelOffset +=(200.0f - panelOffset) *0.5;
	        }
	        stageList.centerY = 165.0f -panelOffset;
	        stageList.updateAndDraw(gl );
	        // The selected index is used directly as a row index for levelStates and levelData.
	        int selectIndex = stageList.getSelectedIndex();
	        gameState.uiSprites[5].setSequence(2);
	        gameState.uiSprites[5].setFrame(0xa);
	        gameState.uiSprites[5].setOffset(350.0f, 290.0f -panelOffset);
	        gameState.uiSprites[5].appendVertices(gl ,vertexBuf,texCoordBuf);
	        // The stage number is shown 1-based, so index 0 is drawn as 1.
	        drawIntegerAligned(gl,gameState.uiSprites[5], selectIndex +1, 435.0f, 290.0f -panelOffset,18, -1);
	        flushQuads(gl , gameState.uiSprites[5].getTexture());
	        gameState.uiSprites[6].setSequence(1);
	        if (gameState.levelStates[selectIndex] !=0) {
	            gameState.uiSprites[6].setFrame(0);
	            gameState.uiSprites[6].setOffset(150.0f, 305.0f);
	            gameState.uiSprites[6].appendVertices(gl ,vertexBuf,texCoordBuf);
	        }
	        // At panelOffset 0 this gives −700, which keeps the detail panel off-screen. At 200 it
	        // gives 50, so the panel slides in as the stage list moves up.
	        float xOff =panelOffset *3.75f -700.0f;
	        gameState.uiSprites[6].setFrame(1);
	        gameState.uiSprites[6].setOffset(xOff, 80.0f);
	        gameState.uiSprites[6].appendVertices(gl ,vertexBuf,texCoordBuf);
			// The front slot kind picks the action button frame. Kind 0 gives frame 5 when
			// levelData column 28 is 2 and frame 4 otherwise. Kind 1 gives frame 3. Only kind 1,
			// and kind 0 with column 28 equal to 2, add frame 2 at x 320 when column 29 exceeds
			// gold. Any other kind keeps frame 1, which is then appended again at the button
			// position.
			switch (stageList.getFrontSlotKind()) {
				case 0:
					if (gameState.levelData[selectIndex][28] == 2) {
						if (gameState.levelData[selectIndex][29] > gameState.gold) {
							gameState.uiSprites[6].setFrame(2);
							gameState.uiSprites[6].setOffset(320.0f + xOff, 336.0f);
							gameState.uiSprites[6].appendVertices(gl, vertexBuf, texCoordBuf);
						}
						gameState.uiSprites[6].setFrame(5);
						break;
					}
					gameState.uiSprites[6].setFrame(4);
					break;
				case 1:
					if (gameState.levelData[selectIndex][29] > gameState.gold) {
						gameState.uiSprites[6].setFrame(2);
						gameState.uiSprites[6].setOffset(320.0f +xOff , 336.0f);
						gameState.uiSprites[6].appendVertices(gl ,vertexBuf,texCoordBuf);
					}
					gameState.uiSprites[6].setFrame(3);
					break;
				default:
					break;
			}
	        gameState.uiSprites[6].setOffset(5.0f +xOff , 85.0f);
	        gameState.uiSprites[6].appendVertices(gl ,vertexBuf,texCoordBuf);
    		gameState.uiSprites[6].setSequence(2);
    		// Frame 0 when column 29 is positive, frame 1 otherwise.
    		gameState.uiSprites[6].setFrame((gameState.levelData[selectIndex][29]>0)?0:1);
    		gameState.uiSprites[6].setOffset(39 +xOff , 336.0f);
    		gameState.uiSprites[6].appendVertices(gl ,vertexBuf,texCoordBuf);
    		gameState.uiSprites[6].setFrame(2);
    		gameState.uiSprites[6].setOffset(523 +xOff , 336.0f);
    		gameState.uiSprites[6].appendVertices(gl ,vertexBuf,texCoordBuf);
	        flushQuads(gl , gameState.uiSprites[6].getTexture());
	        if ( detailPage == 1 ) {
	        	gameState.uiSprites[6].setSequence(1);
		        // Twelve slots, eight per row, spaced 57 across and 60 down. Slot 9, for example,
		        // is in column 1 of row 1, at x = 57 + xOff + 135 and y = 240.
		        for (int i =0, top = 12 ; i < top ; i++) {
		            gameState.uiSprites[6].setFrame(6);
		            gameState.uiSprites[6].setOffset(i %8*57.0f+xOff +135.0f, i /8*60.0f +180.0f);
		            gameState.uiSprites[6].appendVertices(gl ,vertexBuf,texCoordBuf);
		        }
		        flushQuads(gl , gameState.uiSprites[6].getTexture());
	
		        gameState.uiSprites[3].setSequence(8);
		        gameState.uiSprites[3].setScale(1.0f, 1.0f);
		        for ( int i= 0; i<12; i++) {
		            float x2 =i %8*57.0f+xOff +135.0f;
		            float y2 =i /8*60.0f +180.0f;
		            int slotUnit =stageController.getSlotUnit(i);
		            // A slot unit of 16 draws frame 16 instead of the slot's own frame i and skips
		            // the row of marks.
		            if (slotUnit==16) {
		            	gameState.uiSprites[3].setFrame(16);
		            } else {
				        gameState.uiSprites[3].setFrame(i);
		            }
			    	gameState.uiSprites[3].setOffset(x2, y2);
			    	gameState.uiSprites[3].draw(gl );
		            if (slotUnit!=16) {
		            	int stage = stageList.getSelectedIndex();
			    		int count = gameState.unitRanks[slotUnit];
			    		// The number of marks is the unit's rank capped by unitCapTable for the
			    		// selected stage. A rank of 3 with a cap of 2 draws two marks 15 apart.
			    		if(count>gameState.unitCapTable[stage][slotUnit])count=gameState.unitCapTable[stage][slotUnit];
			            gameState.uiSprites[5].setScale(0.3f, 0.3f);
			            gameState.uiSprites[5].setSequence(0);
			            gameState.uiSprites[5].setFrame(3);
			            for(int j=0;j<count;j++){
			            	gameState.uiSprites[5].setOffset(j * 15 + x2 ,y2);
					        gameState.uiSprites[5].draw(gl );
			            }
		            }
		        }
		        // The scales go back to 1 because these sprites are shared with other states.
		        gameState.uiSprites[5].setScale(1.0f, 1.0f);
		        gameState.uiSprites[3].setScale(1.0f, 1.0f);
		        if (gameState.levelData[selectIndex][29]>0)
				    drawNumberAligned(gl ,gameState.uiSprites[0], 0x04,gameState.levelData[selectIndex][29]  ,xOff+70, 336.0f,20,-1);
		        flushQuads(gl , gameState.uiSprites[0].getTexture());
	        }
	        // Gold is shown at the top left on every stage-select frame.
	        gameState.uiSprites[0].setSequence(4);
	        gameState.uiSprites[0].setFrame(0xa);
	        gameState.uiSprites[0].setOffset(20.0f, 20.0f);
	        gameState.uiSprites[0].appendVertices(gl ,vertexBuf,texCoordBuf);
	        drawIntegerAligned(gl,gameState.uiSprites[0], gameState.gold, 50.0f, 25.0f,20,-1);
	        flushQuads(gl , gameState.uiSprites[0].getTexture());
	        uiManager.draw(gl);
            break;
        case 7:
        	int lv=stageController.getLevel();
        	switch (lv) {
        	case 20:
    			// A step runs only on frames where frameCounter is a multiple of spawnInterval.
    			// Steps 1 to 3 reset frameCounter to 0, so with an interval of 53 the next step
    			// fires 53 frames later. Step 0 relies on the running counter instead.
    			if(stepIndex<4&&frameCounter%spawnInterval==0)
    			{
					switch (stepIndex) {
					case 0:
						spawnInterval =70;
						stageController.spawner.fireCharge(true);
	                    gameState.playSound((byte)31);
	                    gameState.playSound((byte)34);
						break;
					case 1: {
						frameCounter=0;
						spawnInterval =53;
						int[] sequences ={2};
						ShadowSprite w= new ShadowSprite(gameState.bossAnimations[1], sequences);
						w.zoom = -1.0f;
						w .skipNearFloor =false;
						w .offsetX =400.0f;
						// The life uses the same number as the wait before the next step.
						w .setLife(spawnInterval );
						w .init((byte)3, 0.0f, 350.0f, 325, 2,31.0f);
		                gameState.playSound((byte)31);
		                gameState.addEntity(w);
						break;
					}
					case 2: {
						frameCounter=0;
						spawnInterval =53;
						int[] sequences ={3};
						ShadowSprite w= new ShadowSprite(gameState.bossAnimations[1], sequences);
						w.zoom = -1.0f;
						w .skipNearFloor =false;
						w .offsetX =0.0f;
						w .setLife(spawnInterval );
						w .init((byte)1, 200.0f, 270.0f, 0, 0,1.0f);
						gameState.addEntity(w);
						gameState.playSound((byte)32);
						break;
					}
					case 3: {
						int[] sequences ={11};
						ShadowSprite w= new ShadowSprite(gameState.bossAnimations[1], sequences);
						w.zoom = -1.0f;
						w .skipNearFloor =false;
						w .offsetX =0.0f;
						w .setLife( 55.0f );
						w .init((byte)1, 200.0f, 270.0f, 0, 0,1.0f);
						gameState.addEntity(w);
						frameCounter=0;
						spawnInterval =70;
						// At 0.025 the fade needs 40 steps to reach alpha 1, against 12 steps at
						// 0.09.
						fadeStep =0.025f;
						gameState.playSound((byte)30);
						gameState.changeState(26);
						break;
					}
					default:
						break;
					}
					// stepIndex advances after every step. Past 3, no step runs, but
					// updateEntities keeps drawing the spawned shadows.
					stepIndex++;
    			}
				updateEntities();
        		break;
        	// Only level 20 has an intro script. Every other level goes straight to the battle
        	// state (15 in wheel mode).
        	default:
        		gameState.changeState(GameLogic.mode == GameLogic.MODE_WHEEL ? 15 : 9);
			break;
        	}
        	break;
		case 9:
		case 15:
            updateEntities();
            // Single and versus modes draw the battle HUD, and wheel mode draws the spawner
            // instead.
            switch ( GameLogic.mode )
            {
            case GameLogic.MODE_SINGLE:
            case GameLogic.MODE_VERSUS:
            	stageController.drawHud(gl);
            	break;
            case GameLogic.MODE_WHEEL:
            	stageController.drawSpawner(gl);
            	break;
            default:
            	break;
            }
	        cameraBinder.draw(gameState.uiSprites[3], gl);
	        // gameOutcome drives the screen. −2 returns to stage select and clears the battle, −1
	        // draws the live overlay and battle menu, and any other value draws the result screen,
	        // using the outcome number as its sprite sequence.
	        switch (gameState.playerInfo.gameOutcome) {
	        case -2:
	        	// Sets ready again, which the main menu clears once the player is logged in.
	        	uiManager.ready=true;
	        	gameState.changeState(6);
            	gameState.playerInfo.resetBattle();
    			sceneRenderer.clearParticles();
			break;
	        case -1:
	        	int n;
	        	gameState.uiSprites[2].setSequence(3);
				n =gameState.entities.size();
	            for (int i =0; i <n; i++) {
	            	Entity entity =(Entity) gameState.entities.get(i);
	                if (entity.getType()==1) {
	                	// Units outside the 0..2000 track are skipped, and the rest map linearly.
	                	// For example, x 1000 on a track 300 wide starting at left 100 is drawn at
	                	// 300 × 1000 / 2000 + 100 = 250.
	                	if(entity.getX()<0||entity.getX()>2000.0f)
	                		continue;
	                	Unit unit=(Unit)entity;
	                    float x =cameraBinder.trackW*unit.getX()/2000.0f +cameraBinder.left;
	                    float y =cameraBinder.trackH*unit.getY()/480.0f +cameraBinder.top-10.0f;
	                    // Active units use frame 2 and the others frame 3.
	                    gameState.uiSprites[2].setFrame(unit.isActive()?2:3);
	                    gameState.uiSprites[2].setOffset(x ,y);
	                    gameState.uiSprites[2].appendVertices(gl ,vertexBuf,texCoordBuf);
	                }
	            }
		        flushQuads(gl , gameState.uiSprites[2].getTexture());
			stageController.drawBossOverlay(gl);
	        battleMenu.draw(gl);
			break;
			default:
				// retreatDelay counts down once per frame, and the result stays hidden while it is
				// still above 30 after the decrement. Starting from 60, the result first appears
				// on the 30th frame. This break leaves only the outcome switch, so uiManager.draw
				// below still runs.
				if (stageController.retreatDelay >0){
					stageController.retreatDelay--;
					if (stageController.retreatDelay >30){
						break;
					}
				}
	            gameState.uiSprites [0].setOffset(400.0f, 240.0f);
				if (gameState.playerInfo.gameOutcome ==1) {
	            	gameState.uiSprites[0].setSequence(6);
	                gameState.uiSprites[0].setFrame(0);
	                gameState.uiSprites[0].appendVertices(gl ,vertexBuf,texCoordBuf);
	                gameState.uiSprites[0].setFrame(1);
	                gameState.uiSprites[0].appendVertices(gl ,vertexBuf,texCoordBuf);
			        // The rating sequence compares elapsedTime with levelData columns 26 and 27.
			        // At or under column 26 gives sequence 9, at or under column 27 gives 8, and
			        // anything else gives 7. With thresholds 60 and 90, a time of 75 picks
			        // sequence 8.
			        if ( stageController.elapsedTime <= gameState.levelData[stageController.getLevel()][26])
			            gameState.uiSprites[0].setSequence(9);
			        else if ( stageController.elapsedTime <= gameState.levelData[stageController.getLevel()][27])
			            gameState.uiSprites[0].setSequence(8);
			        else
				        gameState.uiSprites[0].setSequence(7);
			        gameState.uiSprites[0].setFrame(ratingFrame);
			        gameState.uiSprites[0].appendVertices(gl ,vertexBuf,texCoordBuf);
			        // ratingFrame and resultFrame play once and hold on the last frame. They are not
			        // reset in this class.
			        if ( ratingFrame < gameState.uiSprites[0].getSequenceLength()-1)
			            ratingFrame++;
			        gameState.uiSprites[0].setSequence(5);
			        gameState.uiSprites[0].setFrame(0xa);
			        gameState.uiSprites[0].appendVertices(gl ,vertexBuf,texCoordBuf);
			        // The level is shown 1-based next to the gold total.
			        drawNumberAligned(gl,gameState.uiSprites[0], 5, stageController.getLevel() +1, 515.0f, 160.0f, 20, -1);
			        drawNumberAligned(gl,gameState.uiSprites[0], 4, gameState.gold ,340.0f, 230.0f, 20, -1);
			        gameState.uiSprites [0].setOffset(320.0f, 180.0f);
			        switch (GameLogic.stageType) {
			        case 0:
				        // Each frame moves one unit from the remaining resource into gold,
				        // so the total counts up on screen. A reward of 50 takes 50 frames.
				        if ( stageController.playerResource2 >0) {
				        	stageController.playerResource2--;
				        	gameState.gold++;
				        }
				        break;
			        case 1:
			        case 2:
				        // endBattle has already added this reward to gold, so only the
				        // remainder counts down here.
				        if ( stageController.playerResource1 >0) {
				        	stageController.playerResource1--;
				        }
				        break;
					default:
						break;
			        }
				}
				// For a win, this outcome sequence is appended after the rating and totals drawn
				// above.
				gameState.uiSprites[0].setSequence(gameState.playerInfo.gameOutcome);
				gameState.uiSprites[0].setFrame(resultFrame);
				gameState.uiSprites[0].appendVertices(gl ,vertexBuf,texCoordBuf);
				if ( resultFrame < gameState.uiSprites[0].getSequenceLength()-1)
		            resultFrame++;
				flushQuads(gl , gameState.uiSprites[0].getTexture());
				break;
        	}
       	    // The wheel UI is drawn on every battle frame, including while the result is held back
       	    // by retreatDelay.
       	    uiManager.draw(gl );
            break;
        case 17:
	        gameState.uiSprites[5].setSequence(3);
	        gameState.uiSprites[5].setFrame(0);
	        gameState.uiSprites[5].setOffset(0.0f, 0.0f);
	        gameState.uiSprites [5].draw(gl );
	        gameState.uiSprites [1].setSequence(0);
	        gameState.uiSprites [1].setFrame(0);
	        gameState.uiSprites [1].setOffset(0.0f, 0.0f);
	        gameState.uiSprites [1].draw(gl );
	        // The selected unit-list slot picks which unitSheets entry (0..16) is previewed.
	        int unitType=stageController.getSlotUnit(unitList.getSelectedIndex());
	        animTime +=0.4f;
	        gameState.stageSprite.setScale(1.0f, 1.0f);
	        gameState.stageSprite.drawBatched(gl , 289.0f, 160.0f, 0,0x13, vertexBuf,texCoordBuf);
	        flushQuads(gl , gameState.stageSprite.getTexture());
	        // The preview frame cycles through sequence 3 of the selected sheet.
	        int frame =(int)animTime%gameState.unitSheets[unitType].getFrameCount(3);
	        gameState.unitSheets[unitType].setScale(-1.0f, 1.0f);
	        gameState.unitSheets[unitType].drawRotated(gl ,289.0f, 160.0f,3, frame,0.0f);
	        // The rank is both the first index into unitStats and the number of marks drawn, 30
	        // apart starting at x 230.
	        byte r =gameState.unitRanks[unitType];
	        gameState.uiSprites[5].setScale(0.5f, 0.5f);
	        gameState.uiSprites[5].setSequence(0);
	        gameState.uiSprites[5].setFrame(3);
	        for(int i=0;i<r;i++){
	        	gameState.uiSprites[5].setOffset(i * 30 +  230,265.0f);
	            gameState.uiSprites[5].draw(gl );
	        }
	        gameState.uiSprites[5].setScale(1.0f, 1.0f);
	        gameState.messageSprite.setScale(1.0f, 1.0f);
 	        gameState.messageSprite.setSequence(2);
	        gameState.uiSprites[3].setSequence(9);
	        // Three stat pairs at i = 0, 2 and 4. Column 7 + i picks frame n − 1 of messageSprite
	        // sequence 2 and is skipped when 0 or less, and column 8 + i is the number drawn
	        // beside it. x is 38 × i + 570, which gives 570, 646 and 722.
	        for(int i=0;i<6;i+=2){
	        	int n=gameState.unitStats[r][unitType][7+i];
	        	if(n>0){
	        		float z2 =38*i+570;
		            gameState.uiSprites[1].setSequence(1);
		            gameState.uiSprites[1].setFrame(6);
			    	gameState.uiSprites[1].setOffset(z2 -37.5f , 182.5f);
			    	gameState.uiSprites[1].draw(gl );
	        		// t is the digit count minus one, so 3 for 1250. The trailing frame 10 goes 15
	        		// × t past z2, or 5 past it for a single digit.
	        		int t=Integer.toString(gameState.unitStats[r][unitType][8+i]).length()-1;
	        		gameState.messageSprite.setFrame(n-1);
			    	gameState.messageSprite.setOffset(z2, 210.0f );
			    	gameState.messageSprite.draw(gl );
			        drawIntegerAligned(gl,gameState.uiSprites[3], gameState.unitStats[r][unitType][8+i] , z2 , 225.0f,18, 1);
			        gameState.uiSprites[3].setFrame(0xa);
			        gameState.uiSprites[3].setOffset(t*15+z2+(t>0?0:5), 225.0f);
			    	gameState.uiSprites[3].appendVertices(gl ,vertexBuf,texCoordBuf);
			        flushQuads(gl , gameState.uiSprites[3].getTexture());
	        	}
	        }
			// The attack bar sums stat columns 0 and 1. Defense, speed and health read columns 2,
			// 6 and 5.
			int attack=gameState.unitStats[r][unitType][0]+gameState.unitStats[r][unitType][1];
			int defense=gameState.unitStats[r][unitType][2];
			int speed=gameState.unitStats[r][unitType][6];
			int health=gameState.unitStats[r][unitType][5];
			smoothedAttack +=(attack-smoothedAttack)*0.5f;
			smoothedDefense +=(defense-smoothedDefense)*0.5f;
			smoothedSpeed +=(speed-smoothedSpeed)*0.5f;
			smoothedHealth +=(health-smoothedHealth)*0.5f;
	        gameState.uiSprites[1].setSequence(1);
	        // Four bars at y 55, 90, 125 and 160. Each draws a background of frames 3, 4
	        // (stretched 10 times) and 5, then a fill of frame 0, frame 1 stretched by 0.1 ×
	        // value, and frame 2 at x value + 582. A value of 100 gives a stretch of 10, the same
	        // as the background, and puts frame 2 at 682.
	        for(int i=0;i<4;i++){
				float y=55.0f+i*35.0f;
		        gameState.uiSprites[1].setFrame(3);
		    	gameState.uiSprites[1].setOffset(578.0f , y);
		    	gameState.uiSprites[1].appendVertices(gl ,vertexBuf,texCoordBuf);
		    	gameState.uiSprites[1].setScale(10.0f, 1.0f);
		        gameState.uiSprites[1].setFrame(4);
		    	gameState.uiSprites[1].setOffset(583.0f , y);
		    	gameState.uiSprites[1].appendVertices(gl ,vertexBuf,texCoordBuf);
		    	gameState.uiSprites[1].setScale(1.0f, 1.0f);
				gameState.uiSprites[1].setFrame(5);
				gameState.uiSprites[1].setOffset(683.0f , y);
				gameState.uiSprites[1].appendVertices(gl ,vertexBuf,texCoordBuf);
				gameState.uiSprites[1].setScale(1.0f, 1.0f);
				float value=0.0f;
				switch(i){
				// continue here applies to the for loop, so a zero stat keeps its background but
				// gets no fill.
				case 0:if(attack==0)continue;value=smoothedAttack;break;
				case 1:if(defense==0)continue;value=smoothedDefense;break;
				case 2:if(speed==0)continue;value=smoothedSpeed;break;
				case 3:if(health==0)continue;value=smoothedHealth;break;
				default:break;
				}
				if(value>100.0f)value=100.0f;
		        gameState.uiSprites[1].setFrame(0);
		    	gameState.uiSprites[1].setOffset(578.0f , y);
		    	gameState.uiSprites[1].appendVertices(gl ,vertexBuf,texCoordBuf);
		    	gameState.uiSprites[1].setScale(0.1f*value, 1.0f);
		        gameState.uiSprites[1].setFrame(1);
		    	gameState.uiSprites[1].setOffset(583.0f , y);
		    	gameState.uiSprites[1].appendVertices(gl ,vertexBuf,texCoordBuf);
		    	gameState.uiSprites[1].setScale(1.0f, 1.0f);
				gameState.uiSprites[1].setFrame(2);
				gameState.uiSprites[1].setOffset(value+582.0f , y);
				gameState.uiSprites[1].appendVertices(gl ,vertexBuf,texCoordBuf);
	        }
	        flushQuads(gl , gameState.uiSprites[1].getTexture());
        	// The numbers show the smoothed values truncated to int, so they count up along with
        	// the bars.
        	drawIntegerAligned(gl,gameState.uiSprites[3], (int)smoothedAttack, 690,50,18,-1);
        	drawIntegerAligned(gl,gameState.uiSprites[3], (int)smoothedDefense, 690,85,18,-1);
        	drawIntegerAligned(gl,gameState.uiSprites[3], (int)smoothedSpeed, 690,120,18,-1);
        	drawIntegerAligned(gl,gameState.uiSprites[3], (int)smoothedHealth, 690,153,18,-1);
	        flushQuads(gl , gameState.uiSprites[3].getTexture());
	        gameState.uiSprites[1].setSequence(3);
            gameState.uiSprites[1].setFrame(1);
            gameState.uiSprites[1].setOffset(10.0f, 10.0f);
	        gameState.uiSprites[1].appendVertices(gl ,vertexBuf,texCoordBuf);
	        drawNumberAligned(gl,gameState.uiSprites[1], 4, gameState.spareStars ,50.0f,15.0f, 13, -1);
        	// Only ranks below 3 show column 24 of the unit's stats at x 400.
        	if(r<3){
               	gameState.uiSprites[1].setSequence(3);
 	            gameState.uiSprites[1].setFrame(2);
	            gameState.uiSprites[1].setOffset(300.0f, 10.0f);
		        gameState.uiSprites[1].appendVertices(gl ,vertexBuf,texCoordBuf);
		        drawNumberAligned(gl,gameState.uiSprites[1], 4, gameState.unitStats[r][unitType][24], 400.0f,15.0f, 13, -1);
        	}
	        flushQuads(gl , gameState.uiSprites[1].getTexture());
	        uiManager.draw(gl );
           	unitList.updateAndDraw(gl );
        	break;
        case 18:
            // The pause ring is drawn over the backdrop and particles only; entities are not drawn
            // in this state.
            sceneRenderer.render(gameState, gl , camera);
            sceneRenderer.renderParticles(gameState,gl ,camera);
            pauseRing.updateAndDraw(gl );
            break;
        case 24:
	        gameState.uiSprites[5].setSequence(3);
	        gameState.uiSprites[5].setFrame(0);
	        gameState.uiSprites[5].setOffset(0.0f, 0.0f);
	        gameState.uiSprites [5].draw(gl );
	    	gameState.uiSprites[7].setFrame(1);
	    	gameState.uiSprites[7].setOffset(0.0f , 20.0f);
            gameState.uiSprites[7].draw(gl );
            gameState.uiSprites[7].setFrame(0);

            // Only enabled entries get a marker. Frame 1 of uiSprites[7], drawn above, is the
            // panel, and frame 0 is the marker.
            for(int i=0;i<gameState.settings.length;i++){
            	boolean flag= gameState.settings[i];
            	if(flag){
            		// settings[i] goes with wheel item i + 1. The marker sits 25 in from the
            		// item's top-left corner.
            		int x1=uiManager.getItem(i+1).bounds.left+25;
            		int y1=uiManager.getItem(i+1).bounds.top+25;
                    gameState.uiSprites[7].setOffset(x1 , y1);
                    gameState.uiSprites[7].draw(gl );
            	}
            }
            uiManager.draw(gl );
			break;
        case 25:
            gameState.uiSprites[5].setSequence(3);
            gameState.uiSprites[5].setFrame(0);
            gameState.uiSprites[5].setOffset(0.0f, 0.0f);
            gameState.uiSprites [5].draw(gl );
            uiManager.draw(gl );
            gameState.uiSprites[8].setFrame(0);
	    	gameState.uiSprites[8].setOffset(280f,85);
	        gameState.uiSprites[8].appendVertices(gl ,vertexBuf,texCoordBuf);
	        gameState.uiSprites[8].setFrame(1);
	        // Items 1 and 2 get frames 1 and 2, drawn 140 across and 38 down from each item's
	        // top-left corner and shrunk to 0.9 while pressed.
	        WheelItem firstItem = uiManager.getItem(1);
	        float firstScale=firstItem.isPressed()?0.9f:1.0f;
	        gameState.uiSprites[8].setScale(firstScale , firstScale);
			gameState.uiSprites[8].setOffset( firstItem.bounds.left + 140, firstItem.bounds.top + 38);
	        gameState.uiSprites[8].appendVertices(gl ,vertexBuf,texCoordBuf);
	        gameState.uiSprites[8].setScale(1,1);
	        gameState.uiSprites[8].setFrame(2);
	        WheelItem secondItem = uiManager.getItem(2);
	        float secondScale=secondItem.isPressed()?0.9f:1.0f;
	        gameState.uiSprites[8].setScale(secondScale , secondScale);
			gameState.uiSprites[8].setOffset( secondItem.bounds.left + 140, secondItem.bounds.top + 38);
	        gameState.uiSprites[8].appendVertices(gl ,vertexBuf,texCoordBuf);
	        gameState.uiSprites[8].setScale(1,1);
            // textures[13] is the texture initTextures binds to uiSprites[8], so this one flush
            // covers the three appends above.
            flushQuads(gl ,textures[13]);
			break;
        case 26:
            // Draws the current frame of sequence 3 of uiSprites[0] centered at 400, 240, with the
            // wheel UI over it.
            gameState.uiSprites [0].setSequence(3);
            gameState.uiSprites [0].setOffset(400.0f, 240.0f);
            gameState.uiSprites [0].draw(gl );
            uiManager.draw(gl );
            break;
        case 27:
	        gameState.uiSprites[5].setSequence(3);
	        gameState.uiSprites[5].setFrame(0);
	        gameState.uiSprites[5].setOffset(0.0f, 0.0f);
	        gameState.uiSprites [5].draw(gl);
	    	gameState.uiSprites[3].setSequence(9);
	    	// When GameServer.localHostSuffix is above 0, this state shows that value and
	    	// clientCount and stops there. Otherwise it shows ClientSocket.clientIdBase and the
	    	// digits 0 to 9 spaced 80 apart along y 280.
	    	if(GameServer.localHostSuffix>0){
	 	    	drawIntegerAligned(gl,gameState.uiSprites[3], GameServer.localHostSuffix, 400.0f,200,18, -1);
	 	    	drawIntegerAligned(gl,gameState.uiSprites[3], GameServer.clientCount, 600.0f,450,18, -1);
		        flushQuads(gl , gameState.uiSprites[3].getTexture());
		        uiManager.draw(gl);
				break;
	    	}
	    	gameState.uiSprites[0].setSequence(2);
			gameState.uiSprites[0].setFrame(1);
			gameState.uiSprites [0].setOffset(350.0f, 200.0f);
			gameState.uiSprites [0].draw(gl );
	    	 drawIntegerAligned(gl,gameState.uiSprites[3], ClientSocket.clientIdBase, 400.0f,240, 18, -1);
			for (int i=0;i<10;i++)
	    	 drawIntegerAligned(gl,gameState.uiSprites[3], i, (float)(i*80),280, 20, -1);
	        flushQuads(gl , gameState.uiSprites[3].getTexture());
	        uiManager.draw(gl);
			break;
		default:
        	break;
        }
        }
        // Fade overlay between states.
        if (fadeOut &&fadeAlpha <1.0f) {
            // The alpha rises by fadeStep until it reaches 1, and the next frame then calls
            // updateState. At 0.09 this takes 12 frames, since 0.09 × 12 = 1.08.
            fadeAlpha +=fadeStep;
        } else if (fadeAlpha >0.0f) {
            fadeAlpha -=fadeStep;
            // The else-if needs alpha above 0 first, so notifyUi fires once, on the frame the
            // alpha drops to 0 or below.
            if (fadeAlpha <=0.0f)
                stageController.notifyUi();
        }
        if (fadeAlpha >0.0f) {
            gameState.messageSprite.setSequence(0x11);
            gameState.messageSprite.setOffset(0.0f, 0.0f);
            // The overlay is one messageSprite frame stretched to 800 × 480 times the screen scale
            // and tinted black at fadeAlpha.
            gameState.messageSprite.setScale(800.0f *scaleX, 480.0f *scaleY);
            gameState.messageSprite.drawTinted(gl ,0.0f, 0.0f, 0.0f, fadeAlpha);
        }
        // The dialog panel updates and draws after the overlay on every frame, whatever the state.
        gameState.dialogPanel.update();
        gameState.dialogPanel.draw(gl );
    }
    private Thread gameThread;
    @Override
    public final void run() {
        while (running) {
            long oldTime=System.currentTimeMillis();
            requestRedraw();
        	long delay=Sprite.frameDelay-(System.currentTimeMillis()-oldTime );
        	if(delay>0)
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// onPause interrupts the sleep; the loop ends and onResume starts a new thread.
					return;
				}
        }
    }
    private float fadeAlpha;
    private boolean fadeOut;
    private float fadeStep;

    /**
     * Drives menu animation, backdrop stage changes and the level-20 intro steps. The intro resets
     * it to 0.
     */
    private int     frameCounter;
	@Override
	public final void onPause() {
		// running is cleared before the interrupt, so the loop ends whether the thread is sleeping
		// or between sleeps.
		running = false;
		gameThread.interrupt();
		super.onPause();
	}
	@Override
	public final void onResume() {
		super.onResume();
		// A new thread starts only after onPause has stopped the old one, so repeated onResume
		// calls without a pause start nothing.
		if (!running) {
			running = true;
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
}
