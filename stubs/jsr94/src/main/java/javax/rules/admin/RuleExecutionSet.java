/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules.admin;

import java.io.Serializable;
import java.util.List;

public interface RuleExecutionSet extends Serializable {

    public String getName();

    public String getDescription();

    public Object getProperty(Object key);

    public void setProperty(Object key, Object value);

    public void setDefaultObjectFilter(String objectFilterClassname);

    public String getDefaultObjectFilter();

    public List getRules();
}
