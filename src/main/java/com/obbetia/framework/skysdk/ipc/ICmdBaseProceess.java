/*
 * Declares three ways to pass a SkyCmdURI command with a byte payload for a connector listener;
 * only execCommand returns a byte result.
 */
package com.obbetia.framework.skysdk.ipc;

public interface ICmdBaseProceess {	
	public byte[] execCommand(SkyApplication.SkyCmdConnectorListener connectorListener, SkyCmdURI command, byte[] values);
	public void sendCommand(SkyApplication.SkyCmdConnectorListener connectorListener, SkyCmdURI command, byte[] values); 
	public void broadcastCmd(SkyApplication.SkyCmdConnectorListener connectorListener, SkyCmdURI command, byte[] values);
}
