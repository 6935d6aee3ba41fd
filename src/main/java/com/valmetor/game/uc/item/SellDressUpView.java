/*
 * Builds a sell screen for bag equipment: equips whose user id is 10000 are split into three
 * thumbnail lists (hair, eye, mouth) shown as tabs, tapping a thumbnail toggles it in a pending
 * sale list, and a sell button confirms the sale through a dialog. The constructor registers for
 * game events, then builds the background, the arrow buttons and the tab host, where initEquips
 * fills mBagEquips and sortEquips orders the current tab before refreshTabHost rebuilds the list
 * adapters. doThumbnailClick keeps mEquipsToSell in step with each thumbnail's selected state, and
 * refreshSellPrice shows the total and enables the sell button only when that total is nonzero.
 * onEvent adds or removes thumbnails as equips change elsewhere, and the sale itself feeds back
 * into it through refresh_equip_card events.
 */
package com.valmetor.game.uc.item;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DressUpTabHostAdater2;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class SellDressUpView extends AndviewContainer implements
		GameEventListener {

	private static final String TAG = "SellDressUpView";

	private Sprite mGoldSprite;
	private NumberEntity mSellPrice;
	private Text mText2;
	
	private AnimButton[] mDirectionButtons = new AnimButton[2];

	/**
	 * Each row is x, y, width and height of one arrow button: row 0 is the left arrow and row 1
	 * the right arrow, read by createDirectionButtons.
	 */
	private float[][] mDirectionInfo = { { 7, 359, 42, 58 },
			{ 754, 359, 43, 58 } };

	/**
	 * Index 0 holds hair, 1 eye and 2 mouth thumbnails; the index is also the tab index used
	 * throughout, so the three lists and the tabs must stay in the same order.
	 */
	private ArrayList<EquippedThumbnails>[] mBagEquips = new ArrayList[3];
	
	/**
	 * Thumbnails currently marked for sale; getTotalPrice sums over it and resetSellList empties
	 * it.
	 */
	private ArrayList<EquippedThumbnails> mEquipsToSell = new ArrayList<EquippedThumbnails>();
	
	private AndTabHost mTabHost;
	
	private AnimButton mSellButton;
	
	/**
	 * initBackground must run before any refreshSellPrice call because it creates mText2,
	 * mGoldSprite and mSellPrice, which that method shows and hides.
	 */
	public SellDressUpView(){
		GameContext.getGameEventDispatcher().registerListener(this);
		
		initBackground();
		createDirectionButtons();
		createTabhost();
		
		// This sprite only gives the button the size of the enabled texture; the button starts
		// gray and is not registered as a touch area until refreshSellPrice sees a nonzero total.
		Sprite mBtnEnableBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
		mSellButton = new AnimButton(mBtnEnableBg.getWidth(),mBtnEnableBg.getHeight()){

			@Override
			protected void onClick(AndButton3 andButton3) {
				
				// Read once, so the amount shown in the dialog, the gold credited and the success
				// toast all use the same value.
				final int totalPrice = getTotalPrice();
				AndviewContainer mContent = new AndviewContainer(433,289);
				Text mText1 = new Text(0,0,ResourceFacade.font_brown_24,International.getString(R.string.sell_equip_dialog_content));
				NumberEntity mGoldEntity = new NumberEntity(NumberEntity.Color.orange, totalPrice, false);
				Sprite mGoldSprite = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tb036.png"));
				// 216 is the horizontal center of the 433-wide content; the text is centered, then
				// the gold icon and number are centered together as one unit below it, the number
				// sitting 10 pixels lower than the icon's top.
				mText1.setPosition(216 - mText1.getWidth()/2, 90);
				mGoldSprite.setPosition(216 - (mGoldEntity.getWidth()+mGoldSprite.getWidth())/2,mText1.getY()+mText1.getHeight()+20);
				mGoldEntity.setPosition(mGoldSprite.getX()+mGoldSprite.getWidth(), mGoldSprite.getY()+10);
				mContent.attachChild(mText1);
				mContent.attachChild(mGoldEntity);
				mContent.attachChild(mGoldSprite);
				LRSGDialog mDialog = new LRSGDialog("确认出售", mContent, International.getString(R.string.confirm),true);
				mDialog.setListener(new LRSGDialog.DialogListener() {
					
					@Override
					public void onOkClicked() {
						
						// Credits the gold first, then the update event lets other listeners
						// redraw the new amount.
						GameResourceProxy.getInstance().offset(GameResourceType.gold, totalPrice);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
						
						// Each sold equip gets state 3 in the database, and the event arguments
						// (id, equip, delete flag true, type -1) send it back through onEvent,
						// where -1 is not the ignored value -2, so its thumbnail is removed from
						// its tab list and the current tab is re-sorted.
						for (EquippedThumbnails equippedThumbnails : mEquipsToSell) {
							Equip equip = equippedThumbnails.getEquip();
							GameContext.getEquipDatabase().setEquipState(equip,
									(byte) 3);
							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.refresh_equip_card, equip.getID(),
									equip, true, -1);
							GameContext.getUser().getGamePackage().deleteEquip(equip);
						}
						
						GameContext.toast(International.getString(R.string.sell_equip_sell_success, totalPrice));
						((AndListView)mTabHost.getCurrentContent()).scrollBy(14*1e8f);
						// Clears the pending sale list, bringing the total back to 0, which hides
						// the price and grays out and unregisters the sell button.
						resetSellList();
						
					}
				});
				mDialog.show();
			}
			
		};
		
		mSellButton.setNormalBg(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
		mSellButton.setContent(new Text(0,0,ResourceFacade.font_white_22,International.getString(R.string.sell_button_content)));
		mSellButton.setPosition(641,182);
	
		attachChild(mSellButton);

	}

	/**
	 * The total-price label, gold icon and number start hidden; the icon's x depends on the
	 * label's width and the number's x on the icon's, so they are laid out once here and only
	 * toggled and updated later.
	 */
	private void initBackground() {
		AndviewContainer topBg = UiTools.getBlackGrayRectWithCloud(766, 183);
		topBg.setPosition(17, 63);
		attachChild(topBg);

		AndviewContainer bg2 = UiTools.getRect(784, 166, "gray.png", "gray_x.png", "gray_y.png", new float[]{124,124,124});
		bg2.setPosition(8, 310);
		attachChild(bg2);
		
		Sprite bg3 = new Sprite(122, 316, 556, 152, GameContext.getResourceFacade().getTextureRegion("caseback.png"));
		attachChild(bg3);
		// The case back and its border are both stretched by the same factor so the border keeps
		// framing the case.
		bg3.setScaleX(1.25f);
		
		Sprite bg4 = new Sprite(117, 315, 565, 156, GameContext.getResourceFacade().getTextureRegion("friend_border.png"));
		bg4.setScaleX(1.25f);
		attachChild(bg4);
		
		Sprite mBagIcon = new Sprite(23, 258, GameContext.getResourceFacade().getTextureRegion("bag.png"));
		attachChild(mBagIcon);
		
		Text mText = new Text(110, 108, ResourceFacade.font_white_22, International.getString(R.string.sell_equip_content1));
		attachChild(mText);
		
		mText2 = new Text(110,170,ResourceFacade.font_white_22,International.getString(R.string.sell_equip_content2));
		attachChild(mText2);
		mText2.setVisible(false);
		
		mGoldSprite = new Sprite(mText2.getX() + mText2.getWidth() +5,
				mText2.getY(), GameContext.getResourceFacade()
						.getTextureRegion("tb059.png"));
		attachChild(mGoldSprite);
		mGoldSprite.setVisible(false);
		
		mSellPrice = new NumberEntity(NumberEntity.Color.orange, 0, false);
		mSellPrice.setPosition(mGoldSprite.getX() + mGoldSprite.getWidth()
				+ 10, mGoldSprite.getY());
		attachChild(mSellPrice);
		mSellPrice.setVisible(false);
	}
	
	/**
	 * A zero total, from an empty selection or from selected equips priced 0, hides the price
	 * widgets and disables the button; any other total shows them and re-enables it.
	 */
	private void refreshSellPrice(int totalPrice){
		if(totalPrice == 0){
			mText2.setVisible(false);
			mGoldSprite.setVisible(false);
			mSellPrice.setVisible(false);
			mSellButton.setNormalBg(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
			unRegisterTouchArea(mSellButton);
		} else{
			mText2.setVisible(true);
			mGoldSprite.setVisible(true);
			mSellPrice.setVisible(true);
			mSellPrice.setNumber(NumberEntity.Color.orange, totalPrice);
			
			mSellButton.setNormalBg(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
			registerTouchArea(mSellButton);
		}
	}
	
	/**
	 * initEquips must fill mBagEquips before the adapter is built, since the adapter is
	 * constructed from those lists.
	 */
	private void createTabhost() {

		initEquips();
		mTabHost = new AndTabHost(AndTabHost.Align.top, new DressUpTabHostAdater2(mBagEquips),80,0);
		((AndButton3)mTabHost.getTabs()[0]).setSelected(true);

		DressUpTabHostAdater2 adapter = ((DressUpTabHostAdater2) mTabHost
				.getTabHostAdapter());
		// Every tab's list view gets the same width of 689.
		for (int i = 0, I = adapter.getTabCount(); i < I; i++) {
			((AndListView) adapter.getContent(i)).setWidth(689);
		}
		((AndButton3)mTabHost.getTabs()[0]).setSelected(true);
		
		// Switching tabs deselects all tab buttons and selects the chosen one, sorts the new tab,
		// and drops any pending selection so a sale never spans tabs.
		mTabHost.setTabListener(new AndTabHost.TabListener() {

			@Override
			public void onSelectedTabChanged(AndviewContainer tab, int idx) {
				for(AndviewContainer temp : mTabHost.getTabs()){
					((AndButton3)temp).setSelected(false);
				}
				((AndButton3)tab).setSelected(true);
				
				sortEquips(mTabHost.getCurrentIndex());
				resetSellList();
			}

		});
		
		sortEquips(mTabHost.getCurrentIndex());
		mTabHost.setPosition(55, 260);
		attachChild(mTabHost);
		registerTouchArea(mTabHost);
		
	}
	
	/**
	 * Calling onClickedToSellOrUnsell on each entry toggles it back; every entry was added while
	 * selected, so this unselects all of them before the list is cleared and the price refreshed.
	 */
	public void resetSellList(){
		for(EquippedThumbnails equip : mEquipsToSell){
			equip.onClickedToSellOrUnsell();
		}
		mEquipsToSell.clear();
		refreshSellPrice(getTotalPrice());
	}
	
	/**
	 * Exchange sort in ascending order, first by rarity, then by major property = initial + (level
	 * - 1) * increase, for example 10 + (3 - 1) * 5 = 20. Entries at i and j are re-read on every
	 * pass, so after a swap later comparisons use the new smaller entry at i. Only the given tab
	 * is sorted.
	 */
	private void sortEquips(int tabIndex){
		ArrayList<EquippedThumbnails> equips = mBagEquips[tabIndex];
        for (int i=0;i<equips.size();i++)
        {
            for (int j=i+1;j<equips.size();j++)
            {
            	EquippedThumbnails formerET = equips.get(i);
            	EquippedThumbnails latterET = equips.get(j);
            	Equip former = formerET.getEquip();
            	Equip latter = latterET.getEquip();
                if (former.getRare() > latter.getRare())
                {
                	EquippedThumbnails tempET = formerET;
                    equips.set(i,latterET);
                    equips.set(j,tempET);
                }
                else if (former.getRare() == latter.getRare())
                {
                	int mFormerMajorProperty = former.getMajorInial() + (former.getLevel() - 1) * former.getMajorIncrease();
                	int mLatterMajorProperty = latter.getMajorInial() + (latter.getLevel() - 1) * latter.getMajorIncrease();
                	if (mFormerMajorProperty > mLatterMajorProperty)
                    {
                		EquippedThumbnails tempET = formerET;
                        equips.set(i,latterET);
                        equips.set(j,tempET);
                    }
                }
            }
        }
        refreshTabHost(tabIndex);
        
	}
	
	/**
	 * Adapters are rebuilt for every tab list, not just index, pairing each list with its type
	 * code from types in order, but only the given tab is relaid out.
	 */
	private void refreshTabHost(final int index){
		final EquipListViewAdapter2 listAdapter[] = new EquipListViewAdapter2[4];
		byte types[] = new byte[] { 4, 3, 6, 7 };
		for (int i = 0; i < mBagEquips.length; i++) {
			listAdapter[i] = new EquipListViewAdapter2(mBagEquips[i], types[i]);
		}

		((DressUpTabHostAdater2) mTabHost.getTabHostAdapter())
				.setListViewAdapter(listAdapter);
		
		// The relayout is deferred through the engine runnable dispatcher instead of running
		// inline.
		GameContext.getEngineRunnableDispatcher().post(new Runnable() {
			
			@Override
			public void run() {
				((AndListView)mTabHost.getTabHostAdapter().getContent(index)).reLayout();
			}
		});
		
	}
	
	/**
	 * Thumbnails are built for every equip that passes getIfEquipShouldShow, but only hair, eye
	 * and mouth ones are stored; any other position is dropped.
	 */
	private void initEquips() {

		for (int i = 0; i < mBagEquips.length; i++) {
			mBagEquips[i] = new ArrayList<EquippedThumbnails>();
		}
		List<Equip> list = GameContext.getEquipDatabase().getAllEquips();
		AndLog.d(TAG, "EquipCount:" + list.size());
		for (int i = 0; i < list.size(); i++) {
			Equip equip = list.get(i);
			boolean show = getIfEquipShouldShow(equip);
			if (show == true) {
				AndLog.d(TAG, "EquipName:" + equip.getName());
				final EquippedThumbnails et = new EquippedThumbnails(equip);
				et.createSellEquipContent();
				// The listener captures its own thumbnail, so a click passes exactly that
				// thumbnail to doThumbnailClick.
				et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

					@Override
					public void onClickedEquippedThumbnails() {
						doThumbnailClick(et);
					}

				});
				if (equip.getPosition() == AvatarFigure.Position.hair) {
					mBagEquips[0].add(et);
				} else if (equip.getPosition() == AvatarFigure.Position.eye) {
					mBagEquips[1].add(et);
				} else if (equip.getPosition() == AvatarFigure.Position.mouth) {
					mBagEquips[2].add(et);
				}
			}
		}
		
	}

	/**
	 * The thumbnail is toggled first and its new state decides whether it joins or leaves the sale
	 * list; the total is then recomputed from scratch.
	 */
	private void doThumbnailClick(EquippedThumbnails equippedThumbnails) {
		equippedThumbnails.onClickedToSellOrUnsell();
		if(equippedThumbnails.isSelectedToSell()){
			mEquipsToSell.add(equippedThumbnails);
		} else{
			mEquipsToSell.remove(equippedThumbnails);
		}
		
		refreshSellPrice(getTotalPrice());
		
		

	}
	
	/**
	 * Returns 0 for an empty sale list.
	 */
	private int getTotalPrice(){
		int totalPrice =0;
		for(EquippedThumbnails equip : mEquipsToSell){
			totalPrice+= equip.getEquipPrice();
		}
		return totalPrice;
	}

	/**
	 * Only equips whose user id equals 10000 are listed; onEvent applies the same test when equips
	 * change.
	 */
	private boolean getIfEquipShouldShow(Equip equip) {
		return equip.getUserId() == 10000;
	}

	private void createDirectionButtons() {
		
		TextureRegion directionRegion = GameContext.getResourceFacade().getTextureRegion("jm_arrow.png");
		
		for (int i = 0, I = mDirectionButtons.length; i < I; ++i) {

			final int index = i;
			
			Sprite sprite = new Sprite(0, 0, directionRegion);
			// Both arrows share one texture; the left one (index 0) is turned 180 degrees to point
			// the other way.
			if(i == 0){
				sprite.setRotation(180);
			}
			
			mDirectionButtons[i] = new AnimButton(mDirectionInfo[i][2], mDirectionInfo[i][3]) {

				@Override
				protected void onClick(AndButton3 andButton3) {
					
					MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
					directionClick(index);
				}
			};

			mDirectionButtons[i].setNormalBg(sprite);
			mDirectionButtons[i].setContent(sprite);
			mDirectionButtons[i].setPosition(mDirectionInfo[i][0],
					mDirectionInfo[i][1]);
			registerTouchArea(mDirectionButtons[i]);
			attachChild(mDirectionButtons[i]);
		}

	}

	/**
	 * The left arrow scrolls the current list by +140 and the right arrow by -140.
	 */
	private void directionClick(int index) {
		AndListView listview = (AndListView)mTabHost.getCurrentContent();
		switch (index) {
		case 0:
			listview.scrollBy(140);
			break;
		case 1:
			listview.scrollBy(-140);
			break;
		default:
			break;
		}
	}

	/**
	 * For refresh_equip_card the params are equip id, Equip, delete flag and a type code, in that
	 * order; a type of -2 is ignored.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {

		if (event == GameEvent.refresh_equip_card) {
			int DEFAULT = -2;
			int type = (Integer) param[3];
			if (type == DEFAULT) {
				return;
			}
			final int tabIndex;
			Equip equip = (Equip) param[1];
			if (equip.getPosition() == AvatarFigure.Position.hair) {
				tabIndex = 0;
			} else if (equip.getPosition() == AvatarFigure.Position.eye) {
				tabIndex = 1;
			} else if (equip.getPosition() == AvatarFigure.Position.mouth) {
				tabIndex = 2;
			} else{
				// Positions outside hair, eye and mouth are ignored here, as in
				// get_new_equip.
				return;
			}
			int equipID = (Integer) param[0];
			boolean shuldDelete = (Boolean) param[2];
			
			// Deletion removes the first thumbnail in the equip's tab whose id matches.
			if (shuldDelete == true) {
				for(int i = 0;i<mBagEquips[tabIndex].size();i++){
					if(mBagEquips[tabIndex].get(i).getEquip().getID() == equipID){
						mBagEquips[tabIndex].remove(i);
						break;
					}
				}
			} else {
				AndLog.d(TAG, "EquipName:" + equip.getName() +"  UserId:"+equip.getUserId());
				// A non-deleted equip is added when its user id is 10000, it is not yet listed and
				// its price is nonzero; it is removed when its user id differs and it is listed.
				if(equip.getUserId() == 10000 && isContainEquip(tabIndex,equip) == false){
					final EquippedThumbnails et = new EquippedThumbnails(equip);
					et.createSellEquipContent();
					et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

						@Override
						public void onClickedEquippedThumbnails() {
							doThumbnailClick(et);
						}

					});
					if(et.getEquipPrice() != 0){
						mBagEquips[tabIndex].add(et);
					}
				} else if(equip.getUserId() != 10000 && isContainEquip(tabIndex,equip) == true){
					for(int i = 0;i<mBagEquips[tabIndex].size();i++){
						if(mBagEquips[tabIndex].get(i).getEquip().getID() == equipID){
							mBagEquips[tabIndex].remove(i);
							break;
						}
					}
				}
			}
			// The current tab is re-sorted rather than the changed one, but refreshTabHost
			// rebuilds adapters for all three lists either way.
			sortEquips(mTabHost.getCurrentIndex());
			
		}

		// New equips are added with no user id, price or duplicate check, unlike
		// refresh_equip_card.
		if (event == GameEvent.get_new_equip) {
			int tabIndex;
			Equip equip = (Equip) param[0];
			if (equip.getPosition() == AvatarFigure.Position.hair) {
				tabIndex = 0;
			} else if (equip.getPosition() == AvatarFigure.Position.eye) {
				tabIndex = 1;
			} else if (equip.getPosition() == AvatarFigure.Position.mouth) {
				tabIndex = 2;
			} else{
				return;
			}
			
			final EquippedThumbnails et = new EquippedThumbnails(equip);
			et.createSellEquipContent();
			et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

				@Override
				public void onClickedEquippedThumbnails() {
					doThumbnailClick(et);
				}

			});
			mBagEquips[tabIndex].add(et);
			sortEquips(mTabHost.getCurrentIndex());
			
		}

	}
	
	/**
	 * Linear search of one tab's list by equip id.
	 */
	private boolean isContainEquip(int tabIndex,Equip equip){
		
		for (int i = 0; i < mBagEquips[tabIndex].size(); i++) {
			if (mBagEquips[tabIndex].get(i).getEquip().getID() == equip.getID()) {
				return true;
			}
		}
		return false;
	}

}
