/*
 * String keys and labels for compared ruleset properties; Comments and Effective hold the same
 * property names that the converters pass as literals to the diff lookups.
 */
package com.melsanix.qrules.diff;

/**
 * Property names and labels used when comparing rulesets.
 */
public class RulesetDiffConstants {

    public static final String AUTHOR        = "Author";
    public static final String EDITED_ON     = "Edited On";
    public static final String NOCHANGE 	 = "No Change";
    public static final String VER           = "Ver.";
    public static final String COMMENTS      = "Comments";
	public static final String EFFECTIVITY   = "Effective";

    public static final String REVALUATE_OPTION = "Re-valuate Conditions after firing actions";
    public static final String MUTEX_RULES      = "Mutex Rules";
    public static final String RULES_PRIORITIES = "Rule Priorities";
    public static final String NUMBER_RULES     = "Number Of Rules";
}
