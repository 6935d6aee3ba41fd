/*
 * Builds the game's framed panels, bars, dialogs and guidance bubbles as AndEngine entity trees,
 * and shows or hides three screen-wide overlays held in static fields. Most builders repeat one
 * pattern: a corner sprite mirrored into each corner, edge sprites stretched between the corners,
 * and a fill in the middle, with pieces often overlapping by one or two pixels. getRect is the
 * general form, and several named builders only pass it texture names plus an RGB or RGBA fill.
 * Textures are looked up by file name through the ResourceFacade captured when the class loads.
 * The private addChild helper positions each piece relative to its parent before attaching it. The
 * overlays are a half-black rectangle, a touch-swallowing invisible mask and a shared loading
 * view; each is attached to or registered on whatever scene the engine holds at call time, and
 * most removals are queued onto the engine's update thread.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Every member is static. Builders return new containers that are not yet attached to anything,
 * while the overlay methods change shared static entities and the scene they sit on.
 */
public class UiTools {

	/**
	 * Log tag for the overlay methods' AndLog messages.
	 */
	private static final String TAG = "Uitools";
	/**
	 * Created lazily by the first showInvisibleMaskOnCurrentScene call and reused after that. It
	 * is only ever registered as a touch area and never attached as a child, so nothing of it is
	 * drawn.
	 */
	private static AndviewContainer invisibleMask;
	/**
	 * Read once during class initialization, so GameContext must already hold its ResourceFacade
	 * when UiTools is first used. Most builders below resolve their textures through this
	 * reference.
	 */
	private static ResourceFacade resource = GameContext.getResourceFacade();

	/**
	 * One shared full-screen rectangle for showBlackMaskOnScene. Showing it again moves this same
	 * object rather than stacking a second mask.
	 */
	private static Rectangle mMaskRectangle = new Rectangle(0, 0, 800, 480);

	/**
	 * Kinds of loading screen recorded in mCurrentLoading. The one-argument showLoadingView always
	 * resets it to LOADING_CURRENT, while the two-argument form stores the caller's value.
	 */
	public static final byte LOADING_CURRENT = 0;
	public static final byte LOADING_ASSISTANT = 1;
	public static final byte LOADING_EQUIPS = 2;
	public static final byte LOADING_DRESSUPS = 3;

	public static byte mCurrentLoading = LOADING_CURRENT;
	
	/**
	 * Scene on which invisibleMask is currently registered as a touch area, or null when the mask
	 * is off. isInvisibleMaskShow tests exactly this.
	 */
	private static Scene invisibleMaskParent = null;

	/**
	 * Single loading view built at class load and reparented onto whichever scene shows it.
	 * Because one entity has one parent, it is never on two scenes at once.
	 */
	private static LoadingUIAndviewContainer mLoadingView = new LoadingUIAndviewContainer();

	/**
	 * Builds the full 800x480 screen backdrop. A white-gray frame 434 high sits on the bottom,
	 * with its top at 480 - 434 = 46. A close button goes in the top-right corner, and the
	 * smokemark sprite is optionally centred along the top edge. The button takes its size from
	 * the upright.png sprite it uses as background, and it is registered as a touch area on the
	 * returned container. closeListener may be null; a click then only plays the close sound.
	 */
	public static AndviewContainer getBackground(boolean displaySmokemark, final CloseListener closeListener) {

		AndviewContainer background = new AndviewContainer(800, 480);
		AndviewContainer rect = getWhiteGray2Rect(800, 434);
		Sprite closeBackgournd = new Sprite(0, 0, resource.getTextureRegion("upright.png"));
		Sprite close = new Sprite(0, 0, resource.getTextureRegion("jm_close.png"));
		AnimButton closeBtn = new AnimButton(closeBackgournd.getWidth(), closeBackgournd.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				if (closeListener != null) {
					closeListener.close();
				}
			}
		};
		closeBtn.setNormalBg(closeBackgournd);
		closeBtn.setContent(close);

		// The frame is attached before the button and the smokemark, so both draw over it.
		addChild(background, rect, 0, background.getHeight() - rect.getHeight());
		addChild(background, closeBtn, background.getWidth() - closeBtn.getWidth(), 0);
		background.registerTouchArea(closeBtn);
		if (displaySmokemark) {
			Sprite smokemark = new Sprite(0, 0, resource.getTextureRegion("smokemark.png"));
			// Centred horizontally: x = (800 - smokemark width) / 2.
			addChild(background, smokemark, (background.getWidth() - smokemark.getWidth()) / 2, 0);
		}

		return background;
	}

	/**
	 * Builds a framed panel from two corner textures, whitegray.png on top and whitegray2.png on
	 * the bottom, each mirrored for the right side, with edges stretched between them and a
	 * jianbian.png fill. padding is how many pixels each edge reaches under the corners at both of
	 * its ends. Example with width 800, padding 2 and a corner 20 wide: the top edge is 800 - 40 +
	 * 4 = 764 wide at x = 18. It ends at 782, which is 2 px inside the right corner at 780.
	 */
	public static AndviewContainer getWhiteGray2Rect(float width, float height, int padding) {
		AndviewContainer rect = new AndviewContainer(width, height);
		TextureRegion upCorner = resource.getTextureRegion("whitegray.png");
		TextureRegion downCorner = resource.getTextureRegion("whitegray2.png");
		Sprite[] topCorners = new Sprite[2];
		Sprite[] bottomCorners = new Sprite[2];
		Sprite[] xLine = new Sprite[2];
		Sprite[] yLine = new Sprite[2];
		// Index 0 builds the left pieces and the top edge. Index 1 builds the mirrored right
		// pieces and the bottom edge, which uses its own whitegray2_x.png texture rather than a
		// flipped copy of the top edge.
		for (int i = 0; i < 2; i++) {
			topCorners[i] = new Sprite(0, 0, resource.getTextureRegion("whitegray.png"));
			bottomCorners[i] = new Sprite(0, 0, resource.getTextureRegion("whitegray2.png"));
			yLine[i] = new Sprite(0, 0, resource.getTextureRegion("whitegray_y.png"));
			if (i == 0) {
				xLine[i] = new Sprite(0, 0, resource.getTextureRegion("whitegray_x.png"));
				xLine[i].setWidth(width - upCorner.getWidth() * 2 + padding * 2);
			} else if (i == 1) {
				topCorners[i].setFlippedHorizontal(true);
				bottomCorners[i].setFlippedHorizontal(true);
				yLine[i].setFlippedHorizontal(true);
				xLine[i] = new Sprite(0, 0, resource.getTextureRegion("whitegray2_x.png"));
				xLine[i].setWidth(width - downCorner.getWidth() * 2 + padding * 2);
			}
			// Side edges run from under the top corner to under the bottom corner: height - top
			// corner height - bottom corner height, plus padding at each end.
			yLine[i].setHeight(height - upCorner.getHeight() - downCorner.getHeight() + padding * 2);
		}
		// The fill is inset a fixed 9 px on both sides whatever the corner width, and its height
		// subtracts the top corner's height twice.
		Sprite middle = new Sprite(0, 0, width - 9 * 2, height - upCorner.getHeight() * 2 + padding * 2, resource.getTextureRegion("jianbian.png"));

		// Attached first, so the corners and edges added after it draw over its borders.
		addChild(rect, middle, 9, upCorner.getHeight() - padding);
		addChild(rect, topCorners[0], 0, 0);
		addChild(rect, topCorners[1], width - upCorner.getWidth(), 0);
		addChild(rect, bottomCorners[0], 0, height - downCorner.getHeight());
		addChild(rect, bottomCorners[1], width - downCorner.getWidth(), height - downCorner.getHeight());
		addChild(rect, xLine[0], upCorner.getWidth() - padding, 0);
		// The bottom edge is aligned to the container's bottom by its own height, not by the
		// corner's height.
		addChild(rect, xLine[1], downCorner.getWidth() - padding, height - xLine[1].getHeight());
		addChild(rect, yLine[0], 0, upCorner.getHeight() - padding);
		addChild(rect, yLine[1], width - yLine[1].getWidth(), upCorner.getHeight() - padding);
		return rect;
	}

	/**
	 * Same layout as the three-argument version, with padding fixed at 2; see that method for how
	 * each piece is sized.
	 */
	public static AndviewContainer getWhiteGray2Rect(float width, float height) {
		final int padding = 2;
		AndviewContainer rect = new AndviewContainer(width, height);
		TextureRegion upCorner = resource.getTextureRegion("whitegray.png");
		TextureRegion downCorner = resource.getTextureRegion("whitegray2.png");
		Sprite[] topCorners = new Sprite[2];
		Sprite[] bottomCorners = new Sprite[2];
		Sprite[] xLine = new Sprite[2];
		Sprite[] yLine = new Sprite[2];
		for (int i = 0; i < 2; i++) {
			topCorners[i] = new Sprite(0, 0, resource.getTextureRegion("whitegray.png"));
			bottomCorners[i] = new Sprite(0, 0, resource.getTextureRegion("whitegray2.png"));
			yLine[i] = new Sprite(0, 0, resource.getTextureRegion("whitegray_y.png"));
			if (i == 0) {
				xLine[i] = new Sprite(0, 0, resource.getTextureRegion("whitegray_x.png"));
				xLine[i].setWidth(width - upCorner.getWidth() * 2 + 2 * padding);
			} else if (i == 1) {
				topCorners[i].setFlippedHorizontal(true);
				bottomCorners[i].setFlippedHorizontal(true);
				yLine[i].setFlippedHorizontal(true);
				xLine[i] = new Sprite(0, 0, resource.getTextureRegion("whitegray2_x.png"));
				xLine[i].setWidth(width - downCorner.getWidth() * 2 + 2 * padding);
			}
			yLine[i].setHeight(height - upCorner.getHeight() - downCorner.getHeight() + 2 * padding);
		}
		Sprite middle = new Sprite(0, 0, width - 9 * 2, height - upCorner.getHeight() * 2 + 2 * padding, resource.getTextureRegion("jianbian.png"));

		addChild(rect, middle, 9, upCorner.getHeight() - padding);
		addChild(rect, topCorners[0], 0, 0);
		addChild(rect, topCorners[1], width - upCorner.getWidth(), 0);
		addChild(rect, bottomCorners[0], 0, height - downCorner.getHeight());
		addChild(rect, bottomCorners[1], width - downCorner.getWidth(), height - downCorner.getHeight());
		addChild(rect, xLine[0], upCorner.getWidth() - padding, 0);
		addChild(rect, xLine[1], downCorner.getWidth() - padding, height - xLine[1].getHeight());
		addChild(rect, yLine[0], 0, upCorner.getHeight() - padding);
		addChild(rect, yLine[1], width - yLine[1].getWidth(), upCorner.getHeight() - padding);
		return rect;
	}

	/**
	 * Builds the same corner-edge-fill frame as getWhiteGray2Rect from the lvup textures, with a
	 * fixed 2 px overlap, and can add a cloudmark ornament facing into each corner. Here the fill
	 * height subtracts both the top and the bottom corner heights, so the fill is exactly as tall
	 * as the side edges.
	 */
	public static AndviewContainer getWhitePink2Rect(float width, float height, boolean hasCloudmark) {
		final int padding = 2;
		AndviewContainer rect = new AndviewContainer(width, height);
		TextureRegion upCorner = resource.getTextureRegion("lvup.png");
		TextureRegion downCorner = resource.getTextureRegion("lvup_low.png");
		Sprite[] topCorners = new Sprite[2];
		Sprite[] bottomCorners = new Sprite[2];
		Sprite[] xLine = new Sprite[2];
		Sprite[] yLine = new Sprite[2];
		for (int i = 0; i < 2; i++) {
			topCorners[i] = new Sprite(0, 0, resource.getTextureRegion("lvup.png"));
			bottomCorners[i] = new Sprite(0, 0, resource.getTextureRegion("lvup_low.png"));
			yLine[i] = new Sprite(0, 0, resource.getTextureRegion("lvup_y.png"));
			if (i == 0) {
				xLine[i] = new Sprite(0, 0, resource.getTextureRegion("lvup_x.png"));
				xLine[i].setWidth(width - upCorner.getWidth() * 2 + 2 * padding);
			} else if (i == 1) {
				xLine[i] = new Sprite(0, 0, resource.getTextureRegion("lvup_x_low.png"));
				topCorners[i].setFlippedHorizontal(true);
				bottomCorners[i].setFlippedHorizontal(true);
				yLine[i].setFlippedHorizontal(true);
				xLine[i].setWidth(width - downCorner.getWidth() * 2 + 2 * padding);
			}
			yLine[i].setHeight(height - upCorner.getHeight() - downCorner.getHeight() + 2 * padding);
		}
		Sprite middle = new Sprite(0, 0, width - 9 * 2, height - upCorner.getHeight() - downCorner.getHeight() + 2 * padding, resource.getTextureRegion("lv_bg.png"));

		addChild(rect, middle, 9, upCorner.getHeight() - padding);
		addChild(rect, topCorners[0], 0, 0);
		addChild(rect, topCorners[1], width - upCorner.getWidth(), 0);
		addChild(rect, bottomCorners[0], 0, height - downCorner.getHeight());
		addChild(rect, bottomCorners[1], width - downCorner.getWidth(), height - downCorner.getHeight());
		addChild(rect, xLine[0], upCorner.getWidth() - padding, 0);
		// The bottom edge is placed by the bottom corner's height here, rather than by its own
		// height.
		addChild(rect, xLine[1], downCorner.getWidth() - padding, height - downCorner.getHeight());
		addChild(rect, yLine[0], 0, upCorner.getHeight() - padding);
		addChild(rect, yLine[1], width - yLine[1].getWidth(), upCorner.getHeight() - padding);
		// Four copies of cloudmark.png are inset 9 px from the sides and 10 px from the top and
		// bottom. Horizontal and vertical flips turn each one toward its own corner, and they are
		// attached last so they draw over the frame.
		if (hasCloudmark) {
			float padding_x = 9;
			float padding_y = 10;
			Sprite left_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
			addChild(rect, left_top, padding_x, padding_y);
			Sprite right_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
			right_top.setFlippedHorizontal(true);
			addChild(rect, right_top, width - right_top.getWidth() - padding_x, padding_y);
			Sprite left_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
			left_bottom.setFlippedVertical(true);
			addChild(rect, left_bottom, padding_x, height - left_bottom.getHeight() - padding_y);
			Sprite right_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
			right_bottom.setFlippedHorizontal(true);
			right_bottom.setFlippedVertical(true);
			addChild(rect, right_bottom, width - right_bottom.getWidth() - padding_x, height - right_bottom.getHeight() - padding_y);
		}
		return rect;
	}

	/**
	 * Thin wrapper over getRect. The three fill values are 0-255 RGB components, which getRect
	 * divides by 255.
	 */
	public static AndviewContainer getPurpleRect(float width, float height) {
		return getRect(width, height, "purple.png", "purple_x.png", "purple_y.png", new float[] { 71, 34, 59 });
	}

	/**
	 * Dark frame with an opaque 79/79/81 fill. It is also the base of getEquipSyntheticInfo and
	 * createBgWithDiWen.
	 */
	public static AndviewContainer getBlackGrayRect(float width, float height) {
		return getRect(width, height, "blackgray.png", "blackgray_x.png", "blackgray_y.png", new float[] { 79, 79, 81 });
	}

	/**
	 * Same frame as getBlackGrayRect, with four cloudmarks set flush into the corners because both
	 * insets are 0 here.
	 */
	public static AndviewContainer getBlackGrayRectWithCloud(float width, float height) {
		AndviewContainer rect = getRect(width, height, "blackgray.png", "blackgray_x.png", "blackgray_y.png", new float[] { 79, 79, 81 });
		float padding_x = 0;
		float padding_y = 0;
		Sprite left_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		addChild(rect, left_top, padding_x, padding_y);
		Sprite right_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		right_top.setFlippedHorizontal(true);
		addChild(rect, right_top, width - right_top.getWidth() - padding_x, padding_y);
		Sprite left_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		left_bottom.setFlippedVertical(true);
		addChild(rect, left_bottom, padding_x, height - left_bottom.getHeight() - padding_y);
		Sprite right_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		right_bottom.setFlippedHorizontal(true);
		right_bottom.setFlippedVertical(true);
		addChild(rect, right_bottom, width - right_bottom.getWidth() - padding_x, height - right_bottom.getHeight() - padding_y);
		return rect;
	}
	/**
	 * Passing four fill values makes getRect use an RGBA fill with alpha 0.55 and drop the edge
	 * overlap to 0. This frame is the body of getChatRect.
	 */
	public static AndviewContainer getWhiteGray3Rect(float width, float height) {
		return getRect(width, height, "whitegray3.png", "whitegray3_x.png", "whitegray3_y.png", new float[] { 0, 0, 0, 0.55f });
	}

	/**
	 * Builds a fixed 260x36 name plate. A name_1.png cap sits at each end, the right one mirrored,
	 * and name_2.png is stretched between them to 260 minus both cap widths.
	 */
	public static AndviewContainer getNameBg() {
		AndviewContainer nameBg = new AndviewContainer(260, 36);
		Sprite left = new Sprite(0, 0, resource.getTextureRegion("name_1.png"));
		// addChild below overwrites the constructor's position with the same value.
		Sprite middle = new Sprite(left.getWidth(), 0, nameBg.getWidth() - 2 * left.getWidth(), 36, resource.getTextureRegion("name_2.png"));
		Sprite right = new Sprite(0, 0, resource.getTextureRegion("name_1.png"));
		addChild(nameBg, left, 0, 0);
		addChild(nameBg, middle, left.getWidth(), 0);
		right.setFlippedHorizontal(true);
		addChild(nameBg, right, nameBg.getWidth() - right.getWidth(), 0);
		return nameBg;
	}

	/**
	 * Builds an 800x410 panel from fixed coordinates. fb_jz08.png is the centre at (45, 42), four
	 * fb_jz02.png pieces surround it, and fb_jz01.png stands on the left and right. The
	 * surrounding pieces sit at fixed offsets (48 or 403 across, 27 or 335 down) rather than
	 * offsets derived from texture sizes.
	 */
	public static AndviewContainer getStageBattleBg() {
		AndviewContainer bg = new AndviewContainer(800, 410);
		Sprite middleBg = new Sprite(0, 0, resource.getTextureRegion("fb_jz08.png"));
		addChild(bg, middleBg, 45, 42);
		Sprite[] scrollVertical = new Sprite[2];
		Sprite[] scrollHorizontal = new Sprite[4];
		// Flips choose each piece's orientation: index 0 unflipped at top-left, 1 mirrored at
		// top-right, 2 mirrored both ways at bottom-right, and 3 mirrored vertically at
		// bottom-left.
		for (int i = 0; i < scrollHorizontal.length; i++) {
			scrollHorizontal[i] = new Sprite(0, 0, resource.getTextureRegion("fb_jz02.png"));
			switch (i) {
			case 0:
				addChild(bg, scrollHorizontal[i], 48, 27);
				break;
			case 1:
				scrollHorizontal[i].setFlippedHorizontal(true);
				addChild(bg, scrollHorizontal[i], 403, 27);
				break;
			case 2:
				scrollHorizontal[i].setFlippedHorizontal(true);
				scrollHorizontal[i].setFlippedVertical(true);
				addChild(bg, scrollHorizontal[i], 403, 335);
				break;
			case 3:
				scrollHorizontal[i].setFlippedVertical(true);
				addChild(bg, scrollHorizontal[i], 48, 335);
				break;
			default:
				break;
			}
		}
		for (int i = 0; i < scrollVertical.length; i++) {
			scrollVertical[i] = new Sprite(0, 0, resource.getTextureRegion("fb_jz01.png"));
			switch (i) {
			case 0:
				scrollVertical[i].setFlippedHorizontal(true);
				// y = -3 places the vertical pieces 3 px above the container's top. The left one
				// is mirrored, and the right one is inset 9 px from the right edge.
				addChild(bg, scrollVertical[i], 9, -3);
				break;
			case 1:
				addChild(bg, scrollVertical[i], bg.getWidth() - scrollVertical[i].getWidth() - 9, -3);
				break;
			default:
				break;
			}
		}
		return bg;
	}

	/**
	 * Builds a white-gray frame with cloudmarks. Only when listener is non-null does it add a
	 * close button, whose top-left sits 61 px left of the right edge and 5 px down. Because the
	 * button exists only together with a listener, its click handler calls close() without a null
	 * check, after playing the close sound.
	 */
	public static AndviewContainer getWhiteGray4RectWhitClose(float width, float height, final CloseListener listener) {
		AndviewContainer rect = getWhiteGray4Rect(width, height, true);
		if (listener != null) {
			Sprite close = new Sprite(0, 0, resource.getTextureRegion("jm_close.png"));
			AnimButton closeBtn = new AnimButton(close.getWidth(), close.getHeight()) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
					listener.close();
				}
			};
			closeBtn.setNormalBg(close);
			closeBtn.setContent(close);
			closeBtn.setPosition(width - 61, 5);
			rect.attachChild(closeBtn);
			rect.registerTouchArea(closeBtn);
		}
		return rect;
	}

	/**
	 * Convenience form of getWhiteGray4Rect with the cloudmarks switched on.
	 */
	public static AndviewContainer getWhiteGray4RectWhitCloudmark(float width, float height) {
		return getWhiteGray4Rect(width, height, true);
	}

	/**
	 * Wraps getRect with an opaque light-gray 174 fill. When asked, it adds cloudmarks inset 9 px
	 * horizontally and 10 px vertically, attached after the frame so they draw over it.
	 */
	public static AndviewContainer getWhiteGray4Rect(float width, float height, boolean hasCloudmark) {
		AndviewContainer rect = getRect(width, height, "whitegray4.png", "whitegray4_x.png", "whitegray4_y.png", new float[] { 174, 174, 174 });
		if (hasCloudmark) {
			float padding_x = 9;
			float padding_y = 10;
			Sprite left_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
			addChild(rect, left_top, padding_x, padding_y);
			Sprite right_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
			right_top.setFlippedHorizontal(true);
			addChild(rect, right_top, width - right_top.getWidth() - padding_x, padding_y);
			Sprite left_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
			left_bottom.setFlippedVertical(true);
			addChild(rect, left_bottom, padding_x, height - left_bottom.getHeight() - padding_y);
			Sprite right_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
			right_bottom.setFlippedHorizontal(true);
			right_bottom.setFlippedVertical(true);
			addChild(rect, right_bottom, width - right_bottom.getWidth() - padding_x, height - right_bottom.getHeight() - padding_y);
		}
		return rect;
	}

	/**
	 * Wrapper over getRect with an opaque 241/167/163 fill.
	 */
	public static AndviewContainer getWhitePinkRect(float width, float height) {
		return getRect(width, height, "whitepink.png", "whitepink_x.png", "whitepink_y.png", new float[] { 241, 167, 163 });
	}

	/**
	 * Wrapper over getRect with an opaque 207/181/149 fill.
	 */
	public static AndviewContainer getWhiteYellowRect(float width, float height) {
		return getRect(width, height, "whiteyellow.png", "whiteyellow_x.png", "whiteyellow_y.png", new float[] { 207, 181, 149 });
	}

	/**
	 * Direction codes for getChatRect and the two guidance-bubble builders. No code uses 3, so
	 * ARROW_TOP_RIGHT is 4. The guidance builders return null for any value their switch has no
	 * case for.
	 */
	public static final byte ARROW_UP = 0, ARROW_RIGHT = 1, ARROW_DOWN = 2, ARROW_TOP_RIGHT = 4, ARROW_LEFT = 5, NO_ARROW = 6;

	/**
	 * Builds a translucent chat bubble on getWhiteGray3Rect and hangs the avatarpop.png tail
	 * outside one side, with its top 36 px above the bubble's bottom. The switch tests the literal
	 * values 0 (ARROW_UP) and 1 (ARROW_RIGHT). 0 puts the tail left of the bubble, overlapping it
	 * by 11 px; 1 mirrors the tail and starts it 11 px inside the right edge. Any other direction
	 * still attaches the tail, unflipped, at the bubble's top-left.
	 */
	public static AndviewContainer getChatRect(float width, float height, byte direction) {
		AndviewContainer rect = getWhiteGray3Rect(width, height);
		Sprite corner = new Sprite(0, 0, resource.getTextureRegion("avatarpop.png"));
		switch (direction) {
		case 0:
			corner.setPosition(-corner.getWidth() + 11, height - 36);
			break;
		case 1:
			corner.setFlippedHorizontal(true);
			// Case 1 has no break, but it falls into default, which only breaks, so it acts as if
			// it had one.
			corner.setPosition(width - 11, height - 36);
		default:
			break;
		}
		rect.attachChild(corner);
		return rect;
	}

	/**
	 * General frame builder: one corner texture mirrored into all four corners, one horizontal and
	 * one vertical edge texture each stretched and mirrored for the opposite side, and a flat
	 * Rectangle fill. color holds 0-255 RGB, or RGB plus an alpha already in 0-1; fewer than three
	 * values throws ArrayIndexOutOfBoundsException. All sizing uses the first corner's size.
	 * Example, getBlackGrayRect(430, 180) with a 12x12 corner: the top edge is 430 - 24 + 2 = 408
	 * wide at x = 11, the sides are 158 tall at y = 11, and the fill is 408x158 at (11, 11).
	 */
	public static AndviewContainer getRect(float width, float height, String cornerPath, String lineXPath, String lineYPath, float[] color) {
		// Four color values mean an RGBA fill and no overlap. Otherwise every edge and the fill
		// reach 1 px under their neighbours.
		int padding = color.length == 4 ? 0 : 1;
		AndviewContainer rect = new AndviewContainer(width, height);
		Sprite[] corners = new Sprite[4];
		Sprite[] lineX = new Sprite[2];
		Sprite[] lineY = new Sprite[2];
		for (int i = 0; i < corners.length; i++) {
			corners[i] = new Sprite(0, 0, resource.getTextureRegion(cornerPath));
			switch (i) {
			case 0:
				addChild(rect, corners[i], 0, 0);
				break;
			case 1:
				corners[i].setFlippedHorizontal(true);
				addChild(rect, corners[i], width - corners[i].getWidth(), 0);
				break;
			case 2:
				corners[i].setFlippedVertical(true);
				addChild(rect, corners[i], 0, height - corners[i].getHeight());
				break;
			case 3:
				corners[i].setFlippedHorizontal(true);
				corners[i].setFlippedVertical(true);
				addChild(rect, corners[i], width - corners[i].getWidth(), height - corners[i].getHeight());
				break;
			default:
				break;
			}
		}
		for (int i = 0; i < lineX.length; i++) {
			lineX[i] = new Sprite(0, 0, resource.getTextureRegion(lineXPath));
			lineY[i] = new Sprite(0, 0, resource.getTextureRegion(lineYPath));
			// Each edge takes the corner's size across its thin side, so an edge texture of
			// another thickness is stretched to match.
			lineX[i].setWidth(width - corners[0].getWidth() * 2 + padding * 2);
			lineX[i].setHeight(corners[0].getHeight());
			lineY[i].setWidth(corners[0].getWidth());
			lineY[i].setHeight(height - corners[0].getHeight() * 2 + padding * 2);
			switch (i) {
			case 0:
				addChild(rect, lineX[i], corners[0].getWidth() - padding, 0);
				addChild(rect, lineY[i], 0, corners[0].getHeight() - padding);
				break;
			case 1:
				// Index 1 reuses the same textures flipped: the horizontal edge is mirrored
				// vertically along the bottom, and the vertical edge is mirrored horizontally down
				// the right side.
				lineX[i].setFlippedVertical(true);
				addChild(rect, lineX[i], corners[2].getWidth() - padding, height - lineX[i].getHeight());
				lineY[i].setFlippedHorizontal(true);
				addChild(rect, lineY[i], width - lineY[i].getWidth(), corners[1].getHeight() - padding);
				break;
			default:
				break;
			}
		}
		// addChild overwrites the constructor's position with the same value. The fill is attached
		// after the corners and edges, so with padding 1 it draws over their innermost pixel row.
		Rectangle middle = new Rectangle(corners[0].getWidth() - padding, corners[0].getHeight() - padding, width - corners[0].getWidth() * 2 + padding * 2, height - corners[0]
				.getHeight()
				* 2 + padding * 2);
		addChild(rect, middle, corners[0].getWidth() - padding, corners[0].getHeight() - padding);

		// RGB values are scaled to AndEngine's 0-1 range, for example 79/255 ≈ 0.31. An alpha
		// given as a fourth value is passed through unscaled. An array longer than four also lands
		// in the else branch and uses color[3] as alpha.
		if (color.length == 3) {
			middle.setColor(color[0] / 255, color[1] / 255, color[2] / 255);
		} else {
			middle.setColor(color[0] / 255, color[1] / 255, color[2] / 255, color[3]);
		}
		return rect;
	}

	/**
	 * Sets the child's position in its parent's coordinate space and then attaches it, so each
	 * builder places a piece in the same call that adds it.
	 */
	private static void addChild(Entity father, Entity child, float x, float y) {
		child.setPosition(x, y);
		father.attachChild(child);
	}

	/**
	 * Dims the current scene with the shared rectangle at 50% black, or removes it. Showing
	 * detaches the rectangle from wherever it was and re-attaches it as the scene's last child, on
	 * the calling thread, so it draws over everything already in that scene. It is never
	 * registered as a touch area here, so it only darkens the view. Hiding queues the detach on
	 * the engine's update thread, so the removal takes effect on a later update rather than at
	 * once.
	 */
	public static void showBlackMaskOnScene(boolean isShow) {
		if (isShow) {
			mMaskRectangle.setColor(0, 0, 0, 0.5f);
			// Detaching first means a mask left on an older scene is moved, rather than given a
			// second parent.
			mMaskRectangle.detachSelf();
			GameContext.getEngine().getScene().detachChild(mMaskRectangle);
			GameContext.getEngine().getScene().attachChild(mMaskRectangle);
		} else {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					mMaskRectangle.detachSelf();
				}
			});

		}
	}

	/**
	 * True while the invisible mask is registered on some scene, which may no longer be the
	 * engine's current one.
	 */
	public static boolean isInvisibleMaskShow() {
		return invisibleMaskParent != null;
	}

	/**
	 * Turns a touch-swallowing, invisible full-screen mask on or off for the engine's current
	 * scene. The mask is registered only as a touch area and never attached, so nothing is drawn,
	 * and its handler reports every touch as handled. A show while already shown moves the
	 * registration from the old scene to the current one instead of registering twice. A hide when
	 * nothing is shown only logs. Every change happens at once on the calling thread.
	 */
	public static void showInvisibleMaskOnCurrentScene(boolean isShow) {
		// Logs whether the mask was free before the call and what state is requested. For example,
		// "true->true" means a show request while nothing is showing.
		AndLog.d(TAG, "showInvisibleMaskOnCurrentScene: " + (invisibleMaskParent == null) + "->" + isShow);

		// Built on first use and then kept. Its 800x480 size matches the black mask rectangle.
		if (invisibleMask == null) {
			invisibleMask = new AndviewContainer(800, 480) {
				@Override
				public boolean onAreaTouched(TouchEvent event, float x, float y) {
					return true;
				}
			};
			invisibleMask.setPosition(0, 0);
		}

		if (isShow) {
			if (invisibleMaskParent == null) {
				// Remembering the scene lets a later hide, or a repeat show, unregister from the
				// right scene even after the engine has switched scenes.
				invisibleMaskParent = GameContext.getEngine().getScene();
				invisibleMaskParent.registerTouchArea(invisibleMask);
			} else {
				AndLog.w(TAG, "invisibleMask is alreay in use!");
				invisibleMaskParent.unregisterTouchArea(invisibleMask);
				invisibleMaskParent = GameContext.getEngine().getScene();
				invisibleMaskParent.registerTouchArea(invisibleMask);
			}
		} else {
			if (invisibleMaskParent == null) {
				AndLog.d(TAG, "invisibleMask is free, nothing to do");
			} else {
				invisibleMaskParent.unregisterTouchArea(invisibleMask);
				invisibleMaskParent = null;
			}
		}

	}

	/**
	 * Reports the flag kept by the one-argument showLoadingView; the two-argument overload never
	 * changes it.
	 */
	public static boolean isShowLoadingView() {
		return showLoading;
	}

	/**
	 * Shows or hides the shared loading view and, when showing, records which kind of loading is
	 * in progress. Showing happens at once on the calling thread: the view is detached from any
	 * parent, attached to the current scene and registered so that scene sends it touches.
	 * current_loading is unboxed when showing, so null then throws NullPointerException. Hiding
	 * queues the detach on the update thread but unregisters the touch area immediately. This
	 * overload neither reads nor updates showLoading.
	 */
	public static void showLoadingView(boolean isShow,Byte current_loading) {
		if (isShow) {
			mCurrentLoading = current_loading;
			mLoadingView.detachSelf();
			// Attached as the scene's last child, so it draws over the scene's current contents.
			GameContext.getEngine().getScene().attachChild(mLoadingView);
			GameContext.getEngine().getScene().registerTouchArea(mLoadingView);
		} else {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					mLoadingView.detachSelf();
				}
			});
			// Unregisters from the scene that is current at this call, which may differ from the
			// scene the view was shown on.
			GameContext.getEngine().getScene().unregisterTouchArea(mLoadingView);
		}
	}
	
	/**
	 * Last state requested through the one-argument showLoadingView. It is set at the end of that
	 * call, before its queued work runs, so it reports the request rather than what is on screen
	 * yet.
	 */
	private static boolean showLoading = false;

	/**
	 * Shows or hides the shared loading view on the engine's current scene, always resetting
	 * mCurrentLoading to LOADING_CURRENT. Every scene change is queued on the update thread. When
	 * showing, the queued task unregisters the view from a parent scene and detaches it. It then
	 * attaches and registers the view on the scene captured at call time, so the view lands there
	 * even if the engine switches scenes before the task runs. A show while already showing does
	 * the same move and adds a warning.
	 */
	public static void showLoadingView(boolean isShow) {
		AndLog.d(TAG, "showLoading: " + showLoading + "->" + isShow);

		mCurrentLoading = LOADING_CURRENT;
		// Captured now as a final local that the queued tasks read, rather than looked up when
		// they run.
		final Scene curScene = GameContext.getEngine().getScene();
		if (isShow) {
			if (showLoading) {
				AndLog.w(TAG, "loading view already showing!");
				
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						if (mLoadingView.hasParent()) {
							IEntity entity = mLoadingView.getParent();
							// Only a Scene parent can hold the touch registration these tasks
							// make; a parent of another type is just detached from.
							if (entity instanceof Scene) {
								((Scene) entity).unregisterTouchArea(mLoadingView);
							}

							mLoadingView.detachSelf();
						}
						curScene.attachChild(mLoadingView);
						curScene.registerTouchArea(mLoadingView);
					}
				});
			} else {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						if (mLoadingView.hasParent()) {
							IEntity entity = mLoadingView.getParent();
							if (entity instanceof Scene) {
								((Scene) entity).unregisterTouchArea(mLoadingView);
							}

							mLoadingView.detachSelf();
						}
						curScene.attachChild(mLoadingView);
						curScene.registerTouchArea(mLoadingView);
					}
				});
			}
		} else {
			// A hide queues the detach only if a show was last requested here. So a hide after the
			// two-argument overload showed the view does nothing but log.
			if (showLoading) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						if (mLoadingView.hasParent()) {
							IEntity entity = mLoadingView.getParent();
							if (entity instanceof Scene) {
								((Scene) entity).unregisterTouchArea(mLoadingView);
							}

							mLoadingView.detachSelf();
						}
					}
				});
			} else {
				AndLog.w(TAG, "nothint to do when invisible");
			}
		}

		showLoading = isShow;
	}

	/**
	 * Builds a horizontal bar. The cap texture, at its natural width and stretched to full height,
	 * goes at each end, with the right cap mirrored, and lineXPath is stretched between the caps.
	 * The middle is 2 px wider than the gap and starts 1 px inside the left cap, overlapping each
	 * cap by 1 px. Example: width 85 with a 10 px cap gives a middle 67 wide at x = 9, ending at
	 * 76, which is 1 px past the right cap's start at 75.
	 */
	public static AndviewContainer getThreePartsAndviewContainer(float width, float height, String cornerPath, String lineXPath) {
		int padding = 1;
		AndviewContainer rect = new AndviewContainer(width, height);
		Sprite[] sides = new Sprite[2];
		for (int i = 0; i < sides.length; i++) {
			TextureRegion textureRegion = resource.getTextureRegion(cornerPath);
			sides[i] = new Sprite(0, 0, textureRegion.getWidth(), height, textureRegion);
			switch (i) {
			case 0:
				addChild(rect, sides[i], 0, 0);
				break;
			case 1:
				sides[i].setFlippedHorizontal(true);
				addChild(rect, sides[i], width - sides[i].getWidth(), 0);
				break;
			default:
				break;
			}
		}
		// The literal 2 here equals 2 * padding, so changing padding alone would leave this width
		// unchanged.
		Sprite middle = new Sprite(0, 0, width - sides[0].getWidth() * 2 + 2, height, resource.getTextureRegion(lineXPath));
		addChild(rect, middle, sides[0].getWidth() - padding, 0);
		return rect;
	}

	/**
	 * Same layout as getThreePartsAndviewContainer, built from SplashSprite pieces. Each piece is
	 * added to EffectManager as it is created, making three effects per call.
	 */
	public static AndviewContainer getThreePartsSplashAndviewContainer(float width, float height, String cornerPath, String lineXPath) {
		int padding = 1;
		AndviewContainer rect = new AndviewContainer(width, height);
		SplashSprite[] sides = new SplashSprite[2];
		for (int i = 0; i < sides.length; i++) {
			TextureRegion textureRegion = resource.getTextureRegion(cornerPath);
			sides[i] = new SplashSprite(0, 0, textureRegion.getWidth(), height, textureRegion);
			EffectManager.getInstance().addEffect(sides[i]);
			switch (i) {
			case 0:
				addChild(rect, sides[i], 0, 0);
				break;
			case 1:
				sides[i].setFlippedHorizontal(true);
				addChild(rect, sides[i], width - sides[i].getWidth(), 0);
				break;
			default:
				break;
			}
		}
		SplashSprite middle = new SplashSprite(0, 0, width - sides[0].getWidth() * 2 + 2, height, resource.getTextureRegion(lineXPath));
		EffectManager.getInstance().addEffect(middle);
		addChild(rect, middle, sides[0].getWidth() - padding, 0);
		return rect;
	}

	/**
	 * Builds the 406x251 avatar info card from fixed coordinates. It holds a white-gray frame
	 * offset 31 px right, a total-force bar, level and total-force labels, four stat icons beside
	 * an info box, and a faction badge resized to 71x74. isMyself chooses between a 207-wide
	 * experience bar with its icon and XP label, and a plain 168x40 box at nearly the same height.
	 */
	public static AndviewContainer getAvatarInfoBackground(boolean isMyself) {
		AndviewContainer rect = new AndviewContainer(406, 251);
		AndviewContainer bg = UiTools.getWhiteGray2Rect(406, 251);
		addChild(rect, bg, 31, 0);
		AndviewContainer totalForce = getThreePartsAndviewContainer(85, 36, "exp_bg.png", "exp_bg_x.png");
		addChild(rect, totalForce, 256, 16);
		if (isMyself) {
			AndviewContainer exp = getThreePartsAndviewContainer(207, 36, "exp_bg.png", "exp_bg_x.png");
			addChild(rect, exp, 134, 56);
		} else {
			AndviewContainer leftBox = getThreePartsAndviewContainer(168, 40, "exp_bg.png", "exp_bg_x.png");
			addChild(rect, leftBox, 42, 55);
		}

		Sprite lvFlag = new Sprite(0, 0, resource.getTextureRegion("jm_avatarlv_s.png"));
		addChild(rect, lvFlag, 48, 16);
		Sprite atkText = new Sprite(0, 0, resource.getTextureRegion("jm_totalforce.png"));
		addChild(rect, atkText, 166, 12);

		if (isMyself) {
			Sprite expIcon = new Sprite(0, 0, resource.getTextureRegion("tb037.png"));
			// The experience icon is forced to 35x36 whatever its texture size, matching the 36 px
			// bar beside it.
			expIcon.setWidth(35);
			expIcon.setHeight(36);
			addChild(rect, expIcon, 95, 56);

			Sprite expText = new Sprite(0, 0, resource.getTextureRegion("xp.png"));
			addChild(rect, expText, 49, 58);
		}


		// The constructor positions equal the ones addChild sets, and the addChild call is the one
		// that wins.
		Sprite infoBoxSprite = new Sprite(44, 97, GameContext.getResourceFacade().getTextureRegion("avatar_info.png"));
		addChild(rect, infoBoxSprite, 44, 97);
		// Stat icons stack top to bottom as army (99), def (135), atk (170), hp (201), which is
		// not the order they are created in.
		Sprite life = new Sprite(52, 201, GameContext.getResourceFacade().getTextureRegion("hp32.png"));
		Sprite army = new Sprite(52, 99, GameContext.getResourceFacade().getTextureRegion("army32.png"));
		Sprite atk = new Sprite(52, 170, GameContext.getResourceFacade().getTextureRegion("atk32.png"));
		Sprite def = new Sprite(52, 135, GameContext.getResourceFacade().getTextureRegion("def32.png"));
		addChild(rect, life, 52, 201);
		addChild(rect, army, 52, 99);
		addChild(rect, atk, 52, 170);
		addChild(rect, def, 52, 135);

		Sprite groupBg = new Sprite(0, 0, resource.getTextureRegion("faction.png"));
		groupBg.setWidth(71);
		groupBg.setHeight(74);
		addChild(rect, groupBg, 347, 17);
		return rect;
	}

	/**
	 * Builds a 433x289 white-gray card with cloudmarks. The name is centred across the top at y =
	 * 15, the info box is centred horizontally at y = 97, and four stat icons are added. The text
	 * and the box are positioned after creation because their widths, and so the centring x = (433
	 * - width) / 2, are known only then. The icons keep their constructor positions at x = 52.
	 */
	public static AndviewContainer getAssistantInfoBackground(String name) {
		AndviewContainer bg = UiTools.getWhiteGray4RectWhitCloudmark(433, 289);
		Text text = new Text(0, 0, ResourceFacade.font_brown_36, name);
		bg.attachChild(text);
		text.setPosition((433 - text.getWidth()) / 2, 15);
		Sprite infoBoxSprite = new Sprite(56, 97, GameContext.getResourceFacade().getTextureRegion("avatar_info.png"));
		bg.attachChild(infoBoxSprite);
		infoBoxSprite.setPosition((433 - infoBoxSprite.getWidth()) / 2, 97);
		Sprite life = new Sprite(52, 201, GameContext.getResourceFacade().getTextureRegion("hp32.png"));
		Sprite army = new Sprite(52, 99, GameContext.getResourceFacade().getTextureRegion("army32.png"));
		Sprite atk = new Sprite(52, 170, GameContext.getResourceFacade().getTextureRegion("atk32.png"));
		Sprite def = new Sprite(52, 135, GameContext.getResourceFacade().getTextureRegion("def32.png"));
		bg.attachChild(life);
		bg.attachChild(army);
		bg.attachChild(atk);
		bg.attachChild(def);

		return bg;
	}

	/**
	 * Sizes the container to rw_back.png and centres rw_line.png and then rw_case.png on it. Each
	 * uses (back size - own size) / 2 on both axes and is drawn over the back in that order.
	 */
	public static AndviewContainer getTaskStrategyBg() {
		Sprite back = new Sprite(0, 0, resource.getTextureRegion("rw_back.png"));
		AndviewContainer bg = new AndviewContainer(back.getWidth(), back.getHeight());
		bg.attachChild(back);
		Sprite line = new Sprite(0, 0, resource.getTextureRegion("rw_line.png"));
		addChild(bg, line, (back.getWidth() - line.getWidth()) / 2, (back.getHeight() - line.getHeight()) / 2);
		Sprite rwCase = new Sprite(0, 0, resource.getTextureRegion("rw_case.png"));
		addChild(bg, rwCase, (back.getWidth() - rwCase.getWidth()) / 2, (back.getHeight() - rwCase.getHeight()) / 2);
		return bg;
	}

	/**
	 * Layers, back to front: friend_bk.png, which also sizes the container; a 787x166 gray frame
	 * at (7, 64); a 556x152 caseback area at (53, 70); and a 565x156 border at (48, 69). The
	 * border is attached last and rims the caseback from just outside it, 5 px wider on the left
	 * and 4 px on the right.
	 */
	public static AndviewContainer getFriendListBg() {
		Sprite bg1 = new Sprite(0, 0, resource.getTextureRegion("friend_bk.png"));
		AndviewContainer rect = new AndviewContainer(bg1.getWidth(), bg1.getHeight());
		rect.attachChild(bg1);

		AndviewContainer bg2 = getRect(787, 166, "gray.png", "gray_x.png", "gray_y.png", new float[] { 124, 124, 124 });
		addChild(rect, bg2, 7, 64);

		Sprite bg3 = new Sprite(0, 0, 556, 152, resource.getTextureRegion("caseback.png"));
		addChild(rect, bg3, 53, 70);

		Sprite bg4 = new Sprite(0, 0, 565, 156, resource.getTextureRegion("friend_border.png"));
		addChild(rect, bg4, 48, 69);

		return rect;
	}

	/**
	 * Same stack as getFriendListBg, with a 700-wide caseback and long_border.png at its natural
	 * size in place of the stretched friend border.
	 */
	public static AndviewContainer getAssistantListBg() {
		Sprite bg1 = new Sprite(0, 0, resource.getTextureRegion("friend_bk.png"));
		AndviewContainer rect = new AndviewContainer(bg1.getWidth(), bg1.getHeight());
		rect.attachChild(bg1);

		AndviewContainer bg2 = getRect(787, 166, "gray.png", "gray_x.png", "gray_y.png", new float[] { 124, 124, 124 });
		addChild(rect, bg2, 7, 64);

		Sprite bg3 = new Sprite(0, 0, 700, 152, resource.getTextureRegion("caseback.png"));
		addChild(rect, bg3, 53, 70);

		Sprite bg4 = new Sprite(0, 0, resource.getTextureRegion("long_border.png"));
		addChild(rect, bg4, 48, 69);
		return rect;
	}

	/**
	 * Same stack as getFriendListBg, with the caseback widened to 694 and the border to 704.
	 */
	public static AndviewContainer getStageChapterListBg() {
		Sprite bg1 = new Sprite(0, 0, resource.getTextureRegion("friend_bk.png"));
		AndviewContainer rect = new AndviewContainer(bg1.getWidth(), bg1.getHeight());
		rect.attachChild(bg1);

		AndviewContainer bg2 = getRect(787, 166, "gray.png", "gray_x.png", "gray_y.png", new float[] { 124, 124, 124 });
		addChild(rect, bg2, 7, 64);

		Sprite bg3 = new Sprite(0, 0, 694, 152, resource.getTextureRegion("caseback.png"));
		addChild(rect, bg3, 53, 70);

		Sprite bg4 = new Sprite(0, 0, 704, 156, resource.getTextureRegion("friend_border.png"));
		addChild(rect, bg4, 48, 69);

		return rect;
	}

	/**
	 * Builds an 800x480 screen. jm_shade.png sits at the origin behind everything, a white-gray
	 * frame 434 high with a 5 px edge overlap starts at y = 46, and upright.png sits at x = 730. A
	 * list strip at y = 310 uses the same gray frame, caseback and border layers as
	 * getFriendListBg. All pieces are created first and then attached back to front, and that
	 * attach order is what sets the layering.
	 */
	public static AndviewContainer getEquipSynthetizeBg() {
		AndviewContainer rect = new AndviewContainer(800, 480);
		AndviewContainer bg1 = UiTools.getWhiteGray2Rect(800, 434, 5);
		Sprite backBg = new Sprite(0, 0, resource.getTextureRegion("upright.png"));
		Sprite smokeSprite1 = new Sprite(0, 0, resource.getTextureRegion("jm_shade.png"));
		Sprite bg4 = new Sprite(0, 0, 565, 156, resource.getTextureRegion("friend_border.png"));
		Sprite bg3 = new Sprite(0, 0, 556, 152, resource.getTextureRegion("caseback.png"));
		AndviewContainer bg2 = getRect(784, 166, "gray.png", "gray_x.png", "gray_y.png", new float[] { 124, 124, 124 });
		addChild(rect, smokeSprite1, 0, 0);
		addChild(rect, bg1, 0, 46);
		addChild(rect, backBg, 730, 0);
		addChild(rect, bg2, 8, 310);
		addChild(rect, bg3, 53, 316);
		addChild(rect, bg4, 48, 315);
		
		return rect;
	}

	/**
	 * Same screen as getEquipSynthetizeBg without the list strip, and with the frame's edge
	 * overlap at 1 px.
	 */
	public static AndviewContainer getAssistantBg() {
		AndviewContainer rect = new AndviewContainer(800, 480);
		AndviewContainer bg1 = UiTools.getWhiteGray2Rect(800, 434, 1);
		Sprite backBg = new Sprite(0, 0, resource.getTextureRegion("upright.png"));
		Sprite smokeSprite1 = new Sprite(0, 0, resource.getTextureRegion("jm_shade.png"));
		addChild(rect, smokeSprite1, 0, 0);
		addChild(rect, bg1, 0, 46);
		addChild(rect, backBg, 730, 0);
		return rect;
	}

	/**
	 * Builds a 430x180 dark panel with cloudmarks inset only 3 px from the sides and 4 px from the
	 * top and bottom. That is closer to the corners than the 9/10 insets used by the other frames.
	 */
	public static AndviewContainer getEquipSyntheticInfo() {
		final float width = 430;
		final float height = 180;
		AndviewContainer rect = getBlackGrayRect(width, height);
		final float padding_x = 3;
		final float padding_y = 4;
		Sprite left_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		addChild(rect, left_top, padding_x, padding_y);
		Sprite right_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		right_top.setFlippedHorizontal(true);
		addChild(rect, right_top, width - right_top.getWidth() - padding_x, padding_y);
		Sprite left_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		left_bottom.setFlippedVertical(true);
		addChild(rect, left_bottom, padding_x, height - left_bottom.getHeight() - padding_y);
		Sprite right_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		right_bottom.setFlippedHorizontal(true);
		right_bottom.setFlippedVertical(true);
		addChild(rect, right_bottom, width - right_bottom.getWidth() - padding_x, height - right_bottom.getHeight() - padding_y);
		return rect;
	}
	/**
	 * Builds a fixed 350x30 bar: yellowbar.png caps, the right one mirrored, with yellowbar_x.png
	 * stretched to exactly fill the gap between them and no overlap. Example: a 12 px cap gives a
	 * 326 px middle at x = 12.
	 */
	public static AndviewContainer getEquipSyntheticBar() {
		AndviewContainer rect = new AndviewContainer(350, 30);
		Sprite[] corners = new Sprite[2];
		for (int i = 0; i < corners.length; i++) {
			corners[i] = new Sprite(0, 0, resource.getTextureRegion("yellowbar.png"));
			switch (i) {
			case 0:
				addChild(rect, corners[i], 0, 0);
				break;
			case 1:
				corners[i].setFlippedHorizontal(true);
				addChild(rect, corners[i], 350 - corners[i].getWidth(), 0);
				break;
			default:
				break;
			}
		}
		Sprite middle = new Sprite(0, 0, 350 - corners[0].getWidth() * 2, 30, resource.getTextureRegion("yellowbar_x.png"));
		addChild(rect, middle, corners[0].getWidth(), 0);
		return rect;
	}
	
	/**
	 * Lays out the content of a 433x289 message box. One row is an alert icon followed by the cost
	 * text. Beneath it, a money label from LRSGRichText is followed by a green cost number. Each
	 * row is centred as a unit on x = 216. The container has no frame or buttons of its own.
	 */
	public static AndviewContainer createMoneyNotEnoughDialog(int moneycost){
		AndviewContainer background = new AndviewContainer(433, 289);
		LRSGRichText moneyCost = new LRSGRichText(ResourceTextConvertor.getReplacedText(GameResourceType.money));
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.building_update_operation_cost));
		Sprite alertIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("error.png"));
		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green, moneycost, false);

		// Centring a pair: the icon starts half the pair's width left of 216, and the text follows
		// right after it. Example: a 40 px icon and 200 px text put the icon at 216 - 20 - 100 =
		// 96 and the text at 136, so the row spans 96 to 336, centred on 216.
		alertIcon.setPosition(216 - alertIcon.getWidth()/2 - messageText.getWidth()/2, 79);
		// The cost row adds a 5 px gap between the label and the number, so the label moves a
		// further 2.5 px left to keep the whole row centred. The number's y of 161 is 12 px below
		// the label's 149.
		moneyCost.setPosition(216 - moneyCost.getWidth()/2 - moneyCostEntity.getWidth()/2 - 2.5f, 149);
		moneyCostEntity.setPosition(moneyCost.getX() + moneyCost.getWidth() + 5f, 161);
		messageText.setPosition(alertIcon.getX() + alertIcon.getWidth() , 100);
		
		background.attachChild(alertIcon);
		background.attachChild(moneyCost);
		background.attachChild(moneyCostEntity);
		background.attachChild(messageText);
		return background;
	}
	
	
	/**
	 * Same layout as createMoneyNotEnoughDialog, with the tb036.png icon in place of the rich-text
	 * money label and an orange number in place of the green one.
	 */
	public static AndviewContainer createGoldNotEnoughDialog(int goldcost){
		AndviewContainer background = new AndviewContainer(433, 289);
		Sprite goldIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.building_update_operation_cost));
		Sprite alertIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("error.png"));
		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.orange, goldcost, false);
		
		alertIcon.setPosition(216 - alertIcon.getWidth()/2 - messageText.getWidth()/2, 79);
		goldIcon.setPosition(216 - goldIcon.getWidth()/2 - moneyCostEntity.getWidth()/2 - 2.5f, 149);
		moneyCostEntity.setPosition(goldIcon.getX() + goldIcon.getWidth() + 5f, 161);
		messageText.setPosition(alertIcon.getX() + alertIcon.getWidth() , 100);
		
		background.attachChild(alertIcon);
		background.attachChild(goldIcon);
		background.attachChild(moneyCostEntity);
		background.attachChild(messageText);
		return background;
	}

	/**
	 * Builds a 421x346 two-tone card by hand rather than through getRect. An upper band of
	 * blackgray textures has a 79/79/81 fill 177 tall. A graydark_upleft strip separates it from a
	 * lower band of graydark textures with a darker 40/39/41 fill. Cloudmarks sit 1 px and 2 px in
	 * from each corner. isGetScene chooses between three full-width separator lines and two
	 * columns of three shorter lines. Most joins overlap their neighbour by 1 px.
	 */
	public static AndviewContainer createAssistantInfoBg(boolean isGetScene) {
		final int padding = 1;
		final float width = 421, height = 346;
		AndviewContainer background = new AndviewContainer(width, height);
		Sprite[] corners = new Sprite[4];
		for (int i = 0; i < corners.length; i++) {
			// Top corners come from blackgray.png and bottom corners from graydark.png. The bottom
			// pair is only mirrored left-right, never vertically.
			corners[i] = new Sprite(0, 0, resource.getTextureRegion(i < 2 ? "blackgray.png" : "graydark.png"));
			switch (i) {
			case 0:
				addChild(background, corners[i], 0, 0);
				break;
			case 1:
				corners[i].setFlippedHorizontal(true);
				addChild(background, corners[i], width - corners[i].getWidth(), 0);
				break;
			case 2:
				addChild(background, corners[i], 0, height - corners[i].getHeight());
				break;
			case 3:
				corners[i].setFlippedHorizontal(true);
				addChild(background, corners[i], width - corners[i].getWidth(), height - corners[i].getHeight());
				break;
			default:
				break;
			}
		}
		// The left edge starts right under the top-left corner, while the right edge is placed 1
		// px higher (corner height - padding). Both are 177 tall.
		Sprite left1 = new Sprite(0, corners[0].getHeight(), corners[0].getWidth(), 177, resource.getTextureRegion("blackgray_y.png"));
		background.attachChild(left1);
		Sprite right1 = new Sprite(0, corners[0].getHeight(), corners[0].getWidth(), 177, resource.getTextureRegion("blackgray_y.png"));
		right1.setFlippedHorizontal(true);
		addChild(background, right1, width-right1.getWidth(), corners[1].getHeight() - padding);
		
		Rectangle middle1 = new Rectangle(corners[0].getWidth() - 1, corners[0].getHeight() - 1, width - corners[0].getWidth() * 2 + 2, 177);
		middle1.setColor(79.0f / 255, 79f / 255, 81f / 255);
		background.attachChild(middle1);
		
		// The divider strip starts 1 px above where the left edge ends, overlapping it. temp2
		// mirrors the strip and takes temp1's y, so both ends line up.
		Sprite temp1 = new Sprite(0, left1.getY() + left1.getHeight() - 1, resource.getTextureRegion("graydark_upleft.png"));
		Sprite temp2 = new Sprite(0, right1.getY() + right1.getHeight() - 1, resource.getTextureRegion("graydark_upleft.png"));
		temp2.setFlippedHorizontal(true);
		background.attachChild(temp1);
		temp2.setPosition(width - temp2.getWidth(), temp1.getY());
		background.attachChild(temp2);
		
		// The divider's middle spans between the two divider ends and reaches 1 px under each.
		Sprite temp3 = new Sprite(temp1.getX() + temp1.getWidth() - 1, temp1.getY(), width - temp1.getWidth() * 2 + 2, temp1.getHeight(), resource.getTextureRegion("graydark_upleft_x.png"));
		background.attachChild(temp3);
		
		// The lower side edges, 140 tall, start 1 px inside the divider. The lower fill is 141
		// tall, 1 px taller than its edges.
		Sprite left2 = new Sprite(0, temp1.getY() + temp1.getHeight() - 1, corners[0].getWidth(), 140, resource.getTextureRegion("graydark_y.png"));
		background.attachChild(left2);
		Sprite right2 = new Sprite(0, temp2.getY() + temp2.getHeight() - 1, corners[0].getWidth(), 140, resource.getTextureRegion("graydark_y.png"));
		right2.setFlippedHorizontal(true);
		addChild(background, right2, width-right2.getWidth(), left2.getY());
		Rectangle middle2 = new Rectangle(corners[0].getWidth() - 1, temp3.getY() + temp3.getHeight() - 1, width - corners[0].getWidth() * 2 + 2, 141);
		middle2.setColor(40.0f / 255, 39f / 255, 41f / 255);
		background.attachChild(middle2);
		
		// The top and bottom edges are attached after both fills, so they draw over the fills' 1
		// px overlap. The bottom edge is 2 px wider than the top (+4 instead of +2) and is
		// mirrored vertically.
		Sprite top = new Sprite(corners[0].getWidth() - 1, 0, width - corners[0].getWidth() * 2 + 2, corners[0].getHeight() + 1, resource.getTextureRegion("blackgray_x.png"));
		Sprite bottom = new Sprite(corners[0].getWidth() - 1, height - corners[3].getHeight() - 1, width - corners[2].getWidth() * 2 + 4, corners[2].getHeight() + 1, resource.getTextureRegion("graydark_x.png"));
		bottom.setFlippedVertical(true);
		background.attachChild(top);
		background.attachChild(bottom);
		
		// With isGetScene, the three separators run from x = 4 to the right edge (width - 4 wide).
		// Otherwise each row splits into a 179-wide line at x = 4 and a 187-wide line at x = 230,
		// leaving a gap between the columns. Rows sit at y = 78, 115 and 149.
		if(isGetScene){
			Sprite line1 = new Sprite(4, 78, width - 4, 4, resource.getTextureRegion("generallight.png"));
			Sprite line2 = new Sprite(4, 115, width - 4, 4, resource.getTextureRegion("generallight.png"));
			Sprite line3 = new Sprite(4, 149, width - 4, 4, resource.getTextureRegion("generallight.png"));
			background.attachChild(line1);
			background.attachChild(line2);
			background.attachChild(line3);
		}else{
			Sprite line1 = new Sprite(4, 78, 179, 4, resource.getTextureRegion("generallight.png"));
			Sprite line2 = new Sprite(4, 115, 179, 4, resource.getTextureRegion("generallight.png"));
			Sprite line3 = new Sprite(4, 149, 179, 4, resource.getTextureRegion("generallight.png"));
			Sprite line4 = new Sprite(230, 78, 187, 4, resource.getTextureRegion("generallight.png"));
			Sprite line5 = new Sprite(230, 115, 187, 4, resource.getTextureRegion("generallight.png"));
			Sprite line6 = new Sprite(230, 149, 187, 4, resource.getTextureRegion("generallight.png"));
			background.attachChild(line1);
			background.attachChild(line2);
			background.attachChild(line3);
			background.attachChild(line4);
			background.attachChild(line5);
			background.attachChild(line6);
		}
		
		// The cloudmarks are attached last, so they cover the frame's corners.
		float padding_x = 1;
		float padding_y = 2;
		Sprite left_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		addChild(background, left_top, padding_x, padding_y);
		Sprite right_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		right_top.setFlippedHorizontal(true);
		addChild(background, right_top, width - right_top.getWidth() - padding_x, padding_y);
		Sprite left_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		left_bottom.setFlippedVertical(true);
		addChild(background, left_bottom, padding_x, height - left_bottom.getHeight() - padding_y);
		Sprite right_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		right_bottom.setFlippedHorizontal(true);
		right_bottom.setFlippedVertical(true);
		addChild(background, right_bottom, width - right_bottom.getWidth() - padding_x, height - right_bottom.getHeight() - padding_y);
		
		return background;
	}
	
	/**
	 * Builds a 464x244 two-tone card in the same style as createAssistantInfoBg, but without a
	 * divider strip: the upper band meets the lower one directly, and two columns of three
	 * separator lines are always drawn. The upper band is about 90 tall and the lower one 135.
	 * These heights are fixed numbers, not derived from width and height, so changing those two
	 * alone would not resize the bands.
	 */
	public static AndviewContainer createAvatarInfoBg(){
		final int padding = 1;
		final float width = 464, height = 244;
		AndviewContainer background = new AndviewContainer(width, height);

		Sprite[] corners = new Sprite[4];
		for (int i = 0; i < corners.length; i++) {
			corners[i] = new Sprite(0, 0, resource.getTextureRegion(i < 2 ? "blackgray.png" : "graydark.png"));
			switch (i) {
			case 0:
				addChild(background, corners[i], 0, 0);
				break;
			case 1:
				corners[i].setFlippedHorizontal(true);
				addChild(background, corners[i], width - corners[i].getWidth(), 0);
				break;
			case 2:
				addChild(background, corners[i], 0, height - corners[i].getHeight());
				break;
			case 3:
				corners[i].setFlippedHorizontal(true);
				addChild(background, corners[i], width - corners[i].getWidth(), height - corners[i].getHeight());
				break;
			default:
				break;
			}
		}
		// The upper edges differ in height, 87 on the left and 90 on the right, and the right one
		// starts 1 px higher. Both lower edges start where the left upper edge ends.
		Sprite left1 = new Sprite(0, corners[0].getHeight(), corners[0].getWidth(), 87, resource.getTextureRegion("blackgray_y.png"));
		background.attachChild(left1);
		Sprite right1 = new Sprite(0, corners[0].getHeight(), corners[0].getWidth(), 90, resource.getTextureRegion("blackgray_y.png"));
		right1.setFlippedHorizontal(true);
		addChild(background, right1, width-right1.getWidth(), corners[1].getHeight() - padding);
		
		Sprite left2 = new Sprite(0, left1.getY() + left1.getHeight(), corners[0].getWidth(), 135, resource.getTextureRegion("graydark_y.png"));
		background.attachChild(left2);
		Sprite right2 = new Sprite(0, left1.getY() + left1.getHeight(), corners[0].getWidth(), 135, resource.getTextureRegion("graydark_y.png"));
		right2.setFlippedHorizontal(true);
		addChild(background, right2, width-right2.getWidth(), left1.getY() + left1.getHeight());
		
		// The upper fill is 90 tall from 1 px above the corner's bottom, so it reaches 2 px into
		// the lower fill. The lower fill is attached after it and covers that overlap.
		Rectangle middle1 = new Rectangle(corners[0].getWidth() - 1, corners[0].getHeight() - 1, width - corners[0].getWidth() * 2 + 2, 90);
		middle1.setColor(79.0f / 255, 79f / 255, 81f / 255);
		background.attachChild(middle1);
		
		Rectangle middle2 = new Rectangle(corners[0].getWidth() - 1, left1.getY() + left1.getHeight(), width - corners[0].getWidth() * 2 + 2, 135);
		middle2.setColor(40.0f / 255, 39f / 255, 41f / 255);
		background.attachChild(middle2);
		
		Sprite top = new Sprite(corners[0].getWidth() - 1, 0, width - corners[0].getWidth() * 2 + 2, corners[0].getHeight() + 1, resource.getTextureRegion("blackgray_x.png"));
		// The bottom edge starts where the lower fill ends, so its position follows the band
		// heights rather than the card height. Unlike in createAssistantInfoBg, it is not flipped.
		Sprite bottom = new Sprite(corners[0].getWidth(), middle2.getY() + middle2.getHeight(), width - corners[2].getWidth() * 2 + 4, corners[0].getHeight(), resource.getTextureRegion("graydark_x.png"));
		background.attachChild(top);
		background.attachChild(bottom);
		
		// Separator rows sit at y = 134, 171 and 205, each split into a 204-wide left line at x =
		// 4 and a 211-wide right line at x = 239.
		Sprite line1 = new Sprite(4, 134, 204, 4, resource.getTextureRegion("generallight.png"));
		Sprite line2 = new Sprite(4, 171, 204, 4, resource.getTextureRegion("generallight.png"));
		Sprite line3 = new Sprite(4, 205, 204, 4, resource.getTextureRegion("generallight.png"));
		Sprite line4 = new Sprite(239, 134, 211, 4, resource.getTextureRegion("generallight.png"));
		Sprite line5 = new Sprite(239, 171, 211, 4, resource.getTextureRegion("generallight.png"));
		Sprite line6 = new Sprite(239, 205, 211, 4, resource.getTextureRegion("generallight.png"));
		background.attachChild(line1);
		background.attachChild(line2);
		background.attachChild(line3);
		background.attachChild(line4);
		background.attachChild(line5);
		background.attachChild(line6);
		
		float padding_x = 1;
		float padding_y = 2;
		Sprite left_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		addChild(background, left_top, padding_x, padding_y);
		Sprite right_top = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		right_top.setFlippedHorizontal(true);
		addChild(background, right_top, width - right_top.getWidth() - padding_x, padding_y);
		Sprite left_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		left_bottom.setFlippedVertical(true);
		addChild(background, left_bottom, padding_x, height - left_bottom.getHeight() - padding_y);
		Sprite right_bottom = new Sprite(0, 0, resource.getTextureRegion("cloudmark.png"));
		right_bottom.setFlippedHorizontal(true);
		right_bottom.setFlippedVertical(true);
		addChild(background, right_bottom, width - right_bottom.getWidth() - padding_x, height - right_bottom.getHeight() - padding_y);
		
		return background;
	}

	/**
	 * Builds a white rounded box from four distinct corner textures, edges stretched between them
	 * and an 85%-opaque white fill. It then wraps the box in a container 20 px larger along the
	 * arrow's axis and adds the white_pop.png pointer. For arrows on the top or left, the box is
	 * shifted 19 px into the container, which leaves a 1 px overlap with the pointer's 20 px
	 * margin. Only ARROW_UP, ARROW_DOWN, ARROW_RIGHT, ARROW_TOP_RIGHT and ARROW_LEFT have cases;
	 * any other value, NO_ARROW included, returns null.
	 */
	public static AndviewContainer createGuidanceBackGround(float width, float height, byte arrowDirection) {
		AndviewContainer bg = new AndviewContainer(width, height);
		Sprite cornerLeftTop = new Sprite(0, 0, resource.getTextureRegion("white_zs.png"));
		bg.attachChild(cornerLeftTop);

		Sprite cornerRightTop = new Sprite(0, 0, resource.getTextureRegion("white_ys.png"));
		cornerRightTop.setPosition(width - cornerRightTop.getWidth(), 0);
		bg.attachChild(cornerRightTop);
		
		Sprite cornerLeftBottom = new Sprite(0, 0, resource.getTextureRegion("white_zx.png"));
		cornerLeftBottom.setPosition(0, height - cornerLeftBottom.getHeight());
		bg.attachChild(cornerLeftBottom);

		Sprite cornerRightBottom = new Sprite(0, 0, resource.getTextureRegion("white_yx.png"));
		cornerRightBottom.setPosition(width - cornerRightBottom.getWidth(), height - cornerRightBottom.getHeight());
		bg.attachChild(cornerRightBottom);

		Sprite yLeft = new Sprite(0, cornerLeftTop.getHeight(), cornerLeftTop.getWidth(),
				height - cornerLeftTop.getHeight() - cornerLeftBottom.getHeight(), resource.getTextureRegion("white_y_left.png"));
		bg.attachChild(yLeft);

		Sprite xTop = new Sprite(cornerLeftTop.getWidth(), 0, width - cornerLeftTop.getWidth() - cornerRightTop.getWidth(), cornerLeftTop.getHeight(), resource
				.getTextureRegion("white_x_top.png"));
		bg.attachChild(xTop);

		Sprite xBottom = new Sprite(cornerLeftBottom.getWidth(), cornerLeftBottom.getY(), width - cornerLeftBottom.getWidth() - cornerRightBottom.getWidth(),
				cornerLeftBottom.getHeight(), resource.getTextureRegion("white_x_bottom.png"));
		bg.attachChild(xBottom);

		Sprite yRight = new Sprite(cornerRightTop.getX(), cornerRightTop.getHeight(), cornerRightTop.getWidth(), height - cornerRightBottom.getHeight() - cornerRightTop.getHeight(),
				resource.getTextureRegion("white_y_right.png"));
		bg.attachChild(yRight);

		// The fill covers exactly the area between the corners, with no overlap, and it is
		// attached after the edges.
		Rectangle middle = new Rectangle(cornerLeftTop.getWidth(), cornerLeftTop.getHeight(), width - cornerLeftTop.getWidth() - cornerRightTop.getWidth(), height
				- cornerLeftTop.getHeight() - cornerLeftBottom.getHeight());
		middle.setColor(1, 1, 1, 0.85f);
		bg.attachChild(middle);
		AndviewContainer finalContainer = null;
		Sprite arrow = new Sprite(0,0, resource.getTextureRegion("white_pop.png"));
		
		// Pointer placement by direction. Up and top-right flip the pointer both ways and put it
		// at the top, centred or 40 px from the right edge. Down leaves it unflipped, 8 px above
		// the box's bottom. Right rotates it -90 degrees, 9 px inside the box's right edge. Left
		// rotates it 90 degrees at x = 0. The pointer is attached after the box, so it draws over
		// the box's edge.
		switch (arrowDirection) {
			case ARROW_UP:
				finalContainer = new AndviewContainer(width,20+height);
				arrow.setFlippedHorizontal(true);
				arrow.setFlippedVertical(true);
				arrow.setPosition(width/2 - arrow.getWidth()/2,0);
				bg.setPosition(0,19);
				finalContainer.attachChild(bg);
				finalContainer.attachChild(arrow);
				break;
			case ARROW_DOWN:
				finalContainer = new AndviewContainer(width,20+height);
				arrow.setPosition(width/2 - arrow.getWidth()/2,bg.getHeight()-8);
				bg.setPosition(0,0);
				finalContainer.attachChild(bg);
				finalContainer.attachChild(arrow);
				break;
			case ARROW_RIGHT:
				finalContainer = new AndviewContainer(20+width,height);
				arrow.setRotation(-90);
				arrow.setPosition(bg.getWidth()-9,height/2 - arrow.getHeight()/2);
				bg.setPosition(0,0);
				finalContainer.attachChild(bg);
				finalContainer.attachChild(arrow);
				break;
			case ARROW_TOP_RIGHT:
				finalContainer = new AndviewContainer(width,20+height);
				arrow.setFlippedHorizontal(true);
				arrow.setFlippedVertical(true);
				arrow.setPosition(width-40,0);
				bg.setPosition(0,19);
				finalContainer.attachChild(bg);
				finalContainer.attachChild(arrow);
				break;
				case ARROW_LEFT:
					finalContainer = new AndviewContainer(20+width,height);
					arrow.setRotation(90);
					arrow.setPosition(0,bg.getHeight()/2 - arrow.getHeight()/2);
					bg.setPosition(19,0);
					finalContainer.attachChild(bg);
					finalContainer.attachChild(arrow);
					break;
		}

		return finalContainer;
	}
	
	/**
	 * Decorates a black-gray frame with six jm_diwen.png sprites. One goes in each corner, inset 3
	 * px from the sides and 2 px from the top and bottom. The other two form a mirrored pair back
	 * to back at the centre, meeting at width / 2 and centred vertically. Flips turn each corner
	 * copy toward its own corner.
	 */
	public static AndviewContainer createBgWithDiWen(float width, float height) {
		AndviewContainer bg = UiTools.getBlackGrayRect(width, height);
		
		Sprite monster01 =  new Sprite(3, 2, resource.getTextureRegion("jm_diwen.png")); 
		bg.attachChild(monster01);
		Sprite monster02 =  new Sprite(3, height-monster01.getHeight()-2, resource.getTextureRegion("jm_diwen.png")); 
		monster02.setFlippedVertical(true);
		bg.attachChild(monster02);
		Sprite monster03 =  new Sprite(width/2-monster01.getWidth(), height/2-monster01.getHeight()/2, resource.getTextureRegion("jm_diwen.png")); 
		monster03.setFlippedHorizontal(true);
		bg.attachChild(monster03);
		Sprite monster04 =  new Sprite(width/2, height/2-monster01.getHeight()/2, resource.getTextureRegion("jm_diwen.png")); 
		bg.attachChild(monster04);
		Sprite monster05 =  new Sprite(width-monster01.getWidth()-3, 2, resource.getTextureRegion("jm_diwen.png")); 
		monster05.setFlippedHorizontal(true);
		bg.attachChild(monster05);
		Sprite monster06 =  new Sprite(width-monster01.getWidth()-3, height-monster01.getHeight()-2, resource.getTextureRegion("jm_diwen.png")); 
		monster06.setFlippedHorizontal(true);
		monster06.setFlippedVertical(true);
		bg.attachChild(monster06);

		return bg;
	}



	/**
	 * Stacks three jm_diwen.png copies into a column as wide as the texture: one at the top, one
	 * at the bottom, and one stretched between them that reaches 1 px under each. Example: a 30 px
	 * texture and height 100 give a middle 100 - 60 + 2 = 42 tall at y = 29. It ends at 71, which
	 * is 1 px past the bottom copy at 70. None of the copies is flipped.
	 */
	public static AndviewContainer createTopMidBottom(float width, float height) {
		Sprite topSprite = new Sprite(0, 0, resource.getTextureRegion("jm_diwen.png"));
		Sprite bottomSprite = new Sprite(0, 0, resource.getTextureRegion("jm_diwen.png"));
		Sprite midSprite = new Sprite(0, 0, resource.getTextureRegion("jm_diwen.png"));
		
		midSprite.setHeight(height-topSprite.getHeight()-bottomSprite.getHeight()+2);
		
		topSprite.setPosition(0, 0);
		midSprite.setPosition(0, topSprite.getHeight() - 1);
		bottomSprite.setPosition(0, height - bottomSprite.getHeight());
		
		AndviewContainer bgAndviewContainer = new AndviewContainer(topSprite.getWidth(),height);
		bgAndviewContainer.attachChild(topSprite);
		bgAndviewContainer.attachChild(midSprite);
		bgAndviewContainer.attachChild(bottomSprite);
		return bgAndviewContainer;
	}


	
	
	/**
	 * Builds a guidance bubble like createGuidanceBackGround, but from a single yd_1.png corner
	 * mirrored into all four corners, with NO_ARROW supported and the given text placed inside.
	 * Corners sit 1 px in from the left and top and 2 px in from the right and bottom. For a
	 * direction outside the six arrow codes, such as 3, the result is null and the text is never
	 * attached. Any bubble with an arrow pulses forever.
	 */
	public static AndviewContainer createGuidanceBackGroundContent(float width, float height, byte arrowDirection, String content) {
		// Created first because its width is needed to centre it. Its constructor position is
		// replaced once the container exists.
		Text messageText = new Text(3, 8, ResourceFacade.font_brown_18, content);
		
		AndviewContainer bg = new AndviewContainer(width, height);
		Sprite cornerLeftTop = new Sprite(1, 1, resource.getTextureRegion("yd_1.png"));
		bg.attachChild(cornerLeftTop);

		Sprite cornerRightTop = new Sprite(0, 0, resource.getTextureRegion("yd_1.png"));
		cornerRightTop.setFlippedHorizontal(true);
		cornerRightTop.setPosition(width - cornerRightTop.getWidth() - 2, 1);
		bg.attachChild(cornerRightTop);
		
		Sprite cornerLeftBottom = new Sprite(0, 0, resource.getTextureRegion("yd_1.png"));
		cornerLeftBottom.setFlippedVertical(true);
		cornerLeftBottom.setPosition(1, height - cornerLeftBottom.getHeight() -2);
		bg.attachChild(cornerLeftBottom);

		Sprite cornerRightBottom = new Sprite(0, 0, resource.getTextureRegion("yd_1.png"));
		cornerRightBottom.setFlippedHorizontal(true);
		cornerRightBottom.setFlippedVertical(true);
		cornerRightBottom.setPosition(width - cornerRightBottom.getWidth() - 2, cornerLeftBottom.getY());
		bg.attachChild(cornerRightBottom);

		Sprite yLeft = new Sprite(1, cornerLeftTop.getHeight(), cornerLeftTop.getWidth(),
				height - cornerLeftTop.getHeight() - cornerLeftBottom.getHeight(), resource.getTextureRegion("yd_y.png"));
		bg.attachChild(yLeft);

		Sprite xTop = new Sprite(cornerLeftTop.getWidth(), 1, width - cornerLeftTop.getWidth() - cornerRightTop.getWidth(), cornerLeftTop.getHeight(), resource
				.getTextureRegion("yd_x.png"));

		bg.attachChild(xTop);

		Sprite xBottom = new Sprite(cornerLeftBottom.getWidth(), cornerLeftBottom.getY(), width - cornerLeftBottom.getWidth() - cornerRightBottom.getWidth(),
				cornerLeftBottom.getHeight(), resource.getTextureRegion("yd_x.png"));
		xBottom.setFlippedVertical(true);
		bg.attachChild(xBottom);

		Sprite yRight = new Sprite(cornerRightTop.getX(), cornerRightTop.getHeight(), cornerRightTop.getWidth(), height - cornerRightBottom.getHeight() - cornerRightTop.getHeight(),
				resource.getTextureRegion("yd_y.png"));
		yRight.setFlippedHorizontal(true);
		bg.attachChild(yRight);

		Rectangle middle = new Rectangle(cornerLeftTop.getWidth(), cornerLeftTop.getHeight(), width - cornerLeftTop.getWidth() - cornerRightTop.getWidth(), height
				- cornerLeftTop.getHeight() - cornerLeftBottom.getHeight());
		middle.setColor(237.0f, 241.0f, 255, 1);
		bg.attachChild(middle);
		AndviewContainer finalContainer = null;
		Sprite arrow = new Sprite(0,0, resource.getTextureRegion("yd_corner1.png"));
		// Pointer placement by direction. Up rotates yd_corner1.png 90 degrees, centred at the
		// top. Down rotates it -90 degrees, 10 px above the box's bottom. Right mirrors it, 8 px
		// inside the box's right edge. Top-right mirrors it both ways, 40 px from the right edge.
		// Left leaves it unflipped at x = 0. NO_ARROW keeps the container at the box's own size.
		switch (arrowDirection) {
			case ARROW_UP:
				finalContainer = new AndviewContainer(width,20+height);
				arrow.setRotation(90);
				arrow.setPosition(width/2 - arrow.getWidth()/2,1);
				bg.setPosition(0,19);
				finalContainer.attachChild(bg);
				finalContainer.attachChild(arrow);
				break;
			case ARROW_DOWN:
				finalContainer = new AndviewContainer(width,20+height);
				arrow.setPosition(width/2 - arrow.getWidth()/2,bg.getHeight()-10);
				arrow.setRotation(-90);
				bg.setPosition(0,0);
				finalContainer.attachChild(bg);
				finalContainer.attachChild(arrow);
				break;
			case ARROW_RIGHT:
				finalContainer = new AndviewContainer(20+width,height);
				arrow.setFlippedHorizontal(true);
				arrow.setPosition(bg.getWidth()-8,height/2 - arrow.getHeight()/2);
				bg.setPosition(0,0);
				finalContainer.attachChild(bg);
				finalContainer.attachChild(arrow);
				break;
			case ARROW_TOP_RIGHT:
				finalContainer = new AndviewContainer(width,20+height);
				arrow.setFlippedHorizontal(true);
				arrow.setFlippedVertical(true);
				arrow.setPosition(width-40,0);
				bg.setPosition(0,19);
				finalContainer.attachChild(bg);
				finalContainer.attachChild(arrow);
				break;
				case ARROW_LEFT:
					finalContainer = new AndviewContainer(20+width,height);
					arrow.setPosition(0,bg.getHeight()/2 - arrow.getHeight()/2);
					bg.setPosition(19,0);
					finalContainer.attachChild(bg);
					finalContainer.attachChild(arrow);
					break;
				case NO_ARROW:
					finalContainer = new AndviewContainer(width,height);
					bg.setPosition(0,0);
					finalContainer.attachChild(bg);
					break;
		}
		
		if(null != finalContainer){

			finalContainer.attachChild(messageText);
			// The text sits at y = 28, below the 19 px top margin, when the pointer is above. It
			// sits just after the pointer plus 4 px when the pointer is on the left. In every
			// other case it is centred horizontally at y = 10. It is attached last, so it draws
			// over the box.
			if(arrowDirection==ARROW_UP){
				messageText.setPosition(width/2 - messageText.getWidth()/2,28);
			}else if(arrowDirection==ARROW_LEFT){
				messageText.setPosition(arrow.getWidth()+4,10);
			}else{
				messageText.setPosition(width/2 - messageText.getWidth()/2,10);
			}
			if(arrowDirection != NO_ARROW){
				// Each cycle scales the whole bubble from 1.0 down to 0.7 over 0.4 s and back over
				// 0.4 s, looping without end. The scaling is about the point a quarter of the
				// width across on the bottom edge. NO_ARROW bubbles stay still.
				IEntityModifier modifier = new LoopEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.4f, 1.0f, 0.7f, finalContainer.getWidth()/4, finalContainer.getHeight()), new ScaleAtModifier(0.4f, 0.7f, 1.0f, finalContainer.getWidth()/4, finalContainer.getHeight())));
				finalContainer.registerEntityModifier(modifier);
			}
		}
		return finalContainer;

	}
	
	/**
	 * Callback for the close buttons built by getBackground and getWhiteGray4RectWhitClose.
	 * close() runs on click, after the close sound is played.
	 */
	public static interface CloseListener {
		public void close();

	}
}
