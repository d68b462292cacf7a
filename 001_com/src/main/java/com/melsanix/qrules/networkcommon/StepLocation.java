/*
 * Identifies a step by its number within a flow; ROMLocationFinderStack builds it from
 * Step.getStepNumber() and the nearest FlowLocation on its stack, and flow action locations then
 * hang beneath it.
 */
package com.melsanix.qrules.networkcommon;

public class StepLocation
    extends Location
{
    private int stepNumber;

    public StepLocation(FlowLocation parentLocation,
                        int stepNumber)
    {
        super(parentLocation);
        if(parentLocation == null)
        {
            throw new IllegalArgumentException("parentLocation must not be null");
        }
        // Step 0 is accepted; only negative numbers are rejected.
        if(stepNumber < 0)
        {
            throw new IllegalArgumentException("stepNumber must not be < 0: " + stepNumber);
        }

        this.stepNumber = stepNumber;
    }

    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }

    protected int computeHashCode()
    {
        return stepNumber;
    }

    public boolean equals(Object obj)
    {
        boolean retVal = super.equals(obj);
        if(!retVal)
        {
            return false;
        }

        if(!(obj instanceof StepLocation))
        {
            return false;
        }

        StepLocation otherLocation = (StepLocation) obj;

        // Reached only after the inherited check passes, so the number alone decides the rest.
        if(this.stepNumber == otherLocation.stepNumber)
        {
            return true;
        }

        return false;
    }

    public int getStepNumber()
    {
        return stepNumber;
    }

}
