package com.melsanix.versioncontrol.ejb;

/**
 * EJB remote interface for Versioning
 */
public interface VersioningRemote extends javax.ejb.EJBObject, com.melsanix.versioncontrol.VersionAPI {
	/**
	 * Bean name returned by VersioningBean.getBeanName.
	 */
	public static final String VERSIONING_BEAN = "VersioningSessionBean";
}
