package com.melsanix.qrules.debug;

/**
 * Plain holder of a message and a type code; neither value is checked.
 */
public class Event 
{
    /**
     * Event type denoting a breakpoint
     */
    public static final int BREAKPOINT              = 100;    

    //private attributes
    private String message;
    /**
     * Stays 0 until setType is called. The only type defined here is BREAKPOINT (100).
     */
    private int    type;

    /**
     * Get the event message
     *
     * @return The message currently used in this event or null if not set
     */
    public String getMessage()
    {
        return this.message;
    }   
    
    /**
     * Get the type of message flowing through
     *
     * @return The type of message flowing through
     */
    public int getType()
    {
        return this.type;
    }   
    
    /**
     * Set the event message
     *
     * @param eventMessage The message to use in this event
     */
    public void setMessage(String eventMessage)
    {
         this.message = eventMessage;
    }
    
    /**
     * Set the event type
     *
     * @param eventType The type of this event
     */
    public void setType(int eventType)
    {
         this.type = eventType;
    }   
}
