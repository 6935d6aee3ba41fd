/*
 * Central SDK singleton. Creating it starts a background HandlerThread. initSoquManager must run
 * before the other methods: it stores the context and a main-thread Handler, sends message 0 so
 * that thread creates the network, task, track and GPS modules, saves the api key and channel in
 * SoquPreferences, and registers a receiver for finished downloads. The open* and show* methods
 * build a query string from getConfigURL plus values from SoquPreferences and SoquDeviceInfo, then
 * pass it as the extra "lpg" to SoquActivity or SoquDialog, using request code 1002 for login and
 * 1000 for recharge. Tracking calls and the periodic token check queue SoquAction objects with
 * SoquTrackModule under numeric codes.
 */
package com.garbevia.android;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * sdk 主控制module
 *
 * @hide
 */
public final class SoquManager {

    /**
     * singleton instance.
     */
    private static SoquManager ourInstance = new SoquManager();
    /**
     * Ids of downloads to watch. addDownlaodId appends to this list, and the receiver removes an
     * id only once its download has succeeded. Pending or failed ids stay in the list and are
     * checked again on the next completion broadcast.
     */
    private ArrayList<Long> mDownloadIds = new ArrayList<Long>(4);
    /**
     * Registered in initSoquManager for the download-complete broadcast. Each broadcast rechecks
     * every watched id rather than only the id in the intent, so one event can start several
     * installs.
     */
    private BroadcastReceiver mDownloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            // Ids that succeeded are collected here and removed after the loop, because removing
            // from mDownloadIds while iterating it with for-each would throw
            // ConcurrentModificationException.
            ArrayList<Long> keyList = new ArrayList<>(4);
            int status = -1;
            for (Long downloadId : mDownloadIds) {
                query.setFilterById(downloadId);
                // A null cursor, or one with no row for this id, is skipped without a status
                // check, and the id stays watched.
                Cursor c = dm.query(query);
                String local_uri = "";
                if (c != null && c.moveToFirst()) {
                    status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    local_uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        keyList.add(downloadId);
                        // The downloaded file is offered to any activity that views the
                        // package-archive MIME type.
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.parse(local_uri),
                                "application/vnd.android.package-archive");
                        // Starting an activity from a receiver's Context rather than from an
                        // Activity requires FLAG_ACTIVITY_NEW_TASK.
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If no activity can take the intent the exception is ignored, but the id
                        // is already in keyList, so it is still dropped from the watch list.
                        try {
                            context.startActivity(install);
                        } catch (final ActivityNotFoundException e) {
                        }
                    }
                }
                // The cursor is closed for every id, including ids whose cursor had no row.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

            for (Long downloadId : keyList) {
                mDownloadIds.remove(downloadId);
            }
            keyList.clear();
        }
    };

    /**
     * @return singleton instance.
     */
    public static SoquManager getInstance() {
        // The instance is built by the static initializer, so sdkThread is running as soon as the
        // class loads, before initSoquManager is called.
        return ourInstance;
    }

    /**
     * 主线程基准context
     */
    private Context mContext;

    /**
     * Selects the sandbox hosts instead of the live ones in getConfigURL. The flag is read each
     * time a URL is built, so it must be set before the calls it should affect.
     */
    private boolean testMode = false;

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Maps a case-insensitive type name (track, usercenter, recharge, login or check) to a base
     * URL for the current mode. Each URL ends in '?', and callers append their query string
     * straight after it. Any other name returns null, and a null type throws NullPointerException.
     */
    protected String getConfigURL(String type) {
        String url = null;

        if (type.equalsIgnoreCase("track")) {
            url = testMode ? ("http://trc.test-host.example/trc/ptrac/x.gif?")
                    : ("http://trc.track-host.example/trc/ptrac/x.gif?");
        } else if (type.equalsIgnoreCase("usercenter")) {
            url = testMode ? ("http://api-sandbox.test-host.example/ui/t_black/account.php?")
                    : "http://api.game-host.example/ui/t_black/account.php?";
        } else if (type.equalsIgnoreCase("recharge")) {
            url = testMode ? ("http://api-sandbox.test-host.example/ui/t_black/recharge.php?")
                    : "http://api.game-host.example/ui/t_black/recharge.php?";
        } else if (type.equalsIgnoreCase("login")) {
            url = testMode ? ("http://api-sandbox.test-host.example/ui/t_black/login.php?")
                    : "http://api.game-host.example/ui/t_black/login.php?";
        } else if (type.equalsIgnoreCase("check")) {
            url = testMode ? ("http://api-sandbox.test-host.example/logon/LoginByToken/?")
                    : "http://api.game-host.example/logon/LoginByToken/?";
        }
        return url;
    }

    /**
     * Sets mContext and mMainHandler, which openUserCenter, update and the show* methods use, and
     * initialises SoquPreferences, whose static SharedPreferences backs every read and write
     * below. A null context returns at once and leaves all of these unset.
     */
    public void initSoquManager(Context context, String gameId, long channelId) {

        if (null == context) {
            return;
        }
        mContext = context;
        // Main-looper Handler that showLoginView and showRechargeView post their dialog work to
        // when they are called from another thread.
        mMainHandler = new Handler(Looper.getMainLooper());
        //获取渠道等信息
        SoquAppInfo.initSoquInfo(context);

        SoquDeviceInfo.initSoquDeviceInfo(context);

        // HandlerListener handles message 0 on sdkThread by calling processSoquSDKrInit. Module
        // start-up therefore runs off the calling thread and may still be running when this method
        // returns.
        Message msg = handler.obtainMessage(0);
        msg.sendToTarget();
        // Preferences must be initialised before the channel save, the token task and the first-in
        // check below, since each of them reads or writes them.
        SoquPreferences.getInstance().initSoquPreferences(context);
        SoquPreferences.getInstance().saveStringValue(SoquPreferences.KEY_CHANNEL, String.valueOf(channelId));
        // The token-check task is built with delay 0, period 600 and isRate set. How those numbers
        // are applied is up to SoquTaskModule.
        SoquCheckTokenTask checkTokenTask = new SoquCheckTokenTask();
        SoquTaskModule.getInstance().registerSoquTask(checkTokenTask);

        // The FirstIn flag defaults to true, so only the first run after install pushes action
        // 2002 with the api key and channel. The flag is then stored as false, and later starts
        // skip this block.
        if (SoquPreferences.getInstance().isFirstIn()) {
            //首次打开SDK  打点
            SoquAction action = new SoquAction();
            action.params.putString("apiKey", gameId);
            action.params.putLong("chn", channelId);
            SoquTrackModule.getInstance().pushSoquAction(2002, action);
            SoquPreferences.getInstance().setFirstIn(false);
        }
        SoquPreferences.getInstance().saveStringValue(SoquPreferences.KEY_APIKEY, gameId);
        // DownloadManager exists from API 9. On older systems no receiver is registered and
        // watched ids are never acted on. The receiver is registered on the application context,
        // not on the context passed in.
        if (Build.VERSION.SDK_INT >= 9) {
            context.getApplicationContext().registerReceiver(mDownloadBroadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Appends the api key, device=3, channel, device ids, auto-login and auto-register flags and
     * app version to the login URL. It then starts SoquActivity for a result with request code
     * 1002, passing the URL as lpg.
     */
    public void openLogin(Activity mainActivity, boolean isAutoReg, boolean isAutoLogin) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(getConfigURL("login"));
            builder.append("apikey=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_APIKEY));

            builder.append("&device=3");
            builder.append("&channels=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_CHANNEL));
            String mac = "&mac=" + SoquDeviceInfo.deviceID;
            builder.append(mac);
            String udid = "&udid=" + SoquDeviceInfo.androidID;
            builder.append(udid);
            if (isAutoLogin) {
                builder.append("&autologin=1");
            } else {
                builder.append("&autologin=0");
            }
            // autoreg is 1 only when auto-login is requested too. For example, isAutoReg true with
            // isAutoLogin false sends autologin=0&autoreg=0.
            if (isAutoLogin && isAutoReg) {
                builder.append("&autoreg=1");
            } else {
                builder.append("&autoreg=0");
            }
            builder.append("&appver=").append(SoquAppInfo.appVersion);
            Intent intent = new Intent(mainActivity, SoquActivity.class);
            intent.putExtra("type", "login");
            intent.putExtra("lpg", builder.toString());
            mainActivity.startActivityForResult(intent, 1002);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes action 2003 with the api key, the server id last saved by trackLoginServer, and the
     * character name. If no server id was ever saved, it is sent as an empty string.
     */
    public void trackCreateCharacter(String characterName) {
        SoquAction action = new SoquAction();
        action.params.putString("apiKey", SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_APIKEY));
        action.params.putString("gameServerId", SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_SERVERID));
        action.params.putString("character", characterName);
        SoquTrackModule.getInstance().pushSoquAction(2003, action);
    }

    /**
     * Saves serverId first, so later character tracking, the user center, and recharges that get
     * an empty server id all reuse it. Then pushes action 2004 with isNew as the string "1" or
     * "0".
     */
    public void trackLoginServer(String serverId, boolean isNew) {
        SoquPreferences.getInstance().saveStringValue(SoquPreferences.KEY_SERVERID, serverId);
        SoquAction action = new SoquAction();
        action.params.putString("apiKey", SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_APIKEY));
        action.params.putString("gameServerId", serverId);
        if (isNew) {
            action.params.putString("isNew", "1");
        } else {
            action.params.putString("isNew", "0");
        }
        SoquTrackModule.getInstance().pushSoquAction(2004, action);
    }

    /**
     * Unlike openLogin, this starts SoquActivity from mContext with no result expected, so
     * initSoquManager must have run first. It passes the user-center URL under type login and
     * sends the saved server id in place of the auto-login flags.
     */
    public void openUserCenter() {
        String url;
        String apikey;
        String serverId;
        String mac;
        String udid;
        String channelID;
        try {
            url = getConfigURL("usercenter");
            apikey = "apikey=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_APIKEY);
            serverId = "&game_server_id=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_SERVERID);
            channelID = "&channels=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_CHANNEL);
            mac = "&mac=" + SoquDeviceInfo.deviceID;
            udid = "&udid=" + SoquDeviceInfo.androidID;

            Intent intent = new Intent(mContext, SoquActivity.class);
            intent.putExtra("type", "login");
            intent.putExtra("lpg", url + apikey + "&device=3" + serverId + channelID + mac + udid);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Builds the recharge query from the order id, money, point, the stored code, token and api
     * key, the server id, point name and rate, device id and channel. It then starts SoquActivity
     * for a result with request code 1000. client_ip is always sent empty.
     */
    public void openRecharge(Activity mainActivity, String serverId, String outOrderId, String rmb_point_name, double rmb_point_rate, int rmb_money, int rmb_point) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(getConfigURL("recharge"));
            builder.append("game_order_id=" + outOrderId);
            builder.append("&money=" + rmb_money);
            builder.append("&point=" + rmb_point);
            // The code value is stored under the literal key "code", which has no constant in
            // SoquPreferences. It is read as an empty string if it was never saved.
            builder.append("&code=" + SoquPreferences.getInstance().getStringValue("code"));
            builder.append("&token=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_TOKEN));
            builder.append("&apikey=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_APIKEY));
            builder.append("&client_ip=");
            // A null or empty serverId falls back to the id saved by trackLoginServer.
            if (TextUtils.isEmpty(serverId)) {
                builder.append("&game_server_id=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_SERVERID));
            } else {
                builder.append("&game_server_id=" + serverId);
            }
            builder.append("&pointname=" + rmb_point_name);
            // The double is appended through its string form, so a rate of 10 is sent as
            // pointrate=10.0.
            builder.append("&pointrate=" + rmb_point_rate);
            builder.append("&mac=" + SoquDeviceInfo.deviceID);
            builder.append("&channel_id=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_CHANNEL));
            Intent intent = new Intent(mainActivity, SoquActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("type", "login");
            intent.putExtra("lpg", builder.toString());
            mainActivity.startActivityForResult(intent, 1000);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Asks the update agent to check for a new version over any network, with its automatic popup
     * turned off. Status 0 shows the agent's update dialog on mContext. Status 1 calls noUpdate on
     * the registered callback, if there is one. Any other status is ignored.
     */
    public void update() {
        com.umeng.update.UmengUpdateAgent.setUpdateAutoPopup(false);
        com.umeng.update.UmengUpdateAgent.setUpdateOnlyWifi(false);
        com.umeng.update.UmengUpdateAgent
                .setUpdateListener(new com.umeng.update.UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, com.umeng.update.UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0:
                                com.umeng.update.UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                                break;
                            case 1:
                                if (mISoquUpdateCallback != null) {
                                    mISoquUpdateCallback.noUpdate();
                                }
                                break;
                        }
                    }
                });
        // The listener is set before this call so the result reaches it. mContext must already
        // have been set by initSoquManager.
        com.umeng.update.UmengUpdateAgent.update(mContext);
    }

    /**
     * Optional callback. While it is null, a no-update result is dropped without notice.
     */
    private ISoquUpdateCallback mISoquUpdateCallback;

    public void setSoquUpdateCallback(ISoquUpdateCallback iSoquUpdateCallback) {
        mISoquUpdateCallback = iSoquUpdateCallback;
    }

    /**
     * The single dialog opened by showLoginView or showRechargeView. The old one is dismissed
     * before each replacement, and dismissSoquView clears this reference.
     */
    private SoquDialog mSoquDialog;

    /**
     * 管理各个单例module
     */
    private SoquManager() {
        // sdkThread is a field initialiser, so it exists before this body runs. It must be started
        // here before getLooper, which waits until the thread's looper is ready.
        sdkThread.start();
        listener = new SoquManager.HandlerListener();
        // Messages sent through handler are delivered on sdkThread to listener; initSoquManager
        // depends on this for message 0.
        handler = new Handler(sdkThread.getLooper(), listener);

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The receiver is unregistered only if a context was ever stored; the SDK thread is
        // stopped either way.
        if (null != mContext && null != mContext.getApplicationContext()) {
            mContext.getApplicationContext().unregisterReceiver(mDownloadBroadcastReceiver);
        }
        sdkThread.quit();
    }

    /**
     * 初始化sdk
     */
    private void processSoquSDKrInit() {
        // Calling each getInstance makes sure those module singletons exist, created on sdkThread.
        // Any Exception or Error, including class-loading errors, is swallowed so that a failure
        // here does not reach the SDK thread's message loop.
        try {
            SoquNetModule.getInstance();
            SoquTaskModule.getInstance();
            SoquTrackModule.getInstance();
            SoquGPSModule.getInstance();
            SoquCleanCacheTask cleanCacheTask = new SoquCleanCacheTask();
            // The cache-clean task is registered with delay 5, period 36000000 and isRate set.
            // SoquTaskModule decides the time units.
            cleanCacheTask.delayTime = 5L;
            cleanCacheTask.periodTime = 36000000L;
            cleanCacheTask.isRate = true;
            SoquTaskModule.getInstance().registerSoquTask(cleanCacheTask);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * SDK处理消息中心的线程
     */
    private final HandlerThread sdkThread = new HandlerThread(UUID.randomUUID().toString(), Process.THREAD_PRIORITY_BACKGROUND);
    private final SoquManager.HandlerListener listener;
    /**
     * Public Handler on sdkThread. Work posted through it runs in the background, and the callback
     * handles only message 0.
     */
    public final Handler handler;
    /**
     * Null until initSoquManager runs. The show* methods need it whenever they are called off the
     * main thread.
     */
    private Handler mMainHandler;

    /**
     * Builds the same login URL as openLogin but shows it in a SoquDialog with request code 1002
     * instead of starting an activity. On the main thread the dialog is replaced at once. From any
     * other thread the same steps are posted to mMainHandler.
     */
    public void showLoginView(Activity mainActivity, boolean isAutoReg, boolean isAutoLogin) {
        String mac;
        String udid;
        StringBuilder builder = new StringBuilder();
        builder.append(getConfigURL("login"));
        builder.append("apikey=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_APIKEY));
        builder.append("&device=3");
        builder.append("&channels=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_CHANNEL));
        mac = "&mac=" + SoquDeviceInfo.deviceID;
        udid = "&udid=" + SoquDeviceInfo.androidID;
        builder.append(mac);
        builder.append(udid);
        if (isAutoLogin) {
            builder.append("&autologin=1");
        } else {
            builder.append("&autologin=0");
        }
        if (isAutoLogin && isAutoReg) {
            builder.append("&autoreg=1");
        } else {
            builder.append("&autoreg=0");
        }
        builder.append("&appver=").append(SoquAppInfo.appVersion);
        // This intent has no target component; it only carries the type and lpg extras to
        // SoquDialog.
        Intent intent = new Intent();
        intent.putExtra("type", "login");
        intent.putExtra("lpg", builder.toString());
        // Dismissing first means only one dialog is tracked at a time. Creating and showing a
        // dialog has to happen on the main thread, which is why other threads post this block.
        if (isMainThread()) {
            dismissSoquView();
            mSoquDialog = new SoquDialog(mainActivity, intent, 1002);
            mSoquDialog.show();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissSoquView();
                    mSoquDialog = new SoquDialog(mainActivity, intent, 1002);
                    mSoquDialog.show();
                }
            });
        }
    }

    /**
     * Recharge counterpart of showLoginView. It builds the same query as openRecharge and shows it
     * in a SoquDialog with request code 1000, using the same thread handling.
     */
    public void showRechargeView(Activity mainActivity, String serverId, String outOrderId, String rmb_point_name, double rmb_point_rate, int rmb_money, int rmb_point) {
        StringBuilder builder = new StringBuilder();
        builder.append(getConfigURL("recharge"));
        builder.append("game_order_id=" + outOrderId);
        builder.append("&money=" + rmb_money);
        builder.append("&point=" + rmb_point);
        builder.append("&code=" + SoquPreferences.getInstance().getStringValue("code"));
        builder.append("&token=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_TOKEN));
        builder.append("&apikey=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_APIKEY));
        builder.append("&client_ip=");
        // A null or empty serverId falls back to the id saved by trackLoginServer.
        if (TextUtils.isEmpty(serverId)) {
            builder.append("&game_server_id=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_SERVERID));
        } else {
            builder.append("&game_server_id=" + serverId);
        }
        builder.append("&pointname=" + rmb_point_name);
        builder.append("&pointrate=" + rmb_point_rate);
        builder.append("&mac=" + SoquDeviceInfo.deviceID);
        builder.append("&channel_id=" + SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_CHANNEL));
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", "login");
        intent.putExtra("lpg", builder.toString());
        if (isMainThread()) {
            dismissSoquView();
            mSoquDialog = new SoquDialog(mainActivity, intent, 1000);
            mSoquDialog.show();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissSoquView();
                    mSoquDialog = new SoquDialog(mainActivity, intent, 1000);
                    mSoquDialog.show();
                }
            });
        }
    }

    /**
     * Receives the results forwarded by notifySoquRequestCallback. While it is null, results are
     * dropped.
     */
    private ISoquRequestCallback mISoquRequestCallback;

    public void setSoquRequestCallback(ISoquRequestCallback callback) {
        mISoquRequestCallback = callback;
    }

    /**
     * Passes the request code, result code and data through unchanged. The codes 1002 and 1000
     * used above distinguish login from recharge.
     */
    public void notifySoquRequestCallback(int requestCode, int resultCode, Intent data) {
        if (mISoquRequestCallback != null) {
            mISoquRequestCallback.onResult(requestCode, resultCode, data);
        }
    }

    public void dismissSoquView() {
        // Acts only on a dialog that is showing. A dialog that exists but is hidden stays
        // referenced until the next show* call replaces it.
        if (mSoquDialog != null && mSoquDialog.isShowing()) {
            mSoquDialog.dismiss();
            mSoquDialog = null;
        }
    }

    private boolean isMainThread() {
        // Threads without a looper get null from myLooper, so they count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs on sdkThread. Returning false for any what other than 0 lets the Handler fall back to
     * its own handleMessage.
     */
    private class HandlerListener implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            boolean success;
            switch (msg.what) {
                case 0:
                    processSoquSDKrInit();
                    success = true;
                    break;
                default:
                    success = false;
                    break;
            }
            return success;
        }
    }

    /**
     * Duplicates are allowed. The receiver's remove(Object) drops one copy per successful check,
     * so an id added twice is acted on in two separate broadcasts.
     */
    public void addDownlaodId(Long id) {
        mDownloadIds.add(id);
    }

    /**
     * Periodic token check registered by initSoquManager. Each run pushes action 4000 with the
     * check URL and the stored code and token, and sets the checkTokenCallBack field as the
     * action's callback.
     */
    private class SoquCheckTokenTask extends SoquTask {
        private SoquCheckTokenTask() {
            this.delayTime = 0L;
            this.isRate = true;
            this.periodTime = 600L;
        }

        @Override
        public void run() {
            // Any exception while building or pushing the action is swallowed, so it never leaves
            // run.
            try {
                SoquAction action = new SoquAction();
                action.callback = checkTokenCallBack;
                action.params.putString("url", SoquManager.this.getConfigURL("check"));
                action.params.putString("code", SoquPreferences.getInstance().getStringValue("code"));
                action.params.putString("token", SoquPreferences.getInstance().getStringValue(SoquPreferences.KEY_TOKEN));
                SoquTrackModule.getInstance().pushSoquAction(4000, action);
            } catch (Exception e) {
            }
        }
    }

    private SoquCheckTokenCallback checkTokenCallBack;

    /**
     * Parses ResponseBody as JSON and logs according to its Success field: 1 means the token is
     * valid, -1 the login expired, -2 a wrong api key, -3 the account is in use elsewhere. Other
     * values log nothing. For example, "-1" parses to -1 and logs the expired-login message. A
     * missing body, invalid JSON or non-numeric Success throws, and the exception is caught and
     * printed.
     */
    private class SoquCheckTokenCallback implements ISoquActionCallback {
        @Override
        public void onSoquActionFinish(SoquAction action) {
            try {
                String response = "";
                response = action.params.getString("ResponseBody");
                JSONObject jsonres = new JSONObject(response);
                String success = jsonres.getString("Success");
                if (Integer.parseInt(success) == 1) {
                    SoquLog.d(getClass(), "Token验证正常");
                } else if (Integer.parseInt(success) == -1) {
                    SoquLog.d(getClass(), "登录过期,请重新登陆.");
                } else if (Integer.parseInt(success) == -2) {
                    SoquLog.d(getClass(), "apikey错误");
                } else if (Integer.parseInt(success) == -3) {
                    SoquLog.d(getClass(), "该账户已被其他用户使用中,请重新登陆");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Errors are ignored, so a failed check leaves no trace in this class.
         */
        @Override
        public void onSoquActionError(SoquAction action) {
        }
    }
}
