package com.valmetor.game.uc.avatar;

/**
 * 外观配置信息.
 * 
 */
public interface AvatarConfig {

    /** 默认外观 */
    String getDefaultAppearance(AvatarAnchor anchor);
}
