/*
 * Shows a mail screen with two tabs, index 0 for announcements (MailDynamicSprite) and index 1 for
 * requests (MailReqesutsSprite), over a shaded background whose close control returns to the
 * stored back scene. Tab clicks and showTab both go through tabClicked, which hides that tab's
 * new-mail badge, clears both stored flags once no badge is visible, highlights the chosen tab and
 * swaps the content view. Each content view is built on a new thread the first time its tab opens,
 * then kept and reattached on later visits. Attach and detach work is queued on the engine update
 * thread, and dispatcher events can show a badge again or close the scene.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.GameScene;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * 邮件总入口，有两个子项
 * 1.当邮件指定页为通告时，显示通告
 * 2.当邮件指定页为邮件时，显示邮件
 * @see MailDynamicSprite
 * @see MailReqesutsSprite
 * */
public class MailScene extends GameScene implements GameEventListener {

	/**
	 * 两个子项的切换按钮
	 * */
	private AndButton3[] mTabs = new AndButton3[2];
	/**
	 * 按钮普通状态下的背景图
	 * */
	private Sprite[] mNormalTabBg = new Sprite[2];
	/**
	 * 按钮选中状态下的背景图
	 * */
	private Sprite[] mSelectedTabBg = new Sprite[2];
	/**
	 * 按钮普通状态下的图标
	 * */
	private Sprite[] mNormalTabContent = new Sprite[2];
	/**
	 * 按钮选中状态下的图标
	 * */
	private Sprite[] mSelectedTabContent = new Sprite[2];
	/**
	 * 两个子项切换按钮上的新邮件到达提示
	 * */
	private Sprite[] mNewMailIcons = new Sprite[2];
	
	/**
	 * 当前所在子项
	 * */
	private int mCurrentTab;
	/**
	 * 邮件场景的上一层scene
	 * */
	private Scene mBackScene;
	/**
	 * 图片资源的句柄
	 * */
	private ResourceFacade mResource;

	/**
	 * Both tabs are 80 wide and the buttons are built 45 high, but the selected background sprite
	 * is sized 54, so the highlighted tab shows 9 units taller than the others.
	 */
	private final float mNormalTabHeight = 45;
	private final float mSelectedTabHeight = 54;
	/**
	 * 通告子项
	 * */
	private MailDynamicSprite mDynamicsView;
	/**
	 * 邮件子项
	 * */
	private MailReqesutsSprite mRequestsView;

	public MailScene(Scene backScene){
		// -1 matches no tab, so the first tabClicked call for index 0 or 1 always passes the
		// mCurrentTab != index check and attaches a view.
		mCurrentTab = -1;
		
		mBackScene = backScene;
		
		mResource = GameContext.getResourceFacade();
		
		// The background goes in before the tabs, so the tabs and badges, attached later, are
		// drawn over it.
		initBg();
		
		initTabs();
		
		// onEvent touches the badges, which initTabs has already created by the time this listener
		// is registered.
		GameContext.getGameEventDispatcher().registerListener(this);
	}
	
	public void setBackScene(Scene scene){
		mBackScene = scene;
	}
	
	public void showTab(int index){
		// index must be 0 or 1; any other value fails with an ArrayIndexOutOfBoundsException on
		// the badge array at the start of tabClicked. The badge work runs even when the tab is
		// already open.
		tabClicked(index);
	}
	
	private void initTabs(){
		
		for(int i = 0; i < mTabs.length; ++i){
			// Final copy of the loop index for the click handler, so each button opens its own
			// tab.
			final int temp = i;
			mTabs[i] = new AndButton3(80, mNormalTabHeight){

				@Override
				protected void onClick(AndButton3 l) {
					
					//切换子项播放的声音
					MyMusicManager.getInstance().play(MyMusicManager.CHANGE_TAB);
					tabClicked(temp);
				}
				
			};
			
			mNormalTabBg[i] = new Sprite(0, 0, mResource.getTextureRegion("jm_label.png"));
			mNormalTabBg[i].setSize(80, mNormalTabHeight);
			
			mSelectedTabBg[i] = new Sprite(0, 0, mResource.getTextureRegion("jm_label_selected.png"));
			mSelectedTabBg[i].setSize(80, mSelectedTabHeight);
			
			switch(i){
			case 0:
				mNormalTabContent[i] = new Sprite(0, 0, mResource.getTextureRegion("active_2.png"));
				mSelectedTabContent[i] = new Sprite(0, 0, mResource.getTextureRegion("active_1.png"));
				break;
			case 1:
				mNormalTabContent[i] = new Sprite(0, 0, mResource.getTextureRegion("require_2.png"));
				mSelectedTabContent[i] = new Sprite(0, 0, mResource.getTextureRegion("require_1.png"));
				break;
			}
			
			mTabs[i].setNormalBg(mNormalTabBg[i]);
			mTabs[i].setContent(mNormalTabContent[i]);
			
			// The tabs sit side by side from x 20: tab 0 spans 20 to 100 and tab 1 spans 100 to
			// 180, both at y 3.
			mTabs[i].setPosition(i * 80 + 20, 3);
			
			attachChild(mTabs[i]);
			registerTouchArea(mTabs[i]);
			
			//添加未读新邮件的提示
			mNewMailIcons[i] = new Sprite(0, 0, mResource.getTextureRegion("notify.png"));
			// The badge aligns to the tab's top-right corner; for tab 1 with a badge 20 wide, x =
			// 100 + 80 - 20 = 160.
			mNewMailIcons[i].setPosition(mTabs[i].getX() + mTabs[i].getWidth() - mNewMailIcons[i].getWidth(), 
					                     mTabs[i].getY());
			attachChild(mNewMailIcons[i]);
			//如果没有新邮件，则隐藏图标
			switch(i){
			case 0:
				// Initial badge state comes from the stored per-tab flag (byte 0 announcements,
				// byte 1 requests); after this, getIfHaveNewMail reads the badges, not the
				// database.
				if(!GameContext.getEmailDatabase().getIfHaveNewMail((byte) 0)){
					mNewMailIcons[i].setVisible(false);
				}
				break;
			case 1:
				if(!GameContext.getEmailDatabase().getIfHaveNewMail((byte) 1)){
					mNewMailIcons[i].setVisible(false);
				}
				break;
			}
		}
	}
	
	private void initBg(){
		//得到背景图
		AndviewContainer bg = UiTools.getBackground(false, new UiTools.CloseListener(){

			@Override
			public void close() {
				
				//返回到上一层的scene
				GameContext.setCurrentScene(mBackScene);
			}
			
		});
		// The shade sprite is attached before the background container, so it lies beneath it.
		Sprite smokeSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_shade.png"));
		attachChild(smokeSprite);
		
		attachChild(bg);
		// The background container, which carries the close listener, receives touches only once
		// it is registered here.
		registerTouchArea(bg);
	}
	
	/**
	 * 子项按钮点击后的处理
	 * 1.把按钮切换成相应状态
	 * 2.显示相应页的邮件层
	 * @param index 按钮的索引值  0 通告,  1 邮件
	 * */
	private void tabClicked(int index){
		
		//打开该按钮对应的邮件页时，就隐藏该按钮上的新邮件图标
		mNewMailIcons[index].setVisible(false);
		//所有页都没有新邮件时，通知主场景刷新邮件提示并清除新邮件标记
		if(!getIfHaveNewMail()){
			// This runs only once no icon is visible on either tab. Both flags are cleared in the
			// database, as the other tab's icon was hidden when it was opened earlier.
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_homescene_email, false);
			switch(index){
			case 0:
				GameContext.getEmailDatabase().setIfHaveNewMail((byte) 0, false);
				GameContext.getEmailDatabase().setIfHaveNewMail((byte) 1, false);
				break;
			case 1:
				GameContext.getEmailDatabase().setIfHaveNewMail((byte) 1, false);
				GameContext.getEmailDatabase().setIfHaveNewMail((byte) 0, false);
				break;
			}
		}
		// Reselecting the open tab stops here, so its view is neither detached nor rebuilt; only
		// the badge handling above runs.
		if(mCurrentTab != index){
			//记录按钮当前的状态
			mCurrentTab = index;
			//将所有按钮都设为未选中状态
			for(int i = 0; i < mTabs.length; ++i){
				// Resetting both tabs first means no old highlight survives, whichever tab was
				// selected before.
				mTabs[i].setNormalBg(mNormalTabBg[i]);
				mTabs[i].setContent(mNormalTabContent[i]);
			}
			//将指定页的按钮切换到选中状态
			mTabs[index].setNormalBg(mSelectedTabBg[index]);
			mTabs[index].setContent(mSelectedTabContent[index]);
			
			// The detach is queued on the update thread before any attach below, so the previous
			// view is removed before the chosen one is added.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					if(mRequestsView != null){
						mRequestsView.detachSelf();
						unregisterTouchArea(mRequestsView);
					}
					if(mDynamicsView != null){
						mDynamicsView.detachSelf();
						unregisterTouchArea(mDynamicsView);
					}
				}
			});
			switch(index){
			//通告
			case 0:
				// On the first visit the view is built on a new thread behind the loading view,
				// then its attach is queued back onto the update thread; the instance is kept for
				// later visits.
				if(mDynamicsView == null){
					UiTools.showLoadingView(true);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							mDynamicsView = new MailDynamicSprite();
							mDynamicsView.setPosition(0, 46);
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								
								@Override
								public void run() {
									attachChild(mDynamicsView);
									registerTouchArea(mDynamicsView);
								}
							});
							
							// The loading view is hidden once construction returns, which may come
							// before the queued attach has run.
							UiTools.showLoadingView(false);
						}
					}).start();
				}else{
					// Later visits reuse the cached view; this attach is queued after the detach
					// above, so that removal cannot undo it.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						
						@Override
						public void run() {
							attachChild(mDynamicsView);
							registerTouchArea(mDynamicsView);
						}
					});
					
				}
				break;
				//邮件
			case 1:
				// The requests view follows the same build-once-then-reuse flow as the
				// announcements case.
				if(mRequestsView == null){
					UiTools.showLoadingView(true);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							mRequestsView = new MailReqesutsSprite();
							mRequestsView.setPosition(0, 46);
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								
								@Override
								public void run() {
									attachChild(mRequestsView);
									registerTouchArea(mRequestsView);
								}
							});
							
							UiTools.showLoadingView(false);
							
						}
					}).start();
				}else{
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						
						@Override
						public void run() {
							attachChild(mRequestsView);
							registerTouchArea(mRequestsView);
						}
					});
					
				}
				break;
			}
		}
	}
	
	private boolean getIfHaveNewMail(){
		// Returns true while either badge is visible, so the answer reflects this scene's badges
		// rather than the stored flags.
		for(int i = 0; i < mNewMailIcons.length; ++i){
			if(mNewMailIcons[i].isVisible()){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Server events only show badges and never hide one or change the stored flags; request
		// events light tab 1 and dynamic events light tab 0.
		if(event == GameEvent.get_request_from_server){
			mNewMailIcons[1].setVisible(true);
		}else if(event == GameEvent.get_dynamic_from_server){
			mNewMailIcons[0].setVisible(true);
		}else if(event == GameEvent.close_mail_scene){
			// Same effect as the background's close control.
			GameContext.setCurrentScene(mBackScene);
		}
	}
	
}
