/*
 * Plays a startup logo and then hands off to loading. playLogo loads the logo image into a texture
 * atlas, centres it fully transparent on the 800x480 screen, and starts a fade-in, hold and
 * fade-out sequence. When that sequence ends, game textures and configuration load on a background
 * thread through LRSGProcedure. The engine then switches to a LoadingScene and the logo texture is
 * unloaded. The LRSGGame passed to playLogo supplies the asset, while the one given to the
 * constructor drives resource loading.
 */
package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.GameScene;
import com.valmetor.game.uc.map.fight.ModifierListener;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class LogoScene extends GameScene {
	private static final String TAG = "LogoScene";
	private BitmapTextureAtlas logoTextureAtlas;
	private Sprite logoSprite;
	private TextureRegion logoTextureRegion;
	private LRSGProcedure mProcedure;
	private LRSGGame mLrsgGame;
	
	public LogoScene(LRSGGame mLrsgGame){
		this.mLrsgGame = mLrsgGame;
	}
	
	public void playLogo(LRSGGame mLrsgGame) {
		initSprite(mLrsgGame);
		addModifier();
	}

	private void initSprite(LRSGGame mLrsgGame) {
		logoTextureAtlas = new BitmapTextureAtlas(1024, 512,
				TextureOptions.BILINEAR);
		logoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(logoTextureAtlas, mLrsgGame,
						"gfx/texture/oplogo.png", 0, 0);
		GameContext.getEngine().getTextureManager()
				.loadTexture(logoTextureAtlas);
		logoSprite = new Sprite(0, 0, logoTextureRegion);
		// Centres the sprite on the 800x480 logical screen using its own size; alpha 0 keeps it
		// invisible until the fade begins.
		logoSprite.setPosition(400f - logoSprite.getWidth() / 2,
				240f - logoSprite.getHeight() / 2);
		logoSprite.setAlpha(0f);
		attachChild(logoSprite);
	}

	private void addModifier() {
		IEntityModifier modifier01 = new SequenceEntityModifier(
				new AlphaModifier(1, 0f, 1f), new AlphaModifier(1, 1f, 1f), new AlphaModifier(1, 1f, 0f));
		// Chains three one-second AlphaModifiers (0 to 1, held at 1, then 1 to 0), so the logo is
		// on screen for three seconds in total.
		final IEntityModifier modifier02 = new SequenceEntityModifier(
				new AlphaModifier(1, 0f, 1f), new AlphaModifier(1, 1f, 1f), new AlphaModifier(1, 1f, 0f));
		modifier01.addModifierListener(new ModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}
			
			@Override
			public void modifierFinished() {
				attachChild(logoSprite);
				logoSprite.registerEntityModifier(modifier02);
			}
		});
		modifier02.addModifierListener(new ModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}
			
			@Override
			public void modifierFinished() {
				// Resource loading starts first, then the scene switches; the logo texture is
				// unloaded only after this scene is no longer the one being drawn.
				loadGameResource(mLrsgGame);
				LoadingScene mLoadingScene = new LoadingScene();
				GameContext.getEngine().setScene(mLoadingScene);
				unLoadTexture();
			}
		});
		logoSprite.registerEntityModifier(modifier02);
	}
	
	private void loadGameResource(LRSGGame mLrsgGame){
		mProcedure = new LRSGProcedure(mLrsgGame);
		// Texture and config loading run off the calling thread; a config failure is only logged,
		// and the scene switch does not wait for loading to finish.
		new Thread(new Runnable(){

			@Override
			public void run() {
				mProcedure.loadTexture();
				if(!mProcedure.loadingGameConfig()){
					AndLog.e(TAG, "加载游戏配置失败！");
				}				
			}
			
		}).start();
	}
	
	private void unLoadTexture(){
		GameContext.getEngine().getTextureManager().unloadTexture(logoTextureRegion.getTexture());
	}
}
