package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.schema.SkyCmdByte;

public abstract class SkyCmdTransporter {

	protected static final String SERVICE_BROADCAST_ACTION = "com.obbetia.elraro.servicebroadcast";
	// Only apps holding this permission (signature level, see the manifest) may send or receive it.
	protected static final String SERVICE_BROADCAST_PERMISSION = "com.obbetia.elraro.permission.SERVICE_BROADCAST";
	
	protected SkyCmdReceiver cmdReceiver;
	protected int transporterID = -1;
	
	
	public SkyCmdTransporter(){
		
	}
	
	public SkyCmdTransporter(int tid){
		transporterID = tid;
	}
	
	public void setTransporterID(int tid){
		transporterID = tid;
	}

	/**
	 * 发送命令
	 * @param targetTransporterid
	 * @param header
	 * @param body
	 */
	abstract public void send(int targetTransporterid, byte[] header, byte[] body);
	
	/**
	 * 广播发送命令
	 * @param header
	 * @param body
	 */
	abstract public void broadcast(byte[] header, byte[] body);
	
	/**
	 * 发送命令，带回执确认
	 * @param targetTransporterid
	 * @param header
	 * @param body
	 * @return
	 */
	abstract public SkyCmdByte sendWithAck(int targetTransporterid, byte[] header, byte[] body);
	
	/**
	 * 退出释放资源
	 */
	abstract public void onDestroy();
	
	
	/**
	 * 获取传输器id
	 * @return
	 */
	abstract public int getTransportId();
	
	public void setReceiver(SkyCmdReceiver receiver) {
		this.cmdReceiver = receiver;
	}

	
	public interface SkyCmdReceiver{
		/**
		 * the funciton will be called by other databoard.
		 * @param from
		 * @param header
		 * @param body
		 */
		void onReceive(int from, byte[] header, byte[] body);
		
		SkyCmdByte onReceiveSync(int from, byte[] header, byte[] body);
	}
}
