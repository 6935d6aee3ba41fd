package com.valmetor.game.uc.map.fight;

/**
 * 托管AI系统接口
 * 
 */
public interface IAISystem {
	/** 是否托管 */
	public boolean isEntrusted();

	/** 调用后托管状态开始 */
	public void onStartEntrusted();

	/** 本方回合结束 */
	public void onRoundOver();
}
