/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules;

public class ConfigurationException extends RuleException {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Exception ex) {
        super(message, ex);
    }

}
