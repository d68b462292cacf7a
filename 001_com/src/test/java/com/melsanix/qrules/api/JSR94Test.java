/*
 * Exercises a JSR-94 rule provider end to end, using the ruleset in the orders.xml resource. setUp
 * loads the provider class so that it can register itself, then takes its administrator, runtime
 * and local set provider, which every test shares. Each test builds a RuleExecutionSet from a
 * fresh stream of the resource and registers it under a URI. It then opens stateless or stateful
 * sessions through the runtime and checks the Order facts the rule changed and the objects that
 * come back. Finally it releases the session and deregisters the URI. The nested DiscountedOnly
 * filter and Order fact class are what the ruleset and the filter checks run against.
 */
package com.melsanix.qrules.api;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.rules.Handle;
import javax.rules.InvalidHandleException;
import javax.rules.InvalidRuleSessionException;
import javax.rules.ObjectFilter;
import javax.rules.RuleExecutionSetMetadata;
import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.RuleServiceProviderManager;
import javax.rules.RuleSessionCreateException;
import javax.rules.StatefulRuleSession;
import javax.rules.StatelessRuleSession;
import javax.rules.admin.LocalRuleExecutionSetProvider;
import javax.rules.admin.RuleAdministrator;
import javax.rules.admin.RuleExecutionSet;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import com.melsanix.qrules.xml.XMLObject;
import com.melsanix.xml.DefaultEntityResolver;

import junit.framework.TestCase;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The ruleset "Orders" through the JSR-94 provider: an Order whose total is over 1000 gets a
 * discount of 10 and an invoice line, which comes back as a newly asserted object.
 */
public class JSR94Test extends TestCase {

	/**
	 * Serves both as the class name loaded in setUp and as the URI looked up in
	 * RuleServiceProviderManager, so the two must stay identical.
	 */
	private static final String PROVIDER = "com.melsanix.qrules.QuickRulesRuleServiceProvider";

	private RuleAdministrator admin;
	private RuleRuntime runtime;
	private LocalRuleExecutionSetProvider setProvider;

	protected void setUp() throws Exception {
		// Loading the class runs its static initialisation, which in JSR-94 is where a provider
		// registers itself under its URI, so this must precede the lookup.
		Class.forName(PROVIDER);
		RuleServiceProvider provider = RuleServiceProviderManager.getRuleServiceProvider(PROVIDER);
		admin = provider.getRuleAdministrator();
		runtime = provider.getRuleRuntime();
		// A null property map asks for the default local provider, which takes streams and
		// Readers; DOM elements go through getRuleExecutionSetProvider instead.
		setProvider = admin.getLocalRuleExecutionSetProvider(null);
	}

	public void testStatelessSession() throws Exception {
		// The same resource is built three ways, by InputStream, by UTF-8 Reader and by parsed DOM
		// element, and the loop below checks that all three behave alike. Each stream() call opens
		// a new stream because a consumed one cannot be read again.
		RuleExecutionSet fromStream = setProvider.createRuleExecutionSet(stream(), null);
		RuleExecutionSet fromReader = setProvider.createRuleExecutionSet(new InputStreamReader(stream(), "UTF-8"), null);
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setEntityResolver(DefaultEntityResolver.getDefaultEntityResolver());
		Element element = builder.parse(new InputSource(stream())).getDocumentElement();
		RuleExecutionSet fromElement = admin.getRuleExecutionSetProvider(null).createRuleExecutionSet(element, null);

		assertEquals("Orders", fromStream.getName());
		assertEquals("Discounts on big orders", fromReader.getDescription());
		assertEquals(1, fromElement.getRules().size());
		assertEquals("BigOrder", ((javax.rules.admin.Rule) fromElement.getRules().get(0)).getName());

		admin.registerRuleExecutionSet("stateless/stream", fromStream, null);
		admin.registerRuleExecutionSet("stateless/reader", fromReader, null);
		admin.registerRuleExecutionSet("stateless/element", fromElement, null);
		assertTrue(runtime.getRegistrations().contains("stateless/reader"));

		String[] uris = { "stateless/stream", "stateless/reader", "stateless/element" };
		for (int i = 0; i < uris.length; i++) {
			StatelessRuleSession session = (StatelessRuleSession) runtime.createRuleSession(
					uris[i], null, RuleRuntime.STATELESS_SESSION_TYPE);
			RuleExecutionSetMetadata metadata = session.getRuleExecutionSetMetadata();
			assertEquals(uris[i], metadata.getUri());
			assertEquals("Orders", metadata.getName());
			// twice on the same session: the network is reset in between
			for (int run = 0; run < 2; run++) {
				Order big = new Order(2000);
				Order small = new Order(10);
				// Results come back as the input objects in input order, then what the rule
				// asserted: big at 0, small at 1, the invoice line at 2. Only big (2000 > 1000)
				// gets discount 10; small (10) keeps 0.
				List result = session.executeRules(list(big, small));
				assertEquals(3, result.size());
				assertSame(big, result.get(0));
				assertSame(small, result.get(1));
				// This matches Order.invoice(): the double total 2000 prints as 2000.0 and the
				// discount of 10 gives "less 10%".
				assertEquals("invoice 2000.0 less 10%", result.get(2));
				assertEquals(10, big.getDiscount());
				assertEquals(0, small.getDiscount());
			}
			Order big = new Order(1500);
			// Each result goes through DiscountedOnly. Order(5) has no discount and the invoice
			// String is not an Order, so both map to null and are dropped, leaving only the 1500
			// order.
			List filtered = session.executeRules(list(new Order(5), big), new DiscountedOnly());
			assertEquals(1, filtered.size());
			assertSame(big, filtered.get(0));
			session.release();
		}

		for (int i = 0; i < uris.length; i++) {
			admin.deregisterRuleExecutionSet(uris[i], null);
		}
		assertFalse(runtime.getRegistrations().contains("stateless/reader"));
		// createRuleSession on a URI that is no longer registered must throw
		// RuleExecutionSetNotFoundException; reaching fail means the registration outlived
		// deregistration.
		try {
			runtime.createRuleSession("stateless/reader", null, RuleRuntime.STATELESS_SESSION_TYPE);
			fail("a deregistered set gave a session");
		} catch (RuleExecutionSetNotFoundException expected) {
		}
	}

	public void testStatefulSession() throws Exception {
		admin.registerRuleExecutionSet("stateful", setProvider.createRuleExecutionSet(stream(), null), null);
		StatefulRuleSession session = (StatefulRuleSession) runtime.createRuleSession(
				"stateful", null, RuleRuntime.STATEFUL_SESSION_TYPE);

		Order big = new Order(3000);
		Order small = new Order(20);
		Order gone = new Order(4000);
		// addObjects returns handles in list order, so handles.get(0) belongs to small and
		// handles.get(1) to gone.
		Handle bigHandle = session.addObject(big);
		List handles = session.addObjects(list(small, gone));
		Handle smallHandle = (Handle) handles.get(0);
		assertEquals(3, session.getHandles().size());
		assertSame(small, session.getObject(smallHandle));

		// gone is removed before any run, so its 4000 total is never matched and its discount
		// stays 0 below.
		session.removeObject((Handle) handles.get(1));
		assertFalse(session.containsObject((Handle) handles.get(1)));
		Order bigger = new Order(5000);
		// bigger (5000) now sits behind small's handle and small leaves working memory, so after
		// the run small keeps 0 while bigger gets 10.
		session.updateObject(smallHandle, bigger);
		assertSame(bigger, session.getObject(smallHandle));

		session.executeRules();
		assertEquals(10, big.getDiscount());
		assertEquals(10, bigger.getDiscount());
		assertEquals(0, gone.getDiscount());
		assertEquals(0, small.getDiscount());
		assertTrue(session.containsObject(bigHandle));
		// the two orders and the two invoice lines the rule asserted
		assertEquals(4, session.getObjects().size());
		// Of the four objects, only the two discounted orders pass DiscountedOnly; the invoice
		// strings map to null.
		assertEquals(2, session.getObjects(new DiscountedOnly()).size());

		session.release();
		admin.deregisterRuleExecutionSet("stateful", null);
	}

	/**
	 * The default object filter is named by class on the execution set; a name that is no filter
	 * fails the run.
	 */
	public void testDefaultObjectFilter() throws Exception {
		RuleExecutionSet set = setProvider.createRuleExecutionSet(stream(), null);
		set.setDefaultObjectFilter(DiscountedOnly.class.getName());
		admin.registerRuleExecutionSet("filtered", set, null);
		StatelessRuleSession session = (StatelessRuleSession) runtime.createRuleSession(
				"filtered", null, RuleRuntime.STATELESS_SESSION_TYPE);
		Order big = new Order(1200);
		// No filter is passed, so the set's default DiscountedOnly applies: Order(1) and the
		// invoice line are dropped, leaving big (1200).
		List result = session.executeRules(list(new Order(1), big));
		assertEquals(1, result.size());
		assertSame(big, result.get(0));

		// The set is changed after registration and the session sees it on its next run; a class
		// that is not an ObjectFilter must fail that run with InvalidRuleSessionException.
		set.setDefaultObjectFilter("java.lang.String");
		try {
			session.executeRules(list(new Order(1), big));
			fail("a String served as object filter");
		} catch (InvalidRuleSessionException expected) {
		}
		session.release();
		admin.deregisterRuleExecutionSet("filtered", null);
	}

	public void testHandlesGoStaleAfterReset() throws Exception {
		admin.registerRuleExecutionSet("reset", setProvider.createRuleExecutionSet(stream(), null), null);
		StatefulRuleSession session = (StatefulRuleSession) runtime.createRuleSession(
				"reset", null, RuleRuntime.STATEFUL_SESSION_TYPE);
		Handle handle = session.addObject(new Order(2000));
		// reset invalidates every handle given out before it, so both lookups below must throw
		// InvalidHandleException rather than return null or false.
		session.reset();
		try {
			session.getObject(handle);
			fail("a handle outlived reset");
		} catch (InvalidHandleException expected) {
		}
		try {
			session.containsObject(handle);
			fail("a handle outlived reset");
		} catch (InvalidHandleException expected) {
		}
		assertEquals(0, session.getObjects().size());
		Order order = new Order(2000);
		Handle fresh = session.addObject(order);
		session.executeRules();
		assertSame(order, session.getObject(fresh));
		assertEquals(10, order.getDiscount());
		session.release();
		try {
			// After release the session refuses new objects with InvalidRuleSessionException.
			session.addObject(order);
			fail("a released session took an object");
		} catch (InvalidRuleSessionException expected) {
		}
		admin.deregisterRuleExecutionSet("reset", null);
	}

	public void testReleasedStatefulSessionComesBackEmpty() throws Exception {
		admin.registerRuleExecutionSet("reuse", setProvider.createRuleExecutionSet(stream(), null), null);
		StatefulRuleSession session = (StatefulRuleSession) runtime.createRuleSession(
				"reuse", null, RuleRuntime.STATEFUL_SESSION_TYPE);
		session.addObjects(list(new Order(2000), new Order(10)));
		session.executeRules();
		session.release();
		StatefulRuleSession next = (StatefulRuleSession) runtime.createRuleSession(
				"reuse", null, RuleRuntime.STATEFUL_SESSION_TYPE);
		// The runtime hands back the same released stateful session, so release must leave it with
		// no objects and no handles, as the next two checks require.
		assertSame(session, next);
		assertEquals(0, next.getObjects().size());
		assertEquals(0, next.getHandles().size());
		next.release();
		admin.deregisterRuleExecutionSet("reuse", null);
	}

	public void testResetDropsHandles() throws Exception {
		admin.registerRuleExecutionSet("handles", setProvider.createRuleExecutionSet(stream(), null), null);
		StatefulRuleSession session = (StatefulRuleSession) runtime.createRuleSession(
				"handles", null, RuleRuntime.STATEFUL_SESSION_TYPE);
		session.addObjects(list(new Order(2000), new Order(10)));
		session.reset();
		assertEquals(0, session.getHandles().size());
		session.release();
		admin.deregisterRuleExecutionSet("handles", null);
	}

	public void testUpdateObjectWithSameObject() throws Exception {
		admin.registerRuleExecutionSet("update", setProvider.createRuleExecutionSet(stream(), null), null);
		StatefulRuleSession session = (StatefulRuleSession) runtime.createRuleSession(
				"update", null, RuleRuntime.STATEFUL_SESSION_TYPE);
		Order order = new Order(500);
		Handle handle = session.addObject(order);
		session.executeRules();
		assertEquals(0, order.getDiscount());
		// changed in place: the next run sees the new total
		order.total = 2000;
		// Updating with the same, changed object makes the next run see total 2000: the discount
		// goes from 0 at 500 to 10, while the handle count stays 1.
		session.updateObject(handle, order);
		session.executeRules();
		assertEquals(10, order.getDiscount());
		assertEquals(1, session.getHandles().size());
		assertSame(order, session.getObject(handle));
		session.release();
		admin.deregisterRuleExecutionSet("update", null);
	}

	public void testXmlObjectHandleIsItsOwn() throws Exception {
		admin.registerRuleExecutionSet("xml", setProvider.createRuleExecutionSet(stream(), null), null);
		StatefulRuleSession session = (StatefulRuleSession) runtime.createRuleSession(
				"xml", null, RuleRuntime.STATEFUL_SESSION_TYPE);
		XMLObject note = new XMLObject();
		note.setXmlString("<note/>");
		// An XMLObject and an Order get separate handles; removing the note's handle must leave
		// the order's handle in memory.
		Handle noteHandle = session.addObject(note);
		Handle orderHandle = session.addObject(new Order(20));
		session.removeObject(noteHandle);
		assertFalse(session.containsObject(noteHandle));
		assertTrue(session.containsObject(orderHandle));
		session.release();
		admin.deregisterRuleExecutionSet("xml", null);
	}

	/**
	 * Properties that do not name a projects directory leave the default "lib" in place.
	 */
	public void testProjectsDirectoryDefaultsWithoutKey() throws Exception {
		Map properties = new HashMap();
		// Only a pool size is given and no PROJECTS_DIR key, so the projects directory must stay
		// at "lib".
		properties.put(QRCoreImpl.RULE_EXECUTION_SET_POOL_SIZE, new Integer(2));
		RuleExecutionSetAdapter set = (RuleExecutionSetAdapter) setProvider.createRuleExecutionSet(stream(), properties);
		assertEquals("lib", set.getProjectsDir());
	}

	/**
	 * A ruleset that uses global rules is refused when its project has no global ruleset.
	 */
	public void testMissingGlobalRulesetRefused() throws Exception {
		// usesglobal="true" is added to the first SimpleRuleset attribute. With the projects
		// directory set to the folder holding orders.xml, creation must throw
		// RuleExecutionSetCreateException because no global ruleset is found there.
		String xml = read(stream()).replaceFirst("type=\"SimpleRuleset\"", "type=\"SimpleRuleset\" usesglobal=\"true\"");
		Map properties = new HashMap();
		properties.put(LocalRuleExecutionSetProviderImpl.PROJECTS_DIR,
				new java.io.File(getClass().getResource("orders.xml").getFile()).getParent());
		try {
			setProvider.createRuleExecutionSet(new StringReader(xml), properties);
			fail("a ruleset without its global ruleset was created");
		} catch (javax.rules.admin.RuleExecutionSetCreateException expected) {
		}
	}

	/**
	 * With RuleExecutionSetPoolSize 6, six sessions of each type are handed out, none released.
	 */
	public void testPoolSizeSetting() throws Exception {
		Map properties = new HashMap();
		properties.put(QRCoreImpl.RULE_EXECUTION_SET_POOL_SIZE, new Integer(6));
		// The pool size goes with the registration properties, not with set creation.
		admin.registerRuleExecutionSet("pool", setProvider.createRuleExecutionSet(stream(), null), properties);
		final List sessions = new ArrayList();
		// If a createRuleSession call blocks, join gives up after ten seconds and the daemon
		// thread cannot keep the JVM alive. Any exception silently ends the loop. Either case
		// shows up as fewer than 12 sessions.
		Thread client = new Thread() {
			public void run() {
				try {
					for (int i = 0; i < 6; i++) {
						sessions.add(runtime.createRuleSession("pool", null, RuleRuntime.STATEFUL_SESSION_TYPE));
						sessions.add(runtime.createRuleSession("pool", null, RuleRuntime.STATELESS_SESSION_TYPE));
					}
				} catch (Exception e) {
				}
			}
		};
		client.setDaemon(true);
		client.start();
		client.join(10000);
		assertEquals(12, sessions.size());
		admin.deregisterRuleExecutionSet("pool", null);
	}

	/**
	 * The licence check stays in force: a ruleset whose resource PIN does not decode gets no
	 * session.
	 */
	public void testMalformedResourcePINRefused() throws Exception {
		// A resource-pin element is put before the closing ruleset tag. Creating and registering
		// the set still succeed, and the refusal comes only when a session is created.
		String xml = read(stream()).replaceFirst("</ruleset>",
				"<resource-pin>not a resource pin</resource-pin></ruleset>");
		admin.registerRuleExecutionSet("pin", setProvider.createRuleExecutionSet(new StringReader(xml), null), null);
		try {
			runtime.createRuleSession("pin", null, RuleRuntime.STATELESS_SESSION_TYPE);
			fail("a ruleset with a malformed resource PIN ran");
		} catch (RuleSessionCreateException expected) {
		}
		try {
			RuleExecutionSetAdapter set = (RuleExecutionSetAdapter) setProvider.createRuleExecutionSet(new StringReader(xml), null);
			// Building a Rete directly from the parsed ruleset must also fail, with a message
			// containing "valid license" after its first character (indexOf > 0).
			new com.melsanix.qrules.network.Rete(set.getRuleset());
			fail("a ruleset with a malformed resource PIN built a network");
		} catch (com.melsanix.qrules.network.ReteException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().indexOf("valid license") > 0);
		}
		admin.deregisterRuleExecutionSet("pin", null);
	}

	private InputStream stream() {
		// Opens a new stream on every call, so no two sets share or exhaust the same one.
		return getClass().getResourceAsStream("orders.xml");
	}

	private static String read(InputStream in) throws Exception {
		StringBuffer sb = new StringBuffer();
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		char[] buf = new char[1024];
		// Appends 1024-char chunks until read returns -1; the buffer is never empty, so a count of
		// 0 does not occur.
		for (int n; (n = reader.read(buf)) > 0;) {
			sb.append(buf, 0, n);
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * Builds a mutable two-element list in argument order; tests depend on that order when
	 * matching results and handles by index.
	 */
	private static List list(Object a, Object b) {
		List list = new ArrayList();
		list.add(a);
		list.add(b);
		return list;
	}

	/**
	 * Keeps the orders that got a discount.
	 */
	public static class DiscountedOnly implements ObjectFilter {
		/**
		 * Returning the object keeps it and returning null drops it: only Orders with a positive
		 * discount pass.
		 */
		public Object filter(Object object) {
			if (object instanceof Order && ((Order) object).getDiscount() > 0) {
				return object;
			}
			return null;
		}

		/**
		 * Holds no state, so there is nothing to clear.
		 */
		public void reset() {
		}
	}

	/**
	 * Fact class of orders.xml.
	 */
	public static class Order {
		/**
		 * Not final: testUpdateObjectWithSameObject changes it in place, which is possible because
		 * this class is nested in the test.
		 */
		private double total;
		private int discount;

		public Order(double total) {
			this.total = total;
		}

		public double getTotal() {
			return total;
		}

		public int getDiscount() {
			return discount;
		}

		/**
		 * Every assertion in the tests expects either 10 from the rule or the initial 0.
		 */
		public void setDiscount(int pct) {
			discount = pct;
		}

		/**
		 * A double total prints with a decimal part, so total 2000 and discount 10 read "invoice
		 * 2000.0 less 10%".
		 */
		public String invoice() {
			return "invoice " + total + " less " + discount + "%";
		}
	}
}
