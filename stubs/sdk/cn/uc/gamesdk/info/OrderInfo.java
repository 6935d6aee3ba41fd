// Stand-in for the UC game SDK's (cn.uc.gamesdk.info) order handed to the pay callback; the stand-in makes one only for a payment a test has set to be paid.
package cn.uc.gamesdk.info;

public class OrderInfo {
	private final String mOrderId;
	private final float mOrderAmount;
	private final int mPayWay;
	private final String mPayWayName;

	public OrderInfo(String orderId, float orderAmount, int payWay, String payWayName) {
		mOrderId = orderId;
		mOrderAmount = orderAmount;
		mPayWay = payWay;
		mPayWayName = payWayName;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public float getOrderAmount() {
		return mOrderAmount;
	}

	public int getPayWay() {
		return mPayWay;
	}

	public String getPayWayName() {
		return mPayWayName;
	}
}
