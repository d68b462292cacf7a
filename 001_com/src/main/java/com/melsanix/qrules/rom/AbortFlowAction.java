package com.melsanix.qrules.rom;

/**
 * An AbortFlowAction is used to abort the task. 
 */
public class AbortFlowAction extends FlowAction {


	/**
	 * Optional; may be null, in which case toString prints "abort null".
	 */
	private I18NString message; 
			

	public AbortFlowAction() {
		// Passes the fixed kind 5 to FlowAction.
		super(5);
	}



	/** 
	 * Returns a clone of this object.
	 */
	public Object clone() throws CloneNotSupportedException {
		AbortFlowAction retVal = (AbortFlowAction) super.clone();

		if (message != null) {
			// The message is copied so the clone and the original never share one I18NString.
			retVal.message = (I18NString) message.clone();
		}
		return retVal;
	}



	public void doRecursive(RecursiveOperation recursiveOperation) {
		recursiveOperation.operateOnAbortFlowAction(this); 
	}


	/**
	 * Get the message for the AbortFlowAction.
	 * @return Returns a I18NString.
	 */
	public I18NString getMessage() {
		return message;
	}



	/**
	 * Set the value for the message.
	 * @param message
	 */
	public void setMessage(I18NString message) {
		this.message = message;
	}



	public String toString() {
		return "abort " + this.message;
	}

} // class AbortFlowAction
