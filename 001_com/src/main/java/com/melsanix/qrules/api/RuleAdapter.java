package com.melsanix.qrules.api;

import com.melsanix.qrules.rom.ActionRule;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.rules.admin.Rule;

/**
 * A Rule object represents a single rule inside of a RuleSet.
 *
 * @see RuleExecutionSet
 */
public class RuleAdapter implements Rule, Serializable
{
  
  /** property map, initialized on demand */
  private Map fProperties;

  /** ActionRule instance backing up us */
  private ActionRule fActionRule;

  public RuleAdapter(ActionRule actionRule) {
    if (actionRule == null) {
      throw new IllegalArgumentException("actionRule cannot be null!");
    }
    fActionRule = actionRule;
  }

  
  /* (non-Javadoc)
   * @see javax.rules.admin.Rule#getDescription()
   */
  public String getDescription() {
    // The description comes from the rule's history, and a null history is returned as an empty
    // string, never null.
    String desc = fActionRule.getHistory();
    if (desc == null) {
      desc = "";
    }
    return desc;
  }

  /* (non-Javadoc)
   * @see javax.rules.admin.Rule#getName()
   */
  public String getName() {
    return fActionRule.getName();
  }

  /* (non-Javadoc)
   * @see javax.rules.admin.Rule#getProperty(java.lang.Object)
   */
  public Object getProperty(Object key) {
    Object retVal = null;
    // Returns null for any key while no property has been set, because the map only exists after
    // the first setProperty call.
    if (fProperties != null) {
      retVal = fProperties.get(key);
    }
    return retVal;
  }

  /* (non-Javadoc)
   * @see javax.rules.admin.Rule#setProperty(java.lang.Object, java.lang.Object)
   */
  public synchronized void setProperty(Object key, Object value) {
    // The map is created lazily. Reads are not synchronized, so a read may run alongside a write.
    if (fProperties == null) {
      fProperties = new HashMap(21);
    }
    fProperties.put(key, value);
  } 
}
