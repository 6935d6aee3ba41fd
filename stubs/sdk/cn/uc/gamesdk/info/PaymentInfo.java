// Stand-in for the UC game SDK's (cn.uc.gamesdk.info) payment request given to pay.
package cn.uc.gamesdk.info;

public class PaymentInfo {
	private String mCustomInfo;
	private float mAmount;

	public void setCustomInfo(String customInfo) {
		mCustomInfo = customInfo;
	}

	public void setAmount(float amount) {
		mAmount = amount;
	}

	public float getAmount() {
		return mAmount;
	}
}
