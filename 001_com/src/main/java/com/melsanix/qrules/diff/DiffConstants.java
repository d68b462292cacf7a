/*
 * Holds the labels used in diff reports and the two position indexes used by DecisionDiff.
 * FIRST_POSITION and SECOND_POSITION index DecisionDiff's two-slot array directly, so they stay 0
 * and 1.
 */
package com.melsanix.qrules.diff;

public class DiffConstants
{
    public static final String NUMBER_DECISIONS = "No. of Decisions";
    public static final String NUMBER_FLOWS = "No. of Flows";
    public static final String NUMBER_STEP = "No. of Steps";
    public static final String NUMBER_RULES = "No. of Rules";
    public static final String NUMBER_VARIABLES = "No. of variables";
    public static final String NUMBER_DECISION_LOCAL_VAR = "No. of Local Variable";
    public static final String NUMBER_MUTEX_RULES = "No. of mutexes";
    public static final String NUMBER_TASKS = "No. of Tasks";
    public static final String NUMBER_TASK_LOCAL_VAR = "No. of Local Variable";

    public static final String REVALUATE_OPTION = "Re-valuate Conditions after firing actions";
    public static final String MAIN_FLOW = "Main Flow";
    public static final String EFFECTIVITY = "Effective";
    
    public static final String MUTEX_RULE = "Mutex Rule";
    
    public static final String STATUS = "Status";
    public static final String PRIORITY = "Priority";
    public static final String SUB_PRIORITY = "Sub-Priority";
    
    public static final String DECISION_COMMENT = "Decision Comments";
    public static final String TASK_COMMENT = "Task Comments";
    public static final String FLOW_COMMENT = "Flow Comments";
    
    
    /**
     * COMMENTS is both the property key passed to DecisionDiff.isModified and valueOfProperty and
     * the bold label of the comments row.
     */
    public static final String COMMENTS = "Comments";
    public static final String GROUPING_REASON = "Grouping Reason";
    
    /**
     * Returned by valueOfProperty for an unsupported property or a missing decision; it differs
     * from the empty string returned for a missing comment, so those two cases compare as
     * modified.
     */
    public static final String PROPERTY_NOT_SPECIFIED = "Not Specified";
    public static final String NOCHANGE = "No Change";
    public static final int FIRST_POSITION = 0;
    public static final int SECOND_POSITION = 1;
}
