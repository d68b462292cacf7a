/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RuleSession extends Remote {

    public RuleExecutionSetMetadata getRuleExecutionSetMetadata()
            throws InvalidRuleSessionException, RemoteException;

    public void release() throws RemoteException, InvalidRuleSessionException;

    public int getType() throws RemoteException, InvalidRuleSessionException;
}
