/*
 * Identifies a task by its name under a RulesetLocation parent; createTaskLocation builds that
 * parent from project and ruleset names. Construction rejects a null parent or task name. Equality
 * needs both the superclass test and equal task names, and the hash uses only the task name.
 */
package com.melsanix.qrules.networkcommon;

/**
 * Contains location info about the task, that means the project name
 * Ruleset name and task name.
 *
 */
public class TaskLocation extends Location {
    //////////////////////////////////////// private instance variables /////////////////////////////////////////

    private String taskName;


    //////////////////////////////////////// constructors /////////////////////////////////////////

    public TaskLocation(RulesetLocation parentLocation, String taskName) {
        // Java requires the superclass call first, so the superclass constructor receives the
        // parent before the null check below can reject it.
        super(parentLocation);
        if (parentLocation == null) {
            throw new IllegalArgumentException("parentLocation must not be null");
        }
        if (taskName == null) {
            throw new IllegalArgumentException("taskName must not be null");
        }
        this.taskName = taskName;
    }



    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    //////////////////////////////////////// public methods /////////////////////////////////////////

    protected int computeHashCode() {
        // Locations that are equal always have equal task names, so hashing the name alone stays
        // consistent with equals; same-named tasks in different rulesets share a hash value.
        return this.taskName.hashCode();
    }

    public static TaskLocation createTaskLocation(String projectName, String rulesetName, String taskName) {
        return new TaskLocation(new RulesetLocation(projectName, rulesetName), taskName);
    }




    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (!(obj instanceof TaskLocation)) {
            return false;
        }
        TaskLocation otherLocation = (TaskLocation)obj;
        return this.taskName.equals(otherLocation.taskName);
    }

    public String getTaskName() {
        return this.taskName;
    }
}
