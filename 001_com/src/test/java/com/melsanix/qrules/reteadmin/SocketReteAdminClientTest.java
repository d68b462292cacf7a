/*
 * Drives the rule admin API from end to end over a loopback socket. setUp writes project "Shop"
 * and ruleset "Orders" into a temporary folder through a file persistence handler. It then builds
 * an administerable Rete engine whose admin server listens on a port found free moments before,
 * and connects a SocketReteAdminClient to it. Each test either checks the API's own answers or
 * runs the engine on an Item and reads the letters its rules appended. runTest puts every test in
 * a daemon thread with a time limit, so a reply that hangs fails the test instead of blocking.
 * writeFrame hand-builds wire frames so either end can be probed without the client.
 */
package com.melsanix.qrules.reteadmin;

import com.melsanix.accesscontrol.acl.PermissionSet;
import com.melsanix.accesscontrol.acl.PrincipalImpl;
import com.melsanix.accesscontrol.permission.AbstractPermissionSet;
import com.melsanix.qrules.admin.RuleAdminAPI;
import com.melsanix.qrules.admin.RuleEditingException;
import com.melsanix.qrules.admin.RuleEditingSession;
import com.melsanix.qrules.aliases.AliasSet;
import com.melsanix.qrules.debug.ProfilerResult;
import com.melsanix.qrules.engine.AbstractRuleset;
import com.melsanix.qrules.engine.RuleAdminServer;
import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rete.ReteEngineFactory;
import com.melsanix.qrules.rom.ActionRule;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.melsanix.qrules.rom.SimpleExp;
import com.melsanix.qrules.rom.SimpleFact;
import com.melsanix.qrules.reteadminclient.SocketReteAdminClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The admin API through SocketReteAdminClient and the admin server that an administerable
 * ReteEngineFactory starts, over loopback on a free port. Project "Shop" holds ruleset "Orders",
 * whose rule "Big" marks an item with more than 10 pieces with "B".
 */
public class SocketReteAdminClientTest extends TestCase {

	/**
	 * Milliseconds runTest waits for a test thread before failing it: 30 seconds.
	 */
	private static final long TIMEOUT = 30000L;

	/**
	 * Root of the stored projects, rulesets and permission sets; tearDown deletes it with
	 * everything under it.
	 */
	private File dir;
	private RuleEngine engine;
	private RuleAdminServer server;
	private RuleAdminAPI api;
	private int port;

	protected void setUp() throws Exception {
		// createTempFile reserves a unique name; deleting the file right after lets mkdirs make a
		// directory of that name.
		dir = File.createTempFile("admin", "");
		dir.delete();
		// mkdirs creates the root and its empty "qrpermissions" folder in one call;
		// testPermissionSets expects to find no permission sets there.
		new File(dir, "qrpermissions").mkdirs();
		FileRulePersistenceHandler handler = new FileRulePersistenceHandler(dir.getPath());
		// Shop and Orders are stored before the factory is built, so the engine and server can
		// serve them from the start.
		handler.addProject(project());
		handler.addRuleset(ruleset("Orders", "B"));

		// Binding to port 0 makes the system pick a free port; the probe is closed again so the
		// admin server can bind that same port.
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		ReteEngineFactory factory = new ReteEngineFactory();
		factory.setEngineAdministerable(true);
		Properties props = new Properties();
		// HOST and PORT tell the factory where its admin server listens; the client below connects
		// to the same pair.
		props.setProperty(ReteEngineFactory.HOST, "localhost");
		props.setProperty(ReteEngineFactory.PORT, String.valueOf(port));
		factory.setProperties(props);
		factory.setPersistenceHandler(handler);
		engine = factory.getRuleEngine();
		server = factory.getRuleAdminServer();
		assertTrue(server.isRunning());
		// The client takes the port as a String.
		api = new SocketReteAdminClient("localhost", String.valueOf(port)).getAdminAPI();
	}

	protected void tearDown() throws Exception {
		// server stays null if setUp failed before it was assigned, so it is checked before
		// stopping.
		if (server != null && server.isRunning()) {
			server.stop();
		}
		delete(dir);
	}

	/**
	 * Runs each test in its own thread, so that a reply that never comes fails the test; tearDown
	 * then stops the server, which closes the connection the client waits on.
	 */
	protected void runTest() throws Throwable {
		// A one-element array lets the anonymous Runnable hand a throwable back, because it can
		// only capture final locals.
		final Throwable[] thrown = new Throwable[1];
		Thread body = new Thread(new Runnable() {
			public void run() {
				try {
					// Calls TestCase's own runTest, which invokes the test method by name; calling
					// runTest on this object would re-enter this override.
					SocketReteAdminClientTest.super.runTest();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		// Daemon, so a test thread still stuck after the timeout does not keep the JVM alive.
		body.setDaemon(true);
		body.start();
		// join returns when the thread ends or after TIMEOUT ms, whichever comes first.
		body.join(TIMEOUT);
		if (body.isAlive()) {
			fail(getName() + " got no answer within " + TIMEOUT + " ms");
		}
		if (thrown[0] != null) {
			// Rethrows the test's failure or error on the JUnit thread so it is reported like a
			// normal test failure.
			throw thrown[0];
		}
	}

	/**
	 * Expects exactly the one stored project and ruleset, and for operations: updating rulesets
	 * and adding permission sets allowed, reloading permission sets not.
	 */
	public void testNamesAndGet() throws Exception {
		assertEquals(Arrays.asList(new String[] { "Shop" }), Arrays.asList(api.getProjectNames()));
		assertEquals(Arrays.asList(new String[] { "Orders" }),
				Arrays.asList(api.getProject("Shop").getRulesetNames()));
		AbstractRuleset orders = api.getRuleset("Shop", "Orders");
		assertEquals("Orders", orders.getName());
		// getRuleset returns an AbstractRuleset; the cast to Ruleset is needed to look up action
		// rules by name.
		assertTrue(((Ruleset) orders).containsActionRule("Big"));
		assertTrue(api.isAutoReloadSupported());
		assertTrue(api.isOperationAllowed(RuleAdminAPI.OPERATION_UPDATE_RULESET));
		assertTrue(api.isOperationAllowed(RuleAdminAPI.OPERATION_ADD_PERMISSIONSET));
		assertFalse(api.isOperationAllowed(RuleAdminAPI.OPERATION_RELOAD_PERMISSIONSET));
	}

	/**
	 * An added ruleset joins the project through updateProject; an updated ruleset is what the
	 * engine runs next.
	 */
	public void testAddAndUpdate() throws Exception {
		// 20 pieces is more than 10, so "Big" fires and appends "B".
		assertEquals("B", run("Orders", 20));
		api.addRuleset(ruleset("Returns", "R"));
		Project project = (Project) api.getProject("Shop");
		// "RS-2" is the GUID of the new entry; "RS-1" belongs to Orders.
		project.addRuleset("Returns", "RS-2");
		api.updateProject(project);
		assertTrue(((Project) api.getProject("Shop")).containsRuleset("Returns"));
		assertEquals("R", run("Returns", 20));

		api.updateRuleset(ruleset("Orders", "C"));
		assertEquals("C", run("Orders", 20));
		// After reloading from storage the update still holds, so the "C" letter was persisted and
		// not only kept in memory.
		api.reloadRuleset("Shop", "Orders");
		api.reloadProject("Shop");
		assertEquals("C", run("Orders", 20));
		try {
			// Server-side exceptions reach the client as RemoteException whose message carries the
			// exception's class name, hence the indexOf checks.
			api.addRuleset(ruleset("Orders", "D"));
			fail("a ruleset was added twice");
		} catch (RemoteException expected) {
			assertTrue(expected.getMessage().indexOf("DuplicateRulesetNameException") >= 0);
		}
	}

	/**
	 * A project and a ruleset each get an en_US and a de_DE alias set.
	 */
	public void testAliasSets() throws Exception {
		Project project = (Project) api.getProject("Shop");
		Ruleset orders = (Ruleset) api.getRuleset("Shop", "Orders");
		api.addAliasSetOfProject(project, aliasSet("Shop", "en_US", "AS-P"));
		api.addAliasSetOfProject(project, aliasSet("Shop", "de_DE", "AS-P-de"));
		api.addAliasSetOfRuleset(orders, aliasSet("Orders", "en_US", "AS-R"));
		api.addAliasSetOfRuleset(orders, aliasSet("Orders", "de_DE", "AS-R-de"));

		// Without a language code the getters return the en_US sets, here "AS-P" and "AS-R".
		assertEquals("AS-P", api.getAliasSetOfProject("Shop").getGUID());
		assertEquals("AS-P-de", api.getAliasSetOfProject("Shop", "de_DE").getGUID());
		assertEquals("AS-R", api.getAliasSetOfRuleset("Shop", "Orders").getGUID());
		assertEquals("AS-R-de", api.getAliasSetOfRuleset("Shop", "Orders", "de_DE").getGUID());

		// The set's name "Shopaliasesde_DE" matches the project's German set, so this update
		// replaces it.
		api.updateAliasSet(aliasSet("Shop", "de_DE", "AS-P-de2"));
		assertEquals("AS-P-de2", api.getAliasSetOfProject("Shop", "de_DE").getGUID());

		// the file handler stores alias sets only with their project or ruleset
		try {
			api.addAliasSet(aliasSet("Shop", "fr_FR", "AS-F"));
			fail("an alias set without project or ruleset was stored");
		} catch (RemoteException expected) {
			assertTrue(expected.getMessage().indexOf("UnsupportedOperationException") >= 0);
		}
		try {
			// A language with no alias set is reported as NoSuchRuleException.
			api.getAliasSetOfProject("Shop", "it_IT");
			fail("a missing alias set was found");
		} catch (RemoteException expected) {
			assertTrue(expected.getMessage().indexOf("NoSuchRuleException") >= 0);
		}
	}

	/**
	 * A committed ruleset is run by the engine and frees the ruleset for the next editing session; an
	 * abandoned editing session frees it without a change.
	 */
	public void testEditingSessions() throws Exception {
		// Opening the session locks Orders against other sessions until it is committed or
		// abandoned.
		RuleEditingSession session = api.getEditingSession("Orders");
		Ruleset orders = (Ruleset) api.getRuleset("Shop", "Orders");
		// The unchanged first fact of "Big" is expected to pass both checks.
		session.verifyAdd(firstFact(orders));
		session.verifyRemove(firstFact(orders));
		session.commitRuleset(ruleset("Orders", "C"));
		assertEquals("C", run("Orders", 20));
		try {
			// commitRuleset ends the session, so any further verify call raises
			// RuleEditingException.
			session.verifyAdd(firstFact(orders));
			fail("a committed session was still active");
		} catch (RuleEditingException expected) {
		}

		// Granted because the commit released the lock on Orders.
		RuleEditingSession second = api.getEditingSession("Orders");
		Project project = (Project) api.getProject("Shop");
		project.addRuleset("Returns", "RS-2");
		// commitProject does not end the session: the same session commits an alias set afterwards
		// and is then abandoned.
		second.commitProject(project);
		assertTrue(((Project) api.getProject("Shop")).containsRuleset("Returns"));
		// The en_US project alias set must exist before commitAliasSet can replace it with
		// "AS-P2".
		api.addAliasSetOfProject(project, aliasSet("Shop", "en_US", "AS-P"));
		second.commitAliasSet(aliasSet("Shop", "en_US", "AS-P2"));
		assertEquals("AS-P2", api.getAliasSetOfProject("Shop").getGUID());
		second.abandonEditing("Orders");
		// The lock is free again after abandoning, so another session opens and is abandoned, and
		// Orders still runs the committed "C".
		api.getEditingSession("Orders").abandonEditing("Orders");
		assertEquals("C", run("Orders", 20));
	}

	public void testProfilerResults() throws Exception {
		// A freshly started engine has no fired rules recorded.
		assertTrue(api.getProfilerResult("Shop", "Orders").getFiredRulesMap().isEmpty());
		run("Orders", 20);
		run("Orders", 30);
		// Only 20 and 30 exceed 10, so "Big" fires twice and 5 adds nothing: a count of 2.
		run("Orders", 5);
		ProfilerResult result = api.getProfilerResult("Shop", "Orders");
		assertEquals(new Integer(2), result.getFiredRulesMap().get("Big"));
		api.resetProfiler("Shop", "Orders");
		// After a reset "Big" has no entry at all, rather than a count of 0.
		assertNull(api.getProfilerResult("Shop", "Orders").getFiredRulesMap().get("Big"));
	}

	/**
	 * A ruleset that is being edited, an addition that does not fit its class, and a ruleset that
	 * does not exist are refused; the connection stays usable after each.
	 */
	public void testRefusals() throws Exception {
		RuleEditingSession session = api.getEditingSession("Orders");
		try {
			api.getEditingSession("Orders");
			fail("a second editing session was granted on a locked ruleset");
		} catch (RuleEditingException expected) {
		}

		// A fresh copy of the ruleset for each edit, so changes from one check do not carry over
		// into the next.
		SimpleFact fact = firstFact((Ruleset) api.getRuleset("Shop", "Orders"));
		((SimpleExp) fact.getRValue()).getPrimitiveValue().setValue("ten");
		try {
			session.verifyAdd(fact);
			fail("a number that is not one was accepted");
		} catch (RuleEditingException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().indexOf("NumberFormat") >= 0);
		}
		SimpleFact unknown = firstFact((Ruleset) api.getRuleset("Shop", "Orders"));
		((SimpleExp) unknown.getLValue()).getReferenceValue().setMethodName("getWeight");
		try {
			session.verifyAdd(unknown);
			fail("a missing method was accepted");
		} catch (RuleEditingException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().indexOf("getWeight") >= 0);
		}

		try {
			api.getRuleset("Shop", "Missing");
			fail("a missing ruleset was found");
		} catch (RemoteException expected) {
			assertTrue(expected.getMessage().indexOf("NoSuchRuleException") >= 0);
		}
		// The same client still answers after the refused calls.
		assertEquals("Orders", api.getRuleset("Shop", "Orders").getName());
	}

	/**
	 * A frame whose object is of a class that no admin message holds is not read, neither by the
	 * server nor by the client.
	 */
	public void testObjectsOfOtherClassesAreNotRead() throws Exception {
		// A raw socket that bypasses the client to send a hand-made frame to the server.
		Socket sock = new Socket("localhost", port);
		// java.io.File is serializable but is not a class any admin message holds; the server
		// answers with an ERROR frame type first.
		writeFrame(sock, ReteAdminMessages.VERIFY_ADD, new File("Orders.xml"));
		assertEquals(ReteAdminMessages.ERROR, new DataInputStream(sock.getInputStream()).readInt());
		sock.close();

		// A fake server on a free port stands in for the admin server so the client's reading side
		// can be probed.
		final ServerSocket peer = new ServerSocket(0);
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket client = peer.accept();
					DataInputStream in = new DataInputStream(client.getInputStream());
					// Reads the request type, then skips the payload by its length prefix.
					in.readInt();
					in.skipBytes(in.readInt());
					// Answers DONE but carries a File where project names are expected.
					writeFrame(client, ReteAdminMessages.DONE, new File("Orders.xml"));
				} catch (IOException ignored) {
				}
			}
		}).start();
		try {
			new SocketReteAdminClient("localhost", String.valueOf(peer.getLocalPort())).getAdminAPI().getProjectNames();
			fail("the client read a file object as project names");
		} catch (RemoteException expected) {
			// The client refuses the object and reports the refused class name as the exception
			// message.
			assertEquals("java.io.File", expected.getMessage());
		} finally {
			peer.close();
		}
	}

	/**
	 * Serializes the payload into a byte array first, so its length can be written before the
	 * bytes: type int, length int, object bytes.
	 */
	private static void writeFrame(Socket sock, int type, Object payload) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(payload);
		// Closing the ObjectOutputStream flushes its buffered data into bytes; without that, the
		// size written below could miss data.
		out.close();
		// The DataOutputStream is only flushed, not closed, because closing it would close the
		// socket's stream.
		DataOutputStream frame = new DataOutputStream(sock.getOutputStream());
		frame.writeInt(type);
		frame.writeInt(bytes.size());
		frame.write(bytes.toByteArray());
		frame.flush();
	}

	public void testPermissionSets() throws Exception {
		// setUp leaves the qrpermissions folder empty.
		assertEquals(0, api.getPermissionSetNames().length);
		api.addPermissionSet(permissionSet("deskqrpermissions", "PS-1", "clerks"));
		assertEquals(Arrays.asList(new String[] { "deskqrpermissions" }),
				Arrays.asList(api.getPermissionSetNames()));
		AbstractPermissionSet read = api.getPermissionSet("deskqrpermissions");
		assertEquals("PS-1", read.getGuid());
		assertTrue(read.isRoleExist("clerks"));

		// Same name and GUID with another role: the update replaces the role map, so "clerks" is
		// gone.
		api.updatePermissionSet(permissionSet("deskqrpermissions", "PS-1", "managers"));
		read = api.getPermissionSet("deskqrpermissions");
		assertTrue(read.isRoleExist("managers"));
		assertFalse(read.isRoleExist("clerks"));

		try {
			// A second set under an existing name is refused even with a different GUID.
			api.addPermissionSet(permissionSet("deskqrpermissions", "PS-2", "clerks"));
			fail("a permission set was added twice");
		} catch (RemoteException expected) {
			assertTrue(expected.getMessage().indexOf("DuplicatePermissionsetNameException") >= 0);
		}
		try {
			api.getPermissionSet("noneqrpermissions");
			fail("a missing permission set was found");
		} catch (RemoteException expected) {
			assertTrue(expected.getMessage().indexOf("NoSuchPermissionSetException") >= 0);
		}
		try {
			api.updatePermissionSet(permissionSet("noneqrpermissions", "PS-3", "clerks"));
			fail("a missing permission set was updated");
		} catch (RemoteException expected) {
			assertTrue(expected.getMessage().indexOf("NoSuchPermissionSetException") >= 0);
		}
	}

	/**
	 * Runs a ruleset of "Shop" on one item and gives back the letters its rules marked.
	 */
	private String run(String rulesetName, int qty) throws Exception {
		// A new Item for each call, so the trail holds only this run's letters; it is empty when
		// no rule fires.
		Item item = new Item(qty);
		List facts = new ArrayList();
		facts.add(item);
		engine.invokeRuleset("Shop", rulesetName, facts);
		return item.getTrail();
	}

	private static Project project() {
		Project project = new Project();
		project.setName("Shop");
		// "RS-1" is the GUID under which Orders is listed in the project.
		project.addRuleset("Orders", "RS-1");
		return project;
	}

	/**
	 * "Orders.xml" under another name, its rule marking with another letter.
	 */
	private static Ruleset ruleset(String name, String letter) throws Exception {
		// Resolved relative to this class's package.
		InputStream in = SocketReteAdminClientTest.class.getResourceAsStream("Orders.xml");
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		in.close();
		// For example, ruleset("Returns", "R") turns name="Orders" into name="Returns" and
		// value="B" into value="R"; replaceAll changes every match, not just the first.
		String xml = new String(buf.toByteArray(), "UTF-8")
				.replaceAll("name=\"Orders\"", "name=\"" + name + "\"")
				.replaceAll("value=\"B\"", "value=\"" + letter + "\"");
		return (Ruleset) NewParserMain.loadRuleset(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	private static SimpleFact firstFact(Ruleset ruleset) {
		// The first condition on the left side of "Big", which the callers expect to be a
		// SimpleFact.
		ActionRule rule = ruleset.getActionRule("Big");
		return (SimpleFact) rule.getLHS().get(0);
	}

	/**
	 * The file handler finds an alias set by its owner's name, "aliases" and the language code.
	 */
	private static AliasSet aliasSet(String owner, String languageCode, String guid) {
		AliasSet aliasSet = new AliasSet();
		// For example, ("Orders", "de_DE") gives "Ordersaliasesde_DE".
		aliasSet.setName(owner + "aliases" + languageCode);
		aliasSet.setLanguageCode(languageCode);
		aliasSet.setGUID(guid);
		// Every set built here names project "Shop", including those meant for a ruleset.
		aliasSet.setProjectName("Shop");
		return aliasSet;
	}

	private static PermissionSet permissionSet(String name, String guid, String role) {
		// The set's default owner is principal "admin".
		PermissionSet permissionSet = new PermissionSet(new PrincipalImpl("admin"), name, guid);
		Map roles = new HashMap();
		roles.put(role, "role01052002");
		permissionSet.setRoleVsRoleId(roles);
		return permissionSet;
	}

	/**
	 * Depth-first, so each directory is already empty when it is deleted; listFiles returns null
	 * for a plain file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/**
	 * Fact class of "Orders": each rule that fires on an item adds its letter.
	 */
	public static class Item {
		private int qty;
		/**
		 * Letters in the order the rules fired.
		 */
		private StringBuffer trail = new StringBuffer();

		public Item(int qty) {
			this.qty = qty;
		}

		public int getQty() {
			return qty;
		}

		public void mark(String letter) {
			trail.append(letter);
		}

		public String getTrail() {
			return trail.toString();
		}
	}
}
