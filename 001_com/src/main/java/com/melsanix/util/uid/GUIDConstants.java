/*
 * Holds the short string codes passed to GUIDGenerator.generateGUID, one per kind of record, so a
 * generated ID carries the kind it was made for.
 */
package com.melsanix.util.uid;

public class GUIDConstants {
    public static final String ROLE_IDENTIFIER = "RO";
    public static final String PROJECT_IDENTIFIER = "PR";
    /**
     * Used for the ID of each version metadata row added when a version is saved.
     */
    public static final String VERSION_IDENTIFIER = "VR";
    public static final String RULESET_CONTEXT_IDENTIFIER = "RCTX";
    public static final String PROJECT_CONTEXT_IDENTIFIER = "PCTX";
    /**
     * EV is used for a new entity's ID on its first version; EB is used for each newly stored
     * block of entity bytes.
     */
    public static final String ENTITYVERSION_IDENTIFIER = "EV";
    public static final String ENTITYBYTES_IDENTIFIER = "EB";
    public static final String RULESET_IDENTIFIER = "RS";
    public static final String ALIASSET_IDENTIFIER = "AS";
    public static final String ACTION_STUB_IDENTIFIER = "AS";
    public static final String ACTION_VALUE_IDENTIFIER = "AV";
    public static final String CONDITION_STUB_IDENTIFIER = "CS";
    public static final String CONDITION_VALUE_IDENTIFIER = "CV";
    public static final String DECISION_IDENTIFIER = "DE";
    public static final String DECISIONTABLE_IDENTIFIER = "DT";
    public static final String ACTIONRULE_IDENTIFIER = "AR";
    public static final String MUTEXRULE_IDENTIFIER = "MR";
    public static final String PERMISSIONSET_IDENTIFIER = "PS";
    public static final String FLOW_IDENTIFIER = "FL";
    public static final String TASK_IDENTIFIER = "TA";
}
