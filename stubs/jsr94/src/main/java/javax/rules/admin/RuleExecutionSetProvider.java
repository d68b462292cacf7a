/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules.admin;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import org.w3c.dom.Element;

public interface RuleExecutionSetProvider extends Remote {

    public RuleExecutionSet createRuleExecutionSet(Element ruleExecutionSetElement, Map properties)
            throws RuleExecutionSetCreateException, RemoteException;

    public RuleExecutionSet createRuleExecutionSet(Serializable ruleExecutionSetAst, Map properties)
            throws RuleExecutionSetCreateException, RemoteException;

    public RuleExecutionSet createRuleExecutionSet(String ruleExecutionSetUri, Map properties)
            throws RuleExecutionSetCreateException, IOException, RemoteException;
}
