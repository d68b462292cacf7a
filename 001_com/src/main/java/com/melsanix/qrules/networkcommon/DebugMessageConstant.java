package com.melsanix.qrules.networkcommon;

/**
 * The Interface DebugMessageConstant.
 */
public interface DebugMessageConstant {
    
    /** The SATISFIED. */
    public static String SATISFIED = "SATISFIED:Rule:";
    
    /** The FIRED. */
    public static String FIRED = "FIRING ACTION:";
    
    /** The FIRING. */
    public static String FIRING = "FIRING:Rule:";
    
    /** The REVALUATED. */
    public static String REVALUATED = "REVALUATED:Object:";    
    
    /** The asserting. */
    public static String ASSERTING = "ASSERTING:Object:";
    
    /** The retract. */
    public static String RETRACTED = "RETRACTED:Object:";
    
    /** The assign. */
    public static String ASSIGNED = "ASSIGNED:";
    
    /** The reactivated. */
    public static String REACTIVATED= "REACTIVATED";
    
    /** The mutex. */
    public static String MUTEX="MUTUAL EXCLUSION:";

    /** The removed. */
    public static String REMOVED="REMOVED FROM FIRING QUEUE:Rule:";
    
    /** The revaluateforchanges. */
    public static String REVALUATEFORCHANGES="REVALUATING FOR CHANGES:";
    
    /** The ignorerule. */
    public static String IGNORERULE="IGNORED:Rule:";

    /** The DECISION_TABLE. */
    public static String DECISION_TABLE = "DECISION TABLE:";

    /** The EVALUATE_DECISIONTABLE. */
    public static String EVALUATE_DECISIONTABLE = "EVALUATING DECISION TABLE:";
    
    /** The EXECUTING_LOCATION. */
    public static String EXECUTING_LOCATION = "Executing:";
}
