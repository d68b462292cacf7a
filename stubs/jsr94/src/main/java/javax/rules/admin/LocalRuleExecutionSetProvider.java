/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules.admin;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Map;

public interface LocalRuleExecutionSetProvider {

    public RuleExecutionSet createRuleExecutionSet(InputStream ruleExecutionSetStream, Map properties)
            throws RuleExecutionSetCreateException, IOException;

    public RuleExecutionSet createRuleExecutionSet(Reader ruleExecutionSetReader, Map properties)
            throws RuleExecutionSetCreateException, IOException;

    public RuleExecutionSet createRuleExecutionSet(Object ruleExecutionSetAst, Map properties)
            throws RuleExecutionSetCreateException;
}
