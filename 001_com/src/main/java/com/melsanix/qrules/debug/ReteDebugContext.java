package com.melsanix.qrules.debug;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Represents an abstraction of debug context
 *
 * <p>
 * This is an internal interface, and it is <b>NOT</b> required to be publicly implemented
 * </p>
 *
 * @see BreakPoint
 * @see DebugEventHandler
 * @see ReteDebugContextFactory
 */
public interface ReteDebugContext
{
	//normal mode means when the debug context reaches the break point for
	//the first time it is checked whether the current location has
	//breakpoint. Like this during every step function until
	//context reaches the breakpoint. For example when
	//context is waiting for debugger in Pause mode, we can reset the mode to
	//Normal so that during step over etc functions, we only check for STOP
	//PAUSEMODE means that Breakpoint need not be checked. This is default
	//behavior when the context is just starting up or already hit
	//a breakpoint.
	public static final int NORMAL = 0, 
							STEP_NEXT = 1,
							STEP_OUT = 2,
							STEP_OVER = 3,
							PAUSE = 4;
	
	
	/**
	 * Clears all the Breakpoints for this context
	 */
	 public Object clearAllBreakPoints();
	 
	 /**
	 * Returns the current engine that has been set in the context
	 *
	 * @return <code>ActionExecutor</code>the current engine that has been set in the context
	 */
	 public Object getCurrentEngine();
	 
	/**
	 * Returns the properties that has been set for this context
	 *
	 * @return <code>Properties</code>
	 */
	 public Properties getDebugProperties();
	 
	 /**
	 * Returns the <code>DebugEventHandler</code> that has been registered to get
	 * any debug events like when a breakpoint is hit etc
	 *
	 * @return the <code>DebugEventHandler</code> that has been registered to get
	 * any debug events like when a breakpoint is hit etc
	 * @see DebugEventHandler
	 */
	 public DebugEventHandler getEventHandler();
	 
	 /**
	  * Returns the <code>FiringQueue</code> for the current point-in-time
	  *
	  * @return the <code>FiringQueue</code> for the current point-in-time
	  * @see FiringQueue
	  */
	 public FiringQueue getFiringQueue();

	 /**
	* Returns the current <code>MessageSender</code>.
	* If this context is set with <code>MessageSender</code>, it
	* sends a copy of all debug messages to it.
	*
	* @return current <code>MessageSender</code>, could be <code>null</code>
	* @see MessageSender
	*/
	public MessageSender getMessageSender();
	
	 /**
	  * Returns the rete debug mode Type.In debug mode means when the debug context reaches the break point for
	 * the first time it is checked whether the current location has
	 * breakpoint. Like this during every step function until
	 * context reaches the breakpoint. For example when
	 * context is waiting for debugger in Pause mode, we can reset the mode to
	 * Normal so that during step over etc functions, we only check for STOP
	 * PAUSEMODE means that Breakpoint need not be checked. This is default
	 * behavior when the context is just starting up or already hit
	 * a breakpoint.
	  *
	  * @return the current mode
	  * @see ReteDebugContext
	  */
	public int getMode();
	
	/**
	 * Returns the collected rule statistics
	 * @return a Map containing the collected rule statistics
	 */
	public Map getRuleStatistics();

	 /**
	  * Returns the <code>List</code> of <code>String</code> for all the variables
	  * currently being used in this context
	  *
	  * @return the <code>List</code> of <code>String</code> for all the variables
	  * currently being used in this context
	  */
	public List getVariables();
	 
	 /**
	  * Returns the <code>List</code> of <code>WorkingMemoryObjectHolder</code> for this context
	  *
	  * @return the <code>List</code> of <code>WorkingMemoryObjectHolder</code> for this context
	  */
	public List getWorkingMemory();
	 
	/**
	 * Retrieves the <code>WorkingMemoryObjectDetail</code> for the specified Working Memory Component.
	 *
	 * @param holder <code>WorkingMemoryObjectHolder</code> for which the details are required.
	 * @return <code>WorkingMemoryObjectDetail</code> for the requested <code>WorkingMemoryObjectHolder</code>
	 * @see WorkingMemoryObjectDetail
	 * @see WorkingMemoryObjectHolder
	 */
	 public WorkingMemoryObjectDetail getWorkingMemoryObjectDetail (WorkingMemoryObjectHolder holder) throws Exception;

	 /**
	 * Returns true is the specified location has set as breakpoint for the context
	 *
	 * @param bp Breakpoint to check for
	 * @return true if the specified location has set as breakpoint for the context
	 * @see BreakPoint
	 */
	public boolean isBreakPoint(BreakPoint bp);
	 
	 /**
	 * Pauses the current context.
	 * The execution stops till the Context is resumed
	 *
	 */
	 public Object pause();
	 
	/**
	 * Registers the event handler to receive the debug events
	 *
	 * @param eventHandler <code>DebugEventHandler</code> implementation that will receive
	 * the debug events
	 * @see DebugEventHandler
	 */
	 public void registerEventHandler(DebugEventHandler eventHandler);
	 
	 /**
	 * Resumes the suspended context
	 *
	 */
	 public Object resume();

	 /**
	 * Returns true once the context has been resumed or stepped since the flag was cleared
	 */
	 public boolean isResumed();

	 /**
	 * Sets the flag returned by isResumed; it is cleared before a break point hit is announced
	 */
	 public void setResumed(boolean resumed);

	 	 /**
	 * Sets the break point for the context
	 *
	 * @param bp Breakpoint to be set for the context
	 * @see BreakPoint
	 */
	 public Object setBreakPoint(BreakPoint bp);

	 /**
	 * Sets the current Action Executor that has been executing the rules
	 *
	 * @param engine Action Executor that has been currently executing the rules
	 */
	public void setCurrentEngine(Object engine);

	/**
	* Sets the specified <code>MessageSender</code>.
	* Using this, a copy of all debug messages can be 
	* sent to the specified <code>MessageSender</code>
	*
	* @param messageSender <code>MessageSender</code> instance, or 
	* <code>null</code> to disable sending of messages.
	* @see MessageSender
	*/
	public void setMessageSender(MessageSender messageSender);
	
	 /**
	 * Resets the rete debug mode 
	 * In debug mode means when the debug context reaches the break point for
	 * the first time it is checked whether the current location has
	 * breakpoint. Like this during every step function until
	 * context reaches the breakpoint. For example when
	 * context is waiting for debugger in Pause mode, we can reset the mode to
	 * Normal so that during step over etc functions, we only check for STOP
	 * PAUSEMODE means that Breakpoint need not be checked. This is default
	 * behavior when the context is just starting up or already hit
	 * a breakpoint.
	 *
	 * @see ReteDebugContext
	 */
	public void setMode(int mode);

	/**
	 * Steps the execution to next functional block 
	 *
	 */
	 public Object stepNext();

	 /**
	  * Steps out of the current place
	  *
	  */
	  public Object stepOut();

	 /**
	  * Steps over this at this time
	  *
	  */
	public Object stepOver();

	 /**
	  * Stops the execution of this context. Signals to stop the Rule Engine operations in this context
	  *
	  */
	  public Object stop();

	  /**
	  * Removes the break point
	  *
	  * @param bp Break point to be removed
	  * @return return code
	  * @see BreakPoint
	  */
	  public Object unsetBreakPoint(BreakPoint bp);

}
