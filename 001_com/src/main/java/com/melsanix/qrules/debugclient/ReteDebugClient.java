package com.melsanix.qrules.debugclient;

import com.melsanix.qrules.debug.BreakPoint;
import com.melsanix.qrules.debug.DebugEventHandler;
import com.melsanix.qrules.debug.EventQueue;
import com.melsanix.qrules.debug.FiringQueue;
import com.melsanix.qrules.debug.WorkingMemoryObjectDetail;
import com.melsanix.qrules.debug.WorkingMemoryObjectHolder;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * ReteDebugClient interface defines all debugging commands that can be
 * issued on a debug server.
 */

public interface ReteDebugClient
{
	// =========================================================================
	// Debugging Commands

	/**
	 * Method that accomplishes resume of a paused debugging session.
	 * @return true if the command seems to succeed else false
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public boolean resume() throws RemoteException;

	/**
	 * Method that accomplishes pause of the ongoing debugging session.
	 * @return true if the command seems to succeed else false
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public boolean pause() throws RemoteException;

	/**
	 * Method that accomplishes the setting of break point.
	 * @param bp This object contains the break point name and rule name
	 * @return true if the command seems to succeed else false
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public boolean setBreakPoint(BreakPoint bp) throws RemoteException;

	/**
	 * Method that accomplishes the unsetting of break point.
	 * @param bp This object contains the break point name and rule name
	 * @return true if the command seems to succeed else false
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public boolean unsetBreakPoint(BreakPoint bp) throws RemoteException;

	/**
	 * Method that accomplishes the resuming the debugging session temporarily
	 * until another break point occurs, a firing completes or an error occurs.
	 * @return true if the command seems to succeed else false
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public boolean stepNext() throws RemoteException;

	/**
	 * Method that accomplishes the stepping out of the current rule's Fire
	 * mechanism.
	 * @return true if the command seems to succeed else false
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public boolean stepOut() throws RemoteException;

	/**
	 * Method that accomplishes the stepping over the Fire mechanism of the next
	 * rule in the firing queue.
	 * @return true if the command seems to succeed else false
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public boolean stepOver() throws RemoteException;

	/**
	 * Method that accomplishes the stopping of the current debugging
	 * session.
	 * @return true if the command seems to succeed else false
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public boolean stop() throws RemoteException;

	/**
	 * Method that returns the objects that are currently present in
	 * working memory.
	 * @return List of Working memory objects
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public List getWorkingMemory() throws RemoteException;

	/**
	 * Method that returns the contents of the variables.
	 * @return List of variable details
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public List getVariables() throws RemoteException;

	/**
	 * Method that returns the values of an object in the working memory.
	 * @param wmoh This object contains the object-id and exact object value
	 * @return Object details
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public WorkingMemoryObjectDetail
			getWorkingMemoryObjectDetail(WorkingMemoryObjectHolder wmoh)
			throws RemoteException;

	/**
	 * Method that returns the current firing queue or the rules to be fired.
	 * @return the current firing queue or the rules to be fired
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public FiringQueue getFiringQueue() throws RemoteException;

	/**
	 * Method that returns the current event records while debugging.
	 * @return the current event records while debugging
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public EventQueue getEventQueue() throws RemoteException;

	/**
	 * Method that returns the current rule statistics
	 * @return the current rule statistics
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public Map getRuleStatistics() throws RemoteException;

	/**
	 * Method that accomplishes the clearing of all break points set
	 * so far.
	 * @return true if the command seems to succeed else false
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public boolean clearAllBreakPoints() throws RemoteException;

	/**
	 * Method that accomplishes resume of a paused debugging session without
	 * stop events.
	 * @return true if the command seems to succeed else false
	 * @throws RemoteException exception that occurs during this remote call
	 */
	public boolean resumeWithoutStop() throws RemoteException;


	/**
	 * @return MessageReceiver for asynchronous messages.
	 */
	public MessageReceiver getMessageReceiver();

	/**
	 * Registers the event handler for all the Asynchronous events
	 * that could occur.
	 *
	 * @param eventHandler DebugEventHandler that is able to handle
	 * all the Asynchronous events that could occur.
	 */
	public void registerEventHandler(DebugEventHandler eventHandler);

	/**
	 * @return DebugEventHandler registered as the handler for all
	 * asynchronous events that can occur.
	 */
	public DebugEventHandler getEventHandler();

}
