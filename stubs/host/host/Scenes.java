/*
 * The host's part: the eyes on the engine (stand-in in stubs/andengine). Reads the scene shown by
 * the game activity's engine, its child scenes and the camera's HUD, as an entity tree with class,
 * bounds in scene coordinates, texture file, text and visibility. Reads happen under the engine's lock.
 */
package host;

import android.app.Activity;

import com.valmetor.andengine.ext.widget.AndButton3;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.BaseTextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import java.lang.reflect.Method;

final class Scenes {
	private Scenes() {
	}

	static Engine engine(Activity a) {
		return a instanceof BaseGameActivity ? ((BaseGameActivity) a).getEngine() : null;
	}

	static Object current(Activity a) {
		Engine e = engine(a);
		return e == null ? null : e.getScene();
	}

	static Object childScene(Object scene) {
		return ((Scene) scene).getChildScene();
	}

	static String name(Object o) {
		Class<?> c = o.getClass();
		while (c.getSimpleName().isEmpty()) {
			c = c.getSuperclass();
		}
		return c.getSimpleName();
	}

	/** The tree of the scene, its child scenes and the HUD. */
	static void describe(Activity a, Object scene, StringBuilder b) {
		Engine e = engine(a);
		synchronized (lock(e)) {
			b.append("scene ").append(name(scene)).append(":\n");
			children((IEntity) scene, 1, b);
			Scene child = ((Scene) scene).getChildScene();
			while (child != null) {
				b.append("child scene ").append(name(child)).append(":\n");
				children(child, 1, b);
				child = child.getChildScene();
			}
			Scene hud = hud(e);
			if (hud != null && hud.getChildCount() > 0) {
				b.append("HUD:\n");
				children(hud, 1, b);
			}
		}
	}

	static void texts(Activity a, Object scene, StringBuilder b) {
		Engine e = engine(a);
		synchronized (lock(e)) {
			texts((IEntity) scene, b);
			Scene child = ((Scene) scene).getChildScene();
			while (child != null) {
				texts(child, b);
				child = child.getChildScene();
			}
			Scene hud = hud(e);
			if (hud != null) {
				texts(hud, b);
			}
		}
	}

	static float[] centreOf(Activity a, String text) {
		Engine e = engine(a);
		if (e == null || e.getScene() == null) {
			return null;
		}
		synchronized (lock(e)) {
			Scene s = e.getScene();
			float[] found = null;
			while (s != null) {
				float[] f = find(s, text);
				if (f != null) {
					found = f;
				}
				s = s.getChildScene();
			}
			return found;
		}
	}

	// ---- inside

	private static void children(IEntity parent, int depth, StringBuilder b) {
		IEntity shown = wrapped(parent);
		if (shown != null) {
			line(shown, null, depth, b);
			children(shown, depth + 1, b);
		}
		if (parent instanceof AndButton3) {
			for (IEntity part : drawnParts((AndButton3) parent)) {
				line(part, parent, depth, b);
			}
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			IEntity c = parent.getChild(i);
			line(c, null, depth, b);
			if (c.isVisible()) {
				children(c, depth + 1, b);
			}
		}
	}

	/**
	 * A button draws its background and content itself, without attaching them: they are shown
	 * as its first lines, marked "drawn".
	 */
	private static java.util.List<IEntity> drawnParts(AndButton3 button) {
		java.util.List<IEntity> parts = new java.util.ArrayList<IEntity>();
		for (String field : new String[] { "mNormalBg", "mContent", "mContent2" }) {
			try {
				java.lang.reflect.Field f = AndButton3.class.getDeclaredField(field);
				f.setAccessible(true);
				Object v = f.get(button);
				if (v instanceof IEntity && ((IEntity) v).getParent() == null && ((IEntity) v).isVisible()) {
					parts.add((IEntity) v);
				}
			} catch (ReflectiveOperationException ignored) {
			}
		}
		return parts;
	}

	/** A SceneWrapper draws its entity without attaching it: the entity is shown as its content. */
	private static IEntity wrapped(IEntity scene) {
		if (!(scene instanceof com.valmetor.andengine.ext.SceneWrapper)) {
			return null;
		}
		try {
			java.lang.reflect.Field f = com.valmetor.andengine.ext.SceneWrapper.class.getDeclaredField("mEntity");
			f.setAccessible(true);
			return (IEntity) f.get(scene);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	private static void line(IEntity e, IEntity drawnBy, int depth, StringBuilder b) {
		Device.indent(b, depth).append(name(e));
		float[] r = bounds(e, drawnBy);
		b.append(" [").append(Device.num(r[0])).append(',').append(Device.num(r[1]));
		if (r.length > 2) {
			b.append(' ').append(Device.num(r[2])).append('x').append(Device.num(r[3]));
		}
		b.append(']');
		String tex = texture(e);
		if (tex != null) {
			b.append(' ').append(tex);
		}
		if (e instanceof Text) {
			b.append(" \"").append(Device.oneLine(String.valueOf(((Text) e).getText()))).append('"');
		}
		// Number widgets draw their digits themselves: their number is shown as "=N".
		Float number = size(e, "getNumber");
		if (number != null) {
			b.append(" =").append(Device.num(number));
		}
		if (drawnBy != null) {
			b.append(" drawn");
		}
		if (!e.isVisible()) {
			b.append(" hidden");
			if (e.getChildCount() > 0) {
				b.append(" (").append(e.getChildCount()).append(" children)");
			}
		}
		b.append('\n');
	}

	/** x, y in scene coordinates, and width, height when the entity has a size. */
	private static float[] bounds(IEntity e, IEntity drawnBy) {
		float[] p = drawnBy == null ? e.convertLocalToSceneCoordinates(0, 0)
				: drawnBy.convertLocalToSceneCoordinates(e.getX(), e.getY());
		Float w = size(e, "getWidth");
		Float h = size(e, "getHeight");
		if (w == null || h == null) {
			return new float[] { p[0], p[1] };
		}
		return new float[] { p[0], p[1], w, h };
	}

	private static Float size(IEntity e, String getter) {
		try {
			Method m = e.getClass().getMethod(getter);
			Object v = m.invoke(e);
			return v instanceof Number ? ((Number) v).floatValue() : null;
		} catch (ReflectiveOperationException | RuntimeException x) {
			return null;
		}
	}

	private static String texture(IEntity e) {
		if (!(e instanceof BaseSprite)) {
			return null;
		}
		BaseTextureRegion region = ((BaseSprite) e).getTextureRegion();
		return region == null ? null : region.getSourcePath();
	}

	private static void texts(IEntity parent, StringBuilder b) {
		if (!parent.isVisible()) {
			return;
		}
		if (parent instanceof Text) {
			b.append(((Text) parent).getText()).append('\n');
		}
		Float number = size(parent, "getNumber");
		if (number != null) {
			b.append(Device.num(number)).append('\n');
		}
		if (parent instanceof AndButton3) {
			for (IEntity part : drawnParts((AndButton3) parent)) {
				texts(part, b);
			}
		}
		if (wrapped(parent) != null) {
			texts(wrapped(parent), b);
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			texts(parent.getChild(i), b);
		}
	}

	private static float[] find(IEntity parent, String text) {
		if (!parent.isVisible()) {
			return null;
		}
		if (parent instanceof Text && text.equals(String.valueOf(((Text) parent).getText()))) {
			Float w = size(parent, "getWidth");
			Float h = size(parent, "getHeight");
			return parent.convertLocalToSceneCoordinates(w == null ? 0 : w / 2, h == null ? 0 : h / 2);
		}
		if (parent instanceof AndButton3) {
			for (IEntity part : drawnParts((AndButton3) parent)) {
				if (part instanceof Text && text.equals(String.valueOf(((Text) part).getText()))) {
					Float w = size(parent, "getWidth");
					Float h = size(parent, "getHeight");
					return parent.convertLocalToSceneCoordinates(w == null ? 0 : w / 2, h == null ? 0 : h / 2);
				}
			}
		}
		if (wrapped(parent) != null && find(wrapped(parent), text) != null) {
			return find(wrapped(parent), text);
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			float[] f = find(parent.getChild(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static Object lock(Engine e) {
		return e.getUpdateLock();
	}

	static Scene hud(Engine e) {
		return e.getCamera() != null && e.getCamera().hasHUD() ? e.getCamera().getHUD() : null;
	}
}
