/*
 * Shows a menu over one building with a level-up button and a second button, which is either
 * gather or assistants depending on the building type; the buttons are placed from the xy table.
 * Clicks go to a BuildingMenuListener that is supplied through setListener. The gather button
 * shows a harvest countdown and a resource number taken from GameContext. They are refreshed by a
 * per-frame update handler, by showNoNetTime, and by manual_harvest_countdown events from the
 * dispatcher that the constructor registers with. The update handler and the event both do nothing
 * until setOpen(true).
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.building.Building;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BuildingMenu extends AndviewContainer implements GameEventListener {

	private static final String TAG = "BuildingMenu";

	/**
	 * Gates the gather button's update handler and onEvent, so the countdown is only refreshed
	 * while the menu is shown.
	 */
	protected boolean isOpened;

	private AndviewContainer containerNewPlayer;
	public AndviewContainer containerBankLevelUp;
	private AndviewContainer containerFarm;
	public AndviewContainer containerFarmLevelup;
	private AndviewContainer containerBank;
	public AndviewContainer containerPeachLevelUp;
	public AndviewContainer containerBarrackLevelUp;

	//顺序：farm,barrack,bank,peach,market,wall
	private int[][] xy = {
		{ 20, -20, 124, -5 }, { -17, -26, 80, -5 },{ -8, -31, 97, -10 }, { 14, -34, 115, -26 }, { 1, -38, 108, -19 }, { 0, -1, 107, 21 }
	};

	private AnimButton mLevelUpButton;
	private AnimButton mGatherButton;
	private AnimButton mAssistantsButton;
	
	private Building mBuilding;

	/**奖励数字*/
	private NumberEntity mNumber;
	
	/**倒计时*/
	private ChangeableText mCountdown = new ChangeableText(0, 0, GameContext.getResourceFacade().getDefaultFont(), "", 10);

	/**listener*/
	private BuildingMenuListener mListener = null;
	
	public BuildingMenu(Building building) {
		super();
		AndLog.d(TAG, "BuildingMenu");
		// mNumber must exist before createBuildingMenu runs, because createGatherButton attaches
		// it and may position it.
		mBuilding = building;
		mNumber = new NumberEntity(NumberEntity.Color.green, 0, false);
		createBuildingMenu(mBuilding.getBuildingType());
		// The menu is registered last, so events only reach a menu whose buttons are already
		// built.
		GameContext.getGameEventDispatcher().registerListener(this);
	}

	public void registerAllTouchAreas(boolean reg) {

		// Each building gets only two of the three buttons, so one of them is always null and the
		// checks skip it.
		if (reg) {
			if (mLevelUpButton != null)
				registerTouchArea(mLevelUpButton);
			if (mGatherButton != null)
				registerTouchArea(mGatherButton);
			if (mAssistantsButton != null)
				registerTouchArea(mAssistantsButton);

		} else {
			if (mLevelUpButton != null)
				unRegisterTouchArea(mLevelUpButton);
			if (mGatherButton != null)
				unRegisterTouchArea(mGatherButton);
			if (mAssistantsButton != null)
				unRegisterTouchArea(mAssistantsButton);
		}
	}

	/**
	 * Only farm, barrack, bank and peachGarden update the number, each with its own colour. Any
	 * other type leaves mNumber as it is and logs 0. The number is only reset when the stored
	 * count differs from the displayed one.
	 */
	private void createBuildNumberEntity() {
		int resourceNum = 0;
		BuildingType buildingType = mBuilding.getBuildingType();
		if(buildingType==BuildingType.farm) {//累积粮食
			resourceNum = GameContext.mCurrentFarmHarvestNum;
			if (mNumber.getNumber() != resourceNum)
				mNumber.setNumber(NumberEntity.Color.green, resourceNum);
		}else if(buildingType==BuildingType.barrack) {//累积火煤
			resourceNum = GameContext.mCurrentBarrackHarvestNum;
			if (mNumber.getNumber() != resourceNum)
				mNumber.setNumber(NumberEntity.Color.blue, resourceNum);
		}else if(buildingType==BuildingType.bank) {//金钱
			resourceNum = GameContext.mCurrentBankHarvestNum;
			if (mNumber.getNumber() != resourceNum)
				mNumber.setNumber(NumberEntity.Color.orange, resourceNum);
		}else if(buildingType==BuildingType.peachGarden) {//桃子
			resourceNum = GameContext.mCurrentPeachHarvestNum;
			if (mNumber.getNumber() != resourceNum)
				mNumber.setNumber(NumberEntity.Color.pink, resourceNum);
		}
		AndLog.d(TAG, "createBuildNumberEntity res num=" + resourceNum);
	}

	/**
	 * The building type picks the xy row and which second button to build. For example, a market
	 * uses row 4: level-up at (1, -38) and assistants at (108, -19).
	 */
	private void createBuildingMenu(BuildingType buildingType) {
		if (buildingType == BuildingType.farm) {
			createLevelUpButton(xy[0][0], xy[0][1]);
			createGatherButton(xy[0][2], xy[0][3]);
		} else if (buildingType == BuildingType.barrack) {
			createLevelUpButton(xy[1][0], xy[1][1]);
			createGatherButton(xy[1][2], xy[1][3]);
		} else if (buildingType == BuildingType.bank) {
			createLevelUpButton(xy[2][0], xy[2][1]);
			createGatherButton(xy[2][2], xy[2][3]);
		} else if (buildingType == BuildingType.peachGarden) {
			createLevelUpButton(xy[3][0], xy[3][1]);
			createAssistantsButton(xy[3][2], xy[3][3]);
		} else if (buildingType == BuildingType.market) {
			createLevelUpButton(xy[4][0], xy[4][1]);
			createAssistantsButton(xy[4][2], xy[4][3]);
		}else{
			createLevelUpButton(xy[5][0], xy[5][1]);
			createAssistantsButton(xy[5][2], xy[5][3]);
		}
	}

	private void createAssistantsButton(int x, int y) {

		mAssistantsButton = new AnimButton(95, 80) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// This calls the same listener method as the gather button, and also detaches any
				// guide or peach level-up container attached to this menu.
				if (mListener != null)
					mListener.OnlGatherClicked();
				if (containerNewPlayer != null) {
					containerNewPlayer.detachSelf();
					containerNewPlayer = null;
				}
				if (containerPeachLevelUp != null) {
					containerPeachLevelUp.detachSelf();
					containerPeachLevelUp = null;
				}
			}

		};

		mAssistantsButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb016.png")));

		// The icon depends on the type: peachGarden and market each have their own icon, and every
		// other type falling into this method gets a third one.
		if (mBuilding.getBuildingType() == BuildingType.peachGarden) {

			mAssistantsButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb027.png")));

		} else if (mBuilding.getBuildingType() == BuildingType.market) {
			mAssistantsButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb020.png")));
		} else {
			mAssistantsButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb029.png")));
		}

		this.attachChild(mAssistantsButton);
		this.registerTouchArea(mAssistantsButton);
		mAssistantsButton.setPosition(x, y);
	}

	private void createLevelUpButton(int x, int y) {
		mLevelUpButton = new AnimButton(95, 80, GameContext.getEngineRunnableDispatcher()) {

			@Override
			protected void onClick(AndButton3 andButton3) {

				if (mListener != null) {

					// The listener call is handed to the engine runnable dispatcher instead of
					// running inside onClick. Unlike the other two buttons, this one plays no
					// sound.
					GameContext.getEngineRunnableDispatcher().post(new Runnable() {
						
						@Override
						public void run() {
							
							mListener.OnLevelUpClicked();
							
						}
					});
				}
			}

		};

		TextureRegion textureRegion = GameContext.getResourceFacade().getTextureRegion("tb016.png");
		// The background is the same image as the other buttons, shown mirrored horizontally.
		textureRegion.setFlippedHorizontal(true);
		mLevelUpButton.setNormalBg(new Sprite(0, 0, textureRegion));
		mLevelUpButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb019.png")));
		this.attachChild(mLevelUpButton);
		this.registerTouchArea(mLevelUpButton);
		mLevelUpButton.setPosition(x, y);
	}

	private void createGatherButton(int x, int y) {
		mGatherButton = new AnimButton(95, 80) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				if (mListener != null)
					mListener.OnlGatherClicked();
			}

		};
		mGatherButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb016.png")));
		// The icon is set only for farm, barrack and bank. Other types keep the plain background.
		switch (mBuilding.getBuildingType()) {
		case farm:
			mGatherButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb035.png")));
			break;
		case barrack:
			mGatherButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("l01.png")));
			break;
		case bank:
			mGatherButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png")));
			break;
		default:
			break;
		}
		mGatherButton.attachChild(mCountdown);
		mGatherButton.attachChild(mNumber);

		// When offline, the number is hidden and the notice is centred on both axes. When online,
		// the countdown is centred horizontally at y = 5 and the number sits directly below it, at
		// the countdown's y plus its height.
		if (!GameContext.getClient().isConnected()) {
			mNumber.setVisible(false);
			mCountdown.setText("不可收获");
			if (mGatherButton != null){
				float offsetX = (mGatherButton.getWidth() - mCountdown.getWidth()) / 2f;
				float offsetY = (mGatherButton.getHeight() - mCountdown.getHeight()) / 2f;
				mCountdown.setPosition(offsetX,offsetY);
			}
		} else {
			mNumber.setVisible(true);
			int left = mBuilding.getHarvestTimeLeft();
			// A value of -1 means no countdown; the text then stays empty and the number is not
			// positioned. For example, left = 125 is formatted as "02:05". Minutes are not capped,
			// so 3725 gives "62:05".
			if (left != -1) {
				String s;
				s = String.format("%02d", left / 60) + ":" + String.format("%02d", left % 60);
				mCountdown.setText(s);
				if (mGatherButton != null && mCountdown != null) {
					mCountdown.setPosition((mGatherButton.getWidth() - mCountdown.getWidth()) / 2f, 5);
					createBuildNumberEntity();
					mNumber.setPosition((mGatherButton.getWidth() - mNumber.getWidth()) / 2f, mCountdown.getHeight() + mCountdown.getY());
				}
			}
		}
		this.attachChild(mGatherButton);
		this.registerTouchArea(mGatherButton);
		mGatherButton.setPosition(x, y);

		// refreshes the countdown about once a second while the menu is open
		mGatherButton.registerUpdateHandler(new IUpdateHandler() {
			float count = 0;
			@Override
			public void reset() {}

			@Override
			public void onUpdate(float pSecondsElapsed) {
				if(isOpened){
					if (!GameContext.getClient().isConnected()) {
						mCountdown.setText("不可收获");
						mNumber.setVisible(false);
						if (mGatherButton != null) {
							float offsetX = (mGatherButton.getWidth() - mCountdown.getWidth()) / 2f;
							float offsetY = (mGatherButton.getHeight() - mCountdown.getHeight()) / 2f;
							mCountdown.setPosition(offsetX, offsetY);
						}
					} else {
						mNumber.setVisible(true);
						// Frame times are added up until more than one second has passed. Then
						// count %= 1 keeps the leftover fraction, so 1.03 becomes 0.03 and the
						// one-second rhythm does not drift.
						count += pSecondsElapsed;
						if (count > 1) {
							int left = mBuilding.getHarvestTimeLeft();
							if (left != -1) {
								AndLog.v(TAG, "set " + mBuilding.getBuildingType() + " manual harvest countdown." + "left time is "
										+ left);
								String s = String.format("%02d", left / 60) + ":" + String.format("%02d", left % 60);
								mCountdown.setText(s);
								if (mGatherButton != null && mCountdown != null) {
									mCountdown.setPosition((mGatherButton.getWidth() - mCountdown.getWidth()) / 2f, 5);
								}
							} else {
								// When no manual harvest is needed, the button's second content
								// layer is cleared.
								AndLog.v(TAG, mBuilding.getBuildingType() + " do not need manual harvest");
								mGatherButton.setContent2(null);
							}
							count %= 1;
						}
					}
				}
			}
		});
	}

	public void setListener(BuildingMenuListener listener) {
		mListener = listener;
	}

	public interface BuildingMenuListener {
		public void OnlGatherClicked();

		public void OnLevelUpClicked();
	}

	/**
	 * Recomputes the offline notice or the countdown immediately and, unlike the update handler,
	 * also refreshes the resource number. It does not check isOpened.
	 */
	public void showNoNetTime(){
		if (!GameContext.getClient().isConnected()) {
			mCountdown.setText("不可收获");
			mNumber.setVisible(false);
			if (mGatherButton != null) {
				float offsetX = (mGatherButton.getWidth() - mCountdown.getWidth()) / 2f;
				float offsetY = (mGatherButton.getHeight() - mCountdown.getHeight()) / 2f;
				mCountdown.setPosition(offsetX, offsetY);
			}
		} else {
			mNumber.setVisible(true);
			int left = mBuilding.getHarvestTimeLeft();
			if (left != -1) {
				String s;
				s = String.format("%02d", left / 60) + ":" + String.format("%02d", left % 60);
				mCountdown.setText(s);
				if (mGatherButton != null && mCountdown != null) {
					mCountdown.setPosition((mGatherButton.getWidth() - mCountdown.getWidth()) / 2f, 5);
					createBuildNumberEntity();
					mNumber.setPosition((mGatherButton.getWidth() - mNumber.getWidth()) / 2f, mCountdown.getHeight() + mCountdown.getY());
				}
			}
		}
	}
	
	public void setOpen(boolean open) {
		isOpened = open;
		AndLog.d(TAG, "setOpen "+open);
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.manual_harvest_countdown) {
			if(isOpened){
				// The event carries the building type in param[0] and the seconds left as an
				// Integer in param[1]. Menus for other building types ignore it. A value of -1
				// only clears the text and leaves the number as it is.
				BuildingType type = (BuildingType)param[0];
				int left = (Integer)param[1];
				if(type==mBuilding.getBuildingType()){
					if(left==-1){
						mCountdown.setText("");
					}else{
						String s = String.format("%02d", left / 60) + ":" + String.format("%02d", left % 60);
						mCountdown.setText(s);
						if (mGatherButton != null && mCountdown != null) {
							mCountdown.setPosition((mGatherButton.getWidth() - mCountdown.getWidth()) / 2f, 5);
							createBuildNumberEntity();
							mNumber.setPosition((mGatherButton.getWidth() - mNumber.getWidth()) / 2f, mCountdown.getHeight() + mCountdown.getY());
						}
					}
				}
			}
		}
	}

}
