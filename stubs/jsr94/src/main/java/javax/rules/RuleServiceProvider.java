/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules;

import javax.rules.admin.RuleAdministrator;

/**
 * A rule engine vendor's entry point, registered with the {@link RuleServiceProviderManager}.
 */
public abstract class RuleServiceProvider {

    public abstract RuleRuntime getRuleRuntime() throws ConfigurationException;

    public abstract RuleAdministrator getRuleAdministrator() throws ConfigurationException;
}
