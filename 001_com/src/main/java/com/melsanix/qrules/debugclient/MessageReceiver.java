package com.melsanix.qrules.debugclient;

/**
 * The implementation of this interface should contain a callback method
 * which will be called by the ReteDebugClient when a new message has
 * been received.
 */
public interface MessageReceiver {
	/**
	 * Called by the ReteDebugClient after receiving a message.
	 * @param mesg String representing the message received from the debug server
	 */
	public void messageReceived(String mesg);
}
