/*
 * Runs the game as an AndEngine activity: it builds or reuses the shared engine, shows a logo
 * scene, switches to a login scene once enough texture-load events arrive, then loads game data
 * and asks the server whether a newer client exists, either offering an APK download or moving to
 * the home scene. Much of its state lives in GameContext, which this class fills with itself, the
 * engine, the procedure, the version and the channel. The back key is debounced and toggles exit
 * dialogs that are shown on the engine update thread. It also drives UCGameSDK init, login, float
 * button, pay and logout, and records SMS send results from a broadcast receiver.
 */
package com.valmetor.game.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.TouchState;
import com.valmetor.game.International;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.login.LoginScene;
import com.valmetor.game.uc.map.fight.FightScene;
import com.valmetor.game.uc.map.fight.FlopBattleAndViewContainer;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.Backpack;
import com.valmetor.game.uc.ui.DownloadDialog;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.LimitedFPSEngine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.opengl.view.RenderSurfaceView;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;



@SuppressWarnings("unused")
public class LRSGGame extends BaseGameActivity implements GameEventListener {
    private static final String TAG = "LRSGGame";		

    /**
     * Registered as an engine update handler only when onLoadEngine creates a new engine, so a
     * reused engine keeps whichever manager was registered first.
     */
    private EffectManager mEffectManager = new EffectManager();
    private VideoView mVideoView;
    
	private LRSGDialog exitGameDialog;
	public LRSGDialog getExitGameDialog() {
		return exitGameDialog;
	}

	public boolean isExitDlgShowing() {
		return exitGameDlgShowing;
	}

	/**
	 * onKeyDown sets this inside the update-thread runnable, after show() has run, while
	 * setExitGameDlgShow sets it at once; the two-button dialog's onDismissed clears it, and
	 * onKeyDown reads it to choose between show and dismiss.
	 */
	private boolean exitGameDlgShowing;
	private boolean exitingBattleDlgShowing;
	private LRSGDialog exitBattleDlg;
	private LRSGDialog mResetDialog;
	/**
	 * Read only by onWindowFocusChanged; while this dialog is showing, loss of window focus is
	 * hidden from the base class.
	 */
	public  Dialog  mDialog ;
	
	private LogoScene mLogoScene;
	/**
	 * Soft references can be cleared by the collector under memory pressure, so get() may return
	 * null.
	 */
	private SoftReference<LoadingScene> mLoadingScene;
private SoftReference<LoginScene> mLoginScene;
private SoftReference<Backpack> mBackpack;

/**
 * Built with this activity and published as GameContext.mLrsgProcedure in onLoadResources; it
 * performs data loading, pause/resume and exit.
 */
private LRSGProcedure mProcedure = new LRSGProcedure(this);
	
	/**
	 * Time of the last back press on the login scene, in System.currentTimeMillis() units, used
	 * for the double-press exit check.
	 */
	long mLastTimeBackButtonClick=0;
	/**
	 * Compared with SystemClock.elapsedRealtime() in resumeLoading, so both values must use that
	 * clock.
	 */
	private long mCountTimeStamp;
	private boolean[] isLoadOver = new boolean[20];
	/**
	 * Counts texture_load_over events; onEvent builds the login scene when it reaches 31.
	 */
	private  int index=0;
	/**
	 * Stays false until the login scene has been set; onKeyDown shows exit dialogs only after
	 * that.
	 */
	private boolean isCanBack=false;
	/**
	 * Debounce flag: onKeyDown clears it and a helper thread sets it again 400 ms later, so key
	 * events that arrive in between are ignored.
	 */
	private boolean canClick=true;
	/**
	 * Work queued by doAfterLoad and posted to the engine once the home scene is set; every access
	 * synchronizes on the list itself, because it is read on a background thread.
	 */
	private List<Runnable> mAfterRunnable = new ArrayList<Runnable>();
	private ServiceReceiver  receiver1;
	private FrameLayout frameLayout;
    /**
     * Receives results of ucSdkPay; it only prints the order id, amount, pay way and pay way name,
     * and only when the status is 0 and the order is non-null.
     */
    private UCCallbackListener<OrderInfo> payResultListener=new UCCallbackListener<OrderInfo>(){
    	public void callback (int statudcode, OrderInfo orderInfo){ 
    		if(statudcode==0 && orderInfo!=null){ 
	    		String ordereId=orderInfo.getOrderId(); 
	    		float orderAmount=orderInfo.getOrderAmount(); 
	    		int payWay=orderInfo.getPayWay(); 
	    		String payWayName=orderInfo.getPayWayName(); 
	    		System.out.print(new StringBuilder(String.valueOf(ordereId)).append( "," ).append(orderAmount).append( "," ).append(payWay).append( "," ).append(payWayName).toString()); 
    		} 
       } 
    };
	private boolean showVideo=true;
	@Override
	public Engine onLoadEngine() {
		// Resets the load flags every time the engine is requested, including when an existing
		// engine is reused.
		for (int i = 0; i < isLoadOver.length; i++) {
			isLoadOver[i] = false;
		}

		
		// Must run before any server request, because loadingComplete puts GameVersion and
		// GameChannel in its URL and canUpdateClient splits GameVersion.
		readManifestInfo();

		AndLog.d(TAG, "on load engine!");
		GameContext.mContext = this;
		Engine engine;
		// The engine lives in GameContext, so a recreated activity reuses it; setup and listener
		// registration happen only on first creation, which keeps this activity from being
		// registered twice.
		if (GameContext.getEngine() == null) {
			
			
			Rect cameraRect = LRSGApplication.getInstance().cameraRect();
			Camera camera = new Camera(cameraRect.left, cameraRect.top,
					cameraRect.width(), cameraRect.height());
		
			// Fixed 800x480 landscape ratio; the camera rectangle comes from the application
			// instance.
			final EngineOptions eo = new EngineOptions(false, EngineOptions.ScreenOrientation.LANDSCAPE, new RatioResolutionPolicy(800f, 480f), camera);
		
			
			// Touch events are delivered on the update thread, so touch handlers can change the
			// scene graph directly.
			eo.getTouchOptions().enableRunOnUpdateThread();
			eo.setNeedsMusic(true);
			eo.getRenderOptions().disableExtensionVertexBufferObjects();
			// Caps the frame rate at 20 updates per second.
			engine = new LimitedFPSEngine(eo, 20);
			GameContext.registerEngine(engine);
			TouchState.mRunnableDispatcher = GameContext
					.getEngineRunnableDispatcher();
			engine.registerUpdateHandler(mEffectManager);

			GameContext.getGameEventDispatcher().registerListener(this);
		} else {
			engine = GameContext.getEngine();
		}
		return engine;
	}
	
	private void readManifestInfo(){
		getGameVersion();
		getGameChannel();
	}

	private void getGameChannel() {
		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// If the manifest has no meta-data, metaData is null and the resulting exception is
			// caught below, leaving GameContext.GameChannel unchanged.
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			
			GameContext.GameChannel = channel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void getGameVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getApplication().getPackageName(), 0);
			info.applicationInfo.loadLabel(getPackageManager()).toString();
			String versionName = info.versionName;
			
			GameContext.GameVersion = versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean pHasWindowFocus) {
		
		// Reports focus as kept while mDialog is showing, so the base class sees no focus loss
		// caused by that dialog.
		boolean  mbool = (mDialog!=null&&mDialog.isShowing());
		super.onWindowFocusChanged(pHasWindowFocus || mbool);
	}

	@Override
	public void onLoadResources() {
		GameContext.mLrsgProcedure = mProcedure;
		mProcedure.loadLoadingResource();

		// Music is initialised only when the launching intent carries the boolean extra "sound"
		// set to true; the default is false.
		boolean loadMusic = this.getIntent().getBooleanExtra("sound", false);
		AndLog.d("Music", "load here?=" + loadMusic);
		if (loadMusic) {


			MyMusicManager.getInstance().init();
		}
	}

	@Override
	public Scene onLoadScene() {
		mEngine.registerUpdateHandler(new FPSLogger());
		mLogoScene = new LogoScene(this);
		return mLogoScene;
	}

	@Override
	public void onLoadComplete() {
		this.mLogoScene.playLogo(this);
	}

	/**
	 * Builds a login scene, keeps it only through a soft reference and makes it the engine's
	 * current scene.
	 */
	private void loading() {
		LoginScene login = new LoginScene(this);
		mLoginScene = new SoftReference<LoginScene>(login);

		AndLog.e(TAG, "~~~~~loginscene end");

		getEngine().setScene(login);
	}


	/**
	 * Order matters: the user must be set before data loads; server data is fetched only when the
	 * client is connected, otherwise offline data is used; loadingComplete then runs its HTTP
	 * request synchronously on the calling thread.
	 */
	public void loginSuccess(boolean first) {
		User myUser = new User(0, "账号异常");

		GameContext.setUser(myUser);
		AndLog.i(TAG, "正在读取本地数据");
		mProcedure.loadLocalGameData();

		if (GameContext.getClient().isConnected()) {
			AndLog.i(TAG, "正在从Server获取信息...");
			mProcedure.retrieveGameData();
		} else {
			mProcedure.loadOfflineGameData();
		}
		
		loadingComplete();
	}

	private void loadingComplete() {

		// Status query built from the platform server's IP and HTTP port plus the version and
		// channel read from the manifest.
		String getUrl = "http://"+GameContext.mGamePlatformInfo.serverinfo.serverip+":"+GameContext.mGamePlatformInfo.serverinfo.http_port+"/status?version="+GameContext.GameVersion+"&channel="+GameContext.GameChannel;
		HttpGet httpGetRequest = new HttpGet(getUrl); 
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpGetRequest);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String result = EntityUtils.toString(httpResponse.getEntity());
				// Line breaks are stripped so that the last split field carries no trailing
				// newline.
				result = result.replaceAll("\r\n|\n\r|\r|\n", "");
				// fields separated by ';': [0] server version, [2] apk url, [3] update message
				final String[] results = result.split("\\;");
				// A malformed version, or fewer than four fields, throws here or below; the outer
				// catch then moves to the home scene as if no update existed.
				if(canUpdateClient(results[0])){
					// Both values of the second field lead to the same download dialog; the home
					// scene is not set on either path.
					if(results[1].equals("1")){
						// EntityUtils decodes text as ISO-8859-1 when the response names no
						// charset, so the bytes are recovered with that charset and decoded again
						// as UTF-8.
						String msg = new String(results[3].getBytes("ISO-8859-1"), "UTF-8");
						final DownloadDialog  dwdlg = new DownloadDialog("更新下载",msg, "更新" , false);
						GameContext.getGameEventDispatcher().registerListener(dwdlg);
						dwdlg.setListener(new DownloadDialog.DialogListener() {
							@Override
							public void onOkClicked() {
								// 0: not downloaded yet, 1: download running
								if(dwdlg.mDownloadState==0){
									// User info is reset before the download starts; setting
									// mDownloadState to 1 keeps further OK clicks from starting a
									// second download thread.
									GameConfigs.resetUserInfo();
									dwdlg.mDownloadState = 1;
									// Downloading and launching the installer happen off the
									// calling thread; progress reaches the dialog through
									// download_process events.
									new Thread(new Runnable(){
										public void run(){
											openFile(downLoadFile(results[2]));
										}
									}).start();
								}
							}
							@Override
							public void onDismissed2() {
								
							}
						});
						dwdlg.setIsShowMask(true);
						// The flag is set before show so other code can see that the update dialog
						// is up.
						GameContext.mUpdateVersionDialogShowing = true;
						dwdlg.show();			
					}else{
						String msg = new String(results[3].getBytes("ISO-8859-1"), "UTF-8");
						final DownloadDialog  dwdlg = new DownloadDialog("更新下载",msg, "更新" , false);
						GameContext.getGameEventDispatcher().registerListener(dwdlg);
						dwdlg.setListener(new DownloadDialog.DialogListener() {
							@Override
							public void onOkClicked() {
								// 0: not downloaded yet, 1: download running
								if(dwdlg.mDownloadState==0){
									GameConfigs.resetUserInfo();
									dwdlg.mDownloadState = 1;
									new Thread(new Runnable(){
										public void run(){
											openFile(downLoadFile(results[2]));
										}
									}).start();
								}
							}
							@Override
							public void onDismissed2() {
								
							}
						});
						dwdlg.setIsShowMask(true);
						GameContext.mUpdateVersionDialogShowing = true;
						dwdlg.show();
					}
				}else{
					// No newer version: the home scene is created now but shown from a thread
					// after a delay, 500 ms for a new user and 2000 ms otherwise.
					GameContext.mHomeScene = new HomeScene();
					new Thread(new Runnable(){
						public void run() {
							try {
								Thread.sleep(GameContext.isNewUser? 500 : 2000);
							} catch (Exception e1) {
							}
							GameContext.setCurrentScene(GameContext.mHomeScene);
							// Only this path reports the user's nickname to the server; the
							// non-200 and exception paths skip it.
							LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(),(byte)1);
							GameContext.showActivityWhenFirstLoginEveryday();
							if(GameContext.mLoginCount == 0){
								GameContext.getStageInfoDatabase().clearBattlePrizeRecord();
							}
							// Every queued runnable is posted to the engine dispatcher in the
							// order it was added; the list is not emptied here.
							synchronized(mAfterRunnable){
								for(Runnable r : mAfterRunnable){
									GameContext.getEngineRunnableDispatcher().post(r);
								}
							}
						}
					}).start();
				}
			}else{
				// Non-200 response: same delayed switch to the home scene as when no update is
				// needed.
				GameContext.mHomeScene = new HomeScene();
				new Thread(new Runnable(){
					public void run() {
						try {
							Thread.sleep(GameContext.isNewUser? 500 : 2000);
						} catch (Exception e1) {
						}
						GameContext.setCurrentScene(GameContext.mHomeScene);
						GameContext.showActivityWhenFirstLoginEveryday();
						if(GameContext.mLoginCount == 0){
							GameContext.getStageInfoDatabase().clearBattlePrizeRecord();
						}
						synchronized(mAfterRunnable){
							for(Runnable r : mAfterRunnable){
								GameContext.getEngineRunnableDispatcher().post(r);
							}
						}
					}
				}).start();
			}
		} catch (Exception e) {
			// Any failure in the request, parsing or version compare ends here with the same
			// delayed home-scene switch.
			GameContext.mHomeScene = new HomeScene();
			new Thread(new Runnable(){
				public void run() {
					try {
						Thread.sleep(GameContext.isNewUser? 500 : 2000);
					} catch (Exception e1) {
					}
					GameContext.setCurrentScene(GameContext.mHomeScene);
					GameContext.showActivityWhenFirstLoginEveryday();
					if(GameContext.mLoginCount == 0){
						GameContext.getStageInfoDatabase().clearBattlePrizeRecord();
					}
					synchronized(mAfterRunnable){
						for(Runnable r : mAfterRunnable){
							GameContext.getEngineRunnableDispatcher().post(r);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Compares major, minor and patch numerically, returning true only if the server is newer; for
	 * example current 1.2.3 against server 1.3.0 has equal majors and 2 < 3, so it returns true,
	 * while equal versions return false. Both strings need at least three dot-separated integers,
	 * or an exception is thrown.
	 */
	private boolean canUpdateClient(String server_version) {
		String[] curVersion = GameContext.GameVersion.split("\\.");
		String[] serVersion = server_version.split("\\.");
		if( Integer.parseInt(curVersion[0])<Integer.parseInt(serVersion[0]) ){
			return true;
		}else if( Integer.parseInt(curVersion[0])>Integer.parseInt(serVersion[0]) ){
			return false;
		}else if( Integer.parseInt(curVersion[1])<Integer.parseInt(serVersion[1]) ){
			return true;
		}else if( Integer.parseInt(curVersion[1])>Integer.parseInt(serVersion[1]) ){
			return false;
		}else if( Integer.parseInt(curVersion[2])<Integer.parseInt(serVersion[2]) ){
			return true;
		}else if( Integer.parseInt(curVersion[2])>Integer.parseInt(serVersion[2]) ){
			return false;
		}else {	return false;}
	}
	

	/**
	 * Streams the URL into a fixed file, dispatching progress as it goes; every exit path returns
	 * the same File, whether or not the download finished.
	 */
	protected File downLoadFile(String httpUrl) {

		File tmpFile = new File("/sdcard/update");
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		final File file = new File("/sdcard/update/lrsg.apk");
		try {
			URL url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				InputStream is = conn.getInputStream();
				if(is == null) {
					throw new RuntimeException("无法获取文件");
				}
				// A missing or zero content length aborts before any file is written, because
				// progress is computed as a fraction of this size.
				int filesize = conn.getContentLength();
				if(filesize <=0  ){
					is.close();
					throw new RuntimeException("无法获知文件大小 ");
				}
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[256];
				conn.connect();
				double count = 0;
				// Status codes of 400 or more skip the read loop and return the file untouched.
				if(conn.getResponseCode() < 400){
					while (true) {
						int numread = is.read(buf);
						if(numread == -1) {
							conn.disconnect();
							fos.close();
							is.close();
							return file;
						}
						fos.write(buf, 0, numread);
						count += numread;
						// Progress is bytes so far divided by total size; after two 256-byte reads
						// of a 1024-byte file the event carries 0.5.
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.download_process, (float)count/filesize);
					} 
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	/**
	 * Starts an ACTION_VIEW intent with the APK MIME type for the downloaded file, which hands it
	 * to the system package installer.
	 */
	private  void openFile(File file){
		Intent intent=new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri packageUrl = Uri.fromFile(file);
		intent.setDataAndType(packageUrl, "application/vnd.android.package-archive");
		startActivity(intent);		
	}

	/**
	 * Runs an AsyncLoadingTask with the loading string; if at least 10 seconds have passed since
	 * mCountTimeStamp, the timestamp is reset to 0.
	 */
	private void resumeLoading() {
		new AsyncLoadingTask<Void, Void, Boolean>(GameContext.mContext,
				R.string.loading) {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Integer division truncates, so 12500 ms gives 12 and resets the timestamp, while
				// 9999 ms gives 9 and leaves it.
				return (SystemClock.elapsedRealtime() - mCountTimeStamp) / 1000 >= 10 ? true
						: false;
			}

			@Override
			protected void onPostExecute(Boolean param) {
				super.onPostExecute(param);
				if (param == true) {
					mCountTimeStamp = 0;
				}
			}
		}.execute();
	}

	@Override
	public void onResumeGame() {

		mProcedure.resumeGame();


		
	
		// A new receiver for "SMS_SEND_ACTION" is created on each resume; onDestroy unregisters
		// only the one held last.
		IntentFilter     mFilter  = new IntentFilter("SMS_SEND_ACTION");
		receiver1   = new ServiceReceiver();
		registerReceiver(receiver1, mFilter);
		
		
		// Analytics resume and pause calls are paired with onPauseGame.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPauseGame() {

		mProcedure.pauseGame();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		// The receiver must be unregistered before super.onDestroy; System.exit then ends the
		// whole process rather than only this activity.
		if( receiver1!=null )unregisterReceiver(receiver1);
		
		super.onDestroy();
		System.exit(0);
	}
	
	/**
	 * Dismisses the battle-exit dialog only if it is marked as showing, so repeated calls do
	 * nothing.
	 */
	public void closeBattleDlg(){
		if(exitingBattleDlgShowing){
			exitingBattleDlgShowing = false;
			exitBattleDlg.dismiss();
		}
	}
	

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// While the debounce is active every key returns false at once, so the event is not
		// consumed here.
		if(!canClick){
			return false;
		}else{
			canClick=false;
		}
		// The exit dialogs need the back key down, the login scene already reached, and a current
		// scene other than GameContext.mLoginScene.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN && isCanBack && !getEngine().getScene().equals(GameContext.mLoginScene))
		{
			// During a running fight that is not the first battle, back toggles the battle-exit
			// dialog instead of the game-exit dialog.
			if(FightScene.hasInstance() && GameContext.getEngine().getScene()==FightScene.getInstance() && 
					FightScene.getInstance().getState()==FightScene.State.fighting && !FightScene.getInstance().isFirstBattle() ){
				// Created once and reused; its OK leaves the battle at once through
				// FlopBattleAndViewContainer.
				if(exitBattleDlg==null){
					exitBattleDlg = new LRSGDialog( International.getString(R.string.exit_battle) , getExitBattleDlg(),International.getString(R.string.btn_ok), International.getString(R.string.btn_cancle) , true);
					exitBattleDlg.setListener( new LRSGDialog.DialogListener() {
						@Override
						public void onOkClicked() {
							FlopBattleAndViewContainer.getInstance().exitNow( true );
						}
						@Override
						public void onOkClicked1() {
							AndLog.d("LRSGGame", "ok1 clicked");
						}
						@Override
						public void onDismissed() {
							exitingBattleDlgShowing = false;
						}
					} );
				}
				
				if(exitingBattleDlgShowing){
					exitingBattleDlgShowing = false;
					exitBattleDlg.dismiss();
				}else{
					exitBattleDlg.setIsShowMask(true);
					// Showing is deferred to the engine update thread, and the showing flag is set
					// only after show() has run there.
					GameContext.getEngine().runOnUpdateThread( new Runnable(){
						@Override
						public void run() {
							exitBattleDlg.detachSelf();
							exitBattleDlg.show();
							exitingBattleDlgShowing = true;
						}
					});
					
				}
			}else{
				// Any open battle-exit dialog is closed first, so both dialogs are never up
				// together.
				if(exitBattleDlg!=null && exitingBattleDlgShowing){ exitingBattleDlgShowing = false; exitBattleDlg.dismiss(); }
				
				
				// Created lazily, with a second button for data recovery; if setExitGameDlgShow
				// created the dialog first, that one-button version is reused here instead.
				if( exitGameDialog==null ){
					
					exitGameDialog = new LRSGDialog( International.getString(R.string.exit_game) , getExitDialog(),International.getString(R.string.btn_ok), International.getString(R.string.data_recovery) , true );
					
					
					exitGameDialog.setListener( new LRSGDialog.DialogListener() {
						@Override
						public void onOkClicked() {
							 // Saves the manual left time and exits the SDK before the procedure's
							 // own exit.
							 GameConfigs.saveMannualLeftTime();
							
							ucSdkExit();
							mProcedure.exitGame();
						}
						
						// The second button builds a recovery dialog once; its OK asks the server
						// to change the data stream for this user id.
						public void onOkClicked1(){
							if( mResetDialog==null ){
								AndviewContainer background = new AndviewContainer( 433 , 289 );
					    		Text  mText_ExitName = new Text( 0, 0 , ResourceFacade.font_brown_24 ,"修复后可能会造成轻微回档\n修复完成游戏退出，请重新进入!\n若仍不能恢复请联系：\nsupport@studio.example");
					    		mText_ExitName.setPosition( 216 - mText_ExitName.getWidth()/2 , 85 );
					    		background.attachChild( mText_ExitName );
					    		
					    		mResetDialog = new LRSGDialog( "修复数据" , background , "修复" , true );
								mResetDialog.setListener(new LRSGDialog.DialogListener() {
									@Override
									public void onOkClicked() {
										
										String url = "http://data.game.example:8085/change_data_stream?uid="+GameConfigs.getUserId();
										HttpGet httpRequest = new HttpGet(url);
										try {
											HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
											// On HTTP 200 the stage config database is cleared and
											// the process exits; the request runs synchronously on
											// whatever thread invokes onOkClicked.
											if(httpResponse.getStatusLine().getStatusCode()==200){
												GameContext.toast("修复成功");
												GameContext.getStageConfigDatabase().clearDatabase();
												ucSdkExit();
												System.exit(0); 
											}else{
												GameContext.toast("数据修复失败！");
											}
										} catch (ClientProtocolException e1) {
											e1.printStackTrace();
										} catch (IOException e1) {
											e1.printStackTrace();
										}
										
									}

									@Override
									public void onDismissed() {
										
									}
								} );
							}
							
							GameContext.getEngine().runOnUpdateThread( new Runnable(){
								@Override
								public void run() {
									mResetDialog.detachSelf();
									mResetDialog.show();
								}
							});
						}
						@Override
						public void onDismissed() {
							exitGameDlgShowing = false;
						}
					} );
				}
				
				// Pressing back again while the dialog is shown dismisses it, so back toggles the
				// dialog.
				if( exitGameDlgShowing )
				{
					exitGameDialog.dismiss();
					exitGameDlgShowing = false;
				}
				else
				{
					exitGameDialog.setIsShowMask( true );
					GameContext.getEngine().runOnUpdateThread( new Runnable(){
						@Override
						public void run() {
							exitGameDialog.detachSelf();
							exitGameDialog.show();
							exitGameDlgShowing = true;
						}
					});
				}
				
			}	
			
		}else if(keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN && getEngine().getScene().equals(GameContext.mLoginScene)){
			// A second back within 2700 ms exits; for example presses at 0 ms and 2000 ms exit,
			// while presses at 0 ms and 3000 ms only show the toast again and restart the timer.
			if(System.currentTimeMillis()-mLastTimeBackButtonClick < 2700){
				 GameConfigs.saveMannualLeftTime();
				System.exit(0);
				return super.onKeyDown(keyCode, event);
			}
			mLastTimeBackButtonClick = System.currentTimeMillis();
			GameContext.toast("再按一次返回键退出程序！"); 
			
		}
		// re-enable key handling after a short delay
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (Exception e1) {
				}
				canClick=true;
			}
		}).start();
		// Every key that gets past the debounce is consumed here, including keys other than back,
		// and each one starts the 400 ms debounce.
		return true;
	}
	
	/**
	 * Shows or hides the game-exit dialog from code; when the dialog is built here it has one
	 * button, and OK saves time, runs the procedure's exit and ends the process.
	 */
	public void setExitGameDlgShow(boolean show){
		if(show){
			if( exitGameDialog==null ){
				exitGameDialog = new LRSGDialog( International.getString(R.string.exit_game) , getExitDialog(),International.getString(R.string.btn_ok) , true );
				exitGameDialog.setListener( new LRSGDialog.DialogListener() {
					@Override
					public void onOkClicked() {
						GameConfigs.saveMannualLeftTime();
						mProcedure.exitGame();
						System.exit(0);
					}
				} );
			}
			// Unlike onKeyDown, the flag is set before the update-thread runnable has shown the
			// dialog.
			exitGameDlgShowing = true;
			exitGameDialog.setIsShowMask( true );
			GameContext.getEngine().runOnUpdateThread( new Runnable(){
				@Override
				public void run() {
					exitGameDialog.detachSelf();
					exitGameDialog.show();
				}
			});
		}else if( exitGameDialog!=null ){
			exitGameDlgShowing = show;
			exitGameDialog.dismiss();
		}
	}

	
	/**
	 * Text is centred in the 433-wide panel by placing its left edge at 216 minus half its width.
	 */
	private AndviewContainer getExitDialog(){
		AndviewContainer background = new AndviewContainer( 433 , 289 );
		
		Text  mText_ExitName = new Text( 0, 0 , ResourceFacade.font_brown_24 , International.getString(R.string.cmcc_more_game1) );
		mText_ExitName.setPosition( 216 - mText_ExitName.getWidth()/2 , 85 );
		background.attachChild( mText_ExitName );
		
		return background;
		
	}
	private AndviewContainer getExitBattleDlg(){
		AndviewContainer backgrd = new AndviewContainer( 433 , 289 );
		Text  exitBattleHint = new Text( 0, 0 , ResourceFacade.font_brown_24 , International.getString(R.string.exit_battle_hint) );
		exitBattleHint.setPosition(216-exitBattleHint.getWidth()/2, 85);
		backgrd.attachChild(exitBattleHint);
		return backgrd;
	}

	/**
	 * Queues work to be posted to the engine after the home scene is set in loadingComplete;
	 * runnables added after that point are not posted by that pass.
	 */
	void doAfterLoad(Runnable r) {
		synchronized (mAfterRunnable) {
			mAfterRunnable.add(r);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Also receives the settings screen result started with request code 0 by checkNetwork; it
		// only logs the code and defers to the base class.
		AndLog.d("LRSGGame", "requestCode=" + requestCode );
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * Records the SMS send result in GameContext.isSendSMSSuccess: RESULT_OK gives true, the four
	 * SmsManager error codes give false, and any other code leaves it unchanged.
	 */
	public class ServiceReceiver  extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the intent's action is "android.intent.action.SENDTO"; other
			// broadcasts are ignored.
			if( intent.getAction().equals("android.intent.action.SENDTO") ){ 
		    	switch(getResultCode())
		    	{ 
			        case Activity.RESULT_OK: 
			        	GameContext.isSendSMSSuccess=true;
			            break; 
			            
			        case SmsManager.RESULT_ERROR_RADIO_OFF:
			        	GameContext.isSendSMSSuccess=false;
			        	break;
			        case SmsManager.RESULT_ERROR_NO_SERVICE:
			        	GameContext.isSendSMSSuccess=false;
			        	break;
			        case SmsManager.RESULT_ERROR_NULL_PDU:
			        	GameContext.isSendSMSSuccess=false;
			        	break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			        	GameContext.isSendSMSSuccess=false;
			        	break;
		            }
		    }
		}
	}
	
	/**
	 * Fills the shared AdsageModelInfo from JSON; each getString or getInt throws on a missing
	 * key, so parsing stops at the first gap, leaving earlier fields set and dispatching nothing.
	 */
	public void parseJsonStrings(String msg) {
		try {
			JSONObject userjson = new JSONObject(msg);

			AdsageModelInfo model = AdsageModelInfo.getInstance();
			model.setSign(userjson.getString("sign"));
			model.setSuccess(userjson.getInt("Success"));
			model.setErrorCode(userjson.getString("ErrorCode"));
			model.setUser_id(userjson.getInt("user_id"));
			model.setReason(userjson.getString("Reason"));
			model.setToken(userjson.getString("Token"));
			model.setExpiration_time(StringUtil.getDateTimeString(userjson.getString("Expiration_time")));
			model.setCode(userjson.getInt("Code"));
			model.setCheck_type(userjson.getInt("check_type"));
			model.setEmail(userjson.getString("email"));
			model.setMobile(userjson.getString("mobile"));
			model.setUsername(userjson.getString("username"));
			model.setUserName(userjson.getString("Username"));

			// Success 1 dispatches souqu_login_success with the model; any other value only toasts
			// the server's Reason.
			if (model.getSuccess() != 1) {
				GameContext.toast(model.getReason());
			} else {
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.souqu_login_success, model);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			AndLog.e(TAG, e.toString());
		}
	}

	
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		
		
		
		// This layout is replaced by a new one when onSetContentView takes its video branch.
		frameLayout =new FrameLayout(this);

		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onError(this);
		
	}

	/**
	 * Returns false and shows a dialog when no network is available; its buttons either open
	 * system settings with request code 0 or end the process.
	 */
	public boolean checkNetwork() {
		if (!APNUtil.isNetworkAvailable(this)) {
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage("网络未连接,请设置网络");
			ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent("android.settings.SETTINGS");
					startActivityForResult(intent, 0);
				}
			});
			ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
			ab.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Shows a modal progress dialog, then registers the logout listener and starts SDK init; every
	 * branch, including both catches and the no-network case, dismisses the dialog.
	 */
	@SuppressWarnings("deprecation")
	public void ucSdkInit() {
		
		final ProgressDialog dialog = ProgressDialog.show(this, "", "正在初始化", true);
		dialog.setCancelable(false);
		if(checkNetwork()){
			try {
				// Logout notifications re-enter the flow: -10 runs init again, -11 and 0 run
				// login, and -2 runs logout.
				UCGameSDK.defaultSDK().setLogoutNotifyListener(new UCCallbackListener<String>(){
					@Override
					public void callback(int statuscode, String msg) {
						String s = "游戏接收到用户退出通知。" + msg + statuscode;						
						Log.e("UCGameSDK", s );
						
						if(statuscode == -10){
							ucSdkInit();
						}
						if(statuscode == -11){
							ucSdkLogin();
						}
						if(statuscode == 0){
							ucSdkLogin();
						}
						if(statuscode == -2){
							ucSdkLogout();
						}
					}
				});	

			} catch (UCCallbackListenerNullException e2) {

			}						
			try {

				// Game parameters are taken from UCSdkConfig; the SDK is set to portrait and
				// widget login before initSDK.
				GameParamInfo gpi = new GameParamInfo();
				gpi.setCpId(UCSdkConfig.cpId);
				gpi.setGameId(UCSdkConfig.gameId);
				gpi.setServerId(UCSdkConfig.serverId);
				
				
				gpi.setFeatureSwitch(new FeatureSwitch(true, false));
				UCGameSDK.defaultSDK().setOrientation(UCOrientation.PORTRAIT);
				UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);		
				UCGameSDK.defaultSDK().initSDK(getApplicationContext(),UCLogLevel.ERROR, false, gpi,
						new UCCallbackListener<String>() {
							@Override
							public void callback(int code, String msg) {	
								
								
								dialog.dismiss();
								Log.e("UCGameSDK", "UCGameSDK初始化接口返回数据 msg:" + msg + ",code:"
										+ code + ",debug:"+ UCSdkConfig.debugMode + "\n");
								// Code 0 moves straight to login; -100 repeats the whole init,
								// including a new progress dialog and listener, with no retry
								// limit.
								switch (code) {
								case 0:
									ucSdkLogin();
									break;
								case -100: 
									ucSdkInit();                           
									break;
								default:
									break;
								}

							}

						});		
			} catch (UCCallbackListenerNullException e1) {
				dialog.dismiss();
				e1.printStackTrace();
			} catch (Exception e1){
				dialog.dismiss();
				e1.printStackTrace();
			}
			
			
		}else{
			dialog.dismiss();
		}
		
	}

	/**
	 * On code 0 the SDK session id is dispatched as the souqu_login_success payload, the same
	 * event parseJsonStrings sends with a model, and the float button is created; code -10
	 * restarts init.
	 */
	public void ucSdkLogin() {
		try {
			UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
				@Override
				public void callback(int code, String msg) {
					Log.e("UCGameSDK","UCGameSdk登录接口返回数据:code=" + code + ",msg=" + msg);
					if (code == 0) {
						
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.souqu_login_success, UCGameSDK.defaultSDK().getSid());	

						ucSdkFloatButton();	

					}
					if(code==-10){             
						ucSdkInit();
					}
				}
			};
			UCGameSDK.defaultSDK().login(this, loginCallbackListener);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}
	
	private void ucSdkExit(){
		UCGameSDK.defaultSDK().exitSDK();
	}
	
	private void ucSdkLogout(){
		try {
			UCGameSDK.defaultSDK().logout();
		} catch (UCCallbackListenerNullException e) {

		}
	}
	
	/**
	 * Creating and showing the float button are posted to the UI thread; SDK failures are only
	 * printed.
	 */
	private void ucSdkFloatButton(){
		runOnUiThread(new Runnable(){  
	          public void run(){
	        	  try {      			
	        		  
						UCGameSDK.defaultSDK().createFloatButton(LRSGGame.this, new UCCallbackListener<String>(){
            			@Override
            			public void callback(int statuscode, String data) {	
                   		Log.d("SelectServerActivity`floatButton Callback", "statusCode == "+statuscode+"  data == "+data);
            			}
        	  });
					UCGameSDK.defaultSDK().showFloatButton(LRSGGame.this, 100.0,50.0, true);				
					} catch (UCCallbackListenerNullException e1) {
						e1.printStackTrace();
					}catch (UCFloatButtonCreateException e1) {
						e1.printStackTrace();
				}
	          }
		 });
	}
			
	

	/**
	 * The platform server id goes into the payment's custom info; the result reaches
	 * payResultListener, and a null-listener exception is ignored.
	 */
	public void ucSdkPay(float amount){                 
        PaymentInfo pInfo = new PaymentInfo();
        pInfo.setCustomInfo(GameContext.mGamePlatformInfo.serverinfo.serverid);
        pInfo.setAmount(amount);
        try {
                UCGameSDK.defaultSDK().pay(getApplicationContext(),pInfo, payResultListener);
        } catch (UCCallbackListenerNullException e) {

        }
    }

	
		/**
		 * Treats cancelling a dialog as a back key down, so it goes through the same debounce and
		 * dialog toggling as a real key press.
		 */
		public static class AliPayProcessOnCancelListener implements DialogInterface.OnCancelListener{
			LRSGGame mcontext;
			public AliPayProcessOnCancelListener(LRSGGame context)
			{
				mcontext =context;
			}
			public void onCancel(DialogInterface dialog) {
				mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}	
		}
		/**
		 * Builds the render surface with mEngine as its renderer; showVideo decides whether that
		 * surface becomes the content view directly or a video plays first.
		 */
		protected void onSetContentView() {
			mRenderSurfaceView = new RenderSurfaceView(this);
			mRenderSurfaceView.setEGLConfigChooser(false);
			mRenderSurfaceView.setRenderer(mEngine);

			this.getIntent().getBooleanExtra("sound", false);

			 GameContext.mContext.getSharedPreferences("sharepreference", MODE_PRIVATE);
			 String account = GameConfigs.getUserAccount();
			 System.out.println("account:"+account);
			 if(account=="")showVideo=true;
			 else showVideo=false;
			 showVideo=false;
			if (!showVideo) {
				setContentView(mRenderSurfaceView,
						createSurfaceViewLayoutParams());
			} else {
				mVideoView = new VideoView(this);
				mVideoView.setBackgroundColor(Color.TRANSPARENT);
				
				Uri mUri ;


			   mUri = Uri.parse("android.resource://"+this.getPackageName()+"/"+R.raw.video);
				// When the video ends, back is enabled, a login scene is built and stored in
				// GameContext and the soft reference, and the render surface replaces the video
				// layout.
				mVideoView .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						isCanBack=true;
						LoginScene login = new LoginScene(LRSGGame.this);
								GameContext.mLoginScene = login;
								mLoginScene = new SoftReference<LoginScene>(login);
								mVideoView.stopPlayback();
								getEngine().setScene(login);
						GameContext.toast("加载中");
						setContentView(mRenderSurfaceView,createSurfaceViewLayoutParams());
					}
				});
				mVideoView.setVideoURI(mUri);
				mVideoView.start();
				mVideoView.requestFocus();
				// Textures and the game config load on a background thread while the video plays;
				// a failed config load is only logged.
				new Thread(new Runnable() {
					public void run() {
						mProcedure.loadTexture();

							long start = System.currentTimeMillis();
							if (!mProcedure.loadingGameConfig()) {
								AndLog.e(TAG, "加载游戏配置失败！");
							}

							long end = System.currentTimeMillis();
							AndLog.e(TAG, "加载配置文件时间:"
									+ String.valueOf(end - start));
					}
				}).start();
				frameLayout = new FrameLayout(this);
				FrameLayout.LayoutParams bannerViewLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				
				frameLayout.addView(mVideoView, bannerViewLayoutParams);
		        

				setContentView(frameLayout, frameLayoutLayoutParams);
			}
		}
		
		
		/**
		 * Returns null when nothing was set or the soft reference has been cleared.
		 */
		public Backpack  getBackpack(){
			return mBackpack!=null?mBackpack.get():null;
		}
		public void setBackpack(Backpack bag){
			mBackpack = new SoftReference<Backpack>(bag);
		}
		
		/**
		 * Only texture_load_over is handled; each one increments index, and when showVideo is
		 * false the 31st event builds the login scene, stores it in GameContext and enables back.
		 */
		@Override
		public void onEvent(GameEvent event, Object... param) {
			if(event == GameEvent.texture_load_over){
				index++;
				AndLog.d("LRSGGame", "index:"+index);
				if(!showVideo && index==31){
					isCanBack=true;
					LoginScene login = new LoginScene(LRSGGame.this);
					GameContext.mLoginScene = login;
					mLoginScene = new SoftReference<LoginScene>(login);
					GameContext.getEngine().setScene(login);
				}
			}
		}
}
