/*
 * Base for pay channels: each public entry point wraps its arguments in a Message and passes it to
 * SendMessage, and OnHandlerMessage unpacks it and calls the matching abstract deal or do method,
 * so a subclass implements only the channel work. The holder classes carry multi-argument calls
 * through Message.obj, and a subclass can override OnHandlerMessage to add codes of its own.
 */
package com.games.gp.sdks.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.games.gp.sdks.HandlerAble;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks._Callback;

import java.util.List;

public abstract class PayBase extends HandlerAble {
	/**
	 * Codes for the queued operations; a subclass adding codes must avoid these values.
	 */
	private static final int MSG_DO_INIT = 0x9001;
	private static final int MSG_DO_BUY = 0x9002;
	private static final int MSG_DO_UPGRADE_MONTH = 0x9004;
	private static final int MSG_DO_CHECK_MULMONTH = 0x9005;
	private static final int MSG_DO_GET_CHARGE_DETAILS = 0x9006;


	public static final int REQUEST_BUY = 7901;


	/**
	 * Carries upgradeMonthCharge's three arguments through Message.obj.
	 */
	static class UpgardeInfo{
		public BuyInfo newInfo;
		public BuyInfo oldInfo;
		public PayCallback callback;
	}

	static class GetChargeDetailsInfo{
		public List<BuyInfo> infos;
		public _Callback callback;
	}

	static class CheckMulMonthInfo{
		public List<BuyInfo> infos;
		public PayCallback callback;
	}

    public void InitPay(Activity activity){
    	Message msg = new Message();
    	msg.what = MSG_DO_INIT;
    	msg.obj = activity;
    	SendMessage(msg);
    }
    
    public void Buy(BuyInfo buyInfo){
    	Message msg = new Message();
    	msg.what = MSG_DO_BUY;
    	msg.obj = buyInfo;
    	SendMessage(msg);
    }

	public void CheckMulMonthValidate(List<BuyInfo> buyInfos,PayCallback callback){
		Message msg = new Message();
    	msg.what = MSG_DO_CHECK_MULMONTH;
    	CheckMulMonthInfo cm = new CheckMulMonthInfo();
    	cm.callback = callback;
    	cm.infos = buyInfos;
    	msg.obj = cm;
    	SendMessage(msg);
	}

	protected abstract void doUpgradeMonthCharge(BuyInfo oldData,BuyInfo newData,PayCallback callback);

	protected abstract void doCheckMulMonthValidate(List<BuyInfo> infos,PayCallback callback);
    
	protected abstract void dealInit(Activity activity);
	
	protected abstract void dealBuy(BuyInfo data);
	public abstract boolean onHandleActivityResult(int requestCode, int resultCode, Intent data);

	public void upgradeMonthCharge(BuyInfo oldData,BuyInfo newData,PayCallback callback){
    	Message msg = new Message();
    	msg.what = MSG_DO_UPGRADE_MONTH;
    	UpgardeInfo ui = new UpgardeInfo();
    	ui.newInfo = newData;
    	ui.oldInfo = oldData;
    	ui.callback = callback;
    	msg.obj = ui;
    	SendMessage(msg);
	}
	@Override
	protected void OnHandlerMessage(Message msg) {
		// Unknown codes are ignored, so a subclass can call this first and then handle its own
		// codes.
		switch(msg.what){
		case MSG_DO_INIT:
			dealInit((Activity)msg.obj);
			break;
		case MSG_DO_BUY:
			dealBuy((BuyInfo)msg.obj);
			break;
		case MSG_DO_UPGRADE_MONTH:
			UpgardeInfo ui = (UpgardeInfo)msg.obj;
			// The holder stores new before old, but the abstract method takes the old info first.
			doUpgradeMonthCharge(ui.oldInfo,ui.newInfo,ui.callback);
			break;
		case MSG_DO_CHECK_MULMONTH:
			CheckMulMonthInfo cm = (CheckMulMonthInfo)msg.obj;
			doCheckMulMonthValidate(cm.infos,cm.callback);
			break;
		case MSG_DO_GET_CHARGE_DETAILS:
			GetChargeDetailsInfo info = (GetChargeDetailsInfo)msg.obj;
			doGetChargesDetailLogic(info.infos, info.callback);
			break;
		}
	}

	/**
	 * Default for channels without charge details: answers with a null result, and a subclass
	 * overrides it to supply details.
	 */
	public void doGetChargesDetailLogic(List<BuyInfo> infos,_Callback callback) {
		if(callback != null) {
			callback.OnResult(null);
		}
	}
	
	/**
	 * Declared final so every request passes through the message queue before reaching
	 * doGetChargesDetailLogic.
	 */
	public final void doGetChargesDetail(List<BuyInfo> infos,_Callback callback) {
		Logger.e("doGetChargesDetail");
		Message msg = new Message();
    	msg.what = MSG_DO_GET_CHARGE_DETAILS;
    	GetChargeDetailsInfo cm = new GetChargeDetailsInfo();
    	cm.callback = callback;
    	cm.infos = infos;
    	msg.obj = cm;
    	SendMessage(msg);
	}
}
