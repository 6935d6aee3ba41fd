/*
 * Maps anchors to default animation files: five are fixed, and eight come from the constructor
 * arguments. Construction also preloads a fixed list of animation files. getDefaultAppearance
 * returns null for any unmapped anchor, and AvatarSprite.refresh skips those.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.game.uc.GameContext;

import java.util.HashMap;

/**
 * 设置默认外形
 */
public class DefaultAvatarConfig implements AvatarConfig {
	HashMap<AvatarAnchor, String> defaultApearance = new HashMap<AvatarAnchor, String>();

	public DefaultAvatarConfig(
			// headwear - cloth - handguard - mount - weapon - hair -
			// eye- mouth
			String headwear, String cloth, String handguard, String horse,
			String weapon, String hair, String eye,String mouth) {

		// Null arguments are stored as given; refresh treats null or empty values as no default.
		defaultApearance.put(AvatarAnchor.nakeBody, "st001001.ani");
		defaultApearance.put(AvatarAnchor.head, "nd001001.ani");
		defaultApearance.put(AvatarAnchor.cheek, "sh001001.ani");
		defaultApearance.put(AvatarAnchor.hand, "ys001001.ani");
		defaultApearance.put(AvatarAnchor.handguard, handguard);
		defaultApearance.put(AvatarAnchor.brows, "mm001008.ani");
		defaultApearance.put(AvatarAnchor.headwear, headwear);
		defaultApearance.put(AvatarAnchor.cloth, cloth);
		defaultApearance.put(AvatarAnchor.horse, horse);
		defaultApearance.put(AvatarAnchor.weapon, weapon);
		defaultApearance.put(AvatarAnchor.hair, hair);
		defaultApearance.put(AvatarAnchor.eye, eye);
		defaultApearance.put(AvatarAnchor.mouth, mouth);

		// 加载默认外形的ani
		String ani[] = { "st001001.ani", "nd001001.ani",

		"sh001001.ani", "ys001001.ani", "mm001008.ani", "mm001001.ani",

		"yz001001.ani", "bqall001001.ani", "yj001008.ani",

		"yf001001.ani", "wq001024.ani", "yz001001.ani", "yf001011.ani",
				"zq001008.ani" };
		// Runs on every construction, so each new config loads the whole list again.
		for (String aniName : ani) {
			GameContext.mLrsgProcedure.loadAni(aniName);
		}
	}

	@Override
	public String getDefaultAppearance(AvatarAnchor anchor) {
		return defaultApearance.get(anchor);
	}

}
