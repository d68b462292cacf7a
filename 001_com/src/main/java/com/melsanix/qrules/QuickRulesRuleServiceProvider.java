/*
 * Registers itself with the javax.rules RuleServiceProviderManager when the class is initialized,
 * using its own class name as the URI. A ConfigurationException during registration is logged
 * rather than rethrown, so the class still loads. Each instance creates one QRCoreImpl and returns
 * that same object as both the RuleAdministrator and the RuleRuntime.
 */
package com.melsanix.qrules;

import com.melsanix.commons.logging.LogManager;
import com.melsanix.commons.logging.Logger;
import com.melsanix.qrules.api.QRCoreImpl;

import javax.rules.ConfigurationException;
import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.RuleServiceProviderManager;
import javax.rules.admin.RuleAdministrator;

public class QuickRulesRuleServiceProvider extends RuleServiceProvider {
  /**
   * Resolving the class here stores it in providerClass before the static block runs. The
   * providerClass declaration has no initializer, so Java does not reset it to null afterwards,
   * and the registration call reuses the cached value.
   */
  private static final Logger logger = LogManager.getLogger(
        QuickRulesRuleServiceProvider.providerClass != null ? QuickRulesRuleServiceProvider.providerClass : (QuickRulesRuleServiceProvider.providerClass = classForName("com.melsanix.qrules.QuickRulesRuleServiceProvider")));
  public static final String RULE_SERVICE_PROVIDER_URI = "com.melsanix.qrules.QuickRulesRuleServiceProvider";

  static {
    logger.debug("Registering QuickRulesRuleServiceProvider...");
    try {
      RuleServiceProviderManager.registerRuleServiceProvider(
          RULE_SERVICE_PROVIDER_URI,
          QuickRulesRuleServiceProvider.providerClass != null ? QuickRulesRuleServiceProvider.providerClass : (QuickRulesRuleServiceProvider.providerClass = classForName("com.melsanix.qrules.QuickRulesRuleServiceProvider")));
    } catch(ConfigurationException cex) {
      logger.error("Unable to register QuickRulesRuleServiceProvider", cex);
    }
  }

  private QRCoreImpl fQRCoreImpl;

  public QuickRulesRuleServiceProvider() {
    super();
    logger.debug("Constructing QuickRulesRuleServiceProvider...");
    fQRCoreImpl = new QRCoreImpl();
  }

  // Lazily resolved class object of this provider
  static Class providerClass;
  /**
   * Wraps a ClassNotFoundException in the unchecked NoClassDefFoundError and keeps its message.
   * This lets the lookup be used in static field initializers, which cannot throw checked
   * exceptions.
   */
  static Class classForName(String classname) {
    try {
      return Class.forName(classname);
    } catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  public RuleAdministrator getRuleAdministrator() {
    return fQRCoreImpl;
  }

  public RuleRuntime getRuleRuntime() {
    return fQRCoreImpl;
  }
}
