package com.melsanix.qrules.debug;

public interface ReteDebugConstants
{
	////////////////////////////////////////////////////////	
	// properties required by the debug agent
	////////////////////////////////////////////////////////		
	public static final String PROPERTY_DEBUG_MODE = "DebugMode";
	/**
	 * These keys are read from the context's debug Properties by ReteDebugServer.start. The
	 * defaults are below.
	 */
	public static final String PROPERTY_DEBUG_HOST = "host";
	public static final String PROPERTY_DEBUG_PORT = "port";
	public static final String PROPERTY_DEBUG_RECEIVER_PORT = "receiverport";
	//First time check variable is used to change the behavior of rule evaluator 
	//while adding rule
	public static final String PROPERTY_FIRST_TIME_CHECK = "firsttimecheck";
	
	////////////////////////////////////////////////////////	
	// debug mode
	////////////////////////////////////////////////////////	
	public static final String	PROPERTY_DEBUG_MODE_RULESET = "ruleset";
	/**
	 * Possible values of the DebugMode property.
	 */
	public static final String	PROPERTY_DEBUG_MODE_PROJECT = "project";

	 ////////////////////////////////////////////////////////	
	// default values
	////////////////////////////////////////////////////////	
	 public static final String DEBUG_HOST="localhost";
	 /**
	  * Ports are held as strings and parsed with Integer.parseInt on start, so non-numeric text
	  * throws NumberFormatException.
	  */
	 public static final String DEBUG_PORT="8787";
	 /**
	  * The second port, used for the debug message socket. It is bound alongside DEBUG_PORT, so
	  * the two must differ.
	  */
	 public static final String DEBUG_RECEIVER_PORT="8788";
	 
	 
	////////////////////////////////////////////////////////	
	// Events
	////////////////////////////////////////////////////////		
	/**
	 * Event denoting a Breakpoint has been hit
	 */
	 public static final int	DEBUG_EVENT_BREAKPOINT_HIT = 1016;
	 
	 
	////////////////////////////////////////////////////////	
	// Debug Events
	////////////////////////////////////////////////////////		
	 
	 /**
	  * Starts the Debug mode (Debugger needs to stop at all break points)
	  *
	  */
	 public static final int DEBUG_START 					= 1001;
	 
	 /**
	  * Resumes the debugging
	  *
	  */
	 public static final int DEBUG_RESUME					= 1002;

	 /**
	  * Pauses the debugging
	  *
	  */

	 public static final int DEBUG_PAUSE					= 1003;

	 /**
	  * Sets breakpoint
	  *
	  */
	 public static final int DEBUG_SET_BREAK_POINT			= 1004;

	 /**
	  * Removes the break point
	  *
	  */
	 public static final int DEBUG_UNSET_BREAK_POINT		= 1005;

	 /**
	  * Steps to the next function
	  *
	  */
	 public static final int DEBUG_STEP_NEXT				= 1006;

	 /**
	  * Steps out of the function
	  *
	  */
	 public static final int DEBUG_STEP_OUT					= 1007;

	 /**
	  * Steps over the statement
	  *
	  */
	 public static final int DEBUG_STEP_OVER				= 1008;

	 /**
	  * Retrieves the current entries in the Rule Engine's working memory. 
	  * Returned as a list of <code>WorkingMemoryObjectHolder</code> objects
	  */
	 public static final int DEBUG_WORKING_MEMORY			= 1009;

	 /**
	  * Retrieves the <code>FiringQueue</code> for the current context point-in-time
	  */	 
	 public static final int DEBUG_FIRING_QUEUE_DETAILS		= 1010;

	 /**
	  * Retrieves the detail of any given object in the Working memory
	  * Detail of the object is retrieved as a <code>WorkingMemoryObjectDetail</code> object
	  */

	 public static final int DEBUG_WORKING_MEMORY_OBJECT_DETAILS	= 1011;
	 
	 /**
	  * Flags a successful transaction between the the client and server.
	  * 
	  */
	 public static final int DEBUG_SUCCESS					= 1012;	 

	 /**
	  * Flags an error in the current operation.
	  * 
	  */	 
	 public static final int DEBUG_ERROR					= 1013;
	 
	 /**
	  * Flags that a given class has not been found in the <code>WorkingMemory</code>.
	  * 
	  */	 	 
	 public static final int DEBUG_CLASS_NOT_FOUND			= 1014;
	 
	 
	 /**
	  * Stops the debugging
	  */	 
	 public static final int DEBUG_STOP						= 1015;	 
	 /**
	  * Resumes the non-debugging mode
	  */	 
	 public static final int DEBUG_RESUME_WITHOUT_STOP		= 1017;
	 
	 /**
	  * Clears all the break points
	  */	 
	 public static final int DEBUG_CLEAR_ALL_BREAK_POINTS	= 1018;
	 
	 /**
	  * Retrieves all variables in the current context
	  */	 
	 public static final int DEBUG_VARIABLE_LIST			= 1019;


	 /**
	  * Set the rule engine statistics collection mode
	  */	 
	 public static final int DEBUG_RULE_STATISTICS			= 1020;

	 /**
	  * Displays the collected rule statistics for the loaded ruleset
	  */	 
	 public static final int DEBUG_EVENT_RULE_STATISTICS_DISPLAY = 1021;
	 
	 
	 /**
	  * The sender and receiver must use exactly the same prefix text. The leading colon is the one
	  * ProfilerResult strips.
	  */
	 public static final String ITERATION_PREFIX = ":ITERATION7-E/2CE96101ACDC:";	 
	 public static final String TRACE_PREFIX     = ":TRACE7-E/2CE96101ACDC:";
	 public static final String EVENT_PREFIX     = ":EVENT7-E/2CE96101ACDC:";
	 
	 /**
	  * Property names under which these prefixes can be supplied.
	  */
	 public static final String PROPERTY_TRACE_PREFIX     = "traceprefix";
	 public static final String PROPERTY_EVENT_PREFIX     = "eventprefix";
	 
}
