/*
 * Runs the database persistence handler against an in-memory H2 database, and setUp creates the
 * permission set table from the bundled SQL schema before each test. One test adds two sets, reads
 * the sample back and updates its owners. It then checks the stored id of the second set with
 * plain SQL and lists the names. The other test reuses the duplicate and missing-set checks shared
 * with the file handler test.
 */
package com.melsanix.accesscontrol.io;

import com.melsanix.accesscontrol.acl.PermissionSet;
import com.melsanix.accesscontrol.acl.PrincipalImpl;
import com.melsanix.accesscontrol.parser.PermissionSetParserTest;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

public class DatabasePermissionSetPersistenceHandlerTest extends TestCase {

    private String url;
    private Connection con;

    /**
     * Creates QUICKRULES_PERMISSIONSET as the schema file declares it, in a private in-memory
     * database kept open by this connection.
     */
    protected void setUp() throws Exception {
        // Putting the test name in the URL gives each test its own database; closing con in
        // tearDown discards it, because nothing else holds a connection between handler calls.
        url = "jdbc:h2:mem:" + getName();
        con = DriverManager.getConnection(url, "sa", "");
        InputStream is = getClass().getClassLoader().getResourceAsStream("sql/quickrules.sql");
        // The "\\A" delimiter makes next() return the whole stream as one token.
        String sql = new Scanner(is, "UTF-8").useDelimiter("\\A").next();
        is.close();
        // The match stops before the first semicolon, so only this table's statement runs even if
        // the schema file holds others; the assertion fails setup if the statement is absent.
        Matcher m = Pattern.compile("CREATE TABLE QUICKRULES_PERMISSIONSET[^;]*").matcher(sql);
        assertTrue(m.find());
        Statement st = con.createStatement();
        st.execute(m.group());
        st.close();
    }

    protected void tearDown() throws Exception {
        con.close();
    }

    private DatabasePermissionSetPersistenceHandler handler() throws Exception {
        return new DatabasePermissionSetPersistenceHandler("org.h2.Driver", url, "sa", "");
    }

    public void testDatabaseHandlerAddsUpdatesGetsAndListsPermissionSets() throws Exception {
        DatabasePermissionSetPersistenceHandler handler = handler();
        handler.addPermissionSet(PermissionSetParserTest.sampleSet());
        handler.addPermissionSet(new PermissionSet(new PrincipalImpl("admin"), "shopqrpermissions", "PS2"));

        PermissionSet set = (PermissionSet) handler.getPermissionSet("Global_PermissionSetqrpermissions");
        PermissionSetParserTest.assertSampleSet(set);

        // The sample set has two owners, so after adding owner3 the reread set must show three.
        set.addOwner(set.getDefaultOwner(), new PrincipalImpl("owner3"));
        handler.updatePermissionSet(set);
        PermissionSet updated = (PermissionSet) handler().getPermissionSet("Global_PermissionSetqrpermissions");
        assertEquals(3, updated.getOwners(updated.getDefaultOwner()).size());

        Statement st = con.createStatement();
        // Reads the row directly to check that the guid given to the constructor, PS2, lands in
        // PERMISSIONSET_ID.
        ResultSet rs = st.executeQuery("SELECT PERMISSIONSET_ID FROM QUICKRULES_PERMISSIONSET WHERE NAME = 'shopqrpermissions'");
        assertTrue(rs.next());
        assertEquals("PS2", rs.getString(1));
        st.close();

        String[] names = handler.listPermissionSetNames();
        // Sorted so the check does not depend on the order the handler lists names in.
        Arrays.sort(names);
        assertEquals(Arrays.asList(new String[] {"Global_PermissionSetqrpermissions", "shopqrpermissions"}),
                Arrays.asList(names));
    }

    public void testDuplicateNameIsRefusedAndMissingSetIsReported() throws Exception {
        DatabasePermissionSetPersistenceHandler handler = handler();
        FilePermissionSetPersistenceHandlerTest.assertDuplicateRefusedAndMissingReported(handler);
        // After the refused duplicate and the failed update, only the sample set is stored.
        assertEquals(1, handler.listPermissionSetNames().length);
    }
}
