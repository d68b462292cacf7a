/*
 * Checked exception that keeps its cause in its own field. getCause returns that field, and both
 * printStackTrace overloads print the cause's trace after this exception's own.
 */
package com.melsanix.qrules.network1;

import java.io.PrintStream;
import java.io.PrintWriter;

public class EvaluationException extends Exception {

/**
 * Constructor for EvaluationException.
 */
public EvaluationException() {
	super();
}

/**
 * Constructor for EvaluationException.
 * @param message
 */
public EvaluationException(String message) {
	super(message);
}

/**
 * Constructor for EvaluationException.
 * @param message
 * @param cause
 */
public EvaluationException(String message, Throwable cause) {
	// Only the message goes to the superclass; the cause is kept in this class's own field.
	super(message);
	this.cause = cause;
}
/**
 * Constructor for EvaluationException.
 * @param cause
 */
public EvaluationException(Throwable cause) {
	super();
	this.cause = cause;
}

private Throwable cause = null;

public Throwable getCause() {
	return cause;
}

public void printStackTrace(PrintStream s) {
		// Locking the stream keeps both traces together for other writers that lock the same
		// stream.
		synchronized (s) {
		    super.printStackTrace(s);
		    if (cause != null) {
			s.println("Original Exception is:");
			cause.printStackTrace(s);
		    }
		}
}

public void printStackTrace(PrintWriter s) {
		synchronized (s) {
		    super.printStackTrace(s);
		    if (cause != null) {
			s.println("Original Exception is3:");
			cause.printStackTrace(s);
		    }
		}
}

}
