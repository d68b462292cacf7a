/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules.admin;

public class RuleAdministrationException extends javax.rules.RuleException {

    public RuleAdministrationException(String message) {
        super(message);
    }

    public RuleAdministrationException(String message, Exception ex) {
        super(message, ex);
    }

}
