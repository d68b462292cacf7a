/*
 * Remote view of one project, joining EJBObject with the project methods.
 */
package com.melsanix.qrules.ejb;

import javax.ejb.EJBObject;

public
  interface
ProjectRemote extends EJBObject, ProjectBeanBI {}
