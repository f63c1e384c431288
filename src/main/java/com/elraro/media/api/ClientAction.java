package com.elraro.media.api;

public class ClientAction{
	
	/**
	 * Constant names must match actionType strings exactly, since valueOf parses them.
	 */
	public static enum actType{
		//应用自己的客户端activity
		playerActivity,
		//收到广播 自己作数据处理
		playerBroadcast,
		//直接作为一个application 启动
		 apk,
		 //http请求
		 http,
		 //系统控制,发送本地广播 
		 command
	}

	public String actionType;
	
	public String actionParams;
	
	public String actionTarget;
	
	public String actionTargetParams;

}
