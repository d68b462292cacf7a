/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules;

public class RuleException extends Exception {

    public RuleException(String message) {
        super(message);
    }

    public RuleException(String message, Exception ex) {
        super(message, ex);
    }

}
