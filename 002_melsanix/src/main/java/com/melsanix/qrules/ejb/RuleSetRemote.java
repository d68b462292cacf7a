package com.melsanix.qrules.ejb;

import javax.ejb.EJBObject;

/**
 * This is the remote interface of the ruleset entity bean.
 *
 */
public interface RuleSetRemote extends EJBObject,RuleSetBeanBI {

}
