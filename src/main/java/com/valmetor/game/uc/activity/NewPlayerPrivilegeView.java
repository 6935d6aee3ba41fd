/*
 * Builds a fixed-size panel for the new-player privilege offer: a background, a button that opens
 * the money resource panel, and a remaining-time label. The constructor fills the label from
 * GameContext.mNewPlayerPrivilegeLeftTime and starts a CountDown, which ticks once a second on a
 * java.util.Timer thread. Each tick counts down a private copy of that value and refreshes the
 * label; at zero it shows an end message, stops the timer and dispatches
 * new_player_privilege_finished. Detaching the view stops the timer.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.game.util.StringUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * 新手特权界面：充值入口与活动倒计时
 */
public class NewPlayerPrivilegeView extends AndviewContainer {

	private static final String TAG = "NewPlayerPrivilegeView";

	private CountDown mCountDown;

	public NewPlayerPrivilegeView() {
		super(638, 395);

		Sprite mBgSprite = new Sprite(4, 3,
				GameContext.getResourceFacade().getTextureRegion("sbcz01.png"));
		attachChild(mBgSprite);

		AnimButton mAnimButton = new AnimButton(127, 50) {
			protected void onClick(AndButton3 andButton3) {
				super.onClick(andButton3);

				GameResourceInfo mGameResourceInfo = new GameResourceInfo(
						GameResourceItem.Type.money);
				mGameResourceInfo.show();
			}
		};
		mAnimButton.setNormalBg(new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("jm_button.png")));
		mAnimButton.setContent(new Text(0, 0,
				ResourceFacade.font_white_22, International
						.getString(R.string.go_to_charge)));
		mAnimButton.setPosition(483, 320);

		registerTouchArea(mAnimButton);
		attachChild(mAnimButton);

		/* 倒计时时间 */
		ChangeableText mCountDownText = new ChangeableText(500, 13,
				ResourceFacade.font_white_18, "", 20);
		mCountDownText.setText(StringUtil.convertTime(GameContext.mNewPlayerPrivilegeLeftTime));
		attachChild(mCountDownText);

		/* 开始倒计时 */
		mCountDown = new CountDown(
				GameContext.mNewPlayerPrivilegeLeftTime,
				mCountDownText);
		mCountDown.start();
	}

	@Override
	public void onDetached() {
		super.onDetached();
		// Without this the timer thread keeps updating a label that is no longer shown, and may
		// still dispatch the finished event later.
		mCountDown.mTimer.cancel();
	}

	class CountDown extends TimerTask {

		private Timer mTimer = new Timer();
		private long mLeftTime;
		private ChangeableText mCountDownText;

		public CountDown(long leftTime, ChangeableText countDownText) {
			this.mLeftTime = leftTime;
			this.mCountDownText = countDownText;
		}

		public void start() {
			// The first run happens right away, so a start value of 5 shows 4 at once, reaches 0
			// after about four more seconds, and ends on the run after that.
			mTimer.scheduleAtFixedRate(this, new Date(), 1000);
		}

		public void run() {
			if (mLeftTime > 0) {
				--mLeftTime;
				mCountDownText.setText(StringUtil.convertTime(mLeftTime));
			} else {
				AndLog.d(TAG, "倒计时完成");
				mCountDownText.setText("活动结束");
				// Cancelling here means later ticks never run, so the finished event is dispatched
				// only once.
				mTimer.cancel();
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.new_player_privilege_finished);
			}
		}
	}
}
