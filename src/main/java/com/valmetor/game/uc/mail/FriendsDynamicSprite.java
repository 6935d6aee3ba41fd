/*
 * Draws one 780-by-50 row of the friends activity list: a friend thumbnail on the left, a time
 * line and a content line beside it, a remove button at the right edge, and at most one extra
 * action button chosen by the event type. The constructor lays out the parts every row has;
 * setFriendsDynamicSprite then fills them from a user ID, a type byte and two strings. The onClick
 * overrides shown only play the shared button-up sound.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.FriendsThumbnails;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class FriendsDynamicSprite extends AndviewContainer{
	
	public static final String TAG = "FriendsDynamicSprite";
	private static final int WIDTH = 780;
	private static final int HEIGHT = 50;
	private Viewport mViewPort;
	private AnimButton mRemoveButton;
	private AnimButton mToViewButton;
	private AnimButton mReturnVisitButton;
	private AnimButton mReturnGiftButton;
	private ChangeableText mTime;
	private ChangeableText mContent;
	private FriendsThumbnails mFriendsThumbnails;
	
	public FriendsDynamicSprite() {
		super(WIDTH, HEIGHT);
		// The same button texture is looked up again in setButton for the type-specific buttons.
		TextureRegion mButtonphoto = GameContext.getResourceFacade()
				.getTextureRegion("jm_button.png");
		mFriendsThumbnails=new FriendsThumbnails();
		attachChild(mFriendsThumbnails);
		mFriendsThumbnails.setPosition(0, 0);
		// Time and content stand right of the half-size thumbnail, one above the other, each with
		// room for the text that setFriendsDynamicSprite gives it.
		mTime=new ChangeableText(FriendsThumbnails.WIDTH/2, 0, ResourceFacade.font_brown_24, "", 30);
		attachChild(mTime);
		mContent=new ChangeableText(FriendsThumbnails.WIDTH/2, HEIGHT/2, ResourceFacade.font_brown_24, "", 50);
		attachChild(mContent);
		mRemoveButton=new AnimButton(127, 50){
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
			}
			
		};
		mRemoveButton.setNormalBg(new Sprite(0,
				0, mButtonphoto));
		mRemoveButton.setContent(new ChangeableText(0, 0, 
				ResourceFacade.font_brown_24, "删除"));
		// Right-aligns the button; if it reports a width of 127, it starts at x = 653.
		mRemoveButton.setPosition(WIDTH-mRemoveButton.getWidth(), 0);
		attachChild(mRemoveButton);
	}
	
	public void setFriendsDynamicSprite(long userID,byte type,String content,String time){
		// The thumbnail gets the friend found for userID in the shared friends data, then is drawn
		// at half size, matching the WIDTH/2 offset of the two texts.
		mFriendsThumbnails.setFriendsThumbnailsInfo(GameContext.getFriendsData().getFriends(userID));
		mFriendsThumbnails.setScale(0.5f);
		mTime.setText("时间:"+time);
		mContent.setText(""+content);
		setButton(type);
	}
	
	/**
	 * Type 0, 1 or 2 adds one button placed left of the remove button with a 10-pixel gap; any
	 * other type adds none. With both buttons 127 wide it lands at 780 - 127 - 127 - 10 = 516.
	 * mRemoveButton must already exist, which the constructor ensures.
	 */
	private void setButton(byte type){
		TextureRegion mButtonphoto = GameContext.getResourceFacade()
				.getTextureRegion("jm_button.png");
		switch (type) {
		case 0:
			mToViewButton=new AnimButton(127, 50){
			};
			mToViewButton.setNormalBg(new Sprite(0,
					0, mButtonphoto));
			mToViewButton.setContent(new ChangeableText(0, 0, 
					ResourceFacade.font_brown_24, "查看"));
			mToViewButton.setPosition(WIDTH-mRemoveButton.getWidth()-mToViewButton.getWidth()-10, 0);
			attachChild(mToViewButton);
			break;
			
		case 1:
			//回访
			
			mReturnVisitButton=new AnimButton(127, 50){
				@Override
				protected void onClick(AndButton3 button) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
				}
				
			};
			mReturnVisitButton.setNormalBg(new Sprite(0,
					0, mButtonphoto));
			mReturnVisitButton.setContent(new ChangeableText(0, 0, 
					ResourceFacade.font_brown_24, "回访"));
			mReturnVisitButton.setPosition(WIDTH-mRemoveButton.getWidth()-mReturnVisitButton.getWidth()-10, 0);
			attachChild(mReturnVisitButton);
			break;
			
		case 2:
			//回礼
			mReturnGiftButton=new AnimButton(127, 50){
				@Override
				protected void onClick(AndButton3 button) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
				}
				
			};
			mReturnGiftButton.setNormalBg(new Sprite(0,
					0, mButtonphoto));
			mReturnGiftButton.setContent(new ChangeableText(0, 0, 
					ResourceFacade.font_brown_24, "回礼"));
			mReturnGiftButton.setPosition(WIDTH-mRemoveButton.getWidth()-mReturnGiftButton.getWidth()-10, 0);
			attachChild(mReturnGiftButton);
			break;
		default:
			break;
		}
	}

}
