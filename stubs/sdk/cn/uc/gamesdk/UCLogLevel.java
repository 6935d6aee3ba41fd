// Stand-in for the UC game SDK's (cn.uc.gamesdk) log level; only the level the game passes.
package cn.uc.gamesdk;

public enum UCLogLevel {
	ERROR
}
