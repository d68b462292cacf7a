package com.melsanix.qrules.network;

/**
 * Signals that the available data is insufficient for an evaluation.
 */
public class InsufficientDataForEvaluationException extends Exception {

    /**
     * Default constructor - Create an exception object.
     */
    public InsufficientDataForEvaluationException(){
        
    }
    /**
     * Constructor - Create an exception object with exception message.
     * @param msg - message of the exception to set.
     */
    public InsufficientDataForEvaluationException( String msg ){
        // The message is passed to Exception unchanged.
        super( msg );
    }
}
