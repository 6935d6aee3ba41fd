/*
 * The host's part (stands in for the user's hands and eyes): what job tests need beyond Device, where a
 * view draws its parts or its dialog without attaching them (buttons' labels and textures, wrapper scenes).
 */
package host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmetor.andengine.ext.SceneWrapper;
import com.valmetor.andengine.ext.widget.AndButton3;

import java.lang.reflect.Field;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;

public abstract class Steps {
	protected static final long MAX_MS = 30000;
	protected Device d;

	/** Taps there and waits until the screen shows what the tap opens. */
	protected void tapAndWait(float x, float y, java.util.function.BooleanSupplier c) throws Exception {
		d.tap(x, y);
		assertTrue(d.screen(), d.waitFor(MAX_MS, c));
		d.waitMs(500);
	}

	/** Taps a close button that leads back to the home screen. */
	protected void closeToHome(float x, float y) throws Exception {
		tapAndWait(x, y, () -> d.scene() instanceof com.valmetor.game.uc.HomeScene);
	}

	/** A fight that plays: its skip button, the dialog's 跳过战斗, then a tap on the result opens the prize. */
	protected void skipFightByDialog() throws Exception {
		Class<?> fight = com.valmetor.game.uc.map.fight.FightScene.class;
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> "fighting".equals(String.valueOf(field(d.scene(), fight, "mState")))));
		d.waitMs(2000);
		d.tap(255, 90);
		tapText("跳过战斗");
		assertTrue(d.screen(), d.waitFor(MAX_MS, () -> "result".equals(String.valueOf(field(d.scene(), fight, "mState")))));
		d.waitMs(2000);
		d.tap(400, 240);
	}

	/** Taps the labelled button, in the scene or in a dialog drawn by a wrapper scene. */
	protected void tapText(String text) throws Exception {
		float[][] at = new float[1][];
		assertTrue(d.screen() + dialogText(), d.waitFor(MAX_MS, () -> (at[0] = find(text)) != null));
		d.tap(at[0][0], at[0][1]);
		d.waitMs(500);
	}

	/** Where the topmost (last drawn) visible text is, in the scenes or the dialogs of wrapper scenes. */
	protected float[] find(String text) {
		float[] at = null;
		for (IEntity r : roots()) {
			float[] f = find(r, text, true);
			at = f != null ? f : at;
		}
		for (IEntity r : at != null ? java.util.Collections.<IEntity>emptyList() : roots()) {
			float[] f = find(r, text, false);
			at = f != null ? f : at;
		}
		return at;
	}

	private java.util.List<IEntity> roots() {
		java.util.List<IEntity> roots = new java.util.ArrayList<>();
		for (Scene s = (Scene) d.scene(); s != null; s = s.getChildScene()) {
			roots.add(s);
			if (s instanceof SceneWrapper) {
				roots.add((IEntity) field(s, SceneWrapper.class, "mEntity"));
			}
		}
		return roots;
	}

	protected String dialogText() {
		StringBuilder b = new StringBuilder();
		for (IEntity e : wrapped()) {
			texts(e, b);
		}
		return b.toString();
	}

	/** The visible entity of this class in the scene, its child scenes or their dialogs, or null. */
	protected <T> T shown(Class<T> c) {
		for (IEntity r : roots()) {
			IEntity e = shown(r, c);
			if (e != null) {
				return c.cast(e);
			}
		}
		return null;
	}

	private static IEntity shown(IEntity e, Class<?> c) {
		if (!e.isVisible()) {
			return null;
		}
		if (c.isInstance(e)) {
			return e;
		}
		for (int i = 0; i < e.getChildCount(); i++) {
			IEntity f = shown(e.getChild(i), c);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Taps the button drawing this texture inside the given view. */
	protected void tapTexture(Object in, String png) throws Exception {
		float[] at = in == null ? null : findTexture((IEntity) in, png);
		assertNotNull(d.screen() + dialogText(), at);
		d.tap(at[0], at[1]);
		d.waitMs(500);
	}

	private static float[] findTexture(IEntity e, String png) {
		if (e instanceof AndButton3) {
			for (String n : new String[] { "mNormalBg", "mContent" }) {
				Object p = field(e, AndButton3.class, n);
				if (p instanceof BaseSprite && ((BaseSprite) p).getTextureRegion() != null
						&& String.valueOf(((BaseSprite) p).getTextureRegion().getSourcePath()).endsWith(png)) {
					return e.convertLocalToSceneCoordinates(((AndButton3) e).getWidth() / 2, ((AndButton3) e).getHeight() / 2);
				}
			}
		}
		for (int i = e.getChildCount() - 1; i >= 0; i--) {
			float[] f = e.getChild(i).isVisible() ? findTexture(e.getChild(i), png) : null;
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The entities the wrapper scenes over the current scene draw (dialogs opened in a new scene). */
	protected java.util.List<IEntity> wrapped() {
		java.util.List<IEntity> l = new java.util.ArrayList<>();
		Scene s = (Scene) d.scene();
		while (s != null) {
			if (s instanceof SceneWrapper) {
				l.add((IEntity) field(s, SceneWrapper.class, "mEntity"));
			}
			s = s.getChildScene();
		}
		return l;
	}

	/** The last visible button labelled so (buttons only), or the last visible text so. */
	private static float[] find(IEntity e, String text, boolean button) {
		if (!e.isVisible()) {
			return null;
		}
		if (!button && e instanceof Text && text.equals(String.valueOf(((Text) e).getText()))) {
			return e.convertLocalToSceneCoordinates(((Text) e).getWidth() / 2, ((Text) e).getHeight() / 2);
		}
		if (e instanceof AndButton3) {
			Object c = field(e, AndButton3.class, "mContent");
			if (button && c instanceof IEntity && (c instanceof Text ? text.equals(String.valueOf(((Text) c).getText())) : find((IEntity) c, text, false) != null)) {
				return e.convertLocalToSceneCoordinates(((AndButton3) e).getWidth() / 2, ((AndButton3) e).getHeight() / 2);
			}
		}
		float[] at = null;
		for (int i = 0; i < e.getChildCount(); i++) {
			float[] f = find(e.getChild(i), text, button);
			at = f != null && f[0] >= 0 && f[0] < 800 && f[1] >= 0 && f[1] < 480 ? f : at;
		}
		return at;
	}

	private static void texts(IEntity e, StringBuilder b) {
		if (!e.isVisible()) {
			return;
		}
		if (e instanceof Text) {
			b.append(((Text) e).getText()).append('\n');
		}
		if (e instanceof AndButton3 && field(e, AndButton3.class, "mContent") instanceof Text) {
			b.append(((Text) field(e, AndButton3.class, "mContent")).getText()).append('\n');
		}
		for (int i = 0; i < e.getChildCount(); i++) {
			texts(e.getChild(i), b);
		}
	}

	protected static Object field(Object o, Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException x) {
			throw new IllegalStateException(x);
		}
	}
}
