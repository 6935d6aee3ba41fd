/*
 * The host's part (stands in for the phone and its user): starts the server stand-in, launches the
 * manifest's launcher activity under Robolectric and plays the user's finger and eyes. Used by the
 * interactive start program (Console) and by tests.
 *
 * Commands (run): press NAME, tap X Y, text STRING, wait MS, screen, back, quit, drop (the network
 * drops the game's connections).
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
	/** Slice of time for `wait`: real time passes by this much, then the main looper's clock does. */
	private static final long STEP_MS = 20;
	/** How long a tap waits for the engine to take it before the host goes on. */
	private static final long TAKE_MS = 5000;
	/**
	 * The same id on every start, where each phone has its own.
	 */
	private static final String ANDROID_ID = "a1b2c3d4e5f60718";

	private StubServer mServer;
	private ActivityController<? extends Activity> mController;
	private int mToastsSeen;
	private boolean mEnded;
	/** What ended one of the game's threads, not yet reported. */
	private volatile Throwable mCrash;
	private volatile String mCrashThread;
	private final StringBuilder mNotes = new StringBuilder();
	private final StringBuilder mToasts = new StringBuilder();

	/** Starts the server stand-in and launches the manifest's launcher activity. */
	public Device start() throws Exception {
		sdcard();
		// as on a phone, an exception that ends any of the game's threads ends the game
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (mCrash == null) {
				mCrashThread = thread.getName();
				mCrash = e;
			}
		});
		mServer = StubServer.start();
		// A phone has an ANDROID_ID; the game sends it as its device id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				ANDROID_ID);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<android.content.pm.ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		launch(main);
		settle();
		return this;
	}

	public StubServer server() {
		return mServer;
	}

	public Activity activity() {
		return mController == null ? null : mController.get();
	}

	public boolean ended() {
		return mEnded;
	}

	/** Runs one typed line and returns what the screen shows afterwards. */
	public String run(String line) throws Exception {
		line = line.trim();
		if (line.isEmpty()) {
			return "";
		}
		String[] w = line.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "press":
			press(arg);
			break;
		case "tap": {
			String[] xy = arg.split("\\s+");
			tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			break;
		}
		case "text":
			text(arg);
			break;
		case "wait":
			waitMs(Long.parseLong(arg));
			break;
		case "screen":
			return screen();
		case "back":
			back();
			break;
		case "quit":
			quit();
			return "bye";
		case "drop":
			mServer.dropConnections();
			break;
		default:
			return "? commands: press NAME | tap X Y | text STRING | wait MS | screen | back | quit | drop";
		}
		return summary();
	}

	// ---- the finger

	/** Clicks the Android view whose id name is NAME (the app's ids, then android's, e.g. button1). */
	public void press(String name) {
		View v = findView(name);
		if (v == null) {
			throw new IllegalArgumentException("no view with id " + name + " on the screen");
		}
		v.performClick();
		settle();
	}

	/** A touch down and up at scene coordinates (800x480). */
	public void tap(float x, float y) throws InterruptedException {
		CountDownLatch taken = Touch.tap(activity(), x, y);
		long end = System.currentTimeMillis() + TAKE_MS;
		while (!taken.await(10, TimeUnit.MILLISECONDS)) {
			stopped();
			runDue();
			if (System.currentTimeMillis() > end) {
				mNotes.append("the touch is still running on the engine's update thread\n");
				break;
			}
		}
		settle();
	}

	/** Types into the focused input of the top dialog or the activity. */
	public void text(String s) {
		EditText e = focusedInput();
		if (e == null) {
			throw new IllegalStateException("no input on the screen");
		}
		e.setText(s);
		e.setSelection(e.getText().length());
		settle();
	}

	/** Lets time pass: the main looper and the engine and the game's own threads run. */
	public void waitMs(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!mEnded) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			long step = Math.min(STEP_MS, left);
			Thread.sleep(step);
			ShadowSystemClock.advanceBy(Duration.ofMillis(step));
			stopped();
			runDue();
			follow();
		}
		settle();
	}

	/** Waits (as `wait` does) until the condition holds or maxMs have passed; answers the condition. */
	public boolean waitFor(long maxMs, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() >= end || mEnded) {
				return cond.getAsBoolean();
			}
			waitMs(100);
		}
		return true;
	}

	public void back() {
		Dialog d = topDialog();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		if (d != null) {
			d.dispatchKeyEvent(down);
			d.dispatchKeyEvent(up);
		} else if (activity() != null) {
			activity().dispatchKeyEvent(down);
			activity().dispatchKeyEvent(up);
		}
		settle();
	}

	/**
	 * Leaves the app as the home button does: the activity is paused and stopped, not destroyed
	 * (the game's onDestroy ends the process).
	 */
	public void quit() {
		if (mController != null && !mEnded) {
			try {
				mController.pause().stop();
			} catch (RuntimeException e) {
				mNotes.append("quit: ").append(e).append('\n');
			}
		}
		mEnded = true;
		if (mServer != null) {
			mServer.stop();
		}
	}

	// ---- the eyes

	/** One line: the activity, the scene shown, the top dialog and the toasts since the last look. */
	public String summary() {
		StringBuilder b = new StringBuilder();
		b.append(mNotes);
		mNotes.setLength(0);
		Activity a = activity();
		b.append("activity: ").append(a == null ? "-" : a.getClass().getSimpleName());
		if (mEnded) {
			b.append(" (ended)");
		}
		Object scene = Scenes.current(a);
		if (scene != null) {
			b.append(" | scene: ").append(Scenes.name(scene));
			Object child = Scenes.childScene(scene);
			while (child != null) {
				b.append(" > ").append(Scenes.name(child));
				child = Scenes.childScene(child);
			}
		}
		Dialog d = topDialog();
		if (d != null) {
			b.append(" | dialog: ").append(oneLine(dialogTitle(d)));
		}
		b.append('\n');
		collectToasts();
		b.append(mToasts);
		mToasts.setLength(0);
		return b.toString();
	}

	/** The whole screen: Android views (or the scene's entity tree), child scenes, HUD, dialogs, toasts. */
	public String screen() {
		StringBuilder b = new StringBuilder(summary());
		Activity a = activity();
		if (a != null && !mEnded) {
			Object scene = Scenes.current(a);
			if (scene != null) {
				Scenes.describe(a, scene, b);
			} else {
				b.append("views:\n");
				views(a.getWindow().getDecorView(), 1, b);
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				b.append("dialog ").append(d.getClass().getSimpleName()).append(":\n");
				views(d.getWindow().getDecorView(), 1, b);
			}
		}
		return b.toString();
	}

	/** The visible texts and numbers of the scene tree, child scenes, HUD and top dialog, one a line (for checks). */
	public String visibleText() {
		StringBuilder b = new StringBuilder();
		Activity a = activity();
		Object scene = Scenes.current(a);
		if (scene != null) {
			Scenes.texts(a, scene, b);
		}
		Dialog d = topDialog();
		if (d != null) {
			texts(d.getWindow().getDecorView(), b);
		}
		return b.toString();
	}

	/** The scene now shown (an engine Scene) or null outside the game activity. */
	public Object scene() {
		return Scenes.current(activity());
	}

	/** Scene coordinates of the centre of the first visible entity showing exactly this text, or null. */
	public float[] centreOf(String text) {
		return Scenes.centreOf(activity(), text);
	}

	// ---- inside

	/**
	 * A phone's /sdcard, where the game writes its update by that path: a link to a storage folder
	 * the host makes (left as it is where /sdcard is there already).
	 */
	private void sdcard() {
		Path sdcard = Paths.get("/sdcard");
		try {
			Path storage = Files.createDirectories(Paths.get(System.getProperty("java.io.tmpdir"), "sdcard"));
			if (!Files.exists(sdcard)) {
				Files.deleteIfExists(sdcard); // a link to a folder since removed
				Files.createSymbolicLink(sdcard, storage);
			}
		} catch (FileAlreadyExistsException e) {
			// another start made it just now
		} catch (IOException e) {
			mNotes.append("no ").append(sdcard).append(": ").append(e).append('\n');
		}
	}

	private void launch(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		mController = Robolectric.buildActivity(c, intent).setup();
	}

	/** Runs what is due on the main looper and follows started activities. */
	private void settle() {
		stopped();
		if (mEnded) {
			return;
		}
		runDue();
		follow();
	}

	/**
	 * After an exception ended one of the game's threads: the game has ended, and the exception is reported once. A
	 * System.exit that a test's guard refused ends it too, as the game's own exit.
	 */
	private void stopped() {
		Throwable e = mCrash;
		if (e == null || mEnded) {
			return;
		}
		quit();
		for (StackTraceElement f : e.getStackTrace()) {
			if (f.getClassName().equals("java.lang.Runtime") && f.getMethodName().equals("exit")) {
				mNotes.append("the game exited\n");
				return;
			}
		}
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		throw new IllegalStateException("the game stopped: an exception ended its thread " + mCrashThread + "\n" + trace, e);
	}

	/** Runs the main looper's due tasks one by one, reading toasts after each. */
	private void runDue() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (!main.isIdle() && !mEnded) {
			main.runOneTask();
			collectToasts();
		}
	}

	/** When the activity has started another of the app's activities, that one comes up. */
	private void follow() {
		collectToasts();
		Activity a = activity();
		if (a == null || mEnded) {
			return;
		}
		Intent next = shadowOf(a).getNextStartedActivity();
		while (next != null) {
			String cls = next.getComponent() == null ? null : next.getComponent().getClassName();
			boolean ours = cls != null && next.getComponent().getPackageName().equals(a.getPackageName());
			if (!ours) {
				mNotes.append("started outside the app: ").append(next).append('\n');
			} else {
				ActivityController<? extends Activity> old = mController;
				old.pause();
				try {
					launch(next);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				old.stop();
				if (old.get().isFinishing()) {
					old.destroy();
				}
				a = activity();
			}
			next = shadowOf(a).getNextStartedActivity();
		}
		if (a.isFinishing()) {
			mNotes.append(a.getClass().getSimpleName()).append(" finished\n");
			mController.pause().stop().destroy();
			mEnded = true;
			if (mServer != null) {
				mServer.stop();
			}
		}
	}

	private Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View findView(String name) {
		Dialog d = topDialog();
		Activity a = activity();
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		String[] packages = { RuntimeEnvironment.getApplication().getPackageName(), "android" };
		for (String p : packages) {
			int id = res.getIdentifier(name, "id", p);
			if (id == 0) {
				continue;
			}
			View v = d != null ? d.findViewById(id) : null;
			if (v == null && d == null && a != null) {
				v = a.findViewById(id);
			}
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	private EditText focusedInput() {
		Dialog d = topDialog();
		View root = d != null ? d.getWindow().getDecorView() : activity() == null ? null : activity().getWindow().getDecorView();
		if (root == null) {
			return null;
		}
		View f = root.findFocus();
		if (f instanceof EditText) {
			return (EditText) f;
		}
		return firstInput(root);
	}

	private static EditText firstInput(View v) {
		if (v instanceof EditText && v.isShown()) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = firstInput(g.getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	private static String dialogTitle(Dialog d) {
		StringBuilder b = new StringBuilder();
		texts(d.getWindow().getDecorView(), b);
		String s = b.toString().trim().replace('\n', ' ');
		return s.length() > 60 ? s.substring(0, 60) + "…" : s;
	}

	/** The game shows one Toast object again and again with new text: its text is read as soon as it shows. */
	private void collectToasts() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = mToastsSeen; i < shown.size(); i++) {
			mToasts.append("toast: ").append(toastText(shown.get(i))).append('\n');
		}
		mToastsSeen = shown.size();
	}

	private static String toastText(Toast t) {
		try {
			Object shadow = Shadow.extract(t);
			Field f = shadow.getClass().getDeclaredField("text");
			f.setAccessible(true);
			Object text = f.get(shadow);
			if (text != null) {
				return oneLine(text.toString());
			}
		} catch (ReflectiveOperationException ignored) {
		}
		StringBuilder b = new StringBuilder();
		if (t.getView() != null) {
			texts(t.getView(), b);
		}
		return oneLine(b.toString());
	}

	/** The visible views that show something or can be pressed, one a line. */
	private static void views(View v, int depth, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		boolean shows = (text != null && text.length() > 0) || v.isClickable() || v instanceof EditText
				|| (id != null && !(v instanceof ViewGroup));
		if (shows) {
			indent(b, depth).append(v.getClass().getSimpleName());
			if (id != null) {
				b.append(" #").append(id);
			}
			if (text != null) {
				b.append(" \"").append(oneLine(text.toString())).append('"');
			}
			if (v.hasFocus() && v instanceof EditText) {
				b.append(" focused");
			}
			b.append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				views(g.getChildAt(i), shows ? depth + 1 : depth, b);
			}
		}
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), b);
			}
		}
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (android.content.res.Resources.NotFoundException e) {
			return null;
		}
	}

	/**
	 * The way to the home screen that most tests take: a returning player (the `uc.account` setting, default
	 * "local") starts the game without sound, enters the chosen server and closes the day's activities.
	 */
	public Device home() throws Exception {
		start();
		press("sound_no_btn");
		// the role line "name(LvN)" shows once the UC sign-in and the server list are done
		if (!waitFor(60000, () -> centreOf("\u8fdb\u5165") != null && visibleText().contains("(Lv"))) {
			throw new IllegalStateException("no enter button:\n" + screen());
		}
		float[] enter = centreOf("\u8fdb\u5165");
		tap(enter[0], enter[1]);
		// a player of level 5 or more first sees the day's activities, which open over the home screen
		if (waitFor(30000, () -> scene() instanceof com.valmetor.game.uc.activity.ActivityScene)) {
			tap(736, 24);
		}
		if (!waitFor(60000, () -> scene() instanceof com.valmetor.game.uc.HomeScene)) {
			throw new IllegalStateException("not home:\n" + screen());
		}
		return this;
	}

	/**
	 * The card battle as the tests fight it: its skip button (paid with money) until the skip dialog opens, the
	 * dialog's skip button, then a tap on the result.
	 */
	public void skipFight() throws Exception {
		if (!waitFor(30000, () -> scene() instanceof com.valmetor.game.uc.map.fight.FightScene)) {
			throw new IllegalStateException("no fight:\n" + screen());
		}
		waitMs(4000);
		for (int i = 0; i < 5 && ((org.anddev.andengine.entity.scene.Scene) scene()).getChildScene() == null; i++) {
			tap(270, 91);
			waitMs(1500);
		}
		tap(307, 340);
		if (!waitFor(30000, () -> com.valmetor.game.uc.map.fight.FightingResult.getInstance().hasParent())) {
			throw new IllegalStateException("no fight result:\n" + screen());
		}
		waitMs(2500);
		tap(400, 240);
	}

	static StringBuilder indent(StringBuilder b, int depth) {
		for (int i = 0; i < depth; i++) {
			b.append("  ");
		}
		return b;
	}

	static String oneLine(String s) {
		return s.replace("\r", "").replace("\n", "\\n");
	}

	static String num(float f) {
		return f == Math.rint(f) ? String.valueOf((int) f) : String.format(Locale.ROOT, "%.1f", f);
	}
}
