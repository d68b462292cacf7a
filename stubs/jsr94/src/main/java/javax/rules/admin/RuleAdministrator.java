/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules.admin;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface RuleAdministrator {

    public RuleExecutionSetProvider getRuleExecutionSetProvider(Map properties) throws RemoteException;

    public LocalRuleExecutionSetProvider getLocalRuleExecutionSetProvider(Map properties)
            throws RemoteException;

    public void registerRuleExecutionSet(String bindUri, RuleExecutionSet set, Map properties)
            throws RuleExecutionSetRegisterException, RemoteException;

    public void deregisterRuleExecutionSet(String bindUri, Map properties)
            throws RuleExecutionSetDeregistrationException, RemoteException;

    public List getRegistrations() throws RemoteException;
}
