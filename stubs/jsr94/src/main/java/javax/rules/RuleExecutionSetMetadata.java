/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules;

import java.io.Serializable;

public interface RuleExecutionSetMetadata extends Serializable {

    public String getUri();

    public String getName();

    public String getDescription();
}
