/*
 * Picks the statistics upload endpoints. getUrlInit returns the address for the initial info
 * upload and getUrlOP returns the one for operation data. Each choice reads RecordAgent's static
 * QP and online-game flags at call time, so those flags must be set before a URL is read.
 */
package com.cynevel.record.constant;

import com.cynevel.record.RecordAgent;

public class NetConstant {
	private static final String URL_INIT = "https://uc.record-stats.example/api.php?s=/Statistics/uploadInfo";
	private static final String URL_OP = "https://uc.record-stats.example/api.php?s=/Statistics/uploadOpData";
	
	private static final String URL_INIT_QP = "https://uc.online-stats.example/api.php?s=/Statistics/uploadInfo";
	private static final String URL_OP_QP = "https://uc.online-stats.example/api.php?s=/Statistics/uploadOpData";
	
	private static final String URL_INIT_ONLINE = "https://uc.online-stats.example/api.php?s=/Statistics/uploadInfo";
	private static final String URL_OP_ONLINE = "https://uc.online-stats.example/api.php?s=/Statistics/uploadOpData";
	
	public static String getUrlInit(){
		
		// QP is checked before the online-game flag, so when both are set the QP address wins;
		// with neither set the record-stats default is used.
		if (RecordAgent.isQP()){
			
			return URL_INIT_QP;
		}
		
		if (RecordAgent.isOnlineGame()){
			
			return URL_INIT_ONLINE;
		}
		
		return URL_INIT;
	}
	
	public static String getUrlOP(){
		
		if (RecordAgent.isQP()){
			
			return URL_OP_QP;
		}
		
		if (RecordAgent.isOnlineGame()){
			
			return URL_OP_ONLINE;
		}
		
		return URL_OP;
		
	}
}
