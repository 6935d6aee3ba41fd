/*
 * Builds a HUD item showing one resource count (army, food, gold or money) with a background, an
 * icon, a count text and an add button. The constructor builds each sprite by type, then
 * updateResource reads the count from GameResourceProxy, formats it, centres it and pulses it when
 * the value changed. Tapping the item or the add button opens a detail view: from the item, food
 * and army go to GameContext dialogs, and other cases use a GameResourceInfo kept behind a
 * SoftReference. mCanShowInfo and the parent panel's quick-buy flag stop a second open while one
 * is in progress.
 */
package com.valmetor.game.uc.ui.main;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;

public class GameResourceItem extends AndviewContainer implements
		AndviewContainer.TouchEventListener {
	public static enum Type{
		army,food,gold,money,zmoney,times,exp,sstCorn,cake
	}
	/**
	 * Each of these arrays holds x,y pairs indexed by type in the switches below: gold 0-1, money
	 * 2-3, food 4-5, army 6-7.
	 */
	private final int[] TEXT_OFFSET =
	// gold money food army
		{ 50, 12, 50, 12, 50, 12, 50, 12 };

	private final int[] ICON_POSITION = { 0, 0, -5, 0, 0, 0, 0, 0 };

	private final int[] BACKGROUND_POSITION = { 12, 10, 12, 10, 12, 10, 12, 10 };

	private final int[] ADD_ICON_POSITION = { 105, 1, 105, 1, 105, 1, 105, 1 };

	public final String TAG = "GameResourceItem";

	/**
	 * The last count shown. It starts at 0, so the first update with a nonzero count pulses.
	 */
	private int numberChange = 0;

	private final AndView backgroundicon;

	/**
	 * A single shared instance that every tap registers on addIconContent.
	 */
	private IEntityModifier mModifier = new SequenceEntityModifier(
			new ScaleModifier(0.15f, 1.0f, 0.9f), new ScaleModifier(0.15f,
					0.9f, 1.0f));

	/**
	 * Gives at most two decimals and drops trailing zeros.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");

	private Sprite addIconContent;

	private final AndView background;
	private AnimButton addIcon;
	private final Type type ;
	private final ChangeableText text;
	
	
	private GameResourcePanel mParent;
	/**
	 * A soft reference, so the info view can be reclaimed under memory pressure; get() then
	 * returns null and a new one is built.
	 */
	private SoftReference<GameResourceInfo> mResourceInfoReference;
	
	public GameResourceItem(Type itemType ) {
		super(155,50);
		type = itemType;
		
		this.background = createBackground();
		this.backgroundicon = createBackgroundIcon();
		this.text = createChangableText();
		addIcon = createAddIcon();

		// The AnimButton is the hit area. addIconContent is attached after it, so that sprite is
		// drawn on top as the visible graphic.
		registerTouchArea(addIcon);
		attachChild(background);
		attachChild(backgroundicon);
		attachChild(text);
		attachChild(addIcon);
		attachChild(addIconContent);

		// Fills in the initial count text.
		updateResource();
		setTouchEventListener(this);
		
	}

	public void setParent(GameResourcePanel parent){
		mParent = parent;
	}
	
	/**
	 * Cleared while a detail view is being opened and set back on every branch that opens one.
	 */
	private boolean mCanShowInfo = true;
	
	public void updateResource() {
		// For any type outside these four cases, number stays 0.
		int number = 0;
		switch (type) {
		case army:
			number = GameResourceProxy.getInstance()
					.getGameResource(GameResourceType.army);
			break;
		case food:
			number = GameResourceProxy.getInstance()
					.getGameResource(GameResourceType.food);
			break;
		case gold:
			number = GameResourceProxy.getInstance()
					.getGameResource(GameResourceType.gold);
			break;
		case money:
			number = GameResourceProxy.getInstance()
					.getGameResource(GameResourceType.money);
			break;
		default:
			break;
		}

		// Food and army show MAX once the count reaches their cap in GameContext.
		if (type == Type.food) {
			if (number < GameContext.foodMax) {
				text.setText(String.valueOf(number));
			} else {
				text.setText("MAX");
			}
		} else if (type == Type.army) {
			if (number < GameContext.armyMax) {
				text.setText(String.valueOf(number));
			} else {
				text.setText("MAX");
			}
		}else if (type == Type.money) {
			//如果是金额为0，那么显示充值文字
			if (number == 0){
				text.setText("点击充值");
				text.setScale(0.9f);
			}
			else 
			if (number >= 100000) {
				text.setText(formatWan(number));
			} else {
				text.setText(String.valueOf(number));
			}
		} else {
			// For example, 123456 is shown as "12.35万".
			if (number >= 100000) {
				text.setText(formatWan(number));
			} else {
				text.setText(String.valueOf(number));
			}
		}

		// set position = align_center_horizontal
		text.setPosition(this.background.getWidth()/2 - text.getWidth()/2 + 13,
				12);

		// Pulses the text from 1.0 to 1.3 and back over 0.4 s in total.
		if (number != numberChange) {
			numberChange = number;
			text
					.registerEntityModifier(new SequenceEntityModifier(
							new ScaleModifier(0.2F, 1.0F, 1.3F),
							new ScaleModifier(0.2F, 1.3F, 1.0F)));
		}

	}

	/**
	 * Expresses the number in units of ten thousand. 123456 gives "12.35", which is 5 chars and is
	 * kept. 1234567 gives "123.46", which is 6 chars, so integer division gives "123". The result
	 * is therefore at most 6 chars, including "万".
	 */
	private String formatWan(int number) {
		String value = decimalFormat.format(number / 10000.0);
		if (value.length() > 5) {
			value = String.valueOf(number / 10000);
		}
		return value + "万";
	}

	/**
	 * Returns null for types other than the four handled.
	 */
	private AndView createBackgroundIcon() {
		AndView sprite = null;
		switch (type) {
		case army:
			sprite = new Sprite(0.0F, 0.0F, GameContext.getResourceFacade()
					.getTextureRegion("l01.png"));
			sprite.setPosition(ICON_POSITION[6], ICON_POSITION[7]);
			break;
		case food:
			sprite = new Sprite(0.0F, 0.0F, GameContext.getResourceFacade()
					.getTextureRegion("tb058.png"));
			sprite.setPosition(ICON_POSITION[4], ICON_POSITION[5]);
			break;
		case gold:
			sprite = new Sprite(0.0F, 0.0F, GameContext.getResourceFacade()
					.getTextureRegion("tb059.png"));
			sprite.setPosition(ICON_POSITION[0], ICON_POSITION[1]);
			break;
		case money:
			sprite = new Sprite(0.0F, 0.0F, GameContext.getResourceFacade()
					.getTextureRegion("tb061.png"));
			sprite.setPosition(ICON_POSITION[2], ICON_POSITION[3]);
			break;
		default:
			new RuntimeException("Game Resource Item ICON type ERROR!");
			break;
		}

		return sprite;
	}

	/**
	 * Also sets the addIconContent field as a side effect, so it must run before the constructor
	 * attaches that sprite. The button is square, using the sprite's width for both sides.
	 */
	private AnimButton createAddIcon() {
		 addIconContent = new Sprite(0.0F, 0.0F, GameContext
				.getResourceFacade().getTextureRegion("tb054.png"));
		final AnimButton icon = new AnimButton(
				addIconContent.getWidth(),
				addIconContent.getWidth()) {

			@Override
			protected void onClick(final AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				GameResourceItem.this.onClicked();
			}
		};

		switch (type) {
		case army:
			addIconContent.setPosition(ADD_ICON_POSITION[6],
					ADD_ICON_POSITION[7]);
			icon.setPosition(ADD_ICON_POSITION[6],
					ADD_ICON_POSITION[7]);
			break;
		case food:
			addIconContent.setPosition(ADD_ICON_POSITION[4],
					ADD_ICON_POSITION[5]);
			icon.setPosition(ADD_ICON_POSITION[4],
					ADD_ICON_POSITION[5]);
			break;
		case gold:
			addIconContent.setPosition(ADD_ICON_POSITION[0],
					ADD_ICON_POSITION[1]);
			icon.setPosition(ADD_ICON_POSITION[0],
					ADD_ICON_POSITION[1]);
			break;
		case money:
			addIconContent.setPosition(ADD_ICON_POSITION[2],
					ADD_ICON_POSITION[3]);
			icon.setPosition(ADD_ICON_POSITION[2],
					ADD_ICON_POSITION[3]);
			break;
		default:
			new RuntimeException("Game Resource Item ICON type ERROR!");
			break;
		}

		return icon;
	}

	private AndView createBackground() {
		AndView sprite = null;
		switch (type) {
		case army:
			sprite = new Sprite(0.0F, 0.0F, GameContext.getResourceFacade()
					.getTextureRegion("gfx/ui/tb024.png"));
			sprite.setPosition(BACKGROUND_POSITION[6],
					BACKGROUND_POSITION[7]);
			break;
		case food:
			sprite = new Sprite(0.0F, 0.0F, GameContext.getResourceFacade()
					.getTextureRegion("gfx/ui/tb022.png"));
			sprite.setPosition(BACKGROUND_POSITION[4],
					BACKGROUND_POSITION[5]);
			break;
		case gold:
			sprite = new Sprite(0.0F, 0.0F, GameContext.getResourceFacade()
					.getTextureRegion("gfx/ui/tb023.png"));
			sprite.setPosition(BACKGROUND_POSITION[0],
					BACKGROUND_POSITION[1]);
			break;
		case money:
			sprite = new Sprite(0.0F, 0.0F, GameContext.getResourceFacade()
					.getTextureRegion("gfx/ui/tb021.png"));
			sprite.setPosition(BACKGROUND_POSITION[2],
					BACKGROUND_POSITION[3]);
			break;
		default:
			new RuntimeException("Game Resource Item type ERROR!");
			break;
		}

		return sprite;
	}

	/**
	 * Types outside the four keep x=0 and y=12. The final 6 is the text's character capacity,
	 * which fits the longest formatWan result.
	 */
	private ChangeableText createChangableText() {
		int y = 12;
		int x = 0;
		
		switch (type) {
		case army:
			x = TEXT_OFFSET[6];
			y = TEXT_OFFSET[7];
			break;
		case food:
			x = TEXT_OFFSET[4];
			y = TEXT_OFFSET[5];
			break;
		case gold:
			x = TEXT_OFFSET[0];
			y = TEXT_OFFSET[1];
			break;
		case money:
			x = TEXT_OFFSET[2];
			y = TEXT_OFFSET[3];
			break;
		}
		return new ChangeableText(x, y, ResourceFacade.font_brown_18,
				String.valueOf("0"), HorizontalAlign.CENTER, 6);

	}
	
	
	/**
	 * Reports the background's size instead of the 155x50 passed to super.
	 */
	@Override
	public float getWidth(){
		return this.background.getWidth();
	}
	@Override
	public float getHeight(){
		return this.background.getHeight();
	}

	@Override
	public boolean handleTouchEvent(final TouchEvent pSceneTouchEvent,
			final float pTouchAreaLocalX, final float pTouchAreaLocalY,
			AndView caller) {
		// Only a touch-up acts, but every other event is still consumed by the return of true.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			
			//检测网络状态
			if(!GameContext.isCanGetPrice||!GameContext.getClient().isConnected()){
  				
				LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.connect_net_dialog_title),
						new Text(0,0,ResourceFacade.font_brown_24,International.getString(R.string.connect_net_dialog_message)), 
						 International.getString(R.string.try_connect_net), true);
				mDialog.setListener(new LRSGDialog.DialogListener(){
						public void onOkClicked() {
							/**
							 * 尝试建立连接
							 */
							GameContext.mLrsgProcedure.tryConnectToServer(true);
						}
				});	
				DialogQueue.enqueue(mDialog);
				return false;
			}
			
			addIconContent.registerEntityModifier(mModifier);

			// With no parent only mCanShowInfo gates the open; with a parent, its quick-buy flag
			// must also be true.
			if (mParent == null
					|| mParent.getIfCanShowQuickBuyView()) {
				if (mCanShowInfo) {
					mCanShowInfo = false;
					if (mParent != null) {
						mParent.setIfCanShowQuickBuyView(false);
					}

					MyMusicManager.getInstance().play(
							MyMusicManager.CLICK_RESOURCE_TO_BUY);

					AndLog.d(TAG,"Type:" + type);
					// The panel flag is restored before the food and army dialogs open, since
					// those branches skip the restore below.
					if (mParent != null && (type == Type.food || type == Type.army)) {
						mParent.setIfCanShowQuickBuyView(true);
					}
					if(type == Type.food){//特别处理
						mCanShowInfo = true;
						GameContext.showAddFoodDialog();
					}else if(type == Type.army){//特别处理
						mCanShowInfo = true;
						GameContext.showAddArmyDialog();
					}else if (mResourceInfoReference == null) {
						GameContext.toast("加载中");
						GameResourceInfo resourceInfo = new GameResourceInfo(type);
						mResourceInfoReference = new SoftReference<GameResourceInfo>(resourceInfo);
						resourceInfo.show();
						mCanShowInfo = true;
						if (mParent != null) {
							mParent.setIfCanShowQuickBuyView(true);
						}
					} else {
						GameResourceInfo resourceInfo = mResourceInfoReference.get();
						if (resourceInfo != null) {
							resourceInfo.show();
							mCanShowInfo = true;
							if (mParent != null) {
								mParent.setIfCanShowQuickBuyView(true);
							}
						} else {
							GameContext.toast("加载中");
							GameResourceInfo resourceInfo2 = new GameResourceInfo(type);
							mResourceInfoReference = new SoftReference<GameResourceInfo>(resourceInfo2);
							resourceInfo2.show();
							mCanShowInfo = true;
							if (mParent != null) {
								mParent.setIfCanShowQuickBuyView(true);
							}
						}
					}
				}
			}
		}

		return true;
	}
	
	/**
	 * Called by the add button. It uses the same gating as the item tap but skips the network
	 * check and uses GameResourceInfo for every type, food and army included.
	 */
	public void onClicked(){
		addIconContent.registerEntityModifier(mModifier);

		if (mParent == null
				|| mParent.getIfCanShowQuickBuyView()) {
			if (mCanShowInfo) {
				mCanShowInfo = false;
				if (mParent != null) {
					mParent.setIfCanShowQuickBuyView(false);
				}

				if (mResourceInfoReference == null) {
					GameContext.toast("加载中");
					GameResourceInfo resourceInfo = new GameResourceInfo(type);
					mResourceInfoReference = new SoftReference<GameResourceInfo>(resourceInfo);
					resourceInfo.show();
					mCanShowInfo = true;
					if (mParent != null) {
						mParent.setIfCanShowQuickBuyView(true);
					}
				} else {
					GameResourceInfo resourceInfo = mResourceInfoReference.get();
					if (resourceInfo != null) {
						resourceInfo.show();
						mCanShowInfo = true;
						if (mParent != null) {
							mParent.setIfCanShowQuickBuyView(true);
						}
					} else {
						GameContext.toast("加载中");
						GameResourceInfo resourceInfo2 = new GameResourceInfo(type);
						mResourceInfoReference = new SoftReference<GameResourceInfo>(resourceInfo2);
						resourceInfo2.show();
						mCanShowInfo = true;
						if (mParent != null) {
							mParent.setIfCanShowQuickBuyView(true);
						}
					}
				}
	
			}
		}
		
	}
	

}
