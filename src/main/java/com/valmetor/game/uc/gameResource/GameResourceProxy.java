/*
 * A single shared object holds the player's resource amounts. Reads come from an in-memory
 * GameResource, and changes are also written to the resource database that GameContext exposes.
 * offset applies a signed change only when the result stays non-negative. If food or army sits
 * exactly at its GameContext maximum before the change, offset first sends an hour_harvest request
 * to the server, and spending money also triggers a sync to the server. offsetMoneyNotSyn makes
 * the same bounded change without the cap request or the server sync.
 */
package com.valmetor.game.uc.gameResource;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;

public class GameResourceProxy
{
	private static final String TAG = "GameResourceProxy";
	private GameResource mResource;
	
	public static final GameResourceProxy getInstance(){return instance;};
	/**
	 * Created eagerly when the class loads, so every caller of getInstance shares this one
	 * GameResource.
	 */
	private static final GameResourceProxy instance = new GameResourceProxy();
		
	private GameResourceProxy()
	{
		mResource = new GameResource();
	}
	
	public int getGameResource(GameResourceType type)
	{
		return mResource.get(type);
	}
	
	public void initGameResource(GameResourceType type,int number)
	{
		initGameResource(type, number, true);
	}
	
	/**
	 * With writeDB false, only the in-memory amount changes and the database keeps whatever it
	 * held before.
	 */
	public void initGameResource(GameResourceType type,int number,boolean writeDB)
	{
		AndLog.d(TAG, "init "+type+" to "+number);
		mResource.set(type, number);
		if(writeDB)
			GameContext.getGameResourceDatabase().setResource(type, number);
	}
	
	public boolean offset(GameResourceType type, int offset)
	{
		//数值没有变化 直接返回true
		if(offset == 0)
			return true;
		//只在食物达到最大值的时候，才去请求recover
		if(type == GameResourceType.food&&getGameResource(type) == GameContext.foodMax)
		{
			requestResourceRecover(GameResourceType.food);
		}
		//兵员到达上限的时候请求recover
		if(type == GameResourceType.army&&getGameResource(type) == GameContext.armyMax)
		{
			requestResourceRecover(GameResourceType.army);
		}	
		
		
		// Example: amount 30 with offset -50 gives -20, so nothing changes and false is returned;
		// offset -30 reaches 0 and succeeds.
		int num = mResource.get(type);
		if(num + offset >= 0)
		{
			num = mResource.offset(type, offset);
			AndLog.d(TAG, "change "+type+" to "+num);	
			GameContext.getGameResourceDatabase().setResource(type, num);
			if(type==GameResourceType.money && offset<0)
				GameContext.mLrsgProcedure.synchrodataToServer(false,true);//有支出，就把钱同步到服务器
			return true;
		} 
		AndLog.d(TAG, "change "+type+" failed.Not Enough!current is "+num+",offset="+offset);
		return false;
	}		
	/**
	 * Field key 10 carries 0 for food or 1 for army; other types send the request with no extra
	 * field. Failures are only logged, so the caller's offset still proceeds.
	 */
	private void requestResourceRecover(GameResourceType type){
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory.createRequest(CommandID.hour_harvest);
		switch (type) {
		case food:
			request.addField(new Field((byte)10, (byte)0));				
			break;
		case army:
			request.addField(new Field((byte)10, (byte)1));
			break;
		default:
			break;
		}
		request.Callback = new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction transaction) {
					AndLog.d(TAG, "收获请求发送失败");
			}
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				// A nonzero response code is only logged; the local amount is not adjusted here.
				byte code = transaction.getResponse().getField(FieldType.ResponseCode).getByte();
                if(code != 0)
                	AndLog.d(TAG, "收获请求发送失败Food");
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d(TAG, "联网不成");
			e.printStackTrace();
		}
	}
	/**
	 * Makes the same bounded change as offset but skips the cap request and the server sync, even
	 * when money is spent.
	 */
	public boolean offsetMoneyNotSyn(GameResourceType type, int offset)
	{
		//数值没有变化 直接返回true
		if(offset == 0)
			return true;
		int num = mResource.get(type);
		if(num + offset >= 0)
		{
			num = mResource.offset(type, offset);
			GameContext.getGameResourceDatabase().setResource(type, num);
			return true;
		} 
		AndLog.d(TAG, "change "+type+" failed.Not Enough!current is "+num+",offset="+offset);
		return false;
	}	
	/**
	 * This is an inner, non-static class, so creating one needs an enclosing GameResourceProxy
	 * instance.
	 */
	public class ConsumeException extends Exception
	{
		private static final long serialVersionUID = 1722049584500012352L;
		
		public ConsumeException(String string){
			super(string);
		}
		
		public ConsumeException(){
			this("");
		}		
	}
}
