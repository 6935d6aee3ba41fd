// Stand-in for the UC game SDK's (cn.uc.gamesdk) login face type; only the type the game passes.
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
