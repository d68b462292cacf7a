package com.melsanix.qrules.util;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * <pre>
 * Class to implement ObjectPooling.
 * Limitations of this approach.
 * - Threads are suspended.
 * - How to send an exception up
 * </pre>
 *
 */
public class ObjectPool {
  protected static final String ALLOCATED = "allocated";

  protected static final String AVAILABLE = "available";

  /**
   * Static and mutable, so a change affects only pools built after it.
   */
  protected static int DEFAULT_POOL_SIZE = 5;

  private ObjectFactory factory;

  private int numberOfThreadsWaiting = 0;

  /**
   * Maps each pooled object to ALLOCATED or AVAILABLE. Objects are keys, so their equals and
   * hashCode decide identity.
   */
  private final Map pool = new Hashtable(20);

  private int poolSize = 0;

  /**
   * constuctor.
   */
  public ObjectPool(ObjectFactory objectFactory) {
    this(objectFactory, DEFAULT_POOL_SIZE);
  }

  /**
   * constuctor.
   */
  public ObjectPool(ObjectFactory factory, int poolSize) {
    this.factory = factory;
    // Negative sizes are turned positive. A size of 0 turns pooling off, and each call then
    // creates a new object.
    this.poolSize = Math.abs(poolSize);
  }

  /**
   * allocate the object.
   * Returns an instance of the POJO to the caller.
   * @return The object the caller wishes to ask for
   */
  public synchronized Object allocate() throws ObjectInstantiationException {

    Object newobj = null;
    if (poolSize <= 0) {
      // With pooling off, objects are neither tracked nor reused.
      newobj = getNewInstance();
    } else {
      LOOP:
      while (true) {

        Iterator it = pool.entrySet().iterator();

        while (it.hasNext()) {
          Map.Entry entry = (Map.Entry) it.next();
          if (entry.getValue().equals(AVAILABLE)) {
            entry.setValue(ALLOCATED);
            newobj = entry.getKey();
            break LOOP;
          }
        }

        // A new object is only created while the pool is below its size limit, which keeps the
        // pool within poolSize.
        if (pool.size() < poolSize) {
          newobj = getNewInstance();
          pool.put(newobj, ALLOCATED);
          break LOOP;
        }
        ++numberOfThreadsWaiting;
        try {
          // Blocks until surrender or destroy calls notifyAll. An interrupt is swallowed, and the
          // loop tries again.
          wait();
        } catch (InterruptedException e) {
        }
        --numberOfThreadsWaiting;
      }
    }
    return newobj;
  }

  /**
   * destroy the object.
   */
  public synchronized void destroy(Object obj) {
    // Objects that were never pooled are ignored.
    if (poolSize <= 0 || obj == null) {
      return;
    }
    if (!pool.containsKey(obj)) {
      return;
    }
    // Frees a slot so that a waiting allocate can create a replacement.
    pool.remove(obj);
    notifyAll();
  }

  /**
   * get the Default pool size.
   */
  public static int getDefaultPoolSize() {
    return DEFAULT_POOL_SIZE;
  }

  /**
   * get the factory.
   */
  protected ObjectFactory getFactory() {
    return factory;
  }

  /**
   * new instance.
   */
  protected synchronized Object getNewInstance() throws ObjectInstantiationException {
    Object obj = factory.createNewInstance();
    return obj;
  }

  public int getNumberOfThreadsWaiting() {
    return numberOfThreadsWaiting;
  }

  public Map getPool() {
    return pool;
  }

  /**
   * get the pool Size.
   */
  public int getPoolSize() {
    return poolSize;
  }

  /**
   * set the default pool size.
   */
  public static void setDefaultPoolSize(int poolSize) {
    DEFAULT_POOL_SIZE = Math.abs(poolSize);
  }

  /**
   * mark the object as available
   */
  public synchronized void surrender(Object obj) {
    if (poolSize <= 0 || obj == null) {
      return;
    }
    if (!pool.containsKey(obj)) {
      return;
    }
    // Marks the object reusable again and wakes the waiting allocators.
    pool.put(obj, AVAILABLE);
    notifyAll();
  }

}//end ObjectPool
