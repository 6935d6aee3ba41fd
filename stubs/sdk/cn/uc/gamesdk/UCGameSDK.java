// Stand-in for the UC game SDK (cn.uc.gamesdk.UCGameSDK): sign-in and billing, an outside service not available here.
// Init and login succeed for one local account; its id (the sid) comes from the system property "uc.account",
// "local" when unset. pay answers unpaid: the callback gets NOT_PAID and no order, unless a test has called
// payNextForTest(), which makes only the next pay call paid. Callbacks are posted to the main looper, as the
// SDK calls back on the UI thread once its own work is done.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

public class UCGameSDK {
	private static final String ACCOUNT_PROPERTY = "uc.account";
	private static final String DEFAULT_ACCOUNT = "local";

	private static final int SUCCESS = 0;
	private static final int NO_INIT = -10;
	private static final int NO_LOGIN = -11;
	private static final int NOT_PAID = -500;

	private static final UCGameSDK sInstance = new UCGameSDK();

	private static boolean sPayNext = false;
	private static int sOrderCount = 0;

	private UCCallbackListener<String> mLogoutListener;
	private UCOrientation mOrientation;
	private UCLoginFaceType mLoginFaceType;
	private boolean mInited = false;
	private String mSid = null;
	private boolean mFloatButtonCreated = false;

	public static UCGameSDK defaultSDK() {
		return sInstance;
	}

	/** A test's own call: the next pay call answers paid, with an order. */
	public static synchronized void payNextForTest() {
		sPayNext = true;
	}

	private static synchronized boolean takePayNext() {
		boolean paid = sPayNext;
		sPayNext = false;
		return paid;
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		if (listener == null)
			throw new UCCallbackListenerNullException("logout listener is null");
		mLogoutListener = listener;
	}

	public void setOrientation(UCOrientation orientation) {
		mOrientation = orientation;
	}

	public void setLoginUISwitch(UCLoginFaceType type) {
		mLoginFaceType = type;
	}

	/**
	 * Unlike UC's SDK, init makes no call to UC's servers: the parameters, log level and debug
	 * flag are ignored, and init always succeeds.
	 */
	public void initSDK(Context context, UCLogLevel level, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		if (listener == null)
			throw new UCCallbackListenerNullException("init listener is null");
		mInited = true;
		post(listener, SUCCESS, "init success");
	}

	/**
	 * No sign-in screen opens, unlike UC's SDK. The activity is ignored and the account is taken
	 * from the property at once.
	 */
	public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		if (listener == null)
			throw new UCCallbackListenerNullException("login listener is null");
		if (!mInited) {
			post(listener, NO_INIT, "sdk not initialised");
			return;
		}
		mSid = System.getProperty(ACCOUNT_PROPERTY, DEFAULT_ACCOUNT);
		post(listener, SUCCESS, "login success");
	}

	public String getSid() {
		return mSid;
	}

	public void logout() throws UCCallbackListenerNullException {
		if (mLogoutListener == null)
			throw new UCCallbackListenerNullException("logout listener is null");
		if (mSid == null) {
			post(mLogoutListener, NO_LOGIN, "not logged in");
			return;
		}
		mSid = null;
		mFloatButtonCreated = false;
		post(mLogoutListener, SUCCESS, "logout success");
	}

	/**
	 * Only records that the button exists. UC's SDK puts a floating button over the activity; here
	 * nothing is drawn and the listener is never called.
	 */
	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		if (listener == null)
			throw new UCCallbackListenerNullException("float button listener is null");
		if (mSid == null)
			throw new UCFloatButtonCreateException("not logged in");
		mFloatButtonCreated = true;
	}

	/**
	 * Shows nothing and ignores the position and visibility. It only checks that createFloatButton
	 * ran.
	 */
	public void showFloatButton(Activity activity, double x, double y, boolean visible) throws UCFloatButtonCreateException {
		if (!mFloatButtonCreated)
			throw new UCFloatButtonCreateException("float button not created");
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		if (listener == null)
			throw new UCCallbackListenerNullException("pay listener is null");
		if (mSid != null && takePayNext()) {
			String orderId;
			synchronized (UCGameSDK.class) {
				orderId = mSid + "-" + (++sOrderCount);
			}
			post(listener, SUCCESS, new OrderInfo(orderId, info.getAmount(), 0, "test"));
		} else {
			post(listener, NOT_PAID, null);
		}
	}

	public void exitSDK() {
		mInited = false;
		mSid = null;
		mFloatButtonCreated = false;
	}

	private static <T> void post(final UCCallbackListener<T> listener, final int code, final T data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.callback(code, data);
			}
		});
	}
}
