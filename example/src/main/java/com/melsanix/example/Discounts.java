package com.melsanix.example;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.RuleServiceProviderManager;
import javax.rules.StatelessRuleSession;
import javax.rules.admin.RuleAdministrator;
import javax.rules.admin.RuleExecutionSet;

/**
 * Runs the ruleset discounts.xml through the JSR-94 API on one order for each total given on the
 * command line, and prints the objects that come back.
 * <pre>
 *   java com.melsanix.example.Discounts 250 1500 7000
 * </pre>
 */
public class Discounts {
	private static final String PROVIDER = "com.melsanix.qrules.QuickRulesRuleServiceProvider";

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: Discounts total [total ...]");
			// Exits with status 2 when no totals are given, before any rule engine work starts.
			System.exit(2);
		}
		List orders = new ArrayList();
		for (int i = 0; i < args.length; i++) {
			// A total that is not a number throws NumberFormatException here.
			orders.add(new Order(Double.parseDouble(args[i])));
		}

		// loading the provider class registers it with the manager
		Class.forName(PROVIDER);
		// The class name also serves as the provider URI. If nothing has registered under that
		// URI, the lookup throws ConfigurationException.
		RuleServiceProvider provider = RuleServiceProviderManager.getRuleServiceProvider(PROVIDER);
		RuleAdministrator admin = provider.getRuleAdministrator();
		// The name resolves inside this class's package and gives null if discounts.xml is not
		// there.
		InputStream in = Discounts.class.getResourceAsStream("discounts.xml");
		RuleExecutionSet set = admin.getLocalRuleExecutionSetProvider(null).createRuleExecutionSet(in, null);
		in.close();
		admin.registerRuleExecutionSet("discounts", set, null);

		RuleRuntime runtime = provider.getRuleRuntime();
		StatelessRuleSession session = (StatelessRuleSession) runtime.createRuleSession(
				"discounts", null, RuleRuntime.STATELESS_SESSION_TYPE);
		List result = session.executeRules(orders);
		// Releasing the session here is safe because the result list has already been returned.
		session.release();

		for (Iterator it = result.iterator(); it.hasNext();) {
			System.out.println(it.next());
		}
	}
}
