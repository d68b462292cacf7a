package com.melsanix.qrules.util;

/**
 * ObjectFactory
 *
 * The Object that creates the object for the pool.
 * @see ObjectPool
 *
 */

public interface ObjectFactory {
  /**
   * Called by ObjectPool when it needs a new object. A failure should be reported through this
   * exception.
   */
  Object createNewInstance() throws ObjectInstantiationException;

}//end interface
