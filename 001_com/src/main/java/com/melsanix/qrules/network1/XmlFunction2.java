package com.melsanix.qrules.network1;

import org.w3c.dom.Element;

/**
 * An external function invoked on a resolved XML element.
 */
public interface XmlFunction2 
{
    /**
     * Returns the name of the external function.
     *
     * @return The name of the function.
     */
    public String getFunctionName();


    /**
     * Returns the names of the argument types.
     *
     * @return The names of the argument types.
     */
    public String[] getArgumentNames();


    /**
     * Returns the name of the return type of this function.
     *
     * @return The name of the return type.
     */
    public String getTypeName();


    /**
     * Indicates if the result of this function can be assumed constant for unchanged arguments.
     *
     * @return True if the result is constant for unchanged arguments, false otherwise.
     */
    public boolean isPure();



    /**
     * Executes the external function on a xml element using the supplied arguments.
     * @param p_xmlElement The XML element to execute the function on.
     * @param p_arguments The arguments to use when calling the external function.
     * @return The result of calling the function.
     * @exception XMLException Invoking the external function failed.
     */
    public Object invoke( Element p_xmlElement , Object[] p_arguments ) throws XMLException; 
}
