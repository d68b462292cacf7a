/*
 * Fact object holding a customer name, total and status, all set only by the constructor;
 * Customer.createBonusOrder makes one with total 0 and status "bonus".
 */
package com.melsanix.qrules.network1;

/**
 * Fact class of the rulesets in this package.
 */
public class Order
{
    private String customerName;
    private double total;
    private String status;

    public Order(String customerName, double total, String status)
    {
        this.customerName = customerName;
        this.total = total;
        this.status = status;
    }

    public String getCustomerName()
    {
        return customerName;
    }

    public double getTotal()
    {
        return total;
    }

    public String getStatus()
    {
        return status;
    }
}
