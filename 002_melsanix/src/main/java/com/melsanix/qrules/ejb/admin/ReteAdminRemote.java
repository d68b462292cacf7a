package com.melsanix.qrules.ejb.admin;

import com.melsanix.qrules.admin.RuleAdminAPI;
import com.melsanix.qrules.admin.RuleEditingSession;
import com.melsanix.qrules.version.QuickRulesVersionAPI;

import javax.ejb.EJBObject;

/**
 * The component interface of an EJB defines all of the EJB's business methods 
 * that are exposed to the client. The component interface for a session bean 
 * extends the javax.ejb.EJBObject interface. When a session bean implements 
 * this interface, the EJBeans container generates a wrapper class for this interface.
 *  The wrapper class delegates the client requests to the session bean implementation 
 *  class, as well as providing other services.
 *Although the client never directly interacts with the session bean implementation,
 *  the client invokes the methods defined in the remote interface to make requests
 *   to the session bean.
 */
public interface ReteAdminRemote extends EJBObject, RuleAdminAPI,
		RuleEditingSession, QuickRulesVersionAPI {
	
     /**
      * This constant is inherited by every implementer and client of the remote interface.
      * Changing its value affects anything that looks the bean up by this name.
      */
     static public final String RETE_ADMIN = "ReteAdmin";
}
