/*
 * Tests the versioning session bean. Versions of a path are numbered 1.0, 1.1 and so on, and they
 * are read back with their metadata and history and diffed. The module is tagged and then checked
 * out by tag or at its latest versions. setUp names the module after the running test method, so
 * each test's release1 tag lands in a different module.
 */
package com.melsanix.versioncontrol.ejb;

import com.melsanix.qrules.ejb.ContainerBootTest;
import com.melsanix.versioncontrol.DuplicateTagNameException;
import com.melsanix.versioncontrol.ModuleInfo;
import com.melsanix.versioncontrol.ModuleItem;
import com.melsanix.versioncontrol.NoSuchVersionException;
import com.melsanix.versioncontrol.VersionAPI;
import com.melsanix.versioncontrol.VersionMetadata;

import java.rmi.RemoteException;
import java.util.Properties;

import junit.framework.TestCase;

public class VersioningBeanTest extends TestCase {

	private VersioningRemote api;
	private Properties props;

	protected void setUp() throws Exception {
		api = ((VersioningHome) ContainerBootTest.home("Versioning", VersioningHome.class)).create();
		props = new Properties();
		// getName is the JUnit test method name, giving each test its own module.
		props.put(VersionAPI.MODULE_NAME, getName());
		props.put(VersionAPI.USER_NAME, "ann");
	}

	public void testVersionAddedReadBackAndTagged() throws Exception {
		String path = "sales/discount.xml";
		// the caller names the author in the metadata, as the admin bean does
		assertEquals("1.0", api.addVersion(new VersionMetadata(path, null, null, "ann", null), "one".getBytes(), "first", props));
		// This metadata names 1.0 as the base version, and the next number is 1.1.
		assertEquals("1.1", api.addVersion(new VersionMetadata(path, "1.0"), "two".getBytes(), "second", props));
		assertEquals("1.1", api.getLatestVersionNumber(path, props));
		assertEquals("one", new String(api.getVersion(path, "1.0", props)));
		VersionMetadata first = api.getMetadata(path, "1.0", props);
		assertEquals("first", first.getComments());
		assertEquals("ann", first.getModifiedBy());
		assertEquals(2, api.getHistory(path, props).length);
		// Content equal to version 1.0 is expected to give VersionAPI.OLD.
		assertEquals(VersionAPI.OLD, api.diff(path, "1.0", "one".getBytes(), props));

		api.tagModule("release1", props);
		// forceCheckIn accepts the stale base 1.0 while 1.1 is the latest and stores 1.2, where
		// addVersion in the next test refuses a stale base.
		assertEquals("1.2", api.forceCheckIn(new VersionMetadata(path, "1.0"), "three".getBytes(), "forced", props));
		ModuleInfo tagged = api.checkoutModuleByTagName("release1", props);
		assertEquals("release1", tagged.getTagName());
		// The tag was taken before the forced check-in, so it still points at 1.1.
		assertEquals(new ModuleItem(path, "1.1"), tagged.items()[0]);
		// A checkout without a tag gives the latest version, 1.2.
		assertEquals(new ModuleItem(path, "1.2"), api.checkoutModule(props).items()[0]);
		assertEquals(1, api.getAllTagsOfModule(props).length);
	}

	public void testMissingVersionStaleVersionAndDuplicateTag() throws Exception {
		String path = "sales/rebate.xml";
		api.addVersion(new VersionMetadata(path), "one".getBytes(), "first", props);
		api.addVersion(new VersionMetadata(path, "1.0"), "two".getBytes(), "second", props);
		try {
			api.getVersion(path, "1.7", props);
			fail();
		} catch (NoSuchVersionException expected) {
		}
		try {
			// Once 1.1 exists, base 1.0 is stale, and the refusal must leave 1.1 as the latest
			// version.
			api.addVersion(new VersionMetadata(path, "1.0"), "three".getBytes(), "stale", props);
			fail("stale version accepted");
		} catch (RemoteException e) {
			assertEquals("1.1", api.getLatestVersionNumber(path, props));
		}
		api.tagModule("release1", props);
		try {
			api.tagModule("release1", props);
			fail();
		} catch (DuplicateTagNameException expected) {
		}
	}

	public void testFoundTagNamesItsModuleAndTag() throws Exception {
		api.addVersion(new VersionMetadata("sales/bonus.xml"), "one".getBytes(), "first", props);
		api.tagModule("release1", props);
		TagHome tags = (TagHome) ContainerBootTest.home("Tag", TagHome.class);
		// A tag's key is the module name together with the tag name.
		TagRemote found = tags.findByPrimaryKey(new TagPk(getName(), "release1"));
		assertEquals(getName(), found.getModuleName());
		assertEquals("release1", found.getTagName());
		TagRemote listed = (TagRemote) tags.findAllTagsOfModule(getName()).nextElement();
		assertEquals("release1", listed.getTagName());
	}
}
