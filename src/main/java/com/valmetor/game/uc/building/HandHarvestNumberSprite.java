/*
 * Shows a floating harvest reward for one building and credits the amount to the player: a
 * resource icon and a row of digit tiles rise and fade, then the container hides itself. The
 * constructor builds and attaches the icon for the building type. setNum is the entry point: it
 * starts the icon's move, rebuilds the digit sprites when the number changed, stores the number
 * and calls updateResource. updateResource animates icon and digits upward and posts a cleanup to
 * the engine thread when the icon's fade ends. It also adds the amount to food, army, gold or
 * experience according to the constructor's building type, then checks the gather-resource quest.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.quest.QuestManager;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class HandHarvestNumberSprite extends AndviewContainer {

    /**
     * Log tag passed to AndLog in updateResource; it is an instance field, so each sprite carries
     * its own copy.
     */
    public  String TAG = "HandGatherSprite";

    /**
     * Last number shown; it starts at -1, so the first setNum with any other value builds the
     * digit sprites. updateResource reads it as the amount to credit.
     */
    private  int mNum = -1;
    private  Sprite mResultIconRegion;
    /**
     * Read by setScaleModifier as duration, normal scale and enlarged scale: each half of the
     * pulse lasts 0.2 s, going from 1.0 to 1.2 and back.
     */
    private  final float[] RESOURCE_SCALE = {0.2f, 1.0f,1.2f};
    private boolean  mIsClicked = true;
    /**
     * Y of the digit row when the digits were last built (10); updateResource starts the digits'
     * rise here and ends it at mY - 100.
     */
    private int mY;

    /**
     * Attached digit sprites, leading tile first; replaced whenever setNum gets a new number.
     */
    TiledSprite[] tempSprite;

    private BuildingType  mBuildingType;

    /**
     * Gold digit region, used only for its tile width as the horizontal step between digits,
     * whatever the building type.
     */
    private TiledTextureRegion mResultRegion = getGoldNumberRegion();

    /**
     * The constructor's type fixes the icon and, through mBuildingType, which resource
     * updateResource credits.
     */
    public HandHarvestNumberSprite(BuildingType buildingType) {
        super(130,55);
        creatResultIconRegion(buildingType);
        mBuildingType = buildingType;
    }

    /**
     * Each call credits the amount at once through updateResource, so two calls with the same
     * value credit twice. The parameter picks the digit sheet, while the credited resource comes
     * from the constructor's type.
     */
    public void setNum(BuildingType buildtingType, int num){
        addSprite(buildtingType);
        mIsClicked = false;
        if(mNum != num){
            int Y = 0;
            int startX = 49;
            // Old digits are detached before the array is replaced; otherwise they would stay
            // children of this container.
            if(tempSprite != null && tempSprite.length != 0){
                for(int i = 0; i < tempSprite.length; i++){
                    tempSprite[i].detachSelf();
                }
            }
            // For num = 305 this yields {-1, 3, 0, 5}: four sprites at x = 49, 49+w, 49+2w and
            // 49+3w, where w is the gold tile width.
            int temp[] = numberSplit(num);
            tempSprite = new TiledSprite[temp.length];
            Y = 10;
            mY = Y;
            for(int i = 0; i < temp.length; i++){
                tempSprite[i] = getSingleSprite(temp[i], buildtingType);
                tempSprite[i].setPosition(startX, Y);
                startX += mResultRegion.getTileWidth();
                this.attachChild(tempSprite[i]);
                // Hidden until updateResource makes them visible and starts their rise.
                tempSprite[i].setVisible(false);
            }
        }else{
            // Same number: the existing sprites are reused and only laid out again, here at y = 0,
            // while mY keeps its earlier value.
            int Y = 0;
            int startX = 49;
            for(int i = 0; i < tempSprite.length; i++){
                tempSprite[i].setPosition(startX, Y);
                startX += mResultRegion.getTileWidth();
                tempSprite[i].setVisible(false);
            }
        }

        // Stored before updateResource, which credits mNum rather than the parameter.
        mNum = num;
        updateResource(buildtingType);
    }

    /**
     * Each digit sheet is cut into 11 tiles in one row: tile 0 is drawn before the digits, and
     * tiles 1 to 10 hold digits 0 to 9, as getIndex maps them.
     */
    private TiledTextureRegion getGoldNumberRegion(){
        return GameContext.getResourceFacade().getTileTextureRegion("sz002.png", 11, 1);
    }

    private TiledTextureRegion getFoodNumberRegion(){
        return GameContext.getResourceFacade().getTileTextureRegion("sz004.png", 11, 1);
    }

    private TiledTextureRegion getArmyNumberRegion(){
        return GameContext.getResourceFacade().getTileTextureRegion("sz003.png", 11, 1);
    }

    private TiledTextureRegion getPeachGardenNumberRegion(){
        return GameContext.getResourceFacade().getTileTextureRegion("sz001.png", 11, 1);
    }

    // Digits of the number, preceded by -1 which maps to the first tile
    private int[] numberSplit(int num){
        String x = String.valueOf(num);
        int result[] = new int[x.length()+1];
        int i = 0;
        // Fills digits from the last slot backwards, leaving slot 0 for the -1 marker. For num = 0
        // the loop never runs and the result is {-1, 0}.
        while(num != 0){
            result[x.length()-i] = num%10;
            num/=10;
            i++;
        }
        result[0] = -1;
        return result;
    }

    /**
     * Maps numberSplit values to tile indices: -1 becomes 0 and digit d becomes d + 1, so 9
     * becomes 10.
     */
    public int getIndex(int i){
        if(i < 0)
            return 0;
        return i+1;
    }

    private TiledSprite getSingleSprite(int i, BuildingType buildingType){
        // This local shadows the field; the sheet is chosen by building type.
        TiledTextureRegion mResultRegion = null;
        if(buildingType == BuildingType.farm){
            mResultRegion = getFoodNumberRegion();
        } else if(buildingType == BuildingType.barrack){
            mResultRegion = getArmyNumberRegion();
        } else if (buildingType == BuildingType.bank){
            mResultRegion = getGoldNumberRegion();
        } else if(buildingType == BuildingType.peachGarden){
            mResultRegion = getPeachGardenNumberRegion();
        }
        // The tile index is set on the region before the sprite is built from it.
        mResultRegion.setCurrentTileIndex(getIndex(i));
        TiledSprite tempSprite = new TiledSprite(0, 0, mResultRegion);
        return tempSprite;
    }

    private void addSprite(BuildingType buildingType) {
        IEntityModifier mvModifier = null;
        // The icon is reset to (0, 0). It then moves from (30, -80) to (15, -160) in 0.2 s and
        // back to (0, 0) in 0.3 s, and when that ends it starts the scale pulse.
        mResultIconRegion.setPosition(0.0f,0.0f);

        mvModifier  = new SequenceEntityModifier(new MoveModifier(0.2f, 30, 15, -80, -160),
                new MoveModifier(0.3f, 15, 0, -160, 0, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> arg0,
                                                  IEntity arg1) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> arg0,
                                                   IEntity arg1) {
                        setScaleModifier(mResultIconRegion);
                    }
                }));

        mResultIconRegion.registerEntityModifier(mvModifier);
    }

    /**
     * Runs grow then shrink; the shrink's finish listener calls this method again, so the pulse
     * repeats until the sprite's modifiers are cleared.
     */
    private void setScaleModifier(final Sprite sprite) {
        final ScaleModifier scaleModifier1 = new ScaleModifier(
                RESOURCE_SCALE[0], RESOURCE_SCALE[1], RESOURCE_SCALE[2]);
        final ScaleModifier scaleModifier2 = new ScaleModifier(
                RESOURCE_SCALE[0], RESOURCE_SCALE[2], RESOURCE_SCALE[1], new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> arg0,
                                          IEntity arg1) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> arg0,
                                           IEntity arg1) {
                setScaleModifier(sprite);
            }
        });

        sprite.registerEntityModifier(new SequenceEntityModifier(
                scaleModifier1, scaleModifier2));
    }

    private void updateResource(final BuildingType buildtingType) {
        // The icon rises from y 0 to -100 over 1 s, then fades out over 0.4 s.
        IEntityModifier andModifier = new  SequenceEntityModifier(new MoveYModifier(1f,0, - 100), new AlphaModifier(0.4f, 1f, 0f));
        andModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

            @Override
            public void onModifierStarted(IModifier<IEntity> modifier,
                                          IEntity item) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> modifier,
                                           IEntity item) {
                // Cleanup is posted to the engine dispatcher instead of running inside the
                // modifier callback. It hides the container, removes it from the home scene's
                // touch areas and sets alpha back to 1 on the icon and every digit.
                GameContext.getEngineRunnableDispatcher().post(new Runnable() {

                    @Override
                    public void run() {
                        setVisible(false);
                        GameContext.mHomeScene.unregisterTouchArea(HandHarvestNumberSprite.this);
                        mResultIconRegion.setAlpha(1.0f);
                        for(int i = 0; i < tempSprite.length; i++){
                            tempSprite[i].setAlpha(1.0f);
                        }
                    }

                });

            }

        });

        // Clears every modifier on the icon, including the move addSprite registered in the same
        // setNum call, before registering the rise-and-fade.
        mResultIconRegion.clearEntityModifiers();
        mResultIconRegion.registerEntityModifier(andModifier);
        for(int i = 0; i < tempSprite.length; i++){
            tempSprite[i].setVisible(true);
            // The digits get the same timing but no listener; the icon's listener alone runs the
            // cleanup for all of them.
            IEntityModifier aModifier = new  SequenceEntityModifier(new MoveYModifier(1f,mY, mY - 100), new AlphaModifier(0.4f, 1f, 0f));
            tempSprite[i].registerEntityModifier(aModifier);
        }

        // Credits by mBuildingType, not the parameter. The update event carries the amount in the
        // first, second or third argument for food, army or gold.
        switch (mBuildingType){

            case farm:
                GameResourceProxy.getInstance().offset(GameResourceType.food, mNum);
                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, mNum, 0, 0,0);
                break;

            case barrack:
                GameResourceProxy.getInstance().offset(GameResourceType.army, mNum);
                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0, mNum, 0,0);
                break;

            case bank:
                GameResourceProxy.getInstance().offset(GameResourceType.gold, mNum);
                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0, 0, mNum,0);
                break;

            case peachGarden:
                UserAttribDatabase userAttribDatabase = GameContext.getUserAttribDatabase();
                // Experience is written to the user attribute database and to the avatar figure,
                // then an exp update event is sent.
                userAttribDatabase.setAttrib(Player.Attrib.exp, userAttribDatabase.getAttrib(Player.Attrib.exp) + mNum);
                GameContext.getUser().getAvatarFigure().setAttrib(Player.Attrib.exp,
                        GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.exp) + mNum);
                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
                break;

            default:
                break;
        }

        AndLog.d(TAG, "update task sys");
        int rtype = -1;
        // Picks the quest resource code: farm uses index 0 of RESOURCE_FINISH_VALUES, bank 1,
        // peach garden 2 and barrack 3; other types leave -1.
        switch (mBuildingType){
            case farm:
                rtype = QuestManager.RESOURCE_FINISH_VALUES[0];
                break;
            case barrack:
                rtype = QuestManager.RESOURCE_FINISH_VALUES[3];
                break;
            case bank:
                rtype = QuestManager.RESOURCE_FINISH_VALUES[1];
                break;
            case peachGarden:
                rtype = QuestManager.RESOURCE_FINISH_VALUES[2];
                break;
            default:
                break;
        }
        // 任务：采集资源
        QuestManager.getInstance().checkQuests(new String[]{
            "22", "" + rtype });
    }

    /**
     * Picks the icon texture by building type and attaches the sprite at (0, 0) as a child of this
     * container.
     */
    private void creatResultIconRegion(BuildingType buildingType) {

        if(buildingType == BuildingType.farm){
            mResultIconRegion = new Sprite(0.0f, 0.0f,
                    GameContext.getResourceFacade().getTextureRegion(
                            "gfx/ui/tb035.png"));
        }else if(buildingType == BuildingType.barrack){
            mResultIconRegion = new Sprite(0.0f, 0.0f,
                    GameContext.getResourceFacade().getTextureRegion(
                            "gfx/ui/l01.png"));
        }else if(buildingType == BuildingType.bank){
            mResultIconRegion = new Sprite(0.0f, 0.0f,
                    GameContext.getResourceFacade().getTextureRegion(
                            "gfx/ui/tb036.png"));
        } else if(buildingType == BuildingType.peachGarden){
            mResultIconRegion = new Sprite(0.0f, 0.0f,
                    GameContext.getResourceFacade().getTextureRegion(
                            "gfx/ui/tb037.png"));
        }

        this.attachChild(mResultIconRegion);
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }



}
