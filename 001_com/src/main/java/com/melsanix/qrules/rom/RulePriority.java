package com.melsanix.qrules.rom;

/**
 * A priority made of a primary priority and a sub priority.
 */
public class RulePriority implements Comparable{

    /** This is the primary priority **/
    private int priority;
    /** The secondary priority, compared when the primary priorities are equal **/
    private int subPriority;

     /** Priority will be set to -1 initially. */
    public RulePriority() {
        // subPriority keeps its default value of 0.
        priority = -1;
    }

    /**
     * Will create a fully qualified rule priority.
     *
     * @param priority The overall priority of the rule.
     * @param subPriority The secondary priority of the rule used to determine the
     * relativity of a rule to another rule.
     */
    public RulePriority(int priority, int subPriority){
        this.priority = priority;
        this.subPriority = subPriority;
    }
    /**
     * Returns only -1, 0 or 1. A lower primary priority returns -1 even when its subPriority is
     * higher.
     */
    public int compareTo(RulePriority anotherPriority){
        if(getPriority() > anotherPriority.getPriority()){
            return 1;
        }

        if(getPriority() == anotherPriority.getPriority()){
            if(getSubPriority() > anotherPriority.getSubPriority()){
                return 1;
            }
            if(getSubPriority() == anotherPriority.getSubPriority()){
                return 0;
            }
        }

        return -1;
    }

   /**
    * A ClassCastException is thrown for objects that are not a RulePriority.
    */
   public int compareTo(Object anotherPriority){
       return this.compareTo((RulePriority)anotherPriority);
    }

    public boolean equals(Object obj) {
        if ( !( obj instanceof RulePriority ) ) {
            return false;
        }

        if ( obj == this ) {
            return true;
        }

        return ( getPriority() == ((RulePriority)obj).getPriority() ) && (getSubPriority()== ((RulePriority)obj).getSubPriority());
    }

    public int getPriority(){
        return priority;
    }

    public int getSubPriority(){
        return subPriority;
    }
    /**
     * Matches compareTo(...) > 0.
     */
    public boolean  isHigherRulePriority( RulePriority rulepriority){
        if(priority > rulepriority.getPriority()){
            return true;
        }
        if(priority == rulepriority.getPriority()){
            if(subPriority > rulepriority.getSubPriority()){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * Sets the priority.
     *
     * @param priority The new priority.
     */
    public void setPriority(int priority){
        this.priority = priority;

    }

    public void setSubPriority(int subPriority){
        this.subPriority = subPriority;
    }

}
