/*
 * Checks that HttpRulePersistenceHandler reads back, over HTTP, a project, ruleset and project
 * alias set that FileRulePersistenceHandler wrote to disk. setUp writes the samples into a
 * temporary folder and starts an in-process HttpServer on loopback whose two contexts both serve
 * files from that folder, the secure one only after a Basic credential check. Each test builds a
 * handler on base plus a context prefix, so it depends on setUp having run; tearDown stops the
 * server and removes the folder.
 */
package com.melsanix.qrules.io;

import com.melsanix.qrules.engine.NoSuchProjectException;
import com.melsanix.qrules.engine.RuleException;
import com.melsanix.qrules.rom.Project;
import com.melsanix.qrules.rom.Ruleset;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Serves a folder written by FileRulePersistenceHandler over loopback: under /open/ to anyone,
 * under /secure/ only with Basic authentication as reader/secret.
 */
public class HttpRulePersistenceHandlerTest extends TestCase {

	/**
	 * Temporary folder written in setUp, served by both FolderHandler instances and deleted in
	 * tearDown.
	 */
	private File dir;
	private HttpServer server;
	private String base;

	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("qrules-http").toFile();
		FileRulePersistenceHandler files = new FileRulePersistenceHandler(dir.getPath());
		Project project = RulesetSamples.project();
		// Project, ruleset and project alias set are all written, because
		// testReadsFolderWrittenByFileHandler reads all three back.
		files.addProject(project);
		files.addRuleset(RulesetSamples.ruleset());
		files.addAliasSetOfProject(project, RulesetSamples.aliasSet(RulesetSamples.PROJECT, "AS-P"));

		// Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/open/", new FolderHandler("/open/"));
		server.createContext("/secure/", new FolderHandler("/secure/")).setAuthenticator(
			new BasicAuthenticator("quickrules") {
				// Only the pair reader/secret passes; any other pair makes the server refuse the
				// request before FolderHandler runs.
				public boolean checkCredentials(String user, String password) {
					return "reader".equals(user) && "secret".equals(password);
				}
			});
		server.start();
		// Host and port are read back from the server, because the port is only known after it is
		// bound.
		base = "http://" + server.getAddress().getAddress().getHostAddress() + ":"
			+ server.getAddress().getPort();
	}

	protected void tearDown() throws Exception {
		// A delay of 0 stops the server without waiting for open exchanges to finish.
		server.stop(0);
		delete(dir);
	}

	/**
	 * Deletes depth first, since File.delete cannot remove a folder that still has entries;
	 * listFiles returns null for a plain file, which ends the loop.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	/**
	 * Maps the part of the request path after its context prefix to a file below dir.
	 */
	private class FolderHandler implements HttpHandler {
		private final String prefix;

		FolderHandler(String prefix) {
			this.prefix = prefix;
		}

		public void handle(HttpExchange exchange) throws IOException {
			// For prefix "/open/", a request for "/open/a/b.xml" gives the relative path
			// "a/b.xml".
			String path = exchange.getRequestURI().getPath().substring(prefix.length());
			File file = new File(dir, path);
			// A path containing ".." or not naming an existing regular file, folders included,
			// gets 404 with no body (length -1).
			if (path.indexOf("..") >= 0 || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			// Closes the exchange in both branches so the client sees the response end.
			exchange.close();
		}
	}

	public void testReadsFolderWrittenByFileHandler() throws Exception {
		HttpRulePersistenceHandler handler = new HttpRulePersistenceHandler(base + "/open/");

		// Expected GUIDs are the ones RulesetSamples sets when the folder is written.
		assertEquals("PRJ-1", handler.getProject("Shop").getGUID());
		Ruleset ruleset = (Ruleset) handler.getRuleset("Shop", "Discounts");
		assertEquals("RS-1", ruleset.getGUID());
		assertNotNull(ruleset.getRule("BigOrder"));
		assertEquals("AS-P", handler.getAliasSetOfProject("Shop").getGUID());
	}

	public void testRulesetThatDoesNotExist() throws Exception {
		HttpRulePersistenceHandler handler = new HttpRulePersistenceHandler(base + "/open/");

		try {
			// No such ruleset exists in the folder, so the server answers 404 and the handler must
			// raise RuleException.
			handler.getRuleset("Shop", "Missing");
			fail("missing ruleset found");
		} catch (RuleException expected) {
		}
		try {
			// A missing project must surface as the narrower NoSuchProjectException.
			handler.getProject("Missing");
			fail("missing project found");
		} catch (NoSuchProjectException expected) {
		}
	}

	public void testWrongPasswordRefused() throws Exception {
		HttpRulePersistenceHandler handler = new HttpRulePersistenceHandler(base + "/secure/");

		// The wrong password is refused by the authenticator, which the handler must report as
		// RuleException.
		handler.setUserName("reader");
		handler.setPassword("wrong");
		try {
			handler.getRuleset("Shop", "Discounts");
			fail("wrong password accepted");
		} catch (RuleException expected) {
		}

		// The same handler object is reused, so a credential change must take effect on the next
		// request.
		handler.setPassword("secret");
		assertEquals("RS-1", handler.getRuleset("Shop", "Discounts").getGUID());
	}

	public void testRulesetFromHttpRuns() throws Exception {
		// Reuses the ruleset run check of DatabaseRulePersistenceHandlerTest, this time reading
		// the ruleset over HTTP.
		DatabaseRulePersistenceHandlerTest.assertDiscountsRun(new HttpRulePersistenceHandler(base + "/open/"));
	}
}
