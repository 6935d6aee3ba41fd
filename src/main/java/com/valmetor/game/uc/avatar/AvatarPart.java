/*
 * An abstract equipment part for an avatar. It reports where it is equipped, its slot position,
 * its anchors, its remaining days (0 means permanent), its appearance IDs and its army, attack,
 * life, defence and XianGong bonuses.
 */
package com.valmetor.game.uc.avatar;

public abstract class AvatarPart {
	
	/**
	 * 获取当前配件所装备的位置
	 */
	public abstract AvatarFigure getEquipTarget();
	
	/**
	 * Package-private, so only classes in this package can reassign the equip target.
	 */
	abstract void setEquipTarget(AvatarFigure af);

	/**
	 * 获取组件的剩余天数<br>
	 * 0表示永久有效
	 */
	public abstract short getLeftDay();

	/**
	 * 获取行为的名字<br>
	 * 用来定位相应的动作图片<br>
	 * 如攻击动作的名字有att、atk等<br>
	 * 这个method用来获取攻击动作的名字
	 */
	public abstract String[] getAppearanceID();

	/**
	 * 获取此部件的位置
	 */
	public abstract AvatarFigure.Position getPosition();

	/**
	 * 获取与其他AvatarAnchor的关系信息
	 */
	public abstract AvatarAnchor[] getAvatarAnchor();

	/**
	 * 带兵增加值
	 */
	public abstract int getArmy();
	
	/**
	 * 攻击增加值
	 */
	public abstract int getAtk();
	
	/**
	 * 生命增加值
     */
	public abstract int getLife();
	
	/**
	 * 防御增加值
	 */
	public abstract int getDef();
	
	/**
	 * 献功增加值
	 */
	public abstract int getXianGong();

}
