// Stand-in for the UC game SDK's (cn.uc.gamesdk) callback interface; the real SDK is an outside service not available here.
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int statuscode, T data);
}
