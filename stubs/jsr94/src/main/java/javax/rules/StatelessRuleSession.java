/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules;

import java.rmi.RemoteException;
import java.util.List;

public interface StatelessRuleSession extends RuleSession {

    public List executeRules(List objects) throws InvalidRuleSessionException, RemoteException;

    public List executeRules(List objects, ObjectFilter filter)
            throws InvalidRuleSessionException, RemoteException;
}
