// Stand-in for the UC game SDK's (cn.uc.gamesdk.info) pair of feature switches given with the game parameters.
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	private final boolean mFirst;
	private final boolean mSecond;

	public FeatureSwitch(boolean first, boolean second) {
		mFirst = first;
		mSecond = second;
	}
}
