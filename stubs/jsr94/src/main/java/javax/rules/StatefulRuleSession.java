/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules;

import java.rmi.RemoteException;
import java.util.List;

public interface StatefulRuleSession extends RuleSession {

    public boolean containsObject(Handle objectHandle)
            throws RemoteException, InvalidRuleSessionException, InvalidHandleException;

    public Handle addObject(Object object) throws RemoteException, InvalidRuleSessionException;

    public List addObjects(List objects) throws RemoteException, InvalidRuleSessionException;

    public void updateObject(Handle objectHandle, Object newObject)
            throws RemoteException, InvalidRuleSessionException, InvalidHandleException;

    public void removeObject(Handle handleObject)
            throws RemoteException, InvalidHandleException, InvalidRuleSessionException;

    public List getObjects() throws RemoteException, InvalidRuleSessionException;

    public List getHandles() throws RemoteException, InvalidRuleSessionException;

    public List getObjects(ObjectFilter filter) throws RemoteException, InvalidRuleSessionException;

    public void executeRules() throws RemoteException, InvalidRuleSessionException;

    public void reset() throws RemoteException, InvalidRuleSessionException;

    public Object getObject(Handle handle)
            throws RemoteException, InvalidHandleException, InvalidRuleSessionException;
}
