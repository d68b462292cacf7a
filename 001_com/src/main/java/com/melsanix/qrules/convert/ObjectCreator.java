/*
 * A pluggable way to create objects from a class name during element conversion.
 */
package com.melsanix.qrules.convert;

public interface ObjectCreator {

    Object createNewInstance(String classType) throws InstantiationException;

}
