/*
 * Builds an object from a class name by reflection and reports any failure as an
 * InstantiationException carrying the cause's message.
 */
package com.melsanix.qrules.convert;

public class DefaultObjectCreator implements ObjectCreator {
 
    public Object createNewInstance(String classType) throws InstantiationException {
        try {
            return Class.forName(classType).newInstance();
        } catch (Exception ex) {
           throw new InstantiationException(ex.getMessage());
        }
    }
}
