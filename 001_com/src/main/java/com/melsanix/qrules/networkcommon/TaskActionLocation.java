/*
 * Identifies one task action by its zero-based position inside a parent location.
 * ROMLocationFinderStack supplies the parent from the nearest enclosing Task, Decision,
 * ConditionalTaskAction else list, IfThenBlockTA, WhileTaskAction or ForEachTaskAction on its
 * stack, so the parent is typed as the general Location.
 */
package com.melsanix.qrules.networkcommon;

import java.io.Serializable;

/**
 * This class represents a specific task action
 * within a task
 * You need the parent location (DecisionLocation, TaskLocation,
 *   etc.) and the index of the task action within the parent.
 */
public class TaskActionLocation
    extends Location
    implements Serializable, Cloneable
{
    private int taskActionIndex;

    public TaskActionLocation(Location parentLocation,
                              int taskActionIndex)
    {
        super(parentLocation);
        if(parentLocation == null)
        {
            throw new IllegalArgumentException("parentLocation must not be null");
        }
        // Index 0 is the first action; ROMLocationFinderStack never passes its -1 not-found value
        // because it throws first.
        if(taskActionIndex < 0)
        {
            throw new IllegalArgumentException("taskActionIndex must not be < 0: " + taskActionIndex);
        }

        this.taskActionIndex = taskActionIndex;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    /**
     * Only the index feeds this value, so actions at the same position under different parents
     * give the same number here.
     */
    protected int computeHashCode()
    {
        return this.taskActionIndex;
    }

    public boolean equals(Object obj)
    {
        boolean retVal = super.equals(obj);
        if(!retVal)
        {
            return false;
        }

        if(!(obj instanceof TaskActionLocation))
        {
            return false;
        }

        TaskActionLocation otherLocation = (TaskActionLocation) obj;

        if(this.taskActionIndex == otherLocation.taskActionIndex)
        {
            return true;
        }

        return false;
    }

    public int getTaskActionIndex()
    {
        return taskActionIndex;
    }
}
