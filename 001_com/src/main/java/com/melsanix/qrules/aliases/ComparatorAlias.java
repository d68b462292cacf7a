/*
 * Describes one comparator: its name, a short form, a short-form alias and a map from locale code
 * to alias name. The two-argument constructor puts the name under the default locale's code and
 * copies the short form into the short-form alias. Lookups for any other locale fall back to the
 * name.
 */
package com.melsanix.qrules.aliases;

import com.melsanix.qrules.util.LocaleManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The ComparatorAlias is a representation of a comparator such as equals .
 * It contains the name, the alias names per locale and the short form of this
 * comparator type.<br>
 */
public class ComparatorAlias implements Serializable, Cloneable {
  private Map comparatorAliasNameMap = new HashMap(23);
  private String comparatorName;
  private String comparatorShortForm;
  private String comparatorShortFormAlias;

  public ComparatorAlias() {
  }

  public ComparatorAlias(String comparatorName, String comparatorShortForm) {
    setComparatorName(comparatorName);
    setComparatorAliasName(comparatorName, LocaleManager.DEFAULT_LOCALE.toString());
    setComparatorShortForm(comparatorShortForm);
    setComparatorShortFormAlias(comparatorShortForm);
  }

  /**
   * super.clone copies field references, so the clone shares one alias-name map with the original,
   * and an alias set on either shows in both.
   */
  public Object clone() throws CloneNotSupportedException {
    ComparatorAlias ca = (ComparatorAlias) super.clone();
    return ca;
  }


  /**
   * A locale with no entry gets the comparator name, which is also stored for it. For example,
   * name equals and locale fr leaves fr mapped to equals, and a later setComparatorName no longer
   * changes what fr returns.
   */
  public String getComparatorAliasName(String localeCode) {
    String retVal = (String) comparatorAliasNameMap.get(localeCode);
    if (retVal == null) {
      retVal = getComparatorName();
      comparatorAliasNameMap.put(localeCode, retVal);
    }
    return retVal;
  }

  public String getComparatorName() {
    return comparatorName;
  }

  public String getComparatorShortForm() {
    return comparatorShortForm;
  }
  public String getComparatorShortFormAlias() {
    return comparatorShortFormAlias;  
  }

  /**
   * Returns the live map, including entries stored by getComparatorAliasName.
   */
  public Map getMapOfLocaleAndComparatorAliasName() {
    return comparatorAliasNameMap;
  }

  public void setComparatorAliasName(String compAliasName, String localeCode) {
    comparatorAliasNameMap.put(localeCode, compAliasName);
  }

  public void setComparatorName(String compName) {
    this.comparatorName = compName;
  }

  public void setComparatorShortForm(String shortForm) {
    this.comparatorShortForm = shortForm;
  }
  public void setComparatorShortFormAlias(String shortFormAlias) {
    this.comparatorShortFormAlias = shortFormAlias;
  }
}
