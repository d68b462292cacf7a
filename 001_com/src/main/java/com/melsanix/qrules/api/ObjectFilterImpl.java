package com.melsanix.qrules.api;

import java.io.Serializable;

import javax.rules.ObjectFilter;

/**
 * An ObjectFilter instance can be used by a RuleSession
 * to maintain typed Facts referenced from a rule;
 * assert and retract calls used in a rule convert the parameter
 * name passed into their matching model object type and then for each
 * such object, call ObjectFilter.filter method until a valid object is
 * returned or until there are no more objects in the working memory
 * to check. This allows the client to provide their own model object type
 * resolution as well as augment matching mechanisms.
 *
 * @see RuleSession#setObjectFilter
 */
public class ObjectFilterImpl implements ObjectFilter, Serializable
{

  /**
   * the method called by the implementor of ObjectFilter
   * interface to allow for client-specific Object matching. This
   * implementation accepts every object and returns it unchanged.
   *
   * @returns Object to use in retract and assert operations in rules
   * @param Object the next object to filter
   */
  public Object filter(Object object)
  {
    // Returning the argument unchanged means every candidate object matches, so the first object
    // checked is the one used.
    return object;
  }

  /**
   * Called by JSR94 implementor to reset the filter after
   * either an assert or retract operation. This filter keeps
   * no state, so there is nothing to reset.
   */
  public void reset()
  {
  }
}
