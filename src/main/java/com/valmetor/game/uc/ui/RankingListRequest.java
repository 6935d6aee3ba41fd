/*
 * Sends six ranking requests through the game client: types 0 and 1 for each of the attack,
 * assistant and wealth commands. When a response has response code 0, it unpacks the response's
 * parallel field lists into typed lists and passes them to the RankingList's matching init method.
 * All callbacks and the not-connected path write the single mIsSuccess flag. requestRankingList
 * returns that flag as it stands when its loop ends, so the last writer before then decides the
 * result.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;

public class RankingListRequest{
	private final String TAG="RankListFacade";
	private RankingList mRankingList;
	/**
	 * Set true by any response with code 0; set false by a send failure, a nonzero response code
	 * or a missing connection.
	 */
	private boolean mIsSuccess;
	public RankingListRequest(RankingList rankingList){
		mRankingList=rankingList;
	}
	/**
	 * Two types times three commands gives six requests, sent in order: attack, assistant, wealth
	 * for type 0, then the same for type 1.
	 */
	public boolean requestRankingList() {
		for(byte i=0;i<2;i++){
			requestRankList(i,CommandID.request_atk_ranklist);
			requestRankList(i,CommandID.request_assistant_ranklist);
			requestRankList(i,CommandID.request_wealth_ranklist);
		}
		return mIsSuccess;
	}
	/**
	 * The callback captures type and commandId, so each response is routed to the setter for the
	 * command that produced it and tagged with the requested type.
	 */
	private void requestRankList(final byte type,final CommandID commandId) {
		Request request = RequestFactory.createRequest(commandId);
		// Field key 10 carries the requested type byte.
		request.addField(new Field((byte) 10, type));
		request.Callback=new Request.Callback(){
			@Override
			public void onSendFailed(Transaction paramTransaction) {
				AndLog.d(TAG,"排行榜请求失败");
				mIsSuccess=false;
			}

			@Override
			public void onResponseReceived(Transaction paramTransaction) {
				Response response = paramTransaction.response();
				byte errorCode = response.getByteFieldValue(FieldType.ResponseCode
						.getValue());
				// Code 0 means success; the command that sent the request picks which of the three
				// setters unpacks the body.
				if(errorCode==0){
					if(commandId==CommandID.request_atk_ranklist){
						setAtkRankList(response,type);
					}else if(commandId==CommandID.request_assistant_ranklist){
						setAssistantRankList(response,type);
					}else if(commandId==CommandID.request_wealth_ranklist){
						setWealthRankList(response,type);
					}
					mIsSuccess=true;
				}else{
					AndLog.d(TAG,"排行榜请求失败");
					mIsSuccess=false;
				}
			}
		};
		
		try {
			GameContext.getClient().sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			// The flag is cleared here as well, so a missing connection reads as failure to the
			// caller.
			GameContext.debugToast("无网络链接，无法请求排行榜");
			mIsSuccess=false;
		}
	}
	/**
	 * Reads five parallel lists under keys 10 to 14 and walks them by index up to the size of the
	 * id list. For example, 3 ids take entries 0 to 2 from every other list, so each list must be
	 * at least that long. Nothing is handed over when mRankingList is null.
	 */
	private void setAtkRankList(Response response,byte type){
		ArrayList<Field> idList = response.getFields((byte) 10);
		ArrayList<Field> nameList = response.getFields((byte) 11);
		ArrayList<Field> atkList = response.getFields((byte) 12);
		ArrayList<Field> levelList = response.getFields((byte) 13);
		ArrayList<Field> countryList = response.getFields((byte) 14);
		ArrayList<Long> ids=new ArrayList<Long>();
		ArrayList<String> names=new ArrayList<String>();
		ArrayList<Integer> atks=new ArrayList<Integer>();
		ArrayList<Integer> levels=new ArrayList<Integer>();
		ArrayList<Byte> countrys=new ArrayList<Byte>();
		for(int i=0;i<idList.size();i++){
			ids.add(idList.get(i).getLong());
			names.add(nameList.get(i).getString());
			atks.add(atkList.get(i).getInt());
			levels.add(levelList.get(i).getInt());
			countrys.add(countryList.get(i).getByte());
		}
		if(mRankingList!=null){
			mRankingList.initAtkRankList(type,ids,names,atks,levels,countrys);
		}
	}
	/**
	 * Same layout as the attack list, except key 13 is read as experience and key 14 as a master
	 * name string.
	 */
	private void setAssistantRankList(Response response,byte type){
		ArrayList<Field> idList = response.getFields((byte) 10);
		ArrayList<Field> nameList = response.getFields((byte) 11);
		ArrayList<Field> atkList = response.getFields((byte) 12);
		ArrayList<Field> expList = response.getFields((byte) 13);
		ArrayList<Field> masterNameList = response.getFields((byte) 14);
		ArrayList<Long> ids=new ArrayList<Long>();
		ArrayList<String> names=new ArrayList<String>();
		ArrayList<Integer> atks=new ArrayList<Integer>();
		ArrayList<Integer> exps=new ArrayList<Integer>();
		ArrayList<String> masterNames=new ArrayList<String>();
		for(int i=0;i<idList.size();i++){
			ids.add(idList.get(i).getLong());
			names.add(nameList.get(i).getString());
			atks.add(atkList.get(i).getInt());
			exps.add(expList.get(i).getInt());
			masterNames.add(masterNameList.get(i).getString());
		}
		if(mRankingList!=null){
			mRankingList.initAssistantList(type,ids,names,atks,exps,masterNames);
		}
	}
	/**
	 * Same layout as the attack list, except key 12 is read as gold.
	 */
	private void setWealthRankList(Response response,byte type){
		ArrayList<Field> idList = response.getFields((byte) 10);
		ArrayList<Field> nameList = response.getFields((byte) 11);
		ArrayList<Field> goldList = response.getFields((byte) 12);
		ArrayList<Field> levelList = response.getFields((byte) 13);
		ArrayList<Field> countryList = response.getFields((byte) 14);
		ArrayList<Long> ids=new ArrayList<Long>();
		ArrayList<String> names=new ArrayList<String>();
		ArrayList<Integer> golds=new ArrayList<Integer>();
		ArrayList<Integer> levels=new ArrayList<Integer>();
		ArrayList<Byte> countrys=new ArrayList<Byte>();
		for(int i=0;i<idList.size();i++){
			ids.add(idList.get(i).getLong());
			names.add(nameList.get(i).getString());
			golds.add(goldList.get(i).getInt());
			levels.add(levelList.get(i).getInt());
			countrys.add(countryList.get(i).getByte());
		}
		if(mRankingList!=null){
			mRankingList.initWealthRankList(type,ids,names,golds,levels,countrys);
		}
	}
}
