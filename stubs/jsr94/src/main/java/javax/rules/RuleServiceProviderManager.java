/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers provider classes by URI and hands back one instance per URI.
 */
public class RuleServiceProviderManager {

    private static final Map providerClasses = new HashMap();

    private static final Map providers = new HashMap();

    public static synchronized void registerRuleServiceProvider(String uri, Class providerClass)
            throws ConfigurationException {
        if (uri == null || providerClass == null) {
            throw new ConfigurationException("A provider needs a uri and a class");
        }
        providerClasses.put(uri, providerClass);
        providers.remove(uri);
    }

    public static synchronized RuleServiceProvider getRuleServiceProvider(String uri)
            throws ConfigurationException {
        RuleServiceProvider provider = (RuleServiceProvider) providers.get(uri);
        if (provider != null) {
            return provider;
        }
        Class providerClass = (Class) providerClasses.get(uri);
        if (providerClass == null) {
            throw new ConfigurationException("No rule service provider is registered for " + uri);
        }
        try {
            provider = (RuleServiceProvider) providerClass.newInstance();
        } catch (Exception ex) {
            throw new ConfigurationException("Cannot create the rule service provider for " + uri, ex);
        }
        providers.put(uri, provider);
        return provider;
    }
}
