/*
 * Builds a popup card that shows a stranger's thumbnail, activity hearts and four equipment slots,
 * with an add-friend button and a close button. The constructor lays out the static background,
 * labels and buttons; SetFriendsCardSprite then fills the card from a FriendPlayer, and show opens
 * it in a new scene over the engine's current scene with a scale-in animation and a black mask.
 * Both buttons leave that scene, detach the card and remove the mask; add-friend then sends the
 * request through the game procedure, while close notifies the listener. Slot order head, weapon,
 * body, horse (indices 0 to 3) is shared by the icon, level and flag arrays and the four caption
 * texts.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

public class FriendsCardSprite extends AndviewContainer {	
public static final String TAG = "FriendsCardSprite";
	
	/**
	 * One icon per slot, indexed 0 head, 1 weapon, 2 body, 3 horse.
	 */
	private Sprite[] mEquipIcons = new Sprite[4];
	/**
	 * Three heart slots; each full heart stands for 20 activity points.
	 */
	private Sprite[] mActivityIcons = new Sprite[3];
	private ColorfulNumber[] mEquipLevels = new ColorfulNumber[4];
	/**
	 * Set per slot by setInitEquip so that showEquipInfo can put placeholders into the slots left
	 * empty.
	 */
	boolean[] mIfEquiped = new boolean[4];
	private FrendsCardsSpritsListener mListener = null;
	private FriendPlayer mFriendPlayer;
	private FriendsThumbnails mFriendsThumbnails;
	private AnimButton mAddFriendsButton;
	private AnimButton mCloseButton;
	private ResourceFacade mResource;
	private Scene mScene;	
	private ChangeableText mHead;
	private ChangeableText mWeapon;
	private ChangeableText mCloth;
	private ChangeableText mHorse;	
	
	public  AndviewContainer makeFriendsButtonTip;
	
	/**
	 * Subtracted from the layout coordinates used below; for example label x 356 becomes 176 and y
	 * 60 becomes 46 on the card.
	 */
	private float mOffsetX = 180;
	private float mOffsetY = 14;
	/**
	 * Indexed by createActive: setActive passes 0 for empty slots, 1 for a half heart and 2 for a
	 * full heart.
	 */
	private String[] mPicName = { "kindempty.png",
								"kindhalf.png",
								"kindfull.png" };
	
	public interface FrendsCardsSpritsListener
	{
		void onClickedClose();
	}
	
	/**
	 * The 473 by 283 size matches the background built first, so the later children are drawn over
	 * it.
	 */
	public FriendsCardSprite() {
		super(473+0, 283);
		mResource = GameContext.getResourceFacade();
		
		createBackgroundSprite();
		
		initText();
		mFriendsThumbnails = new FriendsThumbnails();
		// Thumbnail lands at (14, 30) after the offsets.
		mFriendsThumbnails.setPosition(194-mOffsetX, 44-mOffsetY);
		this.attachChild(mFriendsThumbnails);
		
		mAddFriendsButton = createAddFriendsButton();
		this.attachChild(mAddFriendsButton);
		this.registerTouchArea(mAddFriendsButton);
		mAddFriendsButton.setPosition(242+0, 203);
		
		mCloseButton = createCloseButton();
		this.attachChild(mCloseButton);
		this.registerTouchArea(mCloseButton);
		mCloseButton.setPosition(409+0, 10);
	}
	/**
	 * Adds the fixed vitality and equip labels and four slot captions, each starting as the
	 * not-equipped text plus the slot name; the level numbers are created here but are attached
	 * only when a slot is filled.
	 */
	private void initText(){
		Text active = new Text(356-mOffsetX, 60-mOffsetY, ResourceFacade.font_white_22, International.getString(R.string.vitality) + ":");
	    this.attachChild(active);
		
	    Text equip = new Text(356-mOffsetX, 91-mOffsetY, ResourceFacade.font_white_22, International.getString(R.string.equip) + ":");
	    this.attachChild(equip);
	

	    String temp = International.getString(R.string.not_equiped);
	    mHead = new ChangeableText(392-mOffsetX, 122-mOffsetY, ResourceFacade.font_white_18, temp+International.getString(R.string.helmet));
	    this.attachChild(mHead);
	    

	    mWeapon = new ChangeableText(535-mOffsetX, 122-mOffsetY, ResourceFacade.font_white_18, temp+International.getString(R.string.weapon));
	    this.attachChild(mWeapon);

	    mCloth = new ChangeableText(392-mOffsetX, 156-mOffsetY, ResourceFacade.font_white_18, temp+International.getString(R.string.armour));
	   	this.attachChild(mCloth);
	   	
	    mHorse = new ChangeableText(533-mOffsetX, 156-mOffsetY, ResourceFacade.font_white_18, temp+International.getString(R.string.mount));
	    this.attachChild(mHorse);
	     	     
	    for (int i=0;i<mEquipLevels.length;i++)
			mEquipLevels[i] = new ColorfulNumber("jm_avatarlvno");
	}
	/**
	 * Requires a FriendPlayer whose user has an avatar figure, and must run before show; calling
	 * it again refills the card, because showEquipInfo and setActive first detach the icons they
	 * attached earlier.
	 */
	public void SetFriendsCardSprite(FriendPlayer friendPlayer){
		this.mFriendPlayer = friendPlayer;
		
		this.mFriendsThumbnails.setFindFriendsThumbnailsInfo(mFriendPlayer);
		this.mFriendsThumbnails.setNation(mFriendPlayer.getUser().getAvatarFigure().getGroup());
		setActive(mFriendPlayer.getActivity());		
		showEquipInfo();
	}
	
	/**
	 * Clears the old icons and flags, lets setInitEquip fill each slot that has an equip, then
	 * gives every slot still unflagged the rarity-1 icon as a placeholder and resets its caption.
	 */
	private void showEquipInfo(){
		for (int i = 0; i < mEquipIcons.length; i++){
			if (mEquipIcons[i] != null)
				mEquipIcons[i].detachSelf();
		}	
		for (int i = 0; i < 4; i++)
			mIfEquiped[i] = false;
		
		for(Equip equip : this.mFriendPlayer.getUser().getAvatarFigure().getEquips())
		{
			setInitEquip(equip);
		}
		
		for (int i = 0; i < mIfEquiped.length; i++){
			if (!mIfEquiped[i])
			{
				mEquipIcons[i]
						= new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce1.png"));
				switch(i)
				{
				case 0:mHead.setText(International.getString(R.string.not_equiped)+International.getString(R.string.helmet));
						mEquipIcons[i].setPosition(357-mOffsetX, 119-mOffsetY);
						break;
				case 1:mWeapon.setText(International.getString(R.string.not_equiped)+International.getString(R.string.weapon));
						mEquipIcons[i].setPosition(499-mOffsetX, 118-mOffsetY);
						break;
				case 2:mCloth.setText(International.getString(R.string.not_equiped)+International.getString(R.string.armour));
						mEquipIcons[i].setPosition(357-mOffsetX, 155-mOffsetY);
						break;
				case 3:mHorse.setText(International.getString(R.string.not_equiped)+International.getString(R.string.mount));
						mEquipIcons[i].setPosition(499-mOffsetX, 155-mOffsetY);
						break;
				}
				this.attachChild(mEquipIcons[i]);
			}					
		}
	}
	/**
	 * Only body, head, horse and weapon equips are shown; equips at any other position are
	 * ignored.
	 */
	private void setInitEquip(Equip equip)
	{
		AvatarFigure.Position pos = equip.getPosition();
		if (pos == AvatarFigure.Position.body 
				|| pos == AvatarFigure.Position.head 
				|| pos == AvatarFigure.Position.horse			
				|| pos == AvatarFigure.Position.weapon )
		{
			String name = equip.getName();
			int level = equip.getLevel();
			Sprite mSprite = null;
			// 按稀有度选择图标
			switch(equip.getRare()){
			case 1:
				 mSprite
					= new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce1.png"));break;
			case 2:
				 mSprite
				= new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce3.png"));break;
			case 3:
				 mSprite
				= new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce2.png"));break;
			case 4:
				 mSprite
				= new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_totalforce0.png"));break;
			}
			
			int index = 0;
			if (pos == AvatarFigure.Position.body)
			{				
				index = 2;
				mSprite.setPosition(357-mOffsetX, 155-mOffsetY);	
				mCloth.setText(name);
			}
			else if(pos == AvatarFigure.Position.horse){
				index = 3;
				mSprite.setPosition(499-mOffsetX, 155-mOffsetY);
				mHorse.setText(name);				
			}
			else if(pos == AvatarFigure.Position.head){
				index = 0;
				mSprite.setPosition(357-mOffsetX, 119-mOffsetY);		
				mHead.setText(name);
			}
			else if(pos == AvatarFigure.Position.weapon){
				index = 1;
				mSprite.setPosition(499-mOffsetX, 118-mOffsetY);	
				mWeapon.setText(name);
			}
			// Stores the icon under its slot index and flags the slot, so showEquipInfo skips the
			// placeholder for it.
			mEquipIcons[index] = mSprite;
			this.attachChild(mEquipIcons[index]);
			mIfEquiped[index] = true;
			
			mEquipLevels[index].setNumber(level);
			// Detaching first lets the same ColorfulNumber be attached again when the card is
			// refilled.
			mEquipLevels[index].detachSelf();
			// Centres the level on the icon: x = iconX + iconWidth/2 - levelWidth/2. For an icon
			// at 177 that is 60 wide and a number 20 wide, x = 177 + 30 - 10 = 197; y works the
			// same way.
			mEquipLevels[index].setPosition(mEquipIcons[index].getX() + mEquipIcons[index].getWidth() / 2 - mEquipLevels[index].getWidth() / 2,
					mEquipIcons[index].getY() + mEquipIcons[index].getHeight() / 2 - mEquipLevels[index].getHeight() / 2);
			this.attachChild(mEquipLevels[index]);
		}
	}
	
	/**
	 * Example for active 50: 50/20 gives full hearts at slots 0 and 1, and (50/10)%2 = 1 adds a
	 * half heart at slot 2. The final loop runs from 2 and attaches an empty heart at slot 2 at
	 * once, and the posted half heart is drawn over it later.
	 */
	private void setActive(int active){
		final float[] posX = {410-mOffsetX, 443-mOffsetX, 475-mOffsetX};
		for (int i = 0; i < mActivityIcons.length; i++){
			// Removes the hearts from a previous fill before new ones are made.
			if (mActivityIcons[i] != null)
			mActivityIcons[i].detachSelf();
		}
		// Full and half hearts are posted to the engine runnable dispatcher and attached when it
		// runs them; empty hearts are attached directly in this call.
		if (active != 0)
		{
			// 每20点一个满心
			for (int i = 0; i < active / 20; i++)
			{
				// Copied into a final local because the anonymous Runnable can only capture final
				// or effectively final locals.
				final int index = i;
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

				    @Override

				       public void run() {
				    		mActivityIcons[index] = createActive(2);
				    		mActivityIcons[index].setScale(0.8f);
				    		mActivityIcons[index].setScaleCenter(0, 0);
							mActivityIcons[index].setPosition(posX[index], 65-mOffsetY);	
							FriendsCardSprite.this.attachChild(mActivityIcons[index]);

				    }

				 });
			}
			// 余下10点显示半心
			if ((active / 10 ) % 2 == 1){
				// The half heart goes into the slot after the last full heart, at index active/20.
				final int Active = active;
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

				    @Override

				       public void run() {
				    	mActivityIcons[Active / 20] = createActive(1);
				    	mActivityIcons[Active / 20].setScale(0.8f);
				    	mActivityIcons[Active / 20].setScaleCenter(0, 0);
						mActivityIcons[Active / 20].setPosition(posX[Active / 20], 65 - mOffsetY);	
						FriendsCardSprite.this.attachChild(mActivityIcons[Active / 20]);

				    }

				 });
			}
		}
		// Fills the slots from active/20 up to 2 with empty hearts; with active 60 or more the
		// loop does not run.
		for (int i = active / 20; i < 3; i++)
		{
			mActivityIcons[i] = createActive(0);
			mActivityIcons[i].setScale(0.8f);
			mActivityIcons[i].setScaleCenter(0, 0);
			mActivityIcons[i].setPosition(posX[i], 65-mOffsetY);	
			this.attachChild(mActivityIcons[i]);
		}
	}

	private Sprite createActive(int index){
		return new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion(mPicName[index]));
	}

	
	/**
	 * Plays the open sound, scales the card from 0.5 to 1.0 over 0.2 seconds around the screen
	 * centre, and shows it centred in a new scene: for a 473 by 283 card the position is (400 -
	 * 236.5, 240 - 141.5) = (163.5, 98.5).
	 */
	public void show(){
		AndLog.d(TAG, "show Backpack " + this);
		
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		
		this.registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1.0f,
				LRSGApplication.SCREEN_WIDTH / 2,
				LRSGApplication.SCREEN_HEIGHT / 2, EaseBackOut.getInstance()));
		
		UiTools.showBlackMaskOnScene(true);
		
		mScene = SceneUtil.showInNewScene(this,this, GameContext.getEngine().getScene(), 400-this.getWidth() / 2,	240-this.getHeight() / 2);
		
		// Reports every touch on the new scene as handled.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				return true;
			}
		});
		
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		
		GuideSystem.getInstance().show();
	}
	
	/*****************添加好友按钮*******************/
	private AnimButton createAddFriendsButton(){
		
		// Relies on mScene, which show sets. The teardown matches the close button's, and the
		// add-friend request is sent only after the card has been removed.
		AnimButton mAnimButton = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 button) {
				
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				
				mScene.back();
				GameContext.getEngine().getScene().detachChild(FriendsCardSprite.this);
				GameContext.getEngine().getScene().unregisterTouchArea(FriendsCardSprite.this);
				
				UiTools.showBlackMaskOnScene(false);
				tsetAddFriend();				

				GuideSystem.getInstance().show();
			}
		};
		mAnimButton.setNormalBg(new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		// The text is created with room for four characters, enough for its fixed label.
		ChangeableText mChangeableText = new ChangeableText(0, 0, ResourceFacade.font_white_22,
				"加为好友", 4);

		mAnimButton.setContent(mChangeableText);
		return mAnimButton;
		 
	}
	

	/*****************关闭按钮*******************/
	private AnimButton createCloseButton(){
		// Closes the card the same way as the add button; the listener is optional and is called
		// only when one has been set.
		AnimButton mAnimButton = new AnimButton(55, 54) {

			@Override
			protected void onClick(AndButton3 button) {

				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				
				mScene.back();
				GameContext.getEngine().getScene().detachChild(FriendsCardSprite.this);
				GameContext.getEngine().getScene().unregisterTouchArea(FriendsCardSprite.this);
				
				UiTools.showBlackMaskOnScene(false);
				
				if(mListener!=null)
					mListener.onClickedClose();
			}
		};
		
		mAnimButton.setNormalBg(new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		
		return mAnimButton;
		
	}
	
	/*************创建背景**************/
	private void createBackgroundSprite(){
		// Background matches the card size and is attached before every other child.
		AndviewContainer mBg =  UiTools.getWhiteGray4RectWhitCloudmark(473, 283);
		this.attachChild(mBg);
		
		AndviewContainer mFriendInfoBg = UiTools.getBlackGrayRect(290, 150);
		mFriendInfoBg.setPosition(345-mOffsetX,46-mOffsetY);
		this.attachChild(mFriendInfoBg);
		
		Sprite mFriendDirectionBg = new Sprite(197-mOffsetX, 217-mOffsetY, mResource.getTextureRegion("card_2.png"));
		mFriendDirectionBg.setSize(132, 50);
		this.attachChild(mFriendDirectionBg);
		
		// Centred on the 132 by 50 sprite: x = 66 - textWidth/2, y = 25 - textHeight/2.
		Text strangers = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.stranger));
		strangers.setPosition(mFriendDirectionBg.getWidth()/2 - strangers.getWidth()/2,
				mFriendDirectionBg.getHeight()/2-strangers.getHeight()/2);
		mFriendDirectionBg.attachChild(strangers);		
	}
	
	
	private void tsetAddFriend(){
		
		// Passes the card's FriendPlayer with the flag false to the game procedure, which sends
		// the add-friend request.
		GameContext.mLrsgProcedure.sendAddFriendRequest(mFriendPlayer, false);// 向服务器发送添加好友请求
	}
	
	/**
	 * Sends the request_friendsList command with field 10 holding the friend's ID. Response code 0
	 * toasts success, dispatches add_friend with the user and backs out of mScene; any other code,
	 * a timeout or a failed send toasts a failure, and NotConnectedException toasts a network
	 * error.
	 */
	private void doAddFriend(){
		long ID = mFriendPlayer.getUser().getID();
		Request lRequest = RequestFactory
				.createRequest(CommandID.request_friendsList);
		lRequest.addField(new Field((byte) 10, ID));
		lRequest.Callback = new Request.ICallback() {
			@Override
			public void onTimeout(Transaction transaction) {
				GameContext.toast("超时,添加好友失败");
			}

			@Override
			public void onSendFailed(Transaction transaction) {

				GameContext.toast("添加好友失败");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response lResponse = transaction.response();
				byte lResponseCode = lResponse.getField(FieldType.ResponseCode)
						.getByte();
				if (lResponseCode == 0)
				{
					showAddFriendDialog();
					
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.add_friend, mFriendPlayer.getUser());
					
					mScene.back();						
				}
				else
				{
					GameContext.toast("添加好友失败");					
				}
			}
		};
		try {
			GameContext.getClient().sendRequest(lRequest);
		} catch (LRSGClient.NotConnectedException e) {
			GameContext.toast("网络连接失败");
		}
	}
	
	private void showAddFriendDialog(){
		GameContext.toast("好友添加成功,请到好友列表中查看.");
	}
	
	public void setListener(FrendsCardsSpritsListener listener){
		this.mListener = listener;
	}
	/**
	 * Removes the two button touch areas that the constructor registered.
	 */
	public void unRegisterTouchArea(){
		this.unRegisterTouchArea(mAddFriendsButton);
		this.unRegisterTouchArea(mCloseButton);
	}
}
