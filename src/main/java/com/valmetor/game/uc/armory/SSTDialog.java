/*
 * Shows the teach screen for one attribute: its teach level, the bonus summed over all heroes in
 * war, the corn cost and the teach times left, and sends single or one-key teach requests to the
 * server. refreshInfo fills the state and texts, and it must run before either teach button is
 * used, since it loads the table that the one-key preview reads. A single teach goes straight to
 * requestTeach. A one-key teach first shows a preview in OneKeySSTDialog, and the request is sent
 * only when a start_one_key_teach event reaches onEvent. On a successful response the server's
 * corn total is stored, and the level and times are updated locally. The success event is then
 * dispatched and the texts are redrawn.
 */
package com.valmetor.game.uc.armory;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.TeachSoftSisterInfoTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

public class SSTDialog extends AndviewContainer implements GameEventListener
{
	/**
	 * Tag for AndLog debug output.
	 */
	private static String TAG = SSTDialog.class.getSimpleName();
	private ChangeableText mCurrentTeachLevelText;
	private ChangeableText mNextTeachLevel;
	private ChangeableText mCurrentLevelAttrib;
	private ChangeableText mNextLevelAttrib;
	private ChangeableText mLeftTeachTimesText;
	private AnimButton mBeginTeachButton;
	private ChangeableText mDialogTitleText;
	/**
	 * Row key passed as the first argument of every getAttribAddition and getCostCorn lookup;
	 * getOneKeyTeachResult receives it as carIndex.
	 */
	private int mCurrentLevel;
	private Player.Attrib mTeachType;
	/**
	 * Advanced locally only after the server reports success, by one for a single teach or by the
	 * level gain for one-key.
	 */
	private int mCurrentTeachLevel;
	/**
	 * Replaced by the server's value after each teach, or by the refresh_sst_corn_number event.
	 */
	private int mCurrentCorn;
	private ChangeableText mCurrentCornText;
	private ChangeableText mNeedCornText;
	/**
	 * Cost of the next single teach, keyed by the current teach level; the buttons compare it with
	 * mCurrentCorn, and requestTeach sends it.
	 */
	private int mNeedCorn;
	private SSTSuccessToast mSuccessToast;
	/**
	 * Called from dismiss, so it signals that this dialog closed.
	 */
	private SSTSuccessToast.ToastListener mListener = null;
	private AndviewContainer mTeachButtonContent;
	private AnimButton mOneKeyTeachButton;
	private AndviewContainer mOneKeyTeachButtonContent;
	/**
	 * Assigned only in refreshInfo; getOneKeyTeachResult reads this field.
	 */
	private TeachSoftSisterInfoTable mTable;
	private int mLeftTeachTimes;
	private SoftSisterTeachView mSisterTeachView;
	/**
	 * Index 0 and 1 sit on the dialog at the two attribute rows, and index 2 sits inside the
	 * single-teach button content; the second array repeats this, with index 2 in the one-key
	 * button content.
	 */
	private Sprite[] mTeachTypeSprites = new Sprite[3];
	private Sprite[] mTeachTypeSprites2 = new Sprite[3];
	private Scene mParentScene;
	/**
	 * Created on the first one-key preview and reused afterwards.
	 */
	private OneKeySSTDialog mOneKeySSTDialog;
	
	/**
	 * Registering here lets onEvent receive start_one_key_teach and refresh_sst_corn_number for as
	 * long as the listener stays registered.
	 */
	public SSTDialog(Scene scene, SoftSisterTeachView sstView){
		super(516, 331);
		GameContext.getGameEventDispatcher().registerListener(this);
		mParentScene = scene;
		mSisterTeachView = sstView;
		initBg();
		initText();
		initButton();
	}
	
	/**
	 * Stores the state and redraws every value; a later teach changes it through teachSuccess or
	 * oneKeyTeachSuccess.
	 */
	public void refreshInfo(Player.Attrib t, int level, int teachLevel, int corn, int leftTimes){
		mCurrentLevel = level;
		mTeachType = t;
		mCurrentTeachLevel = teachLevel;
		mCurrentCorn = corn;
		mLeftTeachTimes = leftTimes;
		mCurrentTeachLevelText.setText("LV"+mCurrentTeachLevel);
		int next = mCurrentTeachLevel + 1;
		mNextTeachLevel.setText("LV"+next);
		int heroNum = GameContext.getUser().getHerosInWarNum();
		mTable = GameContext.getConfigTableFacade().teachSoftSisterInfoTable;
		mCurrentLevelAttrib.setText("+"+mTable.getAttribAddition(mCurrentLevel, mCurrentTeachLevel, mTeachType)*heroNum);
		// The next-level text shows only the gain: for example, an addition of 30 at LV5 and 36 at
		// LV6 with 4 heroes gives "+120" above and "+(36-30)*4" = "+24" here.
		mNextLevelAttrib.setText("+"+(mTable.getAttribAddition(mCurrentLevel, mCurrentTeachLevel+1, mTeachType)-mTable.getAttribAddition(mCurrentLevel, mCurrentTeachLevel, mTeachType))*heroNum);
		mCurrentCornText.setText(new StringBuilder().append(mCurrentCorn).toString());
		mNeedCorn = mTable.getCostCorn(mCurrentLevel, mCurrentTeachLevel);
		mNeedCornText.setText(new StringBuilder().append(mNeedCorn).toString());
		mLeftTeachTimesText.setText(new StringBuilder().append(mLeftTeachTimes).append("次").toString());
		// If mTeachType matches no case, pic and attribString stay empty.
		String pic = "";
		String attribString = "";
		switch (mTeachType) {
		case atk:
			pic="atkWhiteLine.png";
			attribString = International.getString(R.string.attack);
			break;
		case def:
			pic = "defWhiteLine.png";
			attribString = International.getString(R.string.def);
			break;
		case life:
			pic = "lifeWhiteLine.png";
			attribString = "HP";
			break;
		case army:
			pic = "armyWhiteLine.png";
			attribString = International.getString(R.string.take_army);
			break;

		default:
			break;
		}
		// The old sprites are detached before new ones are made, so repeated refreshInfo calls do
		// not leave earlier icons attached.
		for(int i=0;i<3;i++){
			if(mTeachTypeSprites[i] != null){
				mTeachTypeSprites[i].detachSelf();
			}
			mTeachTypeSprites[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(pic));
			if(mTeachTypeSprites2[i] != null){
				mTeachTypeSprites2[i].detachSelf();
			}
			mTeachTypeSprites2[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(pic));
		}
		mTeachTypeSprites[0].setPosition(294, 76);
		mTeachTypeSprites[1].setPosition(294, 140);
		attachChild(mTeachTypeSprites[0]);
		attachChild(mTeachTypeSprites[1]);
		// Centred vertically in the button content at x=5, left of the label that starts at x=42.
		mTeachTypeSprites[2].setPosition(5, mTeachButtonContent.getHeight()/2 - mTeachTypeSprites[2].getHeight()/2);
		mTeachButtonContent.attachChild(mTeachTypeSprites[2]);
		mTeachTypeSprites2[0].setPosition(294, 76);
		mTeachTypeSprites2[1].setPosition(294, 140);
		attachChild(mTeachTypeSprites2[0]);
		attachChild(mTeachTypeSprites2[1]);
		mTeachTypeSprites2[2].setPosition(5, mOneKeyTeachButtonContent.getHeight()/2 - mTeachTypeSprites2[2].getHeight()/2);
		mOneKeyTeachButtonContent.attachChild(mTeachTypeSprites2[2]);
		mDialogTitleText.setText(new StringBuilder().append(attribString).append(International.getString(R.string.teach)).toString());
		// The title is re-centred on x=258, half the 516 width, because its text and width just
		// changed.
		mDialogTitleText.setPosition(258-mDialogTitleText.getWidth()/2, 10);
	}
	
	/**返回int[4]， index=0：达到的调教等级， index=1：所有出战武将的属性加成总和，index=2：消耗的玉米数， index=3：一共调教的次数*/
	private int[] getOneKeyTeachResult(int carIndex, int currentTeachLevel, int currentCorn, int totalTimes, Player.Attrib attrib){
		int[] result = new int[4];
		result[0] = currentTeachLevel;
		
		// The loop runs at most totalTimes times, and none if that is zero or less; each step pays
		// the cost at the level reached so far and stops when corn falls short. Example: level 98,
		// corn 500, cost 200, 5 times left. The first step leaves 300 corn at 99, and the second
		// leaves 100 corn at 100, which hits a boundary, giving level 100, cost 400 and 2 times.
		while(totalTimes-->0){
			int costCorn = mTable.getCostCorn(carIndex, result[0]);
			AndLog.d(TAG, new StringBuilder().append("CornCost:").append(costCorn).append(" CurrentCorn:").append(currentCorn).toString());
			if(costCorn > currentCorn){
				break;
			}
			currentCorn -= costCorn;
			result[0]++;
			result[2] += costCorn;
			result[3] = result[3]+1;
			// one-key teaching stops at these level boundaries
			if(result[0]==100 ||
					result[0]==201 ||
					result[0]==302 ||
					result[0]==403){
				break;
			}
		}
		int heroNum = GameContext.getUser().getHerosInWarNum();
		// result[1] holds the gain only: the total after the run minus the total before, both
		// multiplied by heroNum.
		result[1] = mTable.getAttribAddition(carIndex, result[0], attrib)*heroNum - mTable.getAttribAddition(carIndex, currentTeachLevel, attrib)*heroNum;
		return result;
	}
	
	private void initBg() {
		// A local variable, although it is named like a field.
		AndviewContainer mDialogBackgroundSprite = UiTools.getWhiteGray4RectWhitCloudmark(516f, 331f);
		attachChild(mDialogBackgroundSprite);
		Sprite box = new Sprite(71f, 55f, GameContext.getResourceFacade().getTextureRegion("teachDialogBg.jpg"));
		attachChild(box);
		Sprite corn = new Sprite(0f, 0f, GameContext.getResourceFacade().getTextureRegion("card_4.png"));
		corn.setSize(84f, 34f);
		corn.setPosition(405f, 267f);
		attachChild(corn);
		Sprite arrow = new Sprite(395f, 141f, GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png"));
		attachChild(arrow);
	}
	
	private void initText(){
		// With AndEngine's ChangeableText, the length of the initial string caps how many
		// characters later setText calls can show, so each placeholder reserves eight.
		mCurrentTeachLevelText = new ChangeableText(0, 0, ResourceFacade.font_white_18, "LV000000");
		mNextTeachLevel = new ChangeableText(0, 0, ResourceFacade.font_white_18, "LV000000");
		mCurrentCornText = new ChangeableText(0, 0, ResourceFacade.font_white_18, "LV000000");
		mNeedCornText = new ChangeableText(0, 0, ResourceFacade.font_white_18, "LV000000");
		mCurrentLevelAttrib = new ChangeableText(0, 0, ResourceFacade.font_white_18, "LV000000");
		mNextLevelAttrib = new ChangeableText(0, 0, ResourceFacade.font_white_18, "LV000000");
		mCurrentTeachLevelText.setPosition(230, 87);
		mNextTeachLevel.setPosition(230, 151);
		mCurrentCornText.setPosition(168, 206);
		mNeedCornText.setPosition(362, 206);
		mCurrentLevelAttrib.setPosition(332, 87);
		mNextLevelAttrib.setPosition(332, 151);
		mCurrentTeachLevelText.setColor(1, 1, 0);
		mNextTeachLevel.setColor(1, 1, 0);
		mCurrentCornText.setColor(1, 1, 0);
		mNeedCornText.setColor(1, 1, 0);
		mCurrentLevelAttrib.setColor(1, 1, 0);
		mNextLevelAttrib.setColor(1, 1, 0);
		attachChild(mCurrentTeachLevelText);
		attachChild(mNextTeachLevel);
		attachChild(mCurrentCornText);
		attachChild(mNeedCornText);
		attachChild(mCurrentLevelAttrib);
		attachChild(mNextLevelAttrib);
		
		Text t1 = new Text(82, 63, ResourceFacade.font_white_18, International.getString(R.string.heros_attrib_total_addition));
		attachChild(t1);
		Text t2 = new Text(82, 130, ResourceFacade.font_white_18, International.getString(R.string.next_level_addition));
		attachChild(t2);
		Text t3 = new Text(187, 87, ResourceFacade.font_white_18, International.getString(R.string.current));
		attachChild(t3);
		Text t4 = new Text(83, 206, ResourceFacade.font_white_18, International.getString(R.string.current));
		attachChild(t4);
		Text t5 = new Text(241, 206, ResourceFacade.font_white_18, International.getString(R.string.level_up_need));
		attachChild(t5);
		Text t6 =  new Text(325, 271, ResourceFacade.font_white_18, International.getString(R.string.teach_times));
		t6.setColor(1, 1, 0);
		attachChild(t6);
		mLeftTeachTimesText = new ChangeableText(0, 0, ResourceFacade.font_white_18, "LV000000");
		mLeftTeachTimesText.setPosition(417, 271);
		attachChild(mLeftTeachTimesText);
		// The initial title is replaced by the attribute name when refreshInfo runs.
		mDialogTitleText = new ChangeableText(81, 67, ResourceFacade.font_brown_36, International.getString(R.string.heros_attrib_addition));
		mDialogTitleText.setPosition(258-mDialogTitleText.getWidth()/2, 10);
		attachChild(mDialogTitleText);
	}
	
	private void initButton(){
		// Plays the close sound and removes the dialog through dismiss.
		AnimButton closeButton = new AnimButton(55, 54){
			@Override
			protected void onClick(AndButton3 button3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUILDING);
				SSTDialog.this.dismiss();
			}
		};
		closeButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		closeButton.setPosition(453, 7);
		attachChild(closeButton);
		registerTouchArea(closeButton);
		
		mTeachButtonContent = new AndviewContainer(127, 50);
		Text text1 = new ChangeableText(0, 0, ResourceFacade.font_white_18, new StringBuilder().append(International.getString(R.string.start)).append(International.getString(R.string.teach)).toString());
		text1.setPosition(42, mTeachButtonContent.getHeight()/2 - text1.getHeight()/2);
		mTeachButtonContent.attachChild(text1);
		mBeginTeachButton = new AnimButton(127, 50){
			@Override
			protected void onClick(AndButton3 button3) {
				onTeachButtonClicked();
			}
		};
		mBeginTeachButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mBeginTeachButton.setContent(mTeachButtonContent);
		mBeginTeachButton.setPosition(186, 260);
		attachChild(mBeginTeachButton);
		registerTouchArea(mBeginTeachButton);
		
		mOneKeyTeachButtonContent = new AndviewContainer(127, 50);
		Text text2 = new ChangeableText(0, 0, ResourceFacade.font_white_18, new StringBuilder().append(International.getString(R.string.onekey)).append(International.getString(R.string.teach)).toString());
		text2.setPosition(42, mOneKeyTeachButtonContent.getHeight()/2 - text2.getHeight()/2);
		mOneKeyTeachButtonContent.attachChild(text2);
		mOneKeyTeachButton = new AnimButton(127, 50){
			@Override
			protected void onClick(AndButton3 button3) {
				onOneKeyButtonClicked();
			}
		};
		mOneKeyTeachButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mOneKeyTeachButton.setContent(mOneKeyTeachButtonContent);
		mOneKeyTeachButton.setPosition(49, 260);
		attachChild(mOneKeyTeachButton);
		registerTouchArea(mOneKeyTeachButton);
		
		// Hands the purchase of teach times to the owning view.
		AnimButton buyTeachTimes = new AnimButton(41, 40){
			@Override
			protected void onClick(AndButton3 button3) {
				mSisterTeachView.teachButtonClickedWhenTimesUp(false);
			}
		};
		buyTeachTimes.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb054.png")));
		buyTeachTimes.setPosition(462, 263);
		attachChild(buyTeachTimes);
		registerTouchArea(buyTeachTimes);
		
		// An 800x480 button with no click handler, centred on the dialog so that it extends past
		// the dialog's edges; it is registered as a touch area like the real buttons.
		AnimButton touchArea = new AnimButton(800, 480);
		touchArea.setPosition(getWidth()/2 - touchArea.getWidth()/2, getHeight()/2 - touchArea.getHeight()/2);
		attachChild(touchArea);
		registerTouchArea(touchArea);
	}
	
	/**
	 * Hides the mask at once but defers the detach to the engine's update thread, so the scene is
	 * not changed from another thread. The listener therefore runs before the detach takes place.
	 */
	private void dismiss(){
		UiTools.showBlackMaskOnScene(false);
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				mParentScene.detachChild(SSTDialog.this);
				mParentScene.unregisterTouchArea(SSTDialog.this);
			}
		});
		if(mListener != null){
			mListener.onDismissed();
		}
	}
	
	public void setListener(SSTSuccessToast.ToastListener l){
		mListener = l;
	}
	
	/**
	 * Centres the dialog on the screen, then attaches it and registers it for touch; dismiss
	 * undoes both.
	 */
	public void show(){
		UiTools.showBlackMaskOnScene(true);
		setPosition((LRSGApplication.SCREEN_WIDTH-getWidth())/2, (LRSGApplication.SCREEN_HEIGHT-getHeight())/2);
		mParentScene.attachChild(this);
		mParentScene.registerTouchArea(this);
	}
	
	/**
	 * Checks run in order: teach times, then corn, then the cap at level 100. Only when all three
	 * pass is a request sent.
	 */
	private void onTeachButtonClicked(){
		if(mLeftTeachTimes < 1){
			GameContext.toast("调教次数不足！");
		}else if(mCurrentCorn < mNeedCorn){
			GameContext.toast(International.getString(R.string.teach_failue_corn_not_enough));
			// The quick-buy dialog may be absent; if it is shown and its first button is pressed,
			// this dialog closes as well.
			QuickBuyResourceDialog dialog = GameContext.getSstCornQuickBuyDialog();
			if(dialog != null){
				dialog.setListener(new QuickBuyResourceDialog.QuickBuyDialogListener(){
					@Override
					public void onButton1Clicked() {
						super.onButton1Clicked();
						SSTDialog.this.dismiss();
					}
				});
				dialog.show();
			}
		}else if(mCurrentTeachLevel >= 100){
			String typeString = "";
			switch (mTeachType) {
			case atk:
				typeString = International.getString(R.string.attack);
				break;
			case def:
				typeString = International.getString(R.string.def);
				break;
			case life:
				typeString = "HP";
				break;
			case army:
				typeString = International.getString(R.string.take_army);
				break;
			default:
				break;
			}
			GameContext.toast(International.getString(R.string.teach_level_max_toast, typeString));
		}else{
			requestTeach();
		}
		
	}
	
	/**
	 * Shares the first two checks with the single teach, then refuses at the same boundary levels
	 * where getOneKeyTeachResult stops.
	 */
	private void onOneKeyButtonClicked(){
		if(mLeftTeachTimes < 1){
			GameContext.toast("调教次数不足！");
		}else if(mCurrentCorn < mNeedCorn){
			GameContext.toast(International.getString(R.string.teach_failue_corn_not_enough));
			QuickBuyResourceDialog dialog = GameContext.getSstCornQuickBuyDialog();
			if(dialog != null){
				dialog.setListener(new QuickBuyResourceDialog.QuickBuyDialogListener(){
					@Override
					public void onButton1Clicked() {
						super.onButton1Clicked();
						SSTDialog.this.dismiss();
					}
				});
				dialog.show();
			}
		}else if(mCurrentTeachLevel == 100 || mCurrentTeachLevel == 201 || mCurrentTeachLevel == 302 || mCurrentTeachLevel == 403){
			GameContext.toast(International.getString(R.string.soft_teach_max_level));
		}
		else{
			// The remaining teach times are the loop bound, so the preview never uses more teaches
			// than are left.
			int[] result = getOneKeyTeachResult(mCurrentLevel, mCurrentTeachLevel, mCurrentCorn, mLeftTeachTimes, mTeachType);
			AndLog.d(TAG, new StringBuilder().append("TeachLevel:").append(result[0]).append("  AttributeAddition:").append(result[1]).append("  CornCost:").append(result[2]).append("  TotalTimes:").append(result[3]).toString());
			if(mOneKeySSTDialog == null){
				mOneKeySSTDialog = new OneKeySSTDialog(GameContext.getEngine().getScene());
			}
			// Only shows the preview. requestOneKeyTeach runs later, from onEvent.
			mOneKeySSTDialog.refreshInfo(mTeachType, mCurrentLevel, mCurrentTeachLevel, mCurrentCorn, result);
			mOneKeySSTDialog.show();
		}
	}
	
	/**
	 * Called after each successful teach. At exactly level 100 it shows MAX instead of a next
	 * level and gain, unlike refreshInfo, which always shows the next level. It reads the table
	 * into a local variable.
	 */
	private void refreshAfterTeach(){
		mCurrentTeachLevelText.setText("LV"+mCurrentTeachLevel);
		int heroNum = GameContext.getUser().getHerosInWarNum();
		TeachSoftSisterInfoTable mTable = GameContext.getConfigTableFacade().teachSoftSisterInfoTable;
		mCurrentLevelAttrib.setText("+"+mTable.getAttribAddition(mCurrentLevel, mCurrentTeachLevel, mTeachType)*heroNum);
		if(mCurrentTeachLevel == 100){
			mNextLevelAttrib.setText("MAX");
			mNextTeachLevel.setText("LV Max");
		}else{
			int next = mCurrentTeachLevel + 1;
			mNextTeachLevel.setText("LV"+next);
			mNextLevelAttrib.setText("+"+(mTable.getAttribAddition(mCurrentLevel, mCurrentTeachLevel+1, mTeachType)-mTable.getAttribAddition(mCurrentLevel, mCurrentTeachLevel, mTeachType))*heroNum);
		}
		mCurrentCornText.setText(new StringBuilder().append(mCurrentCorn).toString());
		// The cost is recalculated for the new level, so the button checks use the cost of the
		// next teach.
		mNeedCorn = mTable.getCostCorn(mCurrentLevel, mCurrentTeachLevel);
		mNeedCornText.setText(new StringBuilder().append(mNeedCorn).toString());
		mLeftTeachTimesText.setText(new StringBuilder().append(mLeftTeachTimes).append("次").toString());
	}
	
	/**
	 * Runs from the response callback after mCurrentCorn has been set from the server, so the
	 * dispatched event and the texts carry the server's corn total.
	 */
	private void teachSuccess() {
		mCurrentTeachLevel += 1;
		mLeftTeachTimes -= 1;
		GameContext.setSSTTeachLevel(mCurrentLevel, mCurrentTeachLevel, mTeachType);
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.soft_sister_teach_success, mTeachType, mCurrentCorn, mCurrentTeachLevel, mLeftTeachTimes);
		refreshAfterTeach();
		if(mSuccessToast == null){
			mSuccessToast = new SSTSuccessToast();
		}
		
		// If no times are left or the level is 100 or more, the dialog closes once the toast is
		// dismissed. Otherwise the listener is cleared, so that a listener set by an earlier call
		// on the reused toast does not fire.
		if(mLeftTeachTimes < 1 || mCurrentTeachLevel >= 100){
			mSuccessToast.setListener(new SSTSuccessToast.ToastListener(){

				@Override
				public void onDismissed() {
					super.onDismissed();
					SSTDialog.this.dismiss();
				}
				
			});
		}else{
			mSuccessToast.setListener(null);
		}
		// The level was already incremented, so the levels before and after this teach are passed.
		mSuccessToast.show(mTeachType, mCurrentLevel, mCurrentTeachLevel-1, mCurrentTeachLevel);
	}
	
	/**
	 * totalUpLevels and totalCostTimes are the values sent to the server, which the response
	 * callback passes back unchanged.
	 */
	private void oneKeyTeachSuccess(int totalUpLevels, int totalCostTimes){
		mCurrentTeachLevel += totalUpLevels;
		mLeftTeachTimes -= totalCostTimes;
		GameContext.setSSTTeachLevel(mCurrentLevel, mCurrentTeachLevel, mTeachType);
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.soft_sister_teach_success, mTeachType, mCurrentCorn, mCurrentTeachLevel, mLeftTeachTimes);
		refreshAfterTeach();
		if(mSuccessToast == null){
			mSuccessToast = new SSTSuccessToast();
		}
		if(mLeftTeachTimes < 1 || mCurrentTeachLevel >= 100){
			mSuccessToast.setListener(new SSTSuccessToast.ToastListener(){

				@Override
				public void onDismissed() {
					super.onDismissed();
					SSTDialog.this.dismiss();
				}
				
			});
		}else{
			mSuccessToast.setListener(null);
		}
		// The levels before and after this call are passed, as in teachSuccess.
		mSuccessToast.show(mTeachType, mCurrentLevel, mCurrentTeachLevel-totalUpLevels, mCurrentTeachLevel);
	}
	
	/**
	 * Updates only the count and its text; the next button press checks against the new value.
	 */
	public void refreshTeachTimes(int leftTimes){
		mLeftTeachTimes = leftTimes;
		mLeftTeachTimesText.setText(new StringBuilder().append(mLeftTeachTimes).append("次").toString());
	}
	
	/**
	 * If not connected, no request is built and the connection dialog is shown instead. Otherwise
	 * the attribute is sent as field 10 and the expected cost as field 11.
	 */
	private void requestTeach() {
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.request_sst_teach);
			int type = 1;
			// Maps the attribute to the request code: atk 1, army 2, def 3, life 4. An unmatched
			// value keeps 1.
			switch (mTeachType) {
			case atk:
				type = 1;
				break;
			case def:
				type = 3;
				break;
			case life:
				type = 4;
				break;
			case army:
				type = 2;
				break;

			default:
				break;
			}
			request.addField(new Field((byte) 10, type));
			request.addField(new Field((byte) 11, mNeedCorn));
			request.setStateObject(false);
			request.Callback = new Request.Callback(){

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte result = response.getField(FieldType.ResponseCode).getByte();
					// Response code 0 means success, and field 10 of the response then carries the
					// new corn total; any other code only shows a toast, with no change to the
					// state.
					if(result == 0){
						mCurrentCorn = response.getField((byte) 10).getInt();
						teachSuccess();
					}else{
						GameContext.toast("获取信息失败！");
						return;
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取信息失败！");
					AndLog.d(TAG, "获取信息失败！");
				}
				
				
			};
			// If the connection drops between the check and the send, the exception is logged and
			// a toast shown; the callback is not invoked.
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				GameContext.toast("获取信息失败！");
				e.printStackTrace();
				return;
			}
		}else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	/**
	 * Parameters are final so the callback can use them. The level gain and the times used are
	 * sent as fields 12 and 13, in addition to the type and the total corn.
	 */
	private void requestOneKeyTeach(int cornCosted, final int totalUpLevels, final int totalCostTimes){
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.request_sst_teach);
			int type = 1;
			switch (mTeachType) {
			case atk:
				type = 1;
				break;
			case def:
				type = 3;
				break;
			case life:
				type = 4;
				break;
			case army:
				type = 2;
				break;

			default:
				break;
			}
			request.addField(new Field((byte) 10, type));
			request.addField(new Field((byte) 11, cornCosted));
			request.addField(new Field((byte) 12, totalUpLevels));
			request.addField(new Field((byte) 13, totalCostTimes));
			request.setStateObject(false);
			request.Callback = new Request.Callback(){

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte result = response.getField(FieldType.ResponseCode).getByte();
					if(result == 0){
						mCurrentCorn = response.getField((byte) 10).getInt();
						oneKeyTeachSuccess(totalUpLevels, totalCostTimes);
					}else{
						GameContext.toast("获取信息失败！");
						return;
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取信息失败！");
					AndLog.d(TAG, "获取信息失败！");
				}
				
				
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				GameContext.toast("获取信息失败！");
				e.printStackTrace();
				return;
			}
		}else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if(event == GameEvent.start_one_key_teach){
			// The parameters follow the layout of getOneKeyTeachResult's array: level reached,
			// attribute gain, corn and times. The gain in param[1] is unboxed and discarded, and
			// the level gain is the reached level minus the current one; for example, 100 - 98 =
			// 2.
			int maxLevel = (Integer) param[0];
			((Integer) param[1]).intValue();
			int totalCornCost = (Integer) param[2];
			int totalTeachTimes = (Integer) param[3];
			requestOneKeyTeach(totalCornCost, maxLevel-mCurrentTeachLevel, totalTeachTimes);
		}else if(event == GameEvent.refresh_sst_corn_number){
			// Only the corn count and its text change; mNeedCorn keeps its value, since it depends
			// on the teach level and not on the corn.
			mCurrentCorn = (Integer) param[0];
			mCurrentCornText.setText(new StringBuilder().append(mCurrentCorn).toString());
		}
	}

}
