/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface RuleRuntime extends Remote {

    public static final int STATEFUL_SESSION_TYPE = 0;

    public static final int STATELESS_SESSION_TYPE = 1;

    public RuleSession createRuleSession(String uri, Map properties, int ruleSessionType)
            throws RuleSessionTypeUnsupportedException, RuleSessionCreateException,
            RuleExecutionSetNotFoundException, RemoteException;

    public List getRegistrations() throws RemoteException;
}
