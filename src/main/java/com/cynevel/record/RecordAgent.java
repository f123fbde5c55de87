package com.cynevel.record;

import android.content.Context;
import android.os.Handler;

import com.cynevel.record.utils.SharedUtils;

public class RecordAgent {
	
	private static NetworkManger mNetworkManger = null;
	
	private static boolean isQP = false;
	
	private static boolean isOnlineGame = false;
	
	public static boolean isQP() {
		return isQP;
	}

	public static void setQP(boolean isQP) {
		RecordAgent.isQP = isQP;
	}

	public static boolean isOnlineGame() {
		return isOnlineGame;
	}

	public static void setOnlineGame(boolean isOnlineGame) {
		RecordAgent.isOnlineGame = isOnlineGame;
	}

	/**
	 * 系统sdk初始化的时候调用
	 * @param cx
	 */
	public static void init(Context cx){
        // Runs only while no manager exists, so repeated calls do nothing until exit() clears it.
        if(mNetworkManger == null){
        	mNetworkManger = new NetworkManger(cx);
        	mNetworkManger.sendInit();
        	android.os.Handler handler = new Handler(cx.getMainLooper());
	    	// The "a1" operation is posted to the main looper 5000 ms after sendInit, so it goes out
	    	// after the init upload is started, unless exit() has ended the session by then.
	    	handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(mNetworkManger != null)
						mNetworkManger.sendOperate("a1","");
				}
			}, 5000);
	    	sendAppSign(cx);
		}
	}
	
	
	private static void sendAppSign(Context cx) {
	}
	
	public static String getAuit(Context ctx){
		return SharedUtils.getUserId(ctx);
	}
	
	/**
	 * 游戏调用sdk退出游戏的时候调用此接口
	 */
	public static void exit(){
		if(mNetworkManger != null){
			mNetworkManger.sendOperate("exit", "");
		}
		// Clearing the manager lets a later init() build a new one and send init again.
		mNetworkManger = null;
	}
	
	public native static String nativeGetMD5Value(Context ctx);
}
