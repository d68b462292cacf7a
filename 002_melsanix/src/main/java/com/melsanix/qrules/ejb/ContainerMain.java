package com.melsanix.qrules.ejb;

import com.melsanix.qrules.ejb.api.RuleAPIHome;
import com.melsanix.qrules.ejb.api.RuleAPIRemote;
import com.melsanix.qrules.parser.NewParserMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.rules.RuleRuntime;
import javax.rules.StatelessRuleSession;
import javax.rules.admin.RuleExecutionSet;
import javax.sql.DataSource;

/**
 * Runs the EJB tier in an embedded EJB container. The container named in container.properties
 * deploys the beans of META-INF/ejb-jar.xml on the first InitialContext made with those settings;
 * a client then looks a home up under the name <code>&lt;ejb-name&gt;RemoteHome</code>.
 * Only JNDI and the bean interfaces are used here, so the container is needed at run time only.
 */
public class ContainerMain {

	/** Global JNDI name of the container's data source, the one jdbc/dataSource links to */
	public static final String DATA_SOURCE = "openejb:Resource/dataSource";

	/** Schema files on the class path that create the tables of the beans */
	public static final String[] SCHEMA = {"/sql/quickrules.sql", "/sql/versioncontrol.sql"};

	/** Bind URI of the execution set that main registers */
	public static final String URI = "urn:quickrules/greeting";

	/** The ruleset that main runs: a StringBuffer longer than 5 characters gets a remark appended. */
	public static final String RULESET = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ NewParserMain.docTypeString + "\n"
		+ "<ruleset name=\"Greeting\" projectname=\"Start\" guid=\"START-RS\" type=\"SimpleRuleset\">\n"
		+ " <actionrule name=\"LongName\" guid=\"START-AR\" priority=\"medium\" status=\"active\">\n"
		+ "  <simplefact comparator=\"Greater Than\">\n"
		+ "   <lvalue><simpleexp><reference class=\"java.lang.StringBuffer\" method=\"length\" static=\"false\"/></simpleexp></lvalue>\n"
		+ "   <rvalue><simpleexp javatype=\"int\"><primitive value=\"5\"/></simpleexp></rvalue>\n"
		+ "  </simplefact>\n"
		+ "  <action type=\"evaluate\" classname=\"java.lang.StringBuffer\" methodname=\"append\" static=\"false\">\n"
		+ "   <argument name=\"str\" type=\"java.lang.String\"><simpleexp javatype=\"java.lang.String\"><primitive value=\" has a long name\"/></simpleexp></argument>\n"
		+ "  </action>\n"
		+ " </actionrule>\n"
		+ "</ruleset>\n";

	/**
	 * Boots the container with an in-memory database, creates the tables, registers RULESET
	 * through the RuleAPI bean's home and runs it on the names given as arguments (or on two
	 * sample names) in a stateless rule session, printing the facts it returns.
	 */
	public static void main(String[] args) throws Exception {
		// The data source exists only once boot has deployed the container, so the tables come
		// after it.
		Context ctx = boot();
		createTables(ctx);

		// The remote home has to be narrowed, not cast.
		RuleAPIHome home = (RuleAPIHome) PortableRemoteObject.narrow(
			ctx.lookup("RuleAPIRemoteHome"), RuleAPIHome.class);
		RuleAPIRemote ruleAPI = home.create();
		RuleExecutionSet executionSet = ruleAPI.getLocalRuleExecutionSetProvider(null)
			.createRuleExecutionSet(new StringReader(RULESET), null);
		ruleAPI.registerRuleExecutionSet(URI, executionSet, null);
		System.out.println("Registered execution sets: " + ruleAPI.getRegistrations());

		StatelessRuleSession session = (StatelessRuleSession) ruleAPI.createRuleSession(
			URI, null, RuleRuntime.STATELESS_SESSION_TYPE);
		List facts = new ArrayList();
		// With the defaults, "Ann" (3 characters) comes back unchanged and "Bartholomew" (11 > 5)
		// gets the remark.
		if (args.length == 0) {
			args = new String[] {"Ann", "Bartholomew"};
		}
		for (int i = 0; i < args.length; i++) {
			facts.add(new StringBuffer(args[i]));
		}
		List result = session.executeRules(facts);
		for (int i = 0; i < result.size(); i++) {
			System.out.println("Result: " + result.get(i));
		}
		session.release();
	}

	/**
	 * Starts the container with the settings of container.properties and deploys the beans.
	 * @return the client's naming context
	 */
	public static Context boot() throws IOException, NamingException {
		Properties settings = new Properties();
		// The name is relative to this class's package. A missing file leaves in null and fails
		// with a NullPointerException, not an IOException.
		InputStream in = ContainerMain.class.getResourceAsStream("container.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		return new InitialContext(settings);
	}

	/**
	 * Runs the statements of the schema files against the container's data source. Lines that
	 * start with "--" are comments; statements end with ';'.
	 */
	public static void createTables(Context ctx)
		throws IOException, NamingException, SQLException {
		// A global name, so it resolves through the boot context without a bean environment.
		DataSource ds = (DataSource) ctx.lookup(DATA_SOURCE);
		Connection con = ds.getConnection();
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			// The files run in SCHEMA order. The first failing statement stops the rest, and the
			// statement and connection are still closed.
			for (int i = 0; i < SCHEMA.length; i++) {
				String[] statements = readStatements(SCHEMA[i]);
				for (int j = 0; j < statements.length; j++) {
					if (statements[j].trim().length() > 0) {
						stmt.execute(statements[j]);
					}
				}
			}
		} finally {
			JDBCHelper.closeResources(null, stmt, con);
		}
	}

	private static String[] readStatements(String resource) throws IOException {
		InputStream in = ContainerMain.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException(resource + " is not on the class path");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuffer sql = new StringBuffer();
		String[] lines = out.toString("UTF-8").split("\n");
		for (int i = 0; i < lines.length; i++) {
			// Trimming drops indented comment lines too. A "--" after SQL on the same line is
			// kept.
			if (!lines[i].trim().startsWith("--")) {
				sql.append(lines[i]).append('\n');
			}
		}
		// A ';' inside a literal would split there too. The piece after the last ';' is blank and
		// is skipped by the caller.
		return sql.toString().split(";");
	}
}
