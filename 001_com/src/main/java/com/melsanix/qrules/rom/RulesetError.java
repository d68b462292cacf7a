/*
 * Holds one ruleset error as a place label, the name of that place, the error text and an integer
 * code, with string constants for place labels and int constants for codes. Equality and the text
 * form both come from toString, which leaves the code out.
 */
package com.melsanix.qrules.rom;

public class RulesetError {
    public static final String NO_RULESET="No Ruleset Present for Errors/Inconsistencies";
    public static final String RULESET="Ruleset";
    public static final String RULE="Rule";
    public static final String DEFINITION=" Definition";
    public static final String BASE_RULE="Base Rule";
    public static final String BASE_RULE_PRECONDITIONS_AND_COMMON_DEFINITIONS="Base Rule Preconditions And Common Definitions";
    public static final String ACTION="Action";
    public static final String MUTEX="Mutex Rule";
    public static final String PRECONDITION="Preconditon";
    public static final String CONDITION="Condition";

    public static final int NO_ERROR=0;
    public static final int BASE_RULE_PRECONDITION_AND_COMMON_DEFINITION_INCONSISTENCY =1;
    public static final int NO_RULESET_ERROR =2;


    /**
     * Stays NO_ERROR unless the four-argument constructor or setErrorCode sets it.
     */
    private int errorCode=NO_ERROR;
    private String actualError;
    private String nameOfPlace;
    private String place;

    public RulesetError(String place,String nameOfPlace,String actualError){
        this.place = place;
        this.nameOfPlace=nameOfPlace;
        this.actualError=actualError;
    }

    public RulesetError(String place,String nameOfPlace,String actualError ,int errorCode){
        this(place,nameOfPlace,actualError);
        this.errorCode=errorCode;
    }

    /**
     * Compares the rendered text, so two errors with the same place, name and message are equal
     * even when their codes differ.
     */
    public boolean equals(Object object){
        if(!(object instanceof RulesetError)){
            return false;
        }
        if(object ==this){
            return true;
        }else {
            return toString().equals(object.toString());
        }
    }

    public String getActualError(){
        return actualError;
    }
    public int getErrorCode(){
        return errorCode;
    }
    public String getPlace(){
        return place;
    }
    public String getPlaceName(){
        return nameOfPlace;
    }
    public void setActualError(String actualError){
        this.actualError=actualError;
    }
    public void setErrorCode(int errorCode){
        this.errorCode=errorCode;
    }
    /**
     * Place "Rule", name "R1" and message "bad" render as "Rule 'R1' :bad".
     */
    public String toString(){
        String ret = place+ " '"+nameOfPlace+"' " +":"+actualError;
        return ret;
    }
    /**
     * Prefixes the code passed in, not the stored one.
     */
    public String toString(int errorCode){
        return "Error Code:"+errorCode+"--"+toString();
    }
}
