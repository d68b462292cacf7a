package com.melsanix.qrules.network1;

import java.util.Iterator;

/**
 *  The interface for priority queues to be used in the rete network.
 */
public interface PriorityQueue {
  /**
   * Codes returned by getQueueType to tell the ordering strategy of an implementation.
   */
  int FIFO_QUEUE = 0;
  int LIFO_QUEUE = 1;
  int OPTIMIZED_QUEUE = 2;
  
  /**
   * Adds an object to the queue with the given priority.
   * 
   * @param priority The priority 
   * @param rc The object to add
   */ 
  void add(int priority, Object rc);
  
  /**
   * Removes all the objects and their priorities from the queue.
   */ 
  void clear();
  
  /**
   * Returns an iterator over the objects in the queue.
   *
   * @return an Iterator.
   */

  Iterator iterator();

  /**
   * Removes and returns the current highest priority object from the queue.
   * 
   * @return The object with the highest priority.
   */
  Object removeHighestPriorityObject();
  
  /**
   * The type of the queue
   * @return The type of this queue
   */ 
  int getQueueType();
}
