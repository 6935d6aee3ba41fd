/*
 * Builds a 132×152 card that shows one player or assistant: a framed avatar in a clipping
 * viewport, name, level, a computed total-force score and optional badges for nation, rank, friend
 * type, escort state, VIP grade, armory rank and unread mail count. Each public info setter takes
 * one kind of source object (User, AssistantFigure, AvatarFigure or FriendPlayer), stores it in
 * mUser and shared fields, then calls private helpers that fill the texts and rebuild the badge
 * sprites. The mIsMapPlayer flag must be set before an info setter, because the total-force
 * helpers read it to pick between two text layouts. A touch release plays a sound, advances the
 * guide system and notifies the listener. The FriendPlayer setter also registers the card for game
 * events, which later refresh the friend-type icon and armory rank.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.layout.LayoutUtil;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.uc.Calculator;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.util.StringUtil;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * 
 * 好友缩略图,用来展示角色的信息,包括角色的等级、名字及角色Avatar
 *
 */
public class FriendsThumbnails extends AndviewContainer implements AndviewContainer.TouchEventListener, GameEventListener {
	
	/**
	 * Callback for a finished tap on the card; handleTouchEvent calls it only on ACTION_UP and
	 * only when a listener has been set.
	 */
	public interface FriendsThumbnailsListener {   
		void onClickedFriendsThumbnails();
	}
	
    /**
     * Log tag used by handleTouchEvent.
     */
    public final String TAG = "FriendsThumbnails";
    
    /**
     * 宽高值 
     */
    public static final int 					WIDTH = 132;
    public static final int 					HEIGHT = 152;    
    
    /**
     * Slots for the activity indicator images built by setActive; that method only reaches indices
     * that also exist in poX.
     */
    private Sprite[] 							mSprite = new Sprite[5];
    /**
     * X positions of the three activity indicator slots, indexed the same way as mSprite.
     */
    private int[] 								poX = new int[]{60,80,100};             //激活图位置
    /**
     * Image names indexed by createActive: 0, 1 and 2 are the images setActive uses for empty,
     * partial and filled slots.
     */
    private String[] 							mPicName = new String[] { "kindempty.png","kindhalf.png","kindfull.png" };
    private Sprite 								background;                                     //背景图片
    /**
     * Clipping area that holds the AvatarSprite; each info setter replaces its content.
     */
    private Viewport 							mViewPort;                                      //角色图片
    
    private FriendsThumbnailsListener 			mListener;
    
    private ChangeableText 						mName;                                          //姓名
    /**
     * Second copy of the name in a different font and row, shown in the layout where mIsMapPlayer
     * is false; mName is the copy shown when it is true.
     */
    private ChangeableText 						mMapPlayerName;                                          //姓名
    private ChangeableText 						mLeveL;                                         //等级
    private ChangeableText                      mSkillLevel;                                    //技能等级
    private ChangeableText 						mMapPlayerLevel;                                         //等级
    private ChangeableText                      mMailNumber;                                     //邮件数
    private ChangeableText 						mTotalForce;                                    //总战力
    private ChangeableText 						mMapPlayerTotalForce;                                    //总战力
    
    private ColorfulNumber 						mVipNumber;                                     //VIP等级数字
    
    private Sprite 								mVipSprite;                                     //VIP等级图片
    private Sprite 								nationSprite;                                   //国别图片    
    private Sprite 								rankSprite;                                     //等级图片    
    private Sprite                              apply;                                          //申请已发出
    private Sprite                              mHeadBk;                                        //名字背景
    
    /**
     * Player whose data the card currently shows; getFriends and getFriendUid return it, and the
     * VIP and armory rank refreshes read its id.
     */
    private User 								mUser;                                          //好友
    /**
     * Set only by setAssistantThumbnailsInfo; setIfShowSkillLevel, getAssistantID and
     * getAssistantTempAvatar read it.
     */
    private AvatarFigure                        tempAvatar;                                     //助手形象
    
    /**
     * Set only by the FriendPlayer overload of setFindFriendsThumbnailsInfo; the stranger rank,
     * friend type and event handling use it only when it is non-null.
     */
    private FriendPlayer 						friendPlayer;                                   //陌生人
    
    private Sprite 								friendTypeIcon;                                 //好友关系类型
    private Sprite 								robSprite;                                      //好友护送状态    
    private Sprite 								icon;                                           //总战力图标
    
    /**
     * Chooses the total-force layout in both setTotalForce overloads; false gives the banner
     * layout with mHeadBk and the mMapPlayer* texts, true gives the plain mName, mLeveL and
     * mTotalForce layout.
     */
    private boolean mIsMapPlayer = false;                                           //是否在地图上使用
    
    private AnimButton 							mClickButton;                                   //"点击"按钮
    private AnimButton 							mClickToChangeButton;                           //"点击更换"按钮
    
    /**
     * Armory rank badge pieces, created lazily by refreshArmoryRank or refreshStrangerArmoryRank
     * on first use and reused afterwards.
     */
    private ColorfulNumber 						mArmoryRankNumber;                              //排名数字
    private Sprite 								mArmoryRankSprite01;                            //“天” 图标
    private Sprite 								mArmoryRankSprite02;                            //“盟” 图标
    private Sprite 								mArmoryRankSprite03;                            //无排名时的图标
    
    
    
    /**
     * Full card constructor: creates every text field and the viewport once, so later info setters
     * only change text, position and visibility.
     */
    public FriendsThumbnails() {
        super(132, 152);
        mListener = null;

        // The card is its own touch listener, so handleTouchEvent below receives every touch on
        // it.
        setTouchEventListener(this);

        background = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("friendcard.png"));
        attachChild(background);

        // Viewport is 116×135, smaller than the 132×152 card, so the avatar is cropped inside the
        // card frame.
        mViewPort = new Viewport(116, 135, null, false);
        
        
        // The last ChangeableText argument is the most characters the text can hold; the mail
        // number below is limited to 3.
        mName = new ChangeableText(0, 0, ResourceFacade.font_brown_24 ,"", 10 );
        mMapPlayerName = new ChangeableText(0, 0, ResourceFacade.font_white_22 ,"", 10 );
        mLeveL = new ChangeableText(5, 5, ResourceFacade.font_white_22 ,"", 10 );
        mSkillLevel = new ChangeableText(10, 5, ResourceFacade.font_yellow_15 ,"", 10 );
        mMapPlayerLevel = new ChangeableText(10, 5, ResourceFacade.font_yellow_15 ,"", 10 );
        // Starts at the right edge; setNumber moves it left by its own width once the text is
        // known.
        mMailNumber = new ChangeableText(getWidth(), 0, ResourceFacade.font_brown_18 ,"", 3 );
        mTotalForce = new ChangeableText(0, 0, ResourceFacade.font_brown_24 ,"", 10 );
        mMapPlayerTotalForce = new ChangeableText(0, 0, ResourceFacade.font_yellow_15 ,"", 10 );
        
        apply = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb018.png"));
        attachChild(mViewPort);        

        // Centres the viewport in a box 2 pixels wider than the card, shifting it 1 pixel right of
        // true centre.
        LayoutUtil.alignCenter(mViewPort, this.getWidth() + 2, this.getHeight());
        attachChild(apply);
        // Hidden until setUnilateralFriends receives a connection value of 1.
        apply.setVisible(false);
        
       
        
        mHeadBk = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("card_2.png"));
        mHeadBk.setHeight(50);
        // With the card height of 152 this puts the 50-pixel name banner at y = 97, covering the
        // lower part of the card.
        mHeadBk.setPosition(8, getHeight() - 55);
        
        // Places the skill text 18 pixels above the row setNameText later uses for mMapPlayerName,
        // using the same height formula.
        mSkillLevel.setPosition(66, HEIGHT - mMapPlayerName.getHeight() * 2 + 25 - 18);
        attachChild(mHeadBk);
        
        attachChild(mName);
        attachChild(mLeveL);
        attachChild(mSkillLevel);
        // Hidden by default; only setIfShowSkillLevel fills and shows it.
        mSkillLevel.setVisible(false);
        
        attachChild(mMailNumber);
        attachChild(mTotalForce);
        
        attachChild(mMapPlayerName);
        attachChild(mMapPlayerLevel);
        attachChild(mMapPlayerTotalForce);
        
        
    }
    /**
     * 设置在地图上使用
     */
    public void setIsMapPlayer(boolean state){
        this.mIsMapPlayer = state;
    }
    
    /**
     * Uses icon, which exists only after an info setter has run setTotalForce; calling this first
     * on a new card dereferences a null field.
     */
    public void setIfShowTotalForce(boolean state){
        mMapPlayerTotalForce.setVisible(state);
        icon.setVisible(state);
    }
    /**
     * When an assistant is set, reads the first element of the array that the assistants database
     * returns for the assistant's user id and shows it after the label; visibility is applied even
     * when no assistant is set.
     */
    public void setIfShowSkillLevel(boolean state){
        if(tempAvatar != null){
            int[] info = GameContext.getAssistantsDatabase().getAssistantSkillLevelAndExp((int)tempAvatar.getUser().getID());
            mSkillLevel.setText("技能:" + info[0]);
        }
        mSkillLevel.setVisible(state);
    }
    
    
    /**
     * Placeholder card: draws only a background with a centred picture and a localised caption.
     * The viewport, texts and mHeadBk stay null, so the info and visibility setters must not be
     * used on an instance built this way; only touch handling and the listener work.
     */
    public FriendsThumbnails(boolean empty) {
        super(132, 152);
        mListener = null;
        
        setTouchEventListener(this);
        ResourceFacade resource = GameContext.getResourceFacade();
        Sprite bg = new Sprite(0, 0, resource.getTextureRegion("friendcard.png"));
        Sprite content = new Sprite(0, 0, resource.getTextureRegion("neighbour.png"));
        // Centres the picture on the background by subtracting half of each size from half of the
        // background's size.
        content.setPosition(bg.getWidth() / 2 - content.getWidth() / 2, bg.getHeight() / 2 - content.getHeight() / 2);
        bg.attachChild(content);
        Sprite textBgSprite = new Sprite(7,105, resource.getTextureRegion("card_2.png"));
        // The caption strip is resized to 122×40 before the caption is centred on it, so centring
        // uses the final size.
        textBgSprite.setSize(122, 40);
        
        Text textfriend=new Text(0, 0, ResourceFacade.font_white_22 ,International.getString(R.string.lookup_players));
        // Caption is centred within the strip's own coordinates because it is attached to the
        // strip, not to the card.
        textfriend.setPosition(textBgSprite.getWidth()/2-textfriend.getWidth()/2 , textBgSprite.getHeight()/2-textfriend.getHeight()/2);
        textBgSprite.attachChild(textfriend);
        bg.attachChild(textBgSprite);
        
        attachChild(bg);
        
    }
    
    /**
     * Builds a fresh sprite from the image that mPicName holds at the given index; callers
     * position and scale it.
     */
    private Sprite createActive(int id)
    {
        Sprite sprite;
        
        sprite = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion(mPicName[id]));
        
        return sprite;
    }
    /**
     * Toggles both level texts together, regardless of which layout is currently visible.
     */
    public void setIfShowLevel(boolean state){
        if(state){
            mLeveL.setVisible(true);
            mMapPlayerLevel.setVisible(true);
        }else{
            mLeveL.setVisible(false);
            mMapPlayerLevel.setVisible(false);
        }
    }
    /**
     * Shows the active value as three slots. Each full 20 units fills one slot; an odd tens digit
     * adds a partial slot after them; the remaining slots get empty images. Example: 30 gives
     * 30/20 = 1 full slot at index 0, and 30/10 % 2 = 1 adds a partial slot at index 1; the final
     * loop then places empty images at indices 1 and 2 straight away, and the posted partial image
     * replaces index 1 when the dispatcher runs it.
     */
    private void setActive(final int active)
    {
        int i;
        if(active!=0){
            final int Active = active;
            // Full slots are posted to the engine's runnable dispatcher rather than attached
            // during this call; index is copied into a final local because the anonymous Runnable
            // can capture only final variables.
            for(i=0;i<active/20;i++)
            {
                final int index=i;
                
                GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                public void run() {
                    // Detaches any previous image in the slot before replacing it, so repeated
                    // calls do not stack sprites.
                    if(mSprite[index]!=null)
                        mSprite[index].detachSelf();
                    mSprite[index] = createActive(2);
                    mSprite[index].setScale(0.6f);
                    mSprite[index].setScaleCenter(0, 0);
                    mSprite[index].setPosition(poX[index], 109);
                    attachChild(mSprite[index]);
                   }
               }) ;
            }
            // Tests the tens digit, so values within the same 20-unit band differ only by whether
            // the partial image appears: 20 gives none, 30 gives one.
            if(active/10%2==1)
            {
                GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                public void run() {
                   if(mSprite[Active/20]!=null)
                        mSprite[Active/20].detachSelf();
                    mSprite[Active/20] = createActive(1);
                    mSprite[Active/20].setScale(0.6f);
                    mSprite[Active/20].setScaleCenter(0, 0);
                    mSprite[Active/20].setPosition(poX[Active/20], 109);
                    attachChild(mSprite[Active/20]);
                   }
                }) ;
            }
        }
        // Runs directly on the calling thread, starting at the first slot not filled with a full
        // image; the partial slot is briefly given an empty image until its posted replacement
        // runs.
        for(i=active/20;i<3;i++)
        {
            if(mSprite[i]!=null)
                mSprite[i].detachSelf();
            mSprite[i] = createActive(0);
            mSprite[i].setScale(0.6f);
            mSprite[i].setScaleCenter(0, 0);
            mSprite[i].setPosition(poX[i], 109);
            attachChild(mSprite[i]);        }
    }
    /**
     * 邮箱使用
     * @param friends
     */
    public void setFriendsMailThumbnailsInfo(User friends, int Number) {
        mUser = friends;
        
        setNameText(friends);
        
        setLeveLText(friends);
        
        setNumber(Number);
        
        AvatarSprite sprite = new AvatarSprite(friends.getAvatarFigure());
        // The avatar sprite is shifted left and up and scaled to 0.8 so the figure sits inside the
        // 116×135 viewport; every info setter uses the same offset and scale.
        sprite.setPosition(-80, -5);
        sprite.setScale(0.8f);
        mViewPort.setContent(sprite, false);
        
        setTotalForce(friends);
        // The user's connection value decides whether the request-sent badge appears.
        setUnilateralFriends(friends.getConnection());
    }
    
    /**
     * Right-aligns the count: its x is the card width minus the text width, so a 3-digit count
     * grows leftward from the card edge.
     */
    private void setNumber(int Number){
        mMailNumber.setText(""+Number);
        mMailNumber.setPosition(getWidth() - mMailNumber.getWidth(), 0);
        mMailNumber.setVisible(true);
    }
    
    /**
     * 设置总战力
     * @param friend
     */
    private void setTotalForce(User friend) {
        if(icon != null){ 
            icon.detachSelf();
            icon = null ;
        }
        icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("sumpower.png"));
        // This layout adds the values from GameContext.getSSTTeachAttrib to the user's attributes
        // without SST before scoring, so the same addition applies to every card shown.
        if(!this.mIsMapPlayer){
            //本地好友(非在地图上使用)
            int atk = friend.getAvatarFigure().getTotalAttribWithoutSSTAttrib(Attrib.atk) + GameContext.getSSTTeachAttrib(Attrib.atk);
            int def = friend.getAvatarFigure().getTotalAttribWithoutSSTAttrib(Attrib.def) + GameContext.getSSTTeachAttrib(Attrib.def);
            int hp = friend.getAvatarFigure().getTotalAttribWithoutSSTAttrib(Attrib.life) + GameContext.getSSTTeachAttrib(Attrib.life);
            int army = friend.getAvatarFigure().getTotalAttribWithoutSSTAttrib(Attrib.army) + GameContext.getSSTTeachAttrib(Attrib.army);
            
            // Calculator.getAtkScore combines the four summed attributes into the single number
            // shown next to the icon.
            mMapPlayerTotalForce.setText(new StringBuilder().append(Calculator.getAtkScore(atk, def, hp, army)).toString());
            
            this.mHeadBk.setVisible(true);
            this.mMapPlayerName.setVisible(true);
            this.mName.setVisible(false);
            this.mMapPlayerLevel.setVisible(true);
            this.mLeveL.setVisible(false);
            this.mMapPlayerTotalForce.setVisible(true);
            this.mTotalForce.setVisible(false);
            
            // Icon sits at the horizontal centre, 18 pixels above the banner name row; the score
            // follows 2 pixels to its right, and the level is placed at the banner's left edge
            // plus 10, on the same row.
            icon.setPosition(66, this.mMapPlayerName.getY() - 18);
            
            mMapPlayerTotalForce.setPosition(icon.getX() + icon.getWidth() + 2, icon.getY());
            mMapPlayerLevel.setPosition(this.mHeadBk.getX() + 10, icon.getY());
        }else{
            //地图好友
            mTotalForce.setText(new StringBuilder().append(Calculator.getAtkScore(friend.getAvatarFigure().getAttrib(Attrib.atk),
                    friend.getAvatarFigure().getAttrib(Attrib.def),
                    friend.getAvatarFigure().getAttrib(Attrib.life), 
                    friend.getAvatarFigure().getAttrib(Attrib.army))).toString());           
            
            this.mHeadBk.setVisible(false);
            this.mMapPlayerName.setVisible(false);
            this.mName.setVisible(true);
            this.mMapPlayerLevel.setVisible(false);
            this.mLeveL.setVisible(true);
            this.mMapPlayerTotalForce.setVisible(false);
            this.mTotalForce.setVisible(true);
             
            // Centres icon plus score around x = 66. Example: score width 40 and icon width 20 put
            // the icon at 66 − 20 − 10 − 1 = 35 and the score at 35 + 20 + 2 = 57, so together
            // they span roughly 35 to 97.
            icon.setPosition(66 - mTotalForce.getWidth() / 2 -icon.getWidth()/2 - 1, mName.getY() + mName.getHeight() - 5);
            
            mTotalForce.setPosition(icon.getX() + icon.getWidth() + 2, icon.getY() - 3);
        }
       
        attachChild(icon);
    }
    /**
     * 设置英雄缩略图总战力
     * @param friend
     */
    private void setTotalForce(AvatarFigure friend) {
        if (icon != null) {
            icon.detachSelf();
            icon = null;
        }
        icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("sumpower.png"));
        if (!this.mIsMapPlayer) {
            // 本地使用
            int atk = friend.getTotalAttribWithoutSSTAttrib(Attrib.atk)
                + GameContext.getSSTTeachAttrib(Attrib.atk);
            int def = friend.getTotalAttribWithoutSSTAttrib(Attrib.def)
                + GameContext.getSSTTeachAttrib(Attrib.def);
            int hp = friend.getTotalAttribWithoutSSTAttrib(Attrib.life)
                + GameContext.getSSTTeachAttrib(Attrib.life);
            int army = friend.getTotalAttribWithoutSSTAttrib(Attrib.army)
                + GameContext.getSSTTeachAttrib(Attrib.army);

            mMapPlayerTotalForce.setText(new StringBuilder().append(
                Calculator.getAtkScore(atk, def, hp, army)).toString());

            this.mHeadBk.setVisible(true);
            this.mMapPlayerName.setVisible(true);
            this.mName.setVisible(false);
            this.mMapPlayerLevel.setVisible(true);
            this.mLeveL.setVisible(false);
            this.mMapPlayerTotalForce.setVisible(true);
            this.mTotalForce.setVisible(false);

            icon.setPosition(66, this.mMapPlayerName.getY() - 18);

            mMapPlayerTotalForce.setPosition(icon.getX() + icon.getWidth() + 2, icon.getY());
            mMapPlayerLevel.setPosition(this.mHeadBk.getX() + 10, icon.getY());
        } else {
            // 地图好友
            mTotalForce.setText(new StringBuilder().append(
                Calculator.getAtkScore(friend.getTotalAttrib(Attrib.atk),
                    friend.getTotalAttrib(Attrib.def), friend.getTotalAttrib(Attrib.life),
                    friend.getTotalAttrib(Attrib.army))).toString());

            this.mHeadBk.setVisible(false);
            this.mMapPlayerName.setVisible(false);
            this.mName.setVisible(true);
            this.mMapPlayerLevel.setVisible(false);
            this.mLeveL.setVisible(true);
            this.mMapPlayerTotalForce.setVisible(false);
            this.mTotalForce.setVisible(true);

            icon.setPosition(66 - mTotalForce.getWidth() / 2 - icon.getWidth() / 2 - 1, mName.getY()
                + mName.getHeight() - 5);

            mTotalForce.setPosition(icon.getX() + icon.getWidth() + 2, icon.getY() - 3);
        }

        attachChild(icon);
    }
    /**
     * Each scale setter also forwards the factor to mViewPort, so the avatar area is scaled with
     * the card rather than left at its own scale.
     */
    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        mViewPort.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        mViewPort.setScaleY(scaleY);
    }

    @Override
    public void setScale(float pScale) {
        super.setScale(pScale);
        mViewPort.setScale(pScale);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
        super.setScale(scaleX, scaleY);
        mViewPort.setScale(scaleX, scaleY);
    }

    /**
     * Replaces the nation and rank badges. Groups 0 to 3 each pick one of four images placed at
     * (93, 8), scaled to 0.7 from the top-left corner and attached hidden. The rank badge is built
     * only for a non-zero user id, from the assistant type in the config table, at (7, 7); a zero
     * id detaches the old rank badge and adds nothing.
     */
    public void setNationAndRank(AvatarFigure avatarFigure) {
        int nation = avatarFigure.getGroup();
        if (nationSprite != null) {
            nationSprite.detachSelf();
        }
        switch (nation) {
            case 0:
                nationSprite = new Sprite(93, 8, GameContext.getResourceFacade()
                    .getTextureRegion("jm_wei.png"));
                break;
            case 1:
                nationSprite = new Sprite(93, 8, GameContext.getResourceFacade()
                    .getTextureRegion("jm_shu.png"));
                break;
            case 2:
                nationSprite = new Sprite(93, 8, GameContext.getResourceFacade()
                    .getTextureRegion("jm_wu.png"));
                break;
            case 3:
                nationSprite = new Sprite(93, 8, GameContext.getResourceFacade()
                    .getTextureRegion("jm_ta.png"));
                break;
            default:
                break;
        }
        // Scaling from (0, 0) keeps the badge's top-left corner fixed at (93, 8) while it shrinks.
        nationSprite.setScaleCenter(0, 0);
        nationSprite.setScale(0.7f);
        attachChild(nationSprite);
        nationSprite.setVisible(false);

        // rank
        if (rankSprite != null) {
            rankSprite.detachSelf();
        }
        // A user id of 0 skips the config table lookup, so no rank badge is added in that case.
        if(avatarFigure.getUser().getID() != 0){
            AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
            AssistantFigure.Type rank = mAssistantsTable.getAssistantType((int) avatarFigure.getUser().getID());
            switch (rank) {
                case common:
                    rankSprite = new Sprite(7,7, GameContext.getResourceFacade()
                        .getTextureRegion("jm_dengjiC.png"));
                    break;
                case famous:
                    rankSprite = new Sprite(7,7, GameContext.getResourceFacade()
                        .getTextureRegion("jm_dengjiB.png"));
                    break;
                case murder:
                    rankSprite = new Sprite(7,7, GameContext.getResourceFacade()
                        .getTextureRegion("jm_dengjiA.png"));
                    break;
                case chief:
                    rankSprite = new Sprite(7,7, GameContext.getResourceFacade()
                        .getTextureRegion("jm_dengjiS.png"));
                    break;
                default:
                    break;
            }
            attachChild(rankSprite);
        }
    }
    /**
     * Shows or hides the mail count without changing its text or position.
     */
    public void setNumberVisible(boolean state){
        mMailNumber.setVisible(state);
    }

    /**
     * Friends-list fill: name, level, avatar, total force and the request-sent badge, all taken
     * from the User and its avatar figure.
     */
    public void setFriendsThumbnailsInfo(User friends) {
        
        mUser = friends;
        
        setNameText(friends);
        
        setLeveLText(friends);
        
        AvatarSprite sprite = new AvatarSprite(friends.getAvatarFigure());
        sprite.setPosition(-80, -5);
        sprite.setScale(0.8f);
        mViewPort.setContent(sprite, false);
        setTotalForce(friends);
        setUnilateralFriends(friends.getConnection());
    }

    /**
     * Assistant fill: level and total force come from the AssistantFigure itself, and the
     * request-sent badge is left as it was.
     */
    public void setFriendsThumbnailsInfo(AssistantFigure assistantFigure) {
        
        mUser = (User) assistantFigure.getUser();
        
        setNameText(mUser);
        
        setLevelText(assistantFigure);
        
        AvatarSprite sprite = new AvatarSprite(assistantFigure);
        sprite.setPosition(-80, -5);
        sprite.setScale(0.8f);
        mViewPort.setContent(sprite, false);
        setTotalForce(assistantFigure);
    }
    
    /**
     * 查找好友
     * @param friends
     */
    public void setFindFriendsThumbnailsInfo(User friends) {
        
        mUser = friends;
        
        setNameText(friends);
        
        setLeveLText(friends);
        
        AvatarSprite sprite = new AvatarSprite(friends.getAvatarFigure());
        sprite.setPosition(-80, -5);
        sprite.setScale(0.8f);
        mViewPort.setContent(sprite, false);
        setTotalForce(friends);
        refreshArmoryRank();
    }
    
    /**
     * 查找陌生人
     * @param avatarFigure
     */
    public void setFindFriendsThumbnailsInfo(AvatarFigure avatarFigure) {
        
        mUser = (User) avatarFigure.getUser();
        
        setNameText(mUser);
        
        setLevelText(avatarFigure);
        
        AvatarSprite sprite = new AvatarSprite(avatarFigure);
        sprite.setPosition(-80, -5);
        
            sprite.setScale(0.8f);

        mViewPort.setContent(sprite, false);
        refreshArmoryRank();
    }
    
    /**
     * 设置助手缩略图信息
     * @param avatarFigure 
     */
    public void setAssistantThumbnailsInfo(AvatarFigure avatarFigure){
        this.tempAvatar = avatarFigure;
        
        mUser = (User)avatarFigure.getUser();
        
        setNameText(mUser);

        setLevelText(avatarFigure);
        
        AvatarSprite sprite = new AvatarSprite(avatarFigure);
        // Called before positioning so the sprite draws default equipment when the figure has none
        // of its own.
        sprite.showDefaultEquipIfNot();
        sprite.setPosition(-80, -5);

        sprite.setScale(0.8f);

        mViewPort.setContent(sprite, false);
        setTotalForce(avatarFigure);
        
        setNationAndRank(avatarFigure);
    }
    
    /**
     * Casts tempAvatar, so it needs a previous setAssistantThumbnailsInfo call with an
     * AssistantFigure; with no figure set the call fails on null.
     */
    public int getAssistantID(){
        return ((AssistantFigure)this.tempAvatar).getAssistantID();
    }
    public AvatarFigure getAssistantTempAvatar(){
        return this.tempAvatar;
    }
    
    /**
     * Hides the texts, viewport and badges this method lists. The info setters make the texts
     * visible again but only replace the viewport content, so mViewPort stays hidden until
     * something sets it visible.
     */
    public void setEmptyThumbnails(){
        mName.setVisible(false);
        mLeveL.setVisible(false);
        mViewPort.setVisible(false);
        
        apply.setVisible(false);
        mMailNumber.setVisible(false);
        this.mMapPlayerName.setVisible(false);
        this.mMapPlayerLevel.setVisible(false);
        this.mMapPlayerTotalForce.setVisible(false);
    }
    
    /**
     * A connection value of exactly 1 shows the request-sent badge; any other value hides it. The
     * badge is then pinned to the bottom-right corner using its own size.
     */
    public void setUnilateralFriends(byte connention)
    {
        if(connention==1)
            apply.setVisible(true);
        else
            apply.setVisible(false);
        
        apply.setPosition(getWidth()-apply.getWidth(), getHeight()-apply.getHeight());
    }
    
    /**
     * Names longer than 8 units, as measured by StringUtil.getStringLength, are cut to their first
     * 8 and given "..." appended. Both name texts get the same string and are centred
     * horizontally; with a text height of 22 the banner copy lands at y = 152 − 44 + 25 = 133, and
     * mName 17 pixels higher.
     */
    private void setNameText(User friends) {
        String name = friends.getNickName();
        String finalName;
        if(StringUtil.getStringLength(name) > 8){
            finalName = StringUtil.getStringFromHanziString(name,0,8);
            finalName += "...";
        }else{
            finalName = name ;
        }
        mName.setText(finalName);
        mName.setPosition((this.getWidth() - mName.getWidth()) / 2, HEIGHT - mName.getHeight() * 2 + 8);
        
        mName.setVisible(true);
        
        mMapPlayerName.setText(finalName);
        mMapPlayerName.setPosition((this.getWidth() - mMapPlayerName.getWidth()) / 2, HEIGHT - mMapPlayerName.getHeight() * 2 + 25);
        
        mMapPlayerName.setVisible(true);
        
    }

    /**
     * Writes the same level into both level texts so either layout can be shown; reads the level
     * through the user's avatar figure.
     */
    private void setLeveLText(User friends) {
        mLeveL.setText("LV " + friends.getAvatarFigure().getAttrib(Attrib.level));
        mLeveL.setVisible(true);
        
        this.mMapPlayerLevel.setText("LV " + friends.getAvatarFigure().getAttrib(Attrib.level));
        mMapPlayerLevel.setVisible(true);
    }
    
    /**
     * Same as the User overload, but reads the level directly from the given figure.
     */
    private void setLevelText(AvatarFigure avatarFigure) {
        mLeveL.setText("LV " + avatarFigure.getAttrib(Attrib.level));
        mLeveL.setVisible(true);
        
        this.mMapPlayerLevel.setText("LV " + avatarFigure.getAttrib(Attrib.level));
        mMapPlayerLevel.setVisible(true);
    }

    public User getFriends() {
        return mUser;
    }

    /**
     * Always returns true, so every touch on the card is consumed. Only ACTION_UP acts: it plays
     * the button sound, updates and shows the guide system, then calls the listener if one is set.
     */
    @Override
    public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
            float pTouchAreaLocalX,
            float pTouchAreaLocalY, AndView view) {
        switch (pSceneTouchEvent.getAction()) {
        case TouchEvent.ACTION_UP:
            AndLog.d(TAG, "点击卡牌");
            MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
            GuideSystem.getInstance().update();
            GuideSystem.getInstance().show();
            if (mListener != null)
                mListener.onClickedFriendsThumbnails();
            break;
        }
        return true;
    }

    /**
     * Replaces any previous listener; null turns the callback off.
     */
    public void setListener(FriendsThumbnailsListener listener) {
        this.mListener = listener;
    }

    /**
     * 查找陌生人
     * @param friend
     */
    public void setFindFriendsThumbnailsInfo(FriendPlayer friend) {
        friendPlayer = friend;
        mUser = friend.getUser();
        
        setNameText(mUser);
        setLeveLText(mUser);
        
        AvatarSprite sprite = new AvatarSprite(mUser.getAvatarFigure());
        sprite.setPosition(-80, -5);

            sprite.setScale(0.8f);

        mViewPort.setContent(sprite, false);
        // Switches to the banner layout for name and level; this helper sets no total-force score.
        setTotalForceForFriends(mUser.getAvatarFigure());
        
        setNation(mUser.getAvatarFigure().getGroup());
        setFriendTypeIcon(friend.getFriendType());
        // Escort state is looked up by the user id cast to int; with no entry, no escort badge is
        // added.
        if (GameContext.mFriendEscortState.containsKey((int) friendPlayer
            .getUser().getID())) {
            setRobSignSprite(GameContext.mFriendEscortState.get((int) friendPlayer
                .getUser().getID()).byteValue());
        }
        // Friend types 2 and 3 take their rank from the global armory table; any other type uses
        // the rank carried in the FriendPlayer.
        if (friend.getFriendType() == 2
            || friend.getFriendType() == 3) {
            refreshArmoryRank();
        } else {
            refreshStrangerArmoryRank();
        }
        refreshVipNumber();
        GameContext.getGameEventDispatcher().registerListener(this);
    }

    /**
     * Creates the VIP badge and number once, then updates only the number on later calls. The
     * number is placed near the badge's right edge and scaled around its own centre.
     */
    private void refreshVipNumber() {
        // Add Vip level
        if (mVipSprite == null) {
            mVipSprite = new Sprite(0, 0, GameContext.getResourceFacade()
                .getTextureRegion("VIP_2.png"));
            mVipSprite.setPosition(45, 95);
            mVipSprite.setScale(0.7f);
            mVipSprite.setScaleCenter(mVipSprite.getWidth() / 2,
                mVipSprite.getHeight() / 2);
            mVipNumber = new ColorfulNumber("g_");
            mVipNumber.setPosition(mVipSprite.getX() + mVipSprite.getWidth() - 16,
                mVipSprite.getY() + 4);
            mVipNumber.setScale(0.7f);
            mVipNumber.setScaleCenter(mVipNumber.getWidth() / 2,
                mVipNumber.getHeight() / 2);
            attachChild(mVipNumber);
            attachChild(mVipSprite);
        }
        int vipNum = GameContext.getFriendVipGrade((int) mUser.getID());
        
        // Compares against the banner name, which holds the possibly truncated nickname; when it
        // equals this fixed string the grade shown is 23 instead of the looked-up value.
        if(mMapPlayerName.getText().equals("于吉")){
            mVipNumber.setNumber(23);
        }else{
            mVipNumber.setNumber(vipNum);
        }
        
    }

    /**
     * Rank above 0 shows the two icons with the number between them, centred on x = 66; otherwise
     * only the no-rank icon is shown. Icons are shrunk with setSize so their widths already
     * include the 0.61 factor, while the number uses setScale, so its width is multiplied by 0.61
     * by hand. Example: icons 20 wide and number 30 wide give 66 − 10 − 10 − 9.15 = 36.85, the
     * number at 56.85 and the second icon at 75.15.
     */
    public void refreshArmoryRank() {
        // Add armory number
        if (mArmoryRankSprite01 == null) {
            mArmoryRankSprite01 = new Sprite(0, 0, GameContext.getResourceFacade()
                .getTextureRegion("yx_tian.png"));
            mArmoryRankSprite02 = new Sprite(0, 0, GameContext.getResourceFacade()
                .getTextureRegion("yx_meng.png"));
            mArmoryRankSprite03 = new Sprite(0, 0, GameContext.getResourceFacade()
                .getTextureRegion("yxb_3.png"));
            
            mArmoryRankNumber = new ColorfulNumber("jm_avatarlvno_s_");
            mArmoryRankSprite01.setSize(
                mArmoryRankSprite01.getWidth() * 0.61f,
                mArmoryRankSprite01.getHeight() * 0.61f);
            mArmoryRankSprite02.setSize(
                mArmoryRankSprite02.getWidth() * 0.61f,
                mArmoryRankSprite02.getHeight() * 0.61f);
            mArmoryRankNumber.setScale(0.61f);
            mArmoryRankSprite03.setPosition(66 - mArmoryRankSprite03.getWidth() / 2, 8);
            attachChild(mArmoryRankNumber);
            attachChild(mArmoryRankSprite01);
            attachChild(mArmoryRankSprite02);
            attachChild(mArmoryRankSprite03);
        }
        int rank = GameContext.getFriendArmoryRank((int) mUser
            .getID());
        if (rank > 0) {
            mArmoryRankNumber.setNumber(rank);
            mArmoryRankSprite01.setPosition(
                66 - mArmoryRankSprite01.getWidth() / 2 - mArmoryRankSprite02.getWidth() / 2
                - mArmoryRankNumber.getWidth() * 0.61f / 2, 8);
            mArmoryRankNumber.setPosition(
                mArmoryRankSprite01.getX() + mArmoryRankSprite01.getWidth(),
                9);
            mArmoryRankSprite02.setPosition(
                mArmoryRankNumber.getX() + mArmoryRankNumber.getWidth() * 0.61f, 8);
            mArmoryRankNumber.setVisible(true);
            mArmoryRankSprite01.setVisible(true);
            mArmoryRankSprite02.setVisible(true);
            mArmoryRankSprite03.setVisible(false);
        } else {
            mArmoryRankNumber.setVisible(false);
            mArmoryRankSprite01.setVisible(false);
            mArmoryRankSprite02.setVisible(false);
            mArmoryRankSprite03.setVisible(true);
        }
    }
    
    /**
     * Same layout as refreshArmoryRank, but the rank comes from the stored FriendPlayer; with no
     * FriendPlayer set it does nothing.
     */
    public void refreshStrangerArmoryRank(){
        if(friendPlayer != null){
            
            
            if (mArmoryRankSprite01 == null) {
                mArmoryRankSprite01 = new Sprite(0, 0, GameContext.getResourceFacade()
                    .getTextureRegion("yx_tian.png"));
                mArmoryRankSprite02 = new Sprite(0, 0, GameContext.getResourceFacade()
                    .getTextureRegion("yx_meng.png"));
                mArmoryRankSprite03 = new Sprite(0, 0, GameContext.getResourceFacade()
                    .getTextureRegion("yxb_3.png"));
                
                mArmoryRankNumber = new ColorfulNumber("jm_avatarlvno_s_");
                mArmoryRankSprite01.setSize(
                    mArmoryRankSprite01.getWidth() * 0.61f,
                    mArmoryRankSprite01.getHeight() * 0.61f);
                mArmoryRankSprite02.setSize(
                    mArmoryRankSprite02.getWidth() * 0.61f,
                    mArmoryRankSprite02.getHeight() * 0.61f);
                mArmoryRankNumber.setScale(0.61f);
                mArmoryRankSprite03.setPosition(66 - mArmoryRankSprite03.getWidth() / 2, 8);
                attachChild(mArmoryRankNumber);
                attachChild(mArmoryRankSprite01);
                attachChild(mArmoryRankSprite02);
                attachChild(mArmoryRankSprite03);
            }
            int rank = friendPlayer.getArmoryRank();
            if (rank > 0) {
                mArmoryRankNumber.setNumber(rank);
                mArmoryRankSprite01.setPosition(
                    66 - mArmoryRankSprite01.getWidth() / 2 - mArmoryRankSprite02.getWidth() / 2
                    - mArmoryRankNumber.getWidth() * 0.61f / 2, 8);
                mArmoryRankNumber.setPosition(
                    mArmoryRankSprite01.getX() + mArmoryRankSprite01.getWidth(),
                    9);
                mArmoryRankSprite02.setPosition(
                    mArmoryRankNumber.getX() + mArmoryRankNumber.getWidth() * 0.61f, 8);
                mArmoryRankNumber.setVisible(true);
                mArmoryRankSprite01.setVisible(true);
                mArmoryRankSprite02.setVisible(true);
                mArmoryRankSprite03.setVisible(false);
            } else {
                mArmoryRankNumber.setVisible(false);
                mArmoryRankSprite01.setVisible(false);
                mArmoryRankSprite02.setVisible(false);
                mArmoryRankSprite03.setVisible(true);
            }
        }
    }
    
    public FriendPlayer getFriendPlayer() {
        return friendPlayer;
    }

    /**
     * Returns −1 when no user has been set.
     */
    public int getFriendUid() {
        return mUser != null ? (int) mUser.getID() : -1;
    }

    /**
     * Also writes the type back into the stored FriendPlayer. Types 1 and 2 share one image and 3
     * uses another; any other value leaves no icon. The new icon is attached but kept hidden.
     */
    public void setFriendTypeIcon(byte friendType) {
        if (friendPlayer != null) {
            friendPlayer.setFriendType(friendType);
        }
        if (friendTypeIcon != null) {
            friendTypeIcon.detachSelf();
            friendTypeIcon = null;
        }
        switch (friendType) {
            case 1:
            case 2:
                friendTypeIcon = new Sprite(9, 8, GameContext.getResourceFacade()
                    .getTextureRegion("friend1.png"));
                break;
            case 3:
                friendTypeIcon = new Sprite(9, 8, GameContext.getResourceFacade()
                    .getTextureRegion("friend2.png"));
                break;
        }
        if (friendTypeIcon != null) {
            attachChild(friendTypeIcon);
        }
        if (friendTypeIcon != null) {
            friendTypeIcon.setVisible(false);
        }
    }

    /**
     * Always detaches the previous escort badge; a non-zero state attaches a new one at (7, 31),
     * while zero leaves none shown.
     */
    public void setRobSignSprite(byte state) {

        if (robSprite != null) {
            robSprite.detachSelf();
        }
        if (state != 0) {
            // 护送状态标志
            robSprite = new Sprite(7, 31, GameContext.getResourceFacade()
                .getTextureRegion("jb_card.png"));
            attachChild(robSprite);
        }
        
    }

    /**
     * Same nation badge logic as in setNationAndRank: groups 0 to 3 each map to an image at (93,
     * 8), scaled to 0.7 and attached hidden.
     */
    public void setNation(int nation) {
        if (nationSprite != null) {
            nationSprite.detachSelf();
        }
        switch (nation) {
            case 0:
                nationSprite = new Sprite(93, 8, GameContext.getResourceFacade()
                    .getTextureRegion("jm_wei.png"));
                break;
            case 1:
                nationSprite = new Sprite(93, 8, GameContext.getResourceFacade()
                    .getTextureRegion("jm_shu.png"));
                break;
            case 2:
                nationSprite = new Sprite(93, 8, GameContext.getResourceFacade()
                    .getTextureRegion("jm_wu.png"));
                break;
            case 3:
                nationSprite = new Sprite(93, 8, GameContext.getResourceFacade()
                    .getTextureRegion("jm_ta.png"));
                break;
            default:
                break;
        }
        nationSprite.setScaleCenter(0, 0);
        nationSprite.setScale(0.7f);
        attachChild(nationSprite);
        nationSprite.setVisible(false);
    }

    /**
     * Detaches the total-force icon and switches name and level to the banner layout, placing the
     * level 18 pixels above the banner name row; it writes no score text.
     */
    private void setTotalForceForFriends(AvatarFigure friend) {
        if (icon != null) {
            icon.detachSelf();
            icon = null;
        }

        this.mHeadBk.setVisible(true);
        this.mMapPlayerName.setVisible(true);
        this.mName.setVisible(false);
        this.mMapPlayerLevel.setVisible(true);
        this.mLeveL.setVisible(false);
        
        mMapPlayerLevel.setPosition(this.mHeadBk.getX() + 10, mMapPlayerName.getY() - 18);
    }
    
    /**
     * Creates two buttons at the same top-centre spot, each sized to its caption plus 8 pixels and
     * attached hidden. Must run before either visibility setter below, which use these fields.
     */
    public void initClickText() {
        Text contenText = new Text(0, 0, ResourceFacade.font_white_22,
            International.getString(R.string.click_to_change));
        mClickToChangeButton = new AnimButton(contenText.getWidth() + 8,
            contenText.getHeight());
        mClickToChangeButton
            .setNormalBg(UiTools.getWhiteGray3Rect(mClickToChangeButton.getWidth(),
                mClickToChangeButton.getHeight()));
        mClickToChangeButton.setContent(contenText);
        mClickToChangeButton.setPosition(66
            - mClickToChangeButton.getWidth()/2, 10);
        attachChild(mClickToChangeButton);
        mClickToChangeButton.setVisible(false);

        Text contenText1 = new Text(0, 0, ResourceFacade.font_white_22,
            International.getString(R.string.click));
        mClickButton = new AnimButton(contenText1.getWidth() + 8,
            contenText1.getHeight());
        mClickButton.setNormalBg(UiTools.getWhiteGray3Rect(mClickButton.getWidth(),
            mClickButton.getHeight()));
        mClickButton.setContent(contenText1);
        mClickButton.setPosition(66 - mClickButton.getWidth()/2, 10);
        attachChild(mClickButton);
        mClickButton.setVisible(false);
    }
    
    /**
     * Shows the "click" button when the current user has at least one hero in war, since every
     * loop pass sets the same button; hides it otherwise.
     */
    public void setClickButtonsVisibility(boolean visible){
        if(visible){
            int herosNum = GameContext.getUser().getHerosInWarNum();
            int i;
            for(i=0; i < herosNum; i++){
                mClickButton.setVisible(true);
            }
        }
        else {
            for(int i = 0; i < 5; i++){
                mClickButton.setVisible(false);
            }
        }
    }
    /**
     * Shows the change button when any in-war hero slot holds a non-zero user id. Detaching and
     * reattaching moves the button to the end of the child list, so it draws above badges attached
     * after initClickText.
     */
    public void setClickToChangeButtonsVisibility(boolean visible){
        if(visible){
            int herosNum = GameContext.getUser().getHerosInWarNum();
            int i;
            for(i=0; i < herosNum; i++){
                if (GameContext.getUser().getAvatarFigure(i).getUser().getID() != 0) {                
                    mClickToChangeButton.detachSelf();
                    attachChild(mClickToChangeButton);
                    mClickToChangeButton.setVisible(true);
                }
            }
        }
        else {
            for(int i = 0; i < 5; i++){
                mClickToChangeButton.setVisible(false);
            }
        }
    }
    /**
     * Both friend add and delete events expect a FriendPlayer in param[0] and update the type icon
     * when its id matches mUser. refresh_friend_state expects an Integer uid and a Byte type; the
     * armory rank event expects an Integer uid. The last two act only when a FriendPlayer is
     * stored.
     */
    @Override
    public void onEvent(GameEvent event, Object... param) {
        if (event == GameEvent.add_friend) { // 加为好友
            FriendPlayer mfriend = (FriendPlayer) param[0];
            if (mfriend.getUser().getID() == mUser.getID()) {
                setFriendTypeIcon(mfriend.getFriendType());
            }
        }
        if (event == GameEvent.delete_friend) { //删除好友
            FriendPlayer mfriend = (FriendPlayer) param[0];
            if (mfriend.getUser().getID() == mUser.getID()) {
                setFriendTypeIcon(mfriend.getFriendType());
            }
        }
        if (event == GameEvent.refresh_friend_state) { // 刷新好友状态
            int uid = (Integer) param[0];
            byte newType = (Byte) param[1];
            if (friendPlayer != null && friendPlayer.getUser().getID() == uid) {
                setFriendTypeIcon(newType);
                friendPlayer.setFriendType(newType);
            }
        }
        if (event == GameEvent.refresh_friend_armory_rank) {// 刷新好友排名
            int uid = (Integer) param[0];
            if (friendPlayer != null && friendPlayer.getUser().getID() == uid) {
                refreshArmoryRank();
            }
        }
    }
}
