package com.melsanix.qrules.network1;

/**
 * Fact class of the rulesets in this package.
 */
public class Customer
{
    /**
     * The name has no setter and stays as built, while the level can be changed afterwards through
     * setLevel.
     */
    private String name;
    private String level;

    public Customer(String name, String level)
    {
        this.name = name;
        this.level = level;
    }

    public String getName()
    {
        return name;
    }

    public String getLevel()
    {
        return level;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }

    /**
     * Returns a new order of this customer with a total of 0.
     */
    public Order createBonusOrder()
    {
        return new Order(name, 0, "bonus");
    }
}
