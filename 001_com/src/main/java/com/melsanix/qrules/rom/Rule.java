package com.melsanix.qrules.rom;

import com.melsanix.qrules.engine.AbstractRule;

/**
 * The standard priority levels run from 0 to 100000 in steps of 25000.
 */
public abstract class Rule extends AbstractRule implements IROMObject{

    public static final int ACTION_RULE = 1;
    public static final int MUTEX_RULE = 2;

    protected String creationdate = "";
    protected String effectivedate = "";
    protected String expirationdate = "";

    protected String updatedate = "";
    protected String guid = null;
    protected String history = null;



    protected EffectiveDateAndTime dateAndTime = null;

    /**
     * Transient, so it is lost on serialization and must be set again afterwards.
     */
    private transient IROMObject parent;

    protected Rule(){

        dateAndTime = new EffectiveDateAndTime();

    }

    public void addEffectiveDateAndTime(EffectiveDateAndTime dateAndTime) {
        this.dateAndTime = dateAndTime;

    }

    /**
     * This is the shallow clone.
     */
    public Object clone() throws CloneNotSupportedException {

        return super.clone();

    }

    /**
     * Applies the given operation to this rule and its parts.
     *
     * @param operation The operation to apply.
     */
    public abstract void doRecursive(RecursiveOperation operation);

    public String getCreationdate(){
        return creationdate;
    }
    /**
     * Can be null if addEffectiveDateAndTime was given null.
     */
    public EffectiveDateAndTime getEffectiveDateAndTime(){
        return dateAndTime;
    }
    /**
     * Derived from dateAndTime, not from the effectivedate field that the setter writes. A null
     * dateAndTime throws here.
     */
    public String getEffectivedate(){
        return dateAndTime.toString();
    }

    public String getExpirationdate(){
        return expirationdate;
    }
    public String getGUID(){
        return guid;
    }

    /**
     * The history of this rule.  The formatting, if any, is whatever the user
     * or integration developer wants.
     *
     * @return The rule history.
     */
    public String getHistory(){
        return history;
    }

    /**
     * Returns the parent of this rule object.
     *
     * @return The parent of this object.
     */
    public IROMObject getParent() {
        return parent;
    }
    public String[] getPreconditionNames() {
        //TODO; return precondition names
        return null;
    }
    /**
     * The five standard values map to names. Any other value is returned as its number, for
     * example 30000 gives "30000".
     */
    public String getPriorityString(){
        String pri;
        switch(priority){
            case 0:
            pri = "Minimum";
            break;
            case 25000:
            pri = "Low";
            break;

            case 50000:
            pri = "Medium";
            break;

            case 75000:
            pri = "High";
            break;

            case 100000:
            pri = "Maximum";
            break;

            default:
             pri = Integer.toString( priority);
        }
        return pri;
    }

    public abstract int getType();
    public String getUpdatedate(){
        return updatedate;
    }

    public boolean isPreconditionNegated(String preConditionName) {
        // TODO: Should look through all the pres.. and find out if they are all negated, default to false
        return false;
    }
    public boolean isStandardPriority(){
        boolean response = false;
        switch(priority){
            case 0:
            case 25000:
            case 50000:
            case 75000:
            case 100000:
                response = true;
                break;
            default:
                response = false;
        }
        return response;
    }
    public void setCreationdate(String dateOfCreation){
        creationdate = dateOfCreation;
    }
    public void setEffectivedate(String dateOfEffective){
        effectivedate = dateOfEffective;
    }
    public void setExpirationdate(String dateOfExpiration){
        expirationdate = dateOfExpiration;

    }
    public void setGUID(String guid){
        this.guid = guid;
    }

    /**
     * The history of this rule.  The formatting, if any, is up to the user
     * or integration developer.
     *
     * @param historfOfRule The history of this rule.
     */
    public void setHistory(String historfOfRule){
        history = historfOfRule;
    }

    public void setName(String nameOfRule){
        name = nameOfRule;
    }

    /**
     * Sets the parent of this rule.
     *
     * @param parent The parent object.
     */
    public void setParent(IROMObject parent) {
        this.parent = parent;
    }

    /**
     * Keeps the priority within 0 to 100000. For example, -200 becomes 200 and 150000 becomes
     * 100000. Integer.MIN_VALUE stays negative because Math.abs overflows.
     */
    public void setPriority(int priorityOfRule){
        if(priorityOfRule < 0){ // if negative priority found, just take absolute value of it
          priorityOfRule = Math.abs(priorityOfRule);
        }

        if(priorityOfRule>100000){ // if more than 100000 just set it to the max
           priorityOfRule = 100000;
        }

        priority = priorityOfRule ;
    }

    /**
     * Will set the priority of a rule from it's name that is associated with
     * a priority, or from a number.  If neither applies it will default to
     * the medium priority of 50000.
     *
     * @param priorityOfRule The new priority.
     */
    public void setPriority(String priorityOfRule) {
        // Text before "(" is taken as the name, so "High (75000)" matches "high".
        int charPos = priorityOfRule.indexOf('(');
        String priorityName = null;
        if ( charPos > -1 ) {
            priorityName = priorityOfRule.substring(0, charPos).trim();
        } else {
            priorityName = priorityOfRule;
        }

        if ( priorityName.equalsIgnoreCase("maximum") ){
            priority = 100000;
        } else if ( priorityName.equalsIgnoreCase("high") ) {
            priority = 75000;
        } else if ( priorityName.equalsIgnoreCase("medium") ) {
            priority = 50000;
        } else if ( priorityName.equalsIgnoreCase("low") ) {
            priority = 25000;
        } else if ( priorityName.equalsIgnoreCase("minimum") ) {
            priority = 0;
        } else {
            try{
                // The whole string is parsed, not just the part before "(". For example, "Foo (5)"
                // fails to parse and falls back to 50000.
                setPriority(Integer.parseInt(priorityOfRule));
            }catch (NumberFormatException e) {
                priority = 50000;
            }
        }
    }

    /**
     * Sets the status for a rule.
     *
     * @param statusOfRule The status of the rule.  If the status
     * is null or blank the status won't be set.
     */
    public void setStatus(String statusOfRule){
        // A blank or null status keeps the previous value.
        if ( statusOfRule != null &&
             statusOfRule.trim().length() > 0 ) {

            status = statusOfRule;

        }
    }

    public void setUpdatedate(String updateDateOfRule){
        updatedate = updateDateOfRule;
    }

}
