package com.melsanix.qrules.engine;

/**
 * this exception stands as base exception. All exception present in the QuickRule
 * extend from this.
 *
 */
public class RuleException extends Exception
{
	/**
     * there may be times when this exception is caused by an exception that is
     * logically not the immediate ancestor but is in somehow related to the this exception.
	 * e.g the <b>ProjectTranslationException</b> may be caused by an <b>IOException</b> while
	 * parsing the xml.
	 * In such scenario, the original <b>IOException</b> is stored in this attribute.
	 * The Getter to get the reference of original exception is <code>getRootException</code>.
	 */
	protected Exception root;

	/**
	 * With this constructor the exception has no message and no root exception.
	 */
	public RuleException() {}



    /**
     * constructs a RuleException with the passed in exception.
     *
     * @param exception Exception
     */
public RuleException(Exception exception)
{
   // The message stays null here; the wrapped exception is reachable only through getRootException
   // and the stack trace printers.
   this.root = exception;

}


/**
 * constructor that takes String as a parameter. The string should contain some description about
 * the exception.
 *
 * @param message String
 */
public RuleException(String message)
{
   super(message);

}

/**
 * this is convenient constructor that constructs the <b>RuleException</b> exception
 * with the passed in <code>Exception</code>. The message of this exception is taken from the
 * passed in <code>Exception</code>, which is printed by <code>printStackTrace</code>.
 * @param message String
 * @param exception Exception
 */
public RuleException(String message, Exception exception) {
    // This calls getMessage on the wrapped exception, so a null exception throws
    // NullPointerException. The message argument itself is never used.
    super(exception.getMessage());
    this.root = exception;
}

public Exception getRootException()
{
   return root;

}

/**
 * Each printStackTrace overload prints this trace first, then the root's trace under a separator
 * line, but only when a root is set.
 */
public void printStackTrace() {
    super.printStackTrace();
    if(root!=null)
    {
      System.err.println("Original Exception is:");
      root.printStackTrace();

    }
   }
  public void printStackTrace(java.io.PrintStream printStream) {
    super.printStackTrace(printStream);
    if(root!=null)
    {
    printStream.println("Original Exception is:");
      this.root.printStackTrace(printStream);

    }
  }
  public void printStackTrace(java.io.PrintWriter printWriter) {
      super.printStackTrace(printWriter);
      if(root!=null)
      {
	 printWriter.println("Original Exception is:");
	 this.root.printStackTrace(printWriter);

      }
  }



 /**
  * The prefix is put before the standard class name and message, so log readers can tell
  * QuickRules errors apart.
  */
 public String toString()
 {
 	return  "QuickRules ERROR: "+super.toString();
 }
}
