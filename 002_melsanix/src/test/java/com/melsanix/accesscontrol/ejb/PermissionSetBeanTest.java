/*
 * Checks the PermissionSet entity bean in the embedded container that ContainerBootTest boots once
 * per run. A PermissionSet value stored through a newly created bean must be found again by name,
 * by primary key and among all sets, with its owners intact. Finders given an unknown name or key
 * must throw FinderException.
 */
package com.melsanix.accesscontrol.ejb;

import com.melsanix.accesscontrol.acl.PermissionSet;
import com.melsanix.accesscontrol.acl.PrincipalImpl;
import com.melsanix.qrules.ejb.ContainerBootTest;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.ejb.FinderException;
import javax.transaction.UserTransaction;

import junit.framework.TestCase;

public class PermissionSetBeanTest extends TestCase {

	private PermissionSetHome home;

	protected void setUp() throws Exception {
		// The home is looked up before each test, but the container boots only on the first lookup
		// of the run.
		home = (PermissionSetHome) ContainerBootTest.home("PermissionSet", PermissionSetHome.class);
	}

	public void testPermissionSetStoredAndFoundByName() throws Exception {
		PermissionSet set = new PermissionSet(new PrincipalImpl("admin"), "shopqrpermissions", "PS-1");
		// Adds a second owner beside the default owner; the count of two checked below includes
		// the default owner.
		set.addOwner(set.getDefaultOwner(), new PrincipalImpl("owner2"));
		UserTransaction tx = ContainerBootTest.transaction();
		// The create and the first setValue share one transaction, since the new row has no value
		// before setValue.
		tx.begin();
		PermissionSetRemote created = home.create("shopqrpermissions");
		created.setValue(set);
		tx.commit();
		// The generated ID is read from the bean's primary key so the later finders can be checked
		// against it.
		String id = ((PermissionSetPK) created.getPrimaryKey()).permissionSetId;

		PermissionSetRemote found = home.findByName("shopqrpermissions");
		assertEquals(id, found.getPermissionSetId());
		assertEquals("shopqrpermissions", found.getName());
		PermissionSet value = (PermissionSet) found.getValue();
		assertEquals("shopqrpermissions", value.getName());
		assertEquals("admin", value.getDefaultOwner().getName());
		assertEquals(2, value.getOwners(value.getDefaultOwner()).size());
		// Finding by that key must return the same bean that the name finder returned.
		assertEquals(found, home.findByPrimaryKey(new PermissionSetPK(id)));

		List ids = new ArrayList();
		// The container is shared across tests that may store other sets, so only containment of
		// this ID is checked.
		for (Enumeration all = home.findAllPermissionSets(); all.hasMoreElements();) {
			ids.add(((PermissionSetRemote) all.nextElement()).getPermissionSetId());
		}
		assertTrue(ids.contains(id));
	}

	public void testMissingNameAndKey() throws Exception {
		try {
			home.findByName("noqrpermissions");
			fail();
		} catch (FinderException expected) {
		}
		try {
			home.findByPrimaryKey(new PermissionSetPK("PS-none"));
			fail();
		} catch (FinderException expected) {
		}
	}
}
