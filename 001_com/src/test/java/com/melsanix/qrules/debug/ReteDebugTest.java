package com.melsanix.qrules.debug;

import com.melsanix.qrules.debugclient.MessageReceiver;
import com.melsanix.qrules.debugclient.ReteDebugClientImpl;
import com.melsanix.qrules.engine.RuleEngine;
import com.melsanix.qrules.engine.RuleEngineFactory;
import com.melsanix.qrules.io.FileRulePersistenceHandler;
import com.melsanix.qrules.networkcommon.RuleActionLocation;
import com.melsanix.qrules.parser.NewParserMain;
import com.melsanix.qrules.rete.ReteEngine;
import com.melsanix.qrules.rete.ReteEngineFactory;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.TestCase;

/**
 * The debugger over loopback: an engine made debuggable with runInDebugMode, its debug server,
 * and ReteDebugClientImpl, while ruleset "Orders" of project "Shop" runs in a thread of its own.
 * "Big" (high priority) marks an item over 100 with "B" (action 0) and sets "level" to 2
 * (action 1); "Any" marks every item with "A".
 */
public class ReteDebugTest extends TestCase {

	private static final long TIMEOUT = 20000;

	private ReteDebugServer server;
	ReteDebugClientImpl client;
	RuleEngine engine;
	private Thread run;
	private final List runs = new ArrayList();
	private Throwable runFailure;
	private final List messages = new ArrayList();
	private final Timer watchdog = new Timer(true);

	/**
	 * "false" for the old network, "true" for the new one.
	 */
	protected String newNetwork() {
		return "false";
	}

	protected void setUp() throws Exception {
		File dir = File.createTempFile("shop", "");
		dir.delete();
		new File(dir, "qrpermissions").mkdirs();
		FileRulePersistenceHandler handler = new FileRulePersistenceHandler(dir.getPath());
		Project project = new Project();
		project.setName("Shop");
		project.addRuleset("Orders", "RS-0");
		handler.addProject(project);
		handler.addRuleset((Ruleset) NewParserMain.loadRuleset(
				ReteDebugTest.class.getResourceAsStream("Orders.xml")));

		int[] ports = freePorts();
		Properties debugProps = new Properties();
		debugProps.setProperty(ReteDebugConstants.PROPERTY_DEBUG_HOST, "localhost");
		debugProps.setProperty(ReteDebugConstants.PROPERTY_DEBUG_PORT, String.valueOf(ports[0]));
		debugProps.setProperty(ReteDebugConstants.PROPERTY_DEBUG_RECEIVER_PORT, String.valueOf(ports[1]));
		debugProps.setProperty(ReteDebugConstants.PROPERTY_DEBUG_MODE, ReteDebugConstants.PROPERTY_DEBUG_MODE_RULESET);

		ReteEngineFactory factory = new ReteEngineFactory();
		factory.setEngineAdministerable(false);
		Properties props = new Properties();
		props.setProperty(RuleEngineFactory.NEW_NETWORK, newNetwork());
		factory.setProperties(props);
		factory.runInDebugMode(debugProps);
		factory.setPersistenceHandler(handler);
		engine = factory.getRuleEngine();
		// the flag is shared by every ReteEngineFactory: give it back its default
		new ReteEngineFactory().setEngineAdministerable(true);
		server = factory.getDebugServer();
		server.start();
		// the client has no timeouts of its own: stopping the server ends any call left waiting
		watchdog.schedule(new TimerTask() {
			public void run() {
				stopServer();
			}
		}, 3 * TIMEOUT);
		try {
			client = new ReteDebugClientImpl(InetAddress.getByName("localhost"), ports[0], ports[1],
					new MessageReceiver() {
						public void messageReceived(String mesg) {
							synchronized (messages) {
								messages.add(mesg);
								messages.notifyAll();
							}
						}
					});
		} catch (Exception e) {
			tearDown();
			throw e;
		}
	}

	private synchronized void stopServer() {
		try {
			if (server.isRunning()) {
				server.stop();
			}
		} catch (DebugServerException e) {
			e.printStackTrace();
		}
	}

	protected void tearDown() throws Exception {
		watchdog.cancel();
		stopServer();
		// an engine thread still held at a breakpoint is released
		for (int r = 0; r < runs.size(); r++) {
			Thread t = (Thread) runs.get(r);
			for (int i = 0; t.isAlive() && i < 50; i++) {
				t.interrupt();
				t.join(100);
			}
		}
	}

	private static int[] freePorts() throws Exception {
		ServerSocket a = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		ServerSocket b = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		int[] ports = { a.getLocalPort(), b.getLocalPort() };
		a.close();
		b.close();
		return ports;
	}

	/**
	 * Runs the ruleset on the facts in a new thread.
	 */
	private Thread runner(final List facts) {
		Thread t = new Thread() {
			public void run() {
				try {
					engine.invokeRuleset("Shop", "Orders", facts);
				} catch (Throwable t) {
					runFailure = t;
				}
			}
		};
		t.setDaemon(true);
		runs.add(t);
		t.start();
		return t;
	}

	/**
	 * Starts the run that the breakpoints stop.
	 */
	void start(List facts) {
		run = runner(facts);
	}

	void finish() throws Exception {
		finish(run);
	}

	private void finish(Thread t) throws Exception {
		t.join(TIMEOUT);
		assertFalse("ruleset run did not end", t.isAlive());
		if (runFailure != null) {
			throw new Exception("ruleset run failed", runFailure);
		}
	}

	static BreakPoint breakPoint(String rule, int action) {
		return new BreakPoint(RuleActionLocation.createRuleActionLocation("Shop", "Orders", rule, action));
	}

	/**
	 * Waits for the breakpoint hit event of bp, then until the engine thread waits at it.
	 */
	void awaitHit(BreakPoint bp) throws Exception {
		String hit = ReteDebugConstants.EVENT_PREFIX + ReteDebugConstants.DEBUG_EVENT_BREAKPOINT_HIT + bp;
		long end = System.currentTimeMillis() + TIMEOUT;
		synchronized (messages) {
			while (!messages.contains(hit)) {
				long left = end - System.currentTimeMillis();
				assertTrue("no hit of " + bp + " in " + messages, left > 0);
				messages.wait(left);
			}
			messages.remove(hit);
		}
		while (run.getState() != Thread.State.WAITING) {
			assertTrue("engine does not wait at " + bp, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private int count(String prefix) {
		int n = 0;
		synchronized (messages) {
			for (int i = 0; i < messages.size(); i++) {
				if (((String) messages.get(i)).startsWith(prefix)) {
					n++;
				}
			}
		}
		return n;
	}

	static List items(Item a, Item b) {
		List list = new ArrayList();
		list.add(a);
		list.add(b);
		return list;
	}

	/**
	 * A breakpoint set remotely stops the run before its action; resume lets the run end; an
	 * unset breakpoint does not stop. Resume-without-stop goes on past later hits.
	 */
	public void testBreakPointHitAndResume() throws Exception {
		BreakPoint assign = breakPoint("Big", 1);
		BreakPoint any = breakPoint("Any", 0);
		assertTrue(client.setBreakPoint(assign));
		assertTrue(client.setBreakPoint(any));
		assertTrue(client.unsetBreakPoint(any));
		Item big = new Item(500);
		Item small = new Item(5);
		start(items(big, small));
		awaitHit(assign);
		assertEquals("B", big.getTrail());
		assertEquals("", small.getTrail());
		assertTrue(client.resume());
		finish();
		assertEquals("BA", big.getTrail());
		assertEquals("A", small.getTrail());
		assertTrue(count(ReteDebugConstants.TRACE_PREFIX) > 0);

		assertTrue(client.clearAllBreakPoints());
		assertTrue(client.setBreakPoint(any));
		Item first = new Item(5);
		Item second = new Item(6);
		start(items(first, second));
		awaitHit(any);
		assertTrue(client.resumeWithoutStop());
		finish();
		assertEquals("A", first.getTrail());
		assertEquals("A", second.getTrail());
		assertEquals(0, count(ReteDebugConstants.EVENT_PREFIX + ReteDebugConstants.DEBUG_EVENT_BREAKPOINT_HIT));
	}

	/**
	 * A resume sent as soon as a hit is announced, before the engine thread waits, lets the run
	 * go on.
	 */
	public void testResumeRightAfterHit() throws Exception {
		BreakPoint any = breakPoint("Any", 0);
		assertTrue(client.setBreakPoint(any));
		Field field = ReteDebugServer.class.getDeclaredField("context");
		field.setAccessible(true);
		final ReteDebugContext context = (ReteDebugContext) field.get(server);
		final MessageSender sender = context.getMessageSender();
		context.setMessageSender(new MessageSender() {
			public void sendMessage(String msg) {
				sender.sendMessage(msg);
				if (msg.endsWith(ReteDebugConstants.EVENT_PREFIX + ReteDebugConstants.DEBUG_EVENT_BREAKPOINT_HIT + any)) {
					context.resume();
				}
			}
		});
		Item first = new Item(5);
		Item second = new Item(6);
		start(items(first, second));
		finish();
		assertEquals("A", first.getTrail());
		assertEquals("A", second.getTrail());
	}

	/**
	 * Step next stops at the next action, whether or not it has a breakpoint.
	 */
	public void testStep() throws Exception {
		BreakPoint mark = breakPoint("Big", 0);
		assertTrue(client.setBreakPoint(mark));
		Item big = new Item(500);
		start(items(big, new Item(5)));
		awaitHit(mark);
		assertEquals("", big.getTrail());
		assertTrue(client.stepNext());
		awaitHit(breakPoint("Big", 1));
		assertEquals("B", big.getTrail());
		assertTrue(client.resume());
		finish();
		assertEquals("BA", big.getTrail());
	}

	/**
	 * At a breakpoint the client reads the working memory, an object's detail, the variables
	 * and the firing queue of the network that runs, also after another run has taken a second
	 * network of the pool.
	 */
	public void testWorkingMemoryAndVariablesAtBreakPoint() throws Exception {
		BreakPoint assign = breakPoint("Big", 1);
		assertTrue(client.setBreakPoint(assign));
		start(items(new Item(500), new Item(5)));
		awaitHit(assign);

		List memory = client.getWorkingMemory();
		assertEquals(2, memory.size());
		WorkingMemoryObjectHolder bigHolder = null;
		for (int i = 0; i < memory.size(); i++) {
			WorkingMemoryObjectHolder holder = (WorkingMemoryObjectHolder) memory.get(i);
			assertEquals(Item.class.getName(), holder.getClassName());
			if (holder.getObjectValue().equals("Item 500")) {
				bigHolder = holder;
			}
		}
		assertNotNull(memory.toString(), bigHolder);
		Map detail = client.getWorkingMemoryObjectDetail(bigHolder).getFieldValuePairs();
		assertEquals("500", detail.get("getAmount"));
		assertEquals("B", detail.get("getTrail"));

		assertEquals("0", level(client.getVariables()));

		FiringQueue queue = client.getFiringQueue();
		assertEquals("Orders", queue.getRulesetName());
		int waiting = 0;
		for (int i = 0; i < queue.getSatisfiedRules().size(); i++) {
			if ("Any".equals(((FiringQueueEntry) queue.getSatisfiedRules().get(i)).getRuleName())) {
				waiting++;
			}
		}
		assertEquals(2, waiting);

		// this run neither fires "Big" nor stops, on a network of its own
		List other = new ArrayList();
		other.add(new Item(7));
		finish(runner(other));
		assertEquals("A", ((Item) other.get(0)).getTrail());

		assertTrue(client.stepNext());
		awaitHit(breakPoint("Any", 0));
		assertEquals("2", level(client.getVariables()));
		assertEquals(2, client.getWorkingMemory().size());
		assertTrue(client.resume());
		finish();
	}

	/**
	 * A reply whose object is of a class that no debug reply holds is not read by the client.
	 */
	public void testReplyOfAnotherClassIsNotRead() throws Exception {
		final ServerSocket requests = new ServerSocket(0);
		final ServerSocket events = new ServerSocket(0);
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket peer = requests.accept();
					events.accept();
					DataInputStream in = new DataInputStream(peer.getInputStream());
					in.readInt();
					in.skipBytes(in.readInt());
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(bytes);
					out.writeObject(new File("Orders.xml"));
					out.close();
					DataOutputStream reply = new DataOutputStream(peer.getOutputStream());
					reply.writeInt(ReteDebugConstants.DEBUG_SUCCESS);
					reply.writeInt(bytes.size());
					reply.write(bytes.toByteArray());
					reply.flush();
				} catch (IOException ignored) {
				}
			}
		}).start();
		try {
			ReteDebugClientImpl other = new ReteDebugClientImpl(InetAddress.getByName("localhost"),
					requests.getLocalPort(), events.getLocalPort(), null);
			assertNull(other.getVariables());
		} finally {
			requests.close();
			events.close();
		}
	}

	private static String level(List variables) {
		assertEquals(1, variables.size());
		VariableEntry entry = (VariableEntry) variables.get(0);
		assertEquals("level", entry.getVariableName());
		return entry.getVariableValue();
	}

	/**
	 * After a run the profiler counts the firings of each rule, through the engine, through the
	 * debug client and in the statistics event that ends the run.
	 */
	public void testProfilerFiringCounts() throws Exception {
		assertTrue(client.clearAllBreakPoints());
		start(items(new Item(500), new Item(5)));
		finish();
		assertFiringCounts(((ReteEngine) engine).getProfilerResult("Shop", "Orders"));
		assertFiringCounts((ProfilerResult) client.getRuleStatistics().get("Orders"));
		String event = ReteDebugConstants.EVENT_PREFIX + ReteDebugConstants.DEBUG_EVENT_RULE_STATISTICS_DISPLAY + ":Orders%";
		assertEquals(1, count(event));
		assertEquals(1, count(event + "Big:1:1^Any:2:2^%") + count(event + "Any:2:2^Big:1:1^%"));
	}

	static void assertFiringCounts(ProfilerResult pr) {
		Map fired = pr.getFiredRulesMap();
		assertEquals(fired.toString(), new Integer(1), fired.get("Big"));
		assertEquals(new Integer(2), fired.get("Any"));
	}

	/**
	 * Fact class of ruleset "Orders": each rule that fires on an item adds its letter.
	 */
	public static class Item {
		private int amount;
		private StringBuffer trail = new StringBuffer();

		public Item(int amount) {
			this.amount = amount;
		}

		public int getAmount() {
			return amount;
		}

		public void mark(String letter) {
			trail.append(letter);
		}

		public String getTrail() {
			return trail.toString();
		}

		public String toString() {
			return "Item " + amount;
		}
	}
}
