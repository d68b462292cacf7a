/*
 * Builds a sample permission set in code, writes it to XML with PermissionSetParser and reads it
 * back, checking each part that should survive the round trip. sampleSet and assertSampleSet are
 * public and static because the persistence handler tests reuse them as fixture and check. entries
 * and permissions turn the Enumerations of the java.security.acl interfaces into lists, so items
 * can be checked by position. Further tests cover main reading one file and writing another,
 * skipping of unknown elements, and the dotted-id containment of Resource.
 */
package com.melsanix.accesscontrol.parser;

import com.melsanix.accesscontrol.acl.GroupImpl;
import com.melsanix.accesscontrol.acl.PermissionImpl;
import com.melsanix.accesscontrol.acl.PermissionSet;
import com.melsanix.accesscontrol.acl.PrincipalImpl;
import com.melsanix.accesscontrol.acl.ACLEntryImpl;
import com.melsanix.accesscontrol.acl.Resource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.acl.AclEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class PermissionSetParserTest extends TestCase {

    /**
     * A set with two owners, two roles and two entries, one for a role and one negative for a user,
     * whose permissions cover a project, a ruleset in it and a rule in that ruleset.
     */
    public static PermissionSet sampleSet() throws Exception {
        PrincipalImpl admin = new PrincipalImpl("admin");
        // admin is passed again as the caller of addOwner and addEntry; the reread set must list
        // admin before owner2.
        PermissionSet set = new PermissionSet(admin, "Global_PermissionSetqrpermissions", "PS1");
        set.addOwner(admin, new PrincipalImpl("owner2"));
        Map roles = new HashMap();
        roles.put("admin", "role20042001");
        roles.put("guest", "role01052002");
        // Maps role names to role ids; the entry below names its role by the id, not the name.
        set.setRoleVsRoleId(roles);

        ACLEntryImpl roleEntry = new ACLEntryImpl();
        roleEntry.setPrincipal(new GroupImpl("role20042001"));
        roleEntry.addPermission(new PermissionImpl(new Resource("shop", "shop", Resource.PROJECT), "Read,Edit"));
        roleEntry.addPermission(new PermissionImpl(new Resource("prices", "shop.prices", Resource.RULESET), "Read,*"));
        set.addEntry(admin, roleEntry);

        ACLEntryImpl userEntry = new ACLEntryImpl();
        userEntry.setPrincipal(new PrincipalImpl("jane"));
        // Makes the entry negative, which assertSampleSet expects to survive the round trip.
        userEntry.setNegativePermissions();
        userEntry.addPermission(new PermissionImpl(new Resource("discount", "shop.prices.discount", Resource.RULE), "Edit"));
        set.addEntry(admin, userEntry);
        return set;
    }

    /**
     * Keeps enumeration order, which assertSampleSet relies on: the role entry comes first and the
     * user entry second.
     */
    public static List entries(PermissionSet set) {
        List list = new ArrayList();
        for (Enumeration e = set.entries(); e.hasMoreElements();) {
            list.add(e.nextElement());
        }
        return list;
    }

    static List permissions(AclEntry entry) {
        List list = new ArrayList();
        for (Enumeration e = entry.permissions(); e.hasMoreElements();) {
            list.add(e.nextElement());
        }
        return list;
    }

    /**
     * Checks that the set reads back as sampleSet() wrote it; "Read,*" comes back as "*".
     */
    public static void assertSampleSet(PermissionSet set) {
        assertEquals("Global_PermissionSetqrpermissions", set.getName());
        assertEquals("PS1", set.getGuid());
        assertEquals(Arrays.asList(new Object[] {new PrincipalImpl("admin"), new PrincipalImpl("owner2")}),
                new ArrayList(set.getOwners(set.getDefaultOwner())));
        assertEquals("role20042001", set.getRoleId("admin"));
        assertEquals("role01052002", set.getRoleId("guest"));
        assertEquals(2, set.getAllRoleVsRoleId().size());

        List entries = entries(set);
        assertEquals(2, entries.size());
        AclEntry roleEntry = (AclEntry) entries.get(0);
        assertEquals(new GroupImpl("role20042001"), roleEntry.getPrincipal());
        assertFalse(roleEntry.isNegative());
        List perms = permissions(roleEntry);
        assertEquals(2, perms.size());
        PermissionImpl project = (PermissionImpl) perms.get(0);
        // The expected resource has a null name while the next line shows the read name is "shop",
        // so this equality holds without comparing names; the operations stored as "Read,Edit" are
        // expected as "Edit,Read".
        assertEquals(new PermissionImpl(new Resource(null, "shop", Resource.PROJECT), "Edit,Read"), project);
        assertEquals("shop", project.getResource().getName());
        PermissionImpl ruleset = (PermissionImpl) perms.get(1);
        assertEquals("*", ruleset.getOperations());
        assertEquals("shop.prices", ruleset.getResource().getResourceid());
        assertEquals(Resource.RULESET, ruleset.getResource().getType());

        AclEntry userEntry = (AclEntry) entries.get(1);
        assertEquals(new PrincipalImpl("jane"), userEntry.getPrincipal());
        assertTrue(userEntry.isNegative());
        PermissionImpl rule = (PermissionImpl) permissions(userEntry).get(0);
        assertEquals(new PermissionImpl(new Resource(null, "shop.prices.discount", Resource.RULE), "Edit"), rule);
        // The rule's id "shop.prices.discount" starts with the ruleset's "shop.prices", so it lies
        // inside it.
        assertTrue(rule.getResource().isThisSubsetOf(ruleset.getResource()));
    }

    public void testPermissionSetIsWrittenToXmlAndReadBack() throws Exception {
        byte[] xml = PermissionSetParser.writeXml(sampleSet());
        String text = new String(xml, "UTF-8");
        // The doctype must point at the DTD on the classpath, and the owners must be written as
        // one comma-separated attribute.
        assertTrue(text, text.indexOf("classpath:/permissions1.0.dtd") > 0);
        assertTrue(text, text.indexOf("owners=\"admin,owner2\"") > 0);

        PermissionSet read = (PermissionSet) PermissionSetParser.loadPermissionSet(xml);
        assertSampleSet(read);

        // Writing the reread set must give the same text again, so nothing is lost or reordered in
        // a second round trip.
        assertEquals(text, new String(PermissionSetParser.writeXml(read), "UTF-8"));
    }

    public void testMainReadsItsFirstFileAndWritesTheSecond() throws Exception {
        File in = File.createTempFile("pset", ".xml");
        File out = File.createTempFile("pset", ".out.xml");
        in.deleteOnExit();
        out.deleteOnExit();
        FileOutputStream fos = new FileOutputStream(in);
        PermissionSetParser.writeXml(sampleSet(), fos);
        fos.close();
        // createTempFile made the output file; it is removed so that anything read afterwards was
        // written by main.
        out.delete();

        // main takes the input path first and the output path second.
        PermissionSetParser.main(new String[] {in.getPath(), out.getPath()});

        InputStream is = new FileInputStream(out);
        try {
            assertSampleSet((PermissionSet) PermissionSetParser.loadPermissionSet(is));
        } finally {
            is.close();
        }
    }

    /**
     * An element that no handler knows is skipped; the rest of the set is still read. A document
     * whose root is unknown gives no object.
     */
    public void testUnknownElementsAreSkipped() throws Exception {
        String text = new String(PermissionSetParser.writeXml(sampleSet()), "UTF-8");
        // Puts unknown elements before the first role and the first resource; the check below
        // confirms the text changed, so the parse does meet an unknown element.
        String withUnknown = text.replaceFirst("<role ", "<comment text=\"x\"/><role ")
                .replaceFirst("<resource ", "<note/><resource ");
        assertFalse(text.equals(withUnknown));
        assertSampleSet((PermissionSet) PermissionSetParser.loadPermissionSet(withUnknown));

        // A well-formed document with the same doctype but an acl root, for which
        // loadPermissionSet must return null.
        String unknownRoot = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + PermissionSetParser.docTypeString + "\n<acl name=\"x\" owners=\"admin\"/>";
        assertNull(PermissionSetParser.loadPermissionSet(unknownRoot));
    }

    /**
     * A resource lies inside another only when its dotted id starts with the other's id.
     */
    public void testResourceIsInsideOnlyItsOwnParents() {
        Resource shop = new Resource("shop", "shop", Resource.PROJECT);
        Resource prices = new Resource("prices", "shop.prices", Resource.RULESET);
        assertTrue(new Resource("discount", "shop.prices.discount", Resource.RULE).isThisSubsetOf(prices));
        assertTrue(prices.isThisSubsetOf(shop));
        // "prices" appears in both ids, but "myshop.prices.discount" does not start with
        // "shop.prices".
        assertFalse(new Resource("discount", "myshop.prices.discount", Resource.RULE).isThisSubsetOf(prices));
        // "webshop.prices" contains "shop" but does not start with it, so the ruleset is not
        // inside the project.
        assertFalse(new Resource("prices", "webshop.prices", Resource.RULESET).isThisSubsetOf(shop));
    }
}
