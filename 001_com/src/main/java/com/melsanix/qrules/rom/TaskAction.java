package com.melsanix.qrules.rom;

/**
 * Base of every task action; the subtype is fixed at construction by one of the constants below.
 */
public abstract class TaskAction extends AbstractROMObject
{

    /**
     * Type codes 0 to 11 returned by getTaskActionType; callers switch on these values, so they
     * must not be renumbered.
     */
    public static final int APPLY_RULE_TA = 0;
    public static final int APPLY_RULESET_TA = 1;
    public static final int EXECUTE_TA = 2;
    public static final int ASSIGN_TA = 3;
    public static final int ASSERT_TA = 4;
    public static final int RETRACT_TA = 5;
    public static final int CONDITIONAL_TA = 6;
    public static final int FOREACH_TA = 7;
    public static final int WHILE_TA = 8;
    public static final int EVALUATE_TABLE_TA = 9;
    public static final int LOOP_BREAK_TA = 10;
    public static final int LOOP_CONTINUE_TA = 11;
    
    private I18NString comment;

    private int      taskActionType;

    public TaskAction(int taskActionType) {
        this.taskActionType = taskActionType;
    }

    public Object clone() throws CloneNotSupportedException {
        // The comment is cloned so that the copies do not share it.
        TaskAction retVal = (TaskAction)super.clone();
        
        if (comment != null) {
            retVal.comment = (I18NString)comment.clone();
        }
        
        return retVal;
    }
    
    public abstract void doRecursive(RecursiveOperation operation);    
    

    /**
     * Gets the comment.
     *
     * @return the comment
     *
     * @see I18NString
     */
    public I18NString getComment() {
        return comment;
    }

    /**
     * Gets the task action type.  Possible values are defined as constants in
     * this class.
     *
     * @return the task action type
     */
    public int getTaskActionType() {
        return taskActionType;
    }

    /**
     * Sets the comment.
     *
     * @param comment the comment
     *
     * @see I18NString
     */
    public void setComment(I18NString comment) {
        this.comment = comment;
    }

}
