/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules.admin;

public class RuleExecutionSetDeregistrationException extends RuleAdministrationException {

    public RuleExecutionSetDeregistrationException(String message) {
        super(message);
    }

    public RuleExecutionSetDeregistrationException(String message, Exception ex) {
        super(message, ex);
    }

}
