/*
 * Shows a centred modal panel where the player picks how to pay for a given resource amount and
 * price: a text-message purchase or the platform recharge view. The constructor stores both
 * amounts and the user id, builds the background, close button, title and two payment buttons,
 * then attaches a full-screen touch catcher. show() or showInPack() attaches the panel to a scene,
 * and dismiss() undoes whichever of the two was used. The message button opens a confirmation
 * dialog whose OK sends a price-keyed consume code. A separate path fetches an order id over HTTP
 * on a background task, passes a built order to the secure payer, and reads the result in mHandler
 * on the main looper.
 */
package com.valmetor.game.uc.gameResource;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.AsyncLoadingTask;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.alipay.BaseHelper;
import com.valmetor.game.uc.alipay.MobileSecurePayHelper;
import com.valmetor.game.uc.alipay.MobileSecurePayer;
import com.valmetor.game.uc.alipay.PaymentService;
import com.valmetor.game.uc.alipay.ResultChecker;
import com.valmetor.game.uc.cmcc.sms.SMSMain;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.HorizontalAlign;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PayChooseDialog extends AndviewContainer {

    private final String TAG = "PayChooseDialog";
    /**
     * Width and height of the framed background; they match the sizes passed to super in the
     * constructor.
     */
    private final float[] BACKGROUND_SIZE = { 431, 289 };

    private AnimButton mCmccButton;
    private AnimButton mPlatformButton;
    private Sprite smsBg;
    private Sprite platformBg;
    private Text smsText;
    private Text platformText;
    private AnimButton mCloseButton;
    /**
     * Set by show() and cleared only on dismiss()'s non-pack path.
     */
    private boolean mIsShow = false;
    /**
     * Chooses which detach path dismiss() takes. showInPack() sets it, and dismiss() resets it to
     * false after using it.
     */
    private boolean isInPack = false;

    /**
     * Scene given to showInPack(); dismiss() uses it only when isInPack is true.
     */
    private Scene mParentScene;

    /**
     * 标题
     */
    private ChangeableText mTitle;

    /**
     * 背景
     */
    private AndviewContainer mBackground;

    private Rectangle mMaskRectangle;
    
    private AnimButton mMaskBg;

    /**
     * 资源数量
     */
    private int mResourceNum = 0;

    /**
     * Price in whole yuan. It picks the SMS code, caps the message purchase at 30, and is
     * formatted as "N.00" for the order amount.
     */
    private int mMoneyNum;

    /**
     * Read once in the constructor from GameConfigs and sent as the uid query parameter of both
     * order-id requests.
     */
    private int mUID;

    /**
     * Replaces the amounts used by later clicks and order building. Text already built in
     * initContent is not rebuilt.
     */
    public void setData(int resourceNum, int moneyNum) {
        mResourceNum = resourceNum;
        mMoneyNum = moneyNum;
    }

    /**
     * Field initializers, including mHandler, run before this body, so GameContext.mContext must
     * already be set when the dialog is constructed.
     */
    public PayChooseDialog(int resourceNum, int moneyNum) {
        super(431, 289);
        mResourceNum = resourceNum;
        mMoneyNum = moneyNum; // 支付多少钱
        mUID = GameConfigs.getUserId();

        // The background is attached before the content so the title and buttons are added after
        // it and sit above it.
        initBackground();
        initContent();

        // rectangle
        mMaskBg =new AnimButton(800, 480);
        // Attached and registered last, after every button, as an 800x480 area matching the screen
        // size used for centring.
        attachChild(mMaskBg);
        registerTouchArea(mMaskBg);
    }

    private void initBackground() {
        mBackground = UiTools.getWhiteGray4RectWhitCloudmark(BACKGROUND_SIZE[0], BACKGROUND_SIZE[1]);
        attachChild(mBackground);
        // Registering the background as a touch area lets touches on the panel reach it instead of
        // falling through to the scene.
        registerTouchArea(mBackground);
        // Centres on an 800x480 screen. For 431x289 this gives (184.5, 95.5).
        mBackground.setPosition((800 - mBackground.getWidth()) / 2,
                (480 - mBackground.getHeight()) / 2);
        // close button
        mCloseButton = new AnimButton(55, 54) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                MyMusicManager.getInstance().play(MyMusicManager.CLOSE_VIEW);
                // Plays the close sound first, then detaches through whichever path show() or
                // showInPack() set up.
                dismiss();
            }
        };
        mCloseButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                "jm_close.png")));
        attachChild(mCloseButton);
        registerTouchArea(mCloseButton);
        // Coordinates are relative to this container, not the screen.
        mCloseButton.setPosition(555, 100);
    }

    private void initContent() {
        // create the text
        mTitle = new ChangeableText(0, 0, ResourceFacade.font_brown_36, International.getString(R.string.select_buy_style),
                HorizontalAlign.CENTER, 10);
        // Centred using the 800-pixel screen width. The title's own width comes from the font and
        // translated text.
        mTitle.setPosition((800 - mTitle.getWidth()) / 2, 110);
        attachChild(mTitle);

        // create the cmcc button
        mCmccButton = new AnimButton(102, 102) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                // Purchases above 30 are refused with a toast and no dialog. At 30 or below, a
                // confirmation dialog is queued, and its content text is built from the current
                // amounts.
                if (mMoneyNum > 30) {
                    GameContext.toast("短信充值一次不能超过30元人民币");
                } else {
                    final LRSGDialog dialog = new LRSGDialog(International.getString(R.string.buy_details),
                            getDialogContainerDetails(), International.getString(R.string.btn_ok), International.getString(R.string.btn_cancle),
                            515, 331);
                    dialog.setListener(new LRSGDialog.DialogListener() {
                        @Override
                        public void onOkClicked() {
                            // 发送短信
                            buyProp();
                        }
                        
                        public void onOkClicked1() {
                            super.onOkClicked1();
                            // The second listener callback runs the base behaviour and then closes
                            // the confirmation dialog itself.
                            dialog.dismiss();
                        }
                    });
                    // The dialog's own mask is off because show() already darkens the scene behind
                    // this panel.
                    dialog.setIsShowMask(false);
                    DialogQueue.enqueue(dialog);
                }
            }
        };
        mCmccButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("cmcc_pay_icon.png")));
        mCmccButton.setPosition(268, 185);
        attachChild(mCmccButton);
        registerTouchArea(mCmccButton);
        // create the platform button
        mPlatformButton = new AnimButton(102, 102) {
            @Override
            protected void onClick(AndButton3 andButton3) {
        	    AndLog.d("PayChooseDialog", "serverId=" + GameContext.mGamePlatformInfo.serverinfo.serverid);
        	    // An order id is requested for type 2. A null or empty id means nothing happens
        	    // and no message is shown.
        	    String orderId= GameContext.getOrderId(2);
    	        if (orderId != null && !orderId.equals("")) {
    	            // The rate is resources per yuan, divided in floating point so it is not
    	            // truncated. For example, 100/10 gives 10.0, while 0 money gives Infinity or
    	            // NaN.
    	            GameContext.manager.showRechargeView(GameContext.mContext, GameContext.mGamePlatformInfo.serverinfo.serverid, orderId, "美钞", mResourceNum/(double)mMoneyNum, mMoneyNum, mResourceNum);
    	        }
            }
        };
        mPlatformButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("adsage_icon.png")));
        mPlatformButton.setPosition(430, 185);
        attachChild(mPlatformButton);
        registerTouchArea(mPlatformButton);
        // create the 短信
        smsBg = new Sprite(268, 300, GameContext.getResourceFacade().getTextureRegion("card_2.png"));
        // Both label cards are forced to the 102-pixel button width so each sits directly under
        // its button.
        smsBg.setWidth(102);
        // create the platform background
        platformBg = new Sprite(430, 300, GameContext.getResourceFacade().getTextureRegion("card_2.png"));
        platformBg.setWidth(102);

        // create the text
        smsText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.btn_message));
        platformText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.btn_platform));

        // Positions are relative to the card they will be attached to, so each label ends up
        // centred inside its card.
        smsText.setPosition((smsBg.getWidth() - smsText.getWidth()) / 2, (smsBg.getHeight() - smsText.getHeight()) / 2);
        platformText
                .setPosition((platformBg.getWidth() - platformText.getWidth()) / 2, (platformBg.getHeight() - platformText.getHeight()) / 2);

        attachChild(smsBg);
        attachChild(platformBg);
        // Labels become children of their cards, so moving a card later carries its label with it.
        smsBg.attachChild(smsText);
        platformBg.attachChild(platformText);
    }

    // 处理不支持短信的情景
    private void changeLayoutWithNoSMS() {
        // Above 330 resources the message option is removed entirely, both button and card.
        // Otherwise the button and card move from x=268 to x=220.
        if (mResourceNum > 330) {
            mCmccButton.detachSelf();
            // Unregistering matters as well as detaching; otherwise the removed button could still
            // receive touches.
            unRegisterTouchArea(mCmccButton);
            smsBg.detachSelf();
        } else {
        	mCmccButton.detachSelf();
            mCmccButton.setPosition(220, 185);
            attachChild(mCmccButton);
            registerTouchArea(mCmccButton);
        	
            smsBg.detachSelf();
            // The label is detached, re-centred, then re-attached. Its position is relative to the
            // card, so the same centring math still applies.
            smsBg.detachChildren();
            smsBg.setPosition(220, 300);
            smsText.setPosition((smsBg.getWidth() - smsText.getWidth()) / 2, (smsBg.getHeight() - smsText.getHeight()) / 2);
            attachChild(smsBg);
            smsBg.attachChild(smsText);
        }
    }

    /**
     * Builds the purchase details page for the confirmation dialog. The template placeholders are
     * filled from the current amounts: {money} and {point} from mResourceNum, and {rmb} from
     * mMoneyNum.
     */
    private AndviewContainer getDialogContainerDetails() {

        AndviewContainer background = new AndviewContainer(515, 331);

        String propname = GameContext.mContext.getResources().getString(R.string.sms_propname);
        propname = propname.replace("{money}", "" + mResourceNum);

        String point = GameContext.mContext.getResources().getString(R.string.sms_price_intruductions);
        // Points are resources times 10. For example, 100 resources at 10 yuan fill {point}=1000
        // and {rmb}=10.
        String point1 = point.replace("{point}", "" + mResourceNum * 10);
        point1 = point1.replace("{rmb}", "" + mMoneyNum);

        Text mText1 = new Text(0, 0, ResourceFacade.font_brown_18, International.getString(R.string.sms_title));
        Text mText_GameName = new Text(0, 0, ResourceFacade.font_brown_18, International.getString(R.string.sms_gamename));
        Text mText_PropName = new Text(0, 0, ResourceFacade.font_brown_18, propname);
        Text mText_PropNums = new Text(0, 0, ResourceFacade.font_brown_18, International.getString(R.string.sms_propnums));
        Text mText_SP = new Text(0, 0, ResourceFacade.font_brown_18, International.getString(R.string.sms_sp));
        Text mText_PriceInfos = new Text(0, 0, ResourceFacade.font_brown_18, point1);

        mText1.setPosition(50, 65);
        // Each line is stacked directly under the previous one by its y plus height, so lines
        // never overlap whatever the font height.
        mText_GameName.setPosition(50, mText1.getY() + mText1.getHeight());
        mText_PropName.setPosition(50, mText_GameName.getY() + mText_GameName.getHeight());
        mText_PropNums.setPosition(50, mText_PropName.getY() + mText_PropName.getHeight());
        mText_SP.setPosition(50, mText_PropNums.getY() + mText_PropNums.getHeight());
        mText_PriceInfos.setPosition(50, mText_SP.getY() + mText_SP.getHeight());

        background.attachChild(mText1);
        background.attachChild(mText_GameName);
        background.attachChild(mText_PropName);
        background.attachChild(mText_PropNums);
        background.attachChild(mText_SP);
        background.attachChild(mText_PriceInfos);

        return background;
    }

    /**
     * Builds a success page with the tip, resource name and count. Lines are stacked with 10
     * pixels of spacing.
     */
    private AndviewContainer getDialogContainerDetailsSuccess() {

        AndviewContainer background = new AndviewContainer(515, 331);

        String propname = GameContext.mContext.getResources().getString(R.string.sms_propname);
        propname = propname.replace("{money}", "" + mResourceNum);

        Text mText1 = new Text(0, 0, ResourceFacade.font_brown_22, International.getString(R.string.recharge_success_tip));
        Text mText_PropName = new Text(0, 0, ResourceFacade.font_brown_22, propname);
        Text mText_PropNums = new Text(0, 0, ResourceFacade.font_brown_22, International.getString(R.string.sms_propnums));

        mText1.setPosition(60, 88);
        mText_PropName.setPosition(120, mText1.getY() + mText1.getHeight() + 10);
        mText_PropNums.setPosition(120, mText_PropName.getY() + mText_PropName.getHeight() + 10);
        
        background.attachChild(mText1);
        background.attachChild(mText_PropName);
        background.attachChild(mText_PropNums);
        
        return background;
    }

    /**
     * Builds a failure page holding only the localized failure tip at a fixed position.
     */
    private AndviewContainer getDialogContainerDetailsFailed() {

        AndviewContainer background = new AndviewContainer(515, 331);
        
        Text mText1 = new Text(0, 0, ResourceFacade.font_brown_18, International.getString(R.string.recharge_fail_tip));
        mText1.setPosition(50, 125);
        background.attachChild(mText1);
        
        return background;
    }
    
    /**
     * Shows the dialog on the engine's current scene with a black mask behind it.
     */
    public void show() {	
        MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
        // 黑色蒙层
        UiTools.showBlackMaskOnScene(true);
        // Detaching first keeps the panel from having two parents if it is already attached
        // somewhere.
        detachSelf();
        GameContext.getEngine().getScene().attachChild(this);
        GameContext.getEngine().getScene().registerTouchArea(this);
        
        // Clears any pending toast so it does not cover the freshly shown panel.
        GameContext.cancelToast();
        
        mIsShow = true;
    }
    
    /**
     * Shows the dialog inside the given scene instead of the engine scene, without the sound or
     * mask that show() uses. The scene is also stored globally in GameContext.mScene.
     */
    public void showInPack(Scene mParentScene, boolean isInPack) {
    	GameContext.mScene = mParentScene;
    	this.mParentScene = mParentScene;
    	this.isInPack = isInPack;
    	
    	AnimButton animButton = new AnimButton(800, 480);
    	// Centres an 800x480 touch area on this 431x289 panel, which puts it at (-184.5, -95.5) so
    	// it covers the full screen.
    	animButton.setPosition(this.getWidth() / 2 - animButton.getWidth() / 2,
    			this.getHeight() / 2 - animButton.getHeight() / 2);
    	attachChild(animButton);
    	registerTouchArea(animButton);
    	
        mParentScene.attachChild(this);
        mParentScene.registerTouchArea(this);
    }

    /**
     * Detaching happens first. The branch then clears touch registrations and the mask for the
     * path that showed the dialog.
     */
    private void dismiss() {
    	detachSelf();
    	
    	if(!isInPack) {
    		GameContext.getEngine().getScene().detachChild(this);
    		GameContext.getEngine().getScene().unregisterTouchArea(this);
    		UiTools.showBlackMaskOnScene(false);
    		
    		mIsShow = false;
    	} else {
    		mParentScene.detachChild(this);
    		mParentScene.unregisterTouchArea(this);
    		
    		// The pack path also removes the panel from the engine scene and hides the mask, even
    		// though showInPack added neither.
    		GameContext.getEngine().getScene().detachChild(this);
    		GameContext.getEngine().getScene().unregisterTouchArea(this);
    		UiTools.showBlackMaskOnScene(false);
    		
    		isInPack = false;
    	}
    }

    // yee pay
    private void yeePay() {
        // Requests type 0 for the current uid. The response is only logged.
        HttpGet httpGetRequest = new HttpGet("http://orders.example:8085/lrsgtradenoquery?" + "type=0" + "&uid=" + mUID);
        try {
            // 新建HttpClient对象
            HttpClient httpClient = new DefaultHttpClient();
            // 其中的两句话则是获得服务器反馈的数据。
            HttpResponse httpResponse = httpClient.execute(httpGetRequest);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                /* 读返回数据 */
                String orderAndTime = EntityUtils.toString(httpResponse.getEntity());
                // EntityUtils decodes with ISO-8859-1 when the response names no charset.
                // Re-encoding to those bytes and decoding as UTF-8 recovers multi-byte text.
                orderAndTime = new String(orderAndTime.getBytes("ISO-8859-1"), "UTF-8");
                AndLog.e("QuickBuyCard", "orderAndTime=" + orderAndTime);
                orderAndTime.split(";");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AndLog.e("QuickBuyCard", e.toString());
        }
    }

    /**
     * Blocking network call that returns an order id, or "" on a non-200 status or any exception.
     * Callers must run it off the UI thread, as aliPay does.
     */
    private String requestOrders() {
        String orderId = "";
        HttpGet httpGetRequest = new HttpGet("http://orders.example:8085/lrsgtradenoquery?" + "type=1" + "&uid=" + mUID);
        try {
            HttpClient httpClient = new DefaultHttpClient(); // 新建HttpClient对象
            HttpResponse httpResponse = httpClient.execute(httpGetRequest); // 其中的两句话则是获得服务器反馈的数据。
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                /* 读返回数据 */
                String orderAndTime = EntityUtils.toString(httpResponse.getEntity());
                orderAndTime = new String(orderAndTime.getBytes("ISO-8859-1"), "UTF-8");
                AndLog.e("PayChooseDialog", "orderAndTime=" + orderAndTime);
                String[] orderAndTimes = orderAndTime.split(";");
                // Expects at least two ";"-separated parts and puts the second first. For example,
                // "A;B" gives "B_A". A body without ";" throws, is caught, and leaves "".
                orderId = orderAndTimes[1] + "_" + orderAndTimes[0];
                AndLog.e("PayChooseDialog", "orderId=" + orderId);
            } else {
                AndLog.e("PayChooseDialog", "获取时间戳失败!");
                orderId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            AndLog.e("QuickBuyCard", e.toString());
        }
        return orderId;
    }

    /**
     * Fetches the order id in doInBackground and then continues on the UI thread in onPostExecute.
     * An empty id shows a failure toast.
     */
    private void aliPay() {
        new AsyncLoadingTask<Void, Void, String>(GameContext.mContext, R.string.paywait) {
            @Override
            protected String doInBackground(Void... params) {
                return requestOrders();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (!result.equals("")) {
                        // 检测安全支付服务及支付宝是否安装
                        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(GameContext.mContext);
                        boolean isMobile_spExist = mspHelper.detectMobile_sp();
                        // If the payment service is not detected, nothing further happens here and
                        // no toast is shown.
                        if (isMobile_spExist) {
                            // 检测partner、seller或者安全支付宝公钥是否存在
                            if (!PaymentService.checkInfo()) {
                                AndLog.v("PayChooseDialog", "缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。");
                            } else {
                                try {
                                    // The order carries a product name built from the resource
                                    // count and channel, the price formatted as "N.00", and the
                                    // fetched id.
                                    String orderInfo = PaymentService.getOrderInfo(getProductsName(), getAmountRMB(mMoneyNum), result);
                                    AndLog.e("QuickBuyCard", "productsName=" + getProductsName());
                                    MobileSecurePayer msp = new MobileSecurePayer();
                                    // The result comes back asynchronously as a message with
                                    // what=1 on mHandler, not through bRet.
                                    boolean bRet = msp.pay(orderInfo, mHandler, 1, GameContext.mContext);
                                    AndLog.d("PayChooseDialog", "bRet=" + bRet);
                                } catch (Exception e) {
                                    GameContext.toast(International.getString(R.string.remote_call_failed));
                                }
                            }
                        }
                    } else {
                        GameContext.toast("获取支付宝订单号失败！");
                    }
                } else {
                    GameContext.toast("获取支付宝订单号失败！");
                }
            }

        }.execute();
    }

    /**
     * the handler use to receive the pay result. 这里处理交易的返回结果
     */
    private Handler mHandler = new Handler(GameContext.mContext.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                Log.e(TAG, "strRet=" + strRet);
                switch (msg.what) {
                case 1: {
                    // 处理交易结果
                    BaseHelper.log(TAG, strRet);
                    try {
                        // The status is the text between "resultStatus={" and "};memo=". For
                        // "resultStatus={9000};memo=..." the start is 0+14, the end is 18, giving
                        // "9000". If either marker is missing, substring throws and the inner
                        // catch only logs.
                        String tradeStatus = "resultStatus={";
                        int imemoStart = strRet.indexOf("resultStatus=");
                        imemoStart += tradeStatus.length();
                        int imemoEnd = strRet.indexOf("};memo=");
                        tradeStatus = strRet.substring(imemoStart, imemoEnd);

                        // 先验签通知
                        ResultChecker resultChecker = new ResultChecker(strRet);
                        // The signature is checked before the status is trusted. A value of 1
                        // shows the sign-failure toast and skips the status handling.
                        int retVal = resultChecker.checkSign();
                        // 验签失败
                        AndLog.v(TAG, "retVal=" + retVal);
                        if (retVal == 1) {
                            GameContext.toast(International.getString(R.string.check_sign_failed));
                        } else { // 验签成功。验签成功后再判断交易状态码
                            AndLog.v(TAG, "tradeStatus=" + tradeStatus); // "9000" 则代表支付成功
                            // Each recognized status maps to its own toast and log line.
                            // Unrecognized statuses show no toast and are only logged.
                            if (tradeStatus.equals("9000")) {
                                GameContext.toast("交易成功");
                            } else if (tradeStatus.equals("4000")) {
                                GameContext.toast("支付交易失败");
                                AndLog.e(TAG, "系统异常");
                            } else if (tradeStatus.equals("4001")) {
                                GameContext.toast("数据格式不正确");
                                AndLog.e(TAG, "数据格式不正确");
                            } else if (tradeStatus.equals("4003")) {
                                GameContext.toast("该用户绑定的支付宝账户被冻结或不允许支付");
                                AndLog.e(TAG, "该用户绑定的支付宝账户被冻结或不允许支付");
                            } else if (tradeStatus.equals("4004")) {
                                GameContext.toast("支付交易失败");
                                AndLog.e(TAG, "该用户已解除绑定");
                            } else if (tradeStatus.equals("4005")) {
                                GameContext.toast("绑定失败或没有绑定");
                                AndLog.e(TAG, "绑定失败或没有绑定");
                            } else if (tradeStatus.equals("4006")) {
                                GameContext.toast("订单支付失败");
                                AndLog.e(TAG, "订单支付失败");
                            } else if (tradeStatus.equals("4010")) {
                                GameContext.toast("支付交易失败");
                                AndLog.e(TAG, "重新绑定账户");
                            } else if (tradeStatus.equals("6000")) {
                                GameContext.toast("支付交易失败");
                                AndLog.e(TAG, "支付服务正在进行升级操作");
                            } else if (tradeStatus.equals("6001")) {
                                GameContext.toast("取消支付操作");
                                AndLog.e(TAG, "取消支付操作");
                            } else if (tradeStatus.equals("6002")) {
                                GameContext.toast("网络连接异常");
                                AndLog.e(TAG, "网络连接异常");
                            }
                            AndLog.d(TAG, "tradeStatus=" + tradeStatus);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AndLog.d(TAG, "Exception=" + e.toString());
                    }
                }
                    break;
                }

                // Reached for every message, including ones other than what=1, after the switch.
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void buyProp() {
        // 发送短信
        String codeConsume = getCosumeCode(mMoneyNum);
        sendSMS(codeConsume);
        // The toast appears once sendSMS returns and does not depend on its outcome.
        GameContext.toast("消息已发送！");
    }

    /**
     * Maps the three allowed prices to fixed consume codes.
     */
    private String getCosumeCode(int money) {
        String code = "";
        switch (money) {
        case 10:
            code = "000060405012";
            break;
        case 20:
            code = "000060405014";
            break;
        case 30:
            code = "000060405018";
            break;
        }
        return code;
    }

    private void sendSMS(String codeConsume) {
        SMSMain.sendSMS(codeConsume);
    }

    private String getProductName() {
        // For example, 100 resources give "100_dollars".
        String name = mResourceNum + "_dollars";
        return name;
    }

    private String getAmounts(int moeny) {
        String name = moeny + ".00";
        return name;
    }

    private String getProductsName() {
        String channels = "";
        // The channel "Android_10086" loses its underscore. For example, 100 resources on that
        // channel give "100dollars_Android10086", and any other channel is used unchanged.
        if (GameContext.GameChannel.equals("Android_10086")) {
            channels = "Android10086";
        } else {
            channels = GameContext.GameChannel;
        }
        String name = mResourceNum + "dollars_" + channels;
        return name;
    }

    /**
     * Whole yuan with two fixed decimals, so 10 becomes "10.00".
     */
    private String getAmountRMB(int moeny) {
        String rmb = moeny + ".00";
        return rmb;
    }
}
