// Stand-in for the UC game SDK's (cn.uc.gamesdk) exception thrown when the float button can't be made or shown.
package cn.uc.gamesdk;

public class UCFloatButtonCreateException extends Exception {
	private static final long serialVersionUID = 1L;

	public UCFloatButtonCreateException(String message) {
		super(message);
	}
}
