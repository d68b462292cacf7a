/*
 * Token passed between rete nodes, holding one or more facts that can be fetched by index or type
 * name.
 */
package com.melsanix.qrules.network1;

/**
 * A token in Rete term.
 */
public interface BvReteToken
{
    public BvReteFact getFact(int index);
    
    public BvReteFact getFact(String factType);
    
    public int getFactCount();
    
    public String[] getFactTypes();
    
    public boolean hasFact(String factType, int factId);

}
