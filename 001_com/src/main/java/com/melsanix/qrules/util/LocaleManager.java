package com.melsanix.qrules.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * LocaleManager
 * 
 */
public class LocaleManager {
  /**
   * Filled once when the class loads. The array itself is returned, so callers share it.
   */
  private static Locale[] availableLocales;

  /** US the default locale */
  public static final Locale DEFAULT_LOCALE = Locale.US;

  /**
   * Keyed by Locale.toString(), for example "en_US".
   */
  private static Map localesByCode = new HashMap(200);

  static {
    availableLocales = Locale.getAvailableLocales();
    for (int i = 0; i < availableLocales.length; i++) {
      localesByCode.put(availableLocales[i].toString(), availableLocales[i]);
    }
  }

  /**
   * Gets all available locales
   */
  public static Locale[] getAvailableLocales() {
    return availableLocales;
  }

  /**
   * <pre>
   * Gets the Locale corresponding to the locale code.
   * 
   * 
   * Format of LocaleCode
   * ---------------------
   * 
   * Language_country_variant
   * 
   * Language    2 chars lowercase     from ISO 639
   * country     2 chars uppercase     from ISO 3166
   * variant     arbitrary
   * 
   * Example
   * -------
   * 
   * "en_US" - English/US_American
   * </pre>
   * 
   * @param localeCode
   * @return Locale corresponding to the localeCode
   */
  public static Locale getLocale(String localeCode) {
    // Returns null for an unknown code or for a null code.
    return (Locale) localesByCode.get(localeCode);
  }
}
