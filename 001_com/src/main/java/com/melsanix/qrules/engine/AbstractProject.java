package com.melsanix.qrules.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Corresponds to a Project in the Java Rules Engine.
 * <p>
 * A Project can contain zero or more Ruleset names.
 *
 */
public abstract class AbstractProject implements Serializable, Cloneable {

    protected String guid;
    protected String name;
    /**
     * Names in the order the user chose. getRulesetNames appends names that are missing from it,
     * so a getter can grow this list.
     */
    protected List rulesetNamesInUserOrder;
    protected List supportedLocalesList;

    /**
     * Maps from ruleset name to the ruleset's comment, guid and type.
     */
    protected Map rulesetNameVsComment;
    /**
     * Name to GUID map. getNameOfRuleset searches it by value, so that lookup is linear in the
     * number of rulesets.
     */
    protected Map rulesetNameVsGuid;
    protected Map rulesetNameVsType;

    public AbstractProject() {

        rulesetNamesInUserOrder = new ArrayList();
        rulesetNameVsComment = new HashMap();
        rulesetNameVsGuid = new HashMap();
        rulesetNameVsType = new HashMap();
        supportedLocalesList = new ArrayList();
    }

    /**
     * Creates and returns a copy of this object.
     */
    public Object clone()
            throws CloneNotSupportedException {

        // super.clone shares every field, so each collection is replaced next. Otherwise the copy
        // and the original would change each other's maps and lists.
        AbstractProject absPrj = (AbstractProject) super.clone();

        // Do a shallow copy of the collections.
        absPrj.rulesetNameVsComment = (Map) ((HashMap) rulesetNameVsComment).clone();
        // The maps and lists are copied, but the keys and values inside them are shared by both
        // projects.
        absPrj.rulesetNameVsGuid = (Map) ((HashMap) rulesetNameVsGuid).clone();
        absPrj.rulesetNameVsType = (Map) ((HashMap) rulesetNameVsType).clone();
        // These casts throw ClassCastException if a subclass has put in a collection that is not a
        // HashMap or an ArrayList.
        absPrj.rulesetNamesInUserOrder = (List) ((ArrayList) rulesetNamesInUserOrder).clone();
        absPrj.supportedLocalesList = (List) ((ArrayList) supportedLocalesList).clone();

        return absPrj;
    }

    /**
     * Returns the GUID of this object.
     *
     * @return The GUID String.
     */
    public String getGUID() {
        return guid;
    }

    /**
     * Returns the name of this project.
     *
     * @return The name string.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name of a ruleset, given the guid.
     *
     * @param rulesetGuid The guid to find in the map.
     * @return The ruleset name.
     */
    public String getNameOfRuleset(String rulesetGuid) {
        String rsGuid;
        String rulesetName;

        Iterator iter = rulesetNameVsGuid.entrySet().iterator();
        while ( iter.hasNext() ) {
            Map.Entry entry = (Map.Entry) iter.next();
            rulesetName = (String) entry.getKey();
            rsGuid = (String) entry.getValue();
            // Skips null GUIDs, so a null argument never matches and the method returns null.
            if (rsGuid != null) {
                // If two rulesets share a GUID, HashMap iteration order decides which name comes
                // back.
                if (rsGuid.equals(rulesetGuid)) {
                    return rulesetName;
                }
            }
        }

        return null;
    }

    /**
     * Returns the guid of a ruleset, given the name.
     *
     * @param rulesetName The name to find in the map.
     * @return The ruleset guid.
     */
    public String getRulesetGuid(String rulesetName) {

        return (String)rulesetNameVsGuid.get(rulesetName);
    }

    /**
     * Returns an array of the names of the rule sets contained in this project.
     *
     * @return The array of ruleset names.
     */
    public String[] getRulesetNames() {

        // The user order is trusted only when it is non-empty and the same size as the comment
        // map. Matching sizes do not prove that the names match.
        if ((rulesetNamesInUserOrder.size() > 0 ) &&
            (rulesetNamesInUserOrder.size() == rulesetNameVsComment.size())) {

            String[] retArray = new String[rulesetNamesInUserOrder.size()];
            rulesetNamesInUserOrder.toArray(retArray);

            return retArray;
        } else {
            /*
             * The user order list is empty or out of step with the known rulesets:
             * take the names from the map and add any missing ones to the user order list.
             */
            List retList = new ArrayList();
            // The comment map is taken as the full set of rulesets. A name present only in the
            // GUID or type map is not listed.
            Iterator iter = rulesetNameVsComment.entrySet().iterator();
            while ( iter.hasNext() ) {
                Map.Entry entry = (Map.Entry) iter.next();
                String rulesetName = (String) entry.getKey();
                retList.add(rulesetName);
                if (! rulesetNamesInUserOrder.contains(rulesetName)) {
                    rulesetNamesInUserOrder.add(rulesetName);
                }
            }
            String[] retArray = new String[retList.size()];
            retList.toArray(retArray);

            // This branch returns names in HashMap order, not user order, even after it has filled
            // in the user order list.
            return retArray;
        }
    }

    /**
     * Returns the list of ruleset names in the order of use specified
     * by the user.
     *
     * @return List of ruleset names.
     */
    public List getRulesetNamesInUserOrder() {
        return rulesetNamesInUserOrder;
    }

    /**
     * Returns an array of Locale objects specifying the Locales which this project supports.
     *
     * @return Array of Locale objects of size &gt;= 0.
     */
    public Locale[] getSupportedLocales() {

        // Returns a new array each time, so changing the array leaves the list unchanged; the
        // Locale objects inside are shared.
        Locale[] localeArray = new Locale[supportedLocalesList.size()];
        supportedLocalesList.toArray(localeArray);

        return localeArray;
    }

    /**
     * Sets the name of this project.
     *
     * @param aName Name string.
     */
    public void setName(String aName) {
        name = aName;
    }
}
