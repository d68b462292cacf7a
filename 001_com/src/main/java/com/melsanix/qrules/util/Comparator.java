/*
 * Names the comparison operators of rule conditions and runs them, since each instance wraps the
 * Operator chosen from its name and passes the Value comparisons on to it. There are three naming
 * forms: the plain names such as "Greater Than", longer wordings such as "Is Greater Than", and
 * short forms such as " > ". Static lookup tables convert between them, and a static map holds one
 * shared instance per plain name. Any name the map lacks falls back to an Equals comparator.
 */
package com.melsanix.qrules.util;

import java.util.HashMap;
import java.util.Map;

public class Comparator {

    public static final String BELONGS_TO = "Belongs To";

    public static final String BETWEEN = "Between";

    public static final String DOES_NOT_BELONG_TO = "Does Not Belong To";

    public static final String EQUALS = "Equals";

    public static final String GREATER_THAN = "Greater Than";

    public static final String GREATER_THAN_EQUALS = "Greater Than Equals";

    public static final String IN = "In";

    public static final String LESS_THAN = "Less Than";

    public static final String LESS_THAN_EQUALS = "Less Than Equals";

    public static final String LIKE = "Like";

    public static final String NOT_BETWEEN = "Not Between";

    public static final String NOT_EQUALS = "Not Equals";

    public static final String NOT_IN = "Not In";

    public static final String NOT_LIKE = "Not Like";

    /**
     * Longer wordings used only through longmapper; several are identical to the plain names, so
     * getLongerForm leaves those unchanged.
     */
    public static final String LONG_BELONGS_TO = "Belongs To";

    public static final String LONG_BETWEEN = "Between";

    public static final String LONG_DOES_NOT_BELONG_TO = "Does Not Belong To";

    public static final String LONG_EQUALS = "Equals";

    public static final String LONG_GREATER_THAN = "Is Greater Than";

    public static final String LONG_GREATER_THAN_EQUALS = "Is Greater Than Or Equals";

    /**
     * Each row is {longer form, plain name}. getLongerForm searches the second column and returns
     * the first. The belongs-to pair has no row, so getLongerForm returns those names unchanged.
     * Referring to constants declared further down is legal because they are compile-time constant
     * strings.
     */
    private static String[][] longmapper = {
                                           {Comparator.LONG_EQUALS, Comparator.EQUALS},
                                           {Comparator.LONG_NOT_EQUALS, Comparator.NOT_EQUALS},
                                           {Comparator.LONG_GREATER_THAN,
                                           Comparator.GREATER_THAN},
                                           {Comparator.LONG_GREATER_THAN_EQUALS,
                                           Comparator.GREATER_THAN_EQUALS},
                                           {Comparator.LONG_LESS_THAN,
                                           Comparator.LESS_THAN},
                                           {Comparator.LONG_LESS_THAN_EQUALS,
                                           Comparator.LESS_THAN_EQUALS},
                                           {Comparator.LONG_IN, Comparator.IN},
                                           {Comparator.LONG_NOT_IN, Comparator.NOT_IN},
                                           {Comparator.LONG_LIKE, Comparator.LIKE},
                                           {Comparator.LONG_NOT_LIKE,
                                           Comparator.NOT_LIKE},
                                           {Comparator.LONG_BETWEEN, Comparator.BETWEEN},
                                           {Comparator.LONG_NOT_BETWEEN,
                                           Comparator.NOT_BETWEEN}};

    public static final String LONG_IN = "In";

    public static final String LONG_LESS_THAN = "Is Less Than";

    public static final String LONG_LESS_THAN_EQUALS = "Is Less Than Or Equals";

    public static final String LONG_LIKE = "Like";

    public static final String LONG_NOT_BETWEEN = "Not Between";

    public static final String LONG_NOT_EQUALS = "Not Equals";

    public static final String LONG_NOT_IN = "Not In";

    public static final String LONG_NOT_LIKE = "Not Like";

    /**
     * Most short forms carry surrounding spaces, so they can be placed between two operands;
     * SHORT_BELONGS_TO and SHORT_DOES_NOT_BELONG_TO have no spaces and are absent from mapper.
     */
    public static final String SHORT_BELONGS_TO = "One Of";

    public static final String SHORT_BETWEEN = " Between ";

    public static final String SHORT_DOES_NOT_BELONG_TO = "Not One Of";

    public static final String SHORT_EQUALS = " = ";

    public static final String SHORT_GREATER_THAN = " > ";

    public static final String SHORT_GREATER_THAN_EQUALS = " >= ";

    public static final String SHORT_IN = " In ";

    public static final String SHORT_LESS_THAN = " < ";

    public static final String SHORT_LESS_THAN_EQUALS = " <= ";

    public static final String SHORT_LIKE = " Like ";

    public static final String SHORT_NOT_BETWEEN = " Not Between ";

    public static final String SHORT_NOT_EQUALS = " != ";

    public static final String SHORT_NOT_IN = " Not In ";

    public static final String SHORT_NOT_LIKE = " Not Like ";

    /**
     * Each row is {plain name, short form}. getShortForm maps column 0 to column 1 and getLongForm
     * maps back, e.g. "Greater Than" goes to " > " and back again.
     */
    private static String[][] mapper = {
                                       {Comparator.EQUALS, Comparator.SHORT_EQUALS},
                                       {Comparator.NOT_EQUALS,
                                       Comparator.SHORT_NOT_EQUALS},
                                       {Comparator.GREATER_THAN,
                                       Comparator.SHORT_GREATER_THAN},
                                       {Comparator.GREATER_THAN_EQUALS,
                                       Comparator.SHORT_GREATER_THAN_EQUALS},
                                       {Comparator.LESS_THAN,
                                       Comparator.SHORT_LESS_THAN},
                                       {Comparator.LESS_THAN_EQUALS,
                                       Comparator.SHORT_LESS_THAN_EQUALS},
                                       {Comparator.IN, Comparator.SHORT_IN},
                                       {Comparator.NOT_IN, Comparator.SHORT_NOT_IN},
                                       {Comparator.LIKE, Comparator.SHORT_LIKE},
                                       {Comparator.NOT_LIKE,
                                       Comparator.SHORT_NOT_LIKE},
                                       {Comparator.BETWEEN, Comparator.SHORT_BETWEEN},
                                       {Comparator.NOT_BETWEEN,
                                       Comparator.SHORT_NOT_BETWEEN}};

    /**
     * Twelve names set in the second static block, leaving out the belongs-to pair that the map
     * and the constructor do support.
     */
    private static String[] allComparators;

    /**
     * Filled once in the static block below with fourteen shared instances keyed by the exact
     * plain name; the lookup is case-sensitive, unlike the constructor.
     */
    private static Map comparators = new HashMap(21);

    static {
        comparators.put(Comparator.GREATER_THAN,
                        new Comparator(Comparator.GREATER_THAN));
        comparators.put(Comparator.GREATER_THAN_EQUALS,
                        new Comparator(Comparator.GREATER_THAN_EQUALS));
        comparators.put(Comparator.LESS_THAN,
                        new Comparator(Comparator.LESS_THAN));
        comparators.put(Comparator.LESS_THAN_EQUALS,
                        new Comparator(Comparator.LESS_THAN_EQUALS));
        comparators.put(Comparator.EQUALS, new Comparator(Comparator.EQUALS));
        comparators.put(Comparator.NOT_EQUALS,
                        new Comparator(Comparator.NOT_EQUALS));
        comparators.put(Comparator.IN, new Comparator(Comparator.IN));
        comparators.put(Comparator.NOT_IN, new Comparator(Comparator.NOT_IN));
        comparators.put(Comparator.LIKE, new Comparator(Comparator.LIKE));
        comparators.put(Comparator.NOT_LIKE,
                        new Comparator(Comparator.NOT_LIKE));
        comparators.put(Comparator.BELONGS_TO,
                        new Comparator(Comparator.BELONGS_TO));
        comparators.put(Comparator.DOES_NOT_BELONG_TO,
                        new Comparator(Comparator.DOES_NOT_BELONG_TO));
        comparators.put(Comparator.BETWEEN,
                        new Comparator(Comparator.BETWEEN));
        comparators.put(Comparator.NOT_BETWEEN,
                        new Comparator(Comparator.NOT_BETWEEN));
    }

    /**
     * Declared after the map's static block, so it is assigned once the map is filled; it is a
     * separate instance from the map's own Equals entry.
     */
    private static Comparator defaultComparator = new Comparator(Comparator.
        EQUALS);

    static {
        String[] tmp = {
                       Comparator.EQUALS, Comparator.NOT_EQUALS,
                       Comparator.GREATER_THAN, Comparator.GREATER_THAN_EQUALS,
                       Comparator.LESS_THAN, Comparator.LESS_THAN_EQUALS,
                       Comparator.IN,
                       Comparator.NOT_IN, Comparator.LIKE,
                       Comparator.NOT_LIKE, Comparator.BETWEEN,
                       Comparator.NOT_BETWEEN
        };
        allComparators = tmp;
    }

    /**
     * Fixed at construction, so one Comparator always applies the same operator.
     */
    private Operator operator;

    /**
     * Names match ignoring case, so "greater than" gives GreaterThan; any name not listed,
     * including Equals itself, falls through to Equals, and a null type throws
     * NullPointerException.
     */
    public Comparator(String type) {
        if (type.equalsIgnoreCase(Comparator.GREATER_THAN)) {
            operator = new GreaterThan();
        }
        else if (type.equalsIgnoreCase(Comparator.LESS_THAN)) {
            operator = new LessThan();
        }
        else if (type.equalsIgnoreCase(Comparator.LESS_THAN_EQUALS)) {
            operator = new LessThanEquals();
        }
        else if (type.equalsIgnoreCase(Comparator.GREATER_THAN_EQUALS)) {
            operator = new GreaterThanEquals();
        }
        else if (type.equalsIgnoreCase(Comparator.NOT_EQUALS)) {
            operator = new NotEquals();
        }
        else if (type.equalsIgnoreCase(Comparator.IN)) {
            operator = new In();
        }
        else if (type.equalsIgnoreCase(Comparator.NOT_IN)) {
            operator = new NotIn();
        }
        else if (type.equalsIgnoreCase(Comparator.LIKE)) {
            operator = new Like();
        }
        else if (type.equalsIgnoreCase(Comparator.NOT_LIKE)) {
            operator = new NotLike();
        }
        else if (type.equalsIgnoreCase(Comparator.BELONGS_TO)) {
            operator = new BelongsTo();
        }
        else if (type.equalsIgnoreCase(Comparator.DOES_NOT_BELONG_TO)) {
            operator = new DoesNotBelongTo();
        }
        else if (type.equalsIgnoreCase(Comparator.BETWEEN)) {
            operator = new Between();
        }
        else if (type.equalsIgnoreCase(Comparator.NOT_BETWEEN)) {
            operator = new NotBetween();
        }
        else {
            operator = new Equals();
        }
    }

    /**
     * Both overloads pass straight to the operator; the caller's choice of a single Value or an
     * array decides which operator method runs.
     */
    public boolean call(Value first, Value second) throws Exception  {

        return operator.call(first, second);
    }

    public boolean call(Value first, Value[] second) throws Exception  {

        return operator.call(first, second);
    }

    public static String[] getAllComparators() {
        // Returns the static array itself, so a change a caller makes to it is seen by every later
        // caller.
        return allComparators;
    }

    public static Comparator getComparator(String key) {
        // The key must match a plain name exactly, so "greater than" in lower case misses and gets
        // the Equals default; the result is a shared instance.
        Comparator comp = (Comparator)comparators.get(key);
        return (comp != null) ? comp : defaultComparator;
    }

    public static String getLongForm(String comp) {
        if (comp == null) {
            return null;
        }

        // The loop keeps going after a match, comparing the new value to later rows; plain names
        // never equal a short form, so at most one swap happens, and an unknown text such as ">"
        // with no spaces comes back unchanged.
        for (int i = 0; i < Comparator.mapper.length; i++) {
            if (comp.equals(Comparator.mapper[i][1])) {
                comp = Comparator.mapper[i][0];
            }
        }
        return comp;
    }

    public static String getLongerForm(String comp) {
        if (comp == null) {
            return null;
        }

        // As in getLongForm, a matched value is compared to later rows but matches none of them,
        // e.g. "Less Than" becomes "Is Less Than".
        for (int i = 0; i < Comparator.longmapper.length; i++) {
            if (comp.equals(Comparator.longmapper[i][1])) {
                comp = Comparator.longmapper[i][0];
            }
        }
        return comp;
    }

    /**
     * Returns the logical negation, so "Greater Than" becomes "Less Than Equals".
     * Any unknown name gives null. A null comp
     * throws.
     */
    public static String getOppositeComparator(String comp) {
        // Matching ignores case, but the result is always the canonical constant, so "less than"
        // gives "Greater Than Equals"; every pair maps both ways.
        String retComp = null;
        if (comp.equalsIgnoreCase(Comparator.GREATER_THAN)) {
            retComp = Comparator.LESS_THAN_EQUALS;
        }
        else if (comp.equalsIgnoreCase(Comparator.LESS_THAN)) {
            retComp = Comparator.GREATER_THAN_EQUALS;
        }

        else if (comp.equalsIgnoreCase(Comparator.LESS_THAN_EQUALS)) {
            retComp = Comparator.GREATER_THAN;
        }
        else if (comp.equalsIgnoreCase(Comparator.GREATER_THAN_EQUALS)) {
            retComp = Comparator.LESS_THAN;
        }
        else if (comp.equalsIgnoreCase(Comparator.NOT_EQUALS)) {
            retComp = Comparator.EQUALS;
        }
        else if (comp.equalsIgnoreCase(Comparator.EQUALS)) {
            retComp = Comparator.NOT_EQUALS;
        }
        else if (comp.equalsIgnoreCase(Comparator.IN)) {
            retComp = Comparator.NOT_IN;
        }
        else if (comp.equalsIgnoreCase(Comparator.NOT_IN)) {
            retComp = Comparator.IN;
        }
        else if (comp.equalsIgnoreCase(Comparator.LIKE)) {
            retComp = Comparator.NOT_LIKE;
        }
        else if (comp.equalsIgnoreCase(Comparator.NOT_LIKE)) {
            retComp = Comparator.LIKE;
        }
        else if (comp.equalsIgnoreCase(Comparator.BELONGS_TO)) {
            retComp = Comparator.DOES_NOT_BELONG_TO;
        }
        else if (comp.equalsIgnoreCase(Comparator.DOES_NOT_BELONG_TO)) {
            retComp = Comparator.BELONGS_TO;
        }
        else if (comp.equalsIgnoreCase(Comparator.BETWEEN)) {
            retComp = Comparator.NOT_BETWEEN;
        }
        else if (comp.equalsIgnoreCase(Comparator.NOT_BETWEEN)) {
            retComp = Comparator.BETWEEN;
        }

        return retComp;
    }

    public static String getShortForm(String comp) {
        if (comp == null) {
            return null;
        }

        // An exact match is needed, so "equals" in lower case is returned as is rather than " = ".
        for (int i = 0; i < Comparator.mapper.length; i++) {
            if (comp.equals(Comparator.mapper[i][0])) {
                comp = Comparator.mapper[i][1];
            }
        }
        return comp;
    }
}
