// Stand-in for the UC game SDK's (cn.uc.gamesdk) orientation setting; only the value the game passes.
package cn.uc.gamesdk;

public enum UCOrientation {
	PORTRAIT
}
