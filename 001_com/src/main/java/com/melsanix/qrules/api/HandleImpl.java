package com.melsanix.qrules.api;

import java.io.Serializable;

import javax.rules.Handle;

/**
 * Handles are returned by RuleSession.addObject(Object obj) and can be
 * used to update or remove Objects from the WorkingMemory at a later time.
 *
 * @see RuleSession#addObject(Object)
 */
public class HandleImpl implements Handle, Serializable
{
  /** initialized to -1 */
  private int factId = -1;
  /** initialized to -1 */
  private long sessionTimeStamp = -1;

  /**
   * equals returns true if and only if the Handle parameter refers to
   * the same Working Memory object.
   *
   * @param Object Handle to compare to
   * @return boolean true if handles are "equal"
   */
  public boolean equals(Object object)
  {
    // This also rejects null, because instanceof is false for null.
    if (!(object instanceof HandleImpl)) {
      return false;
    }
    HandleImpl h = (HandleImpl)object;
    // Both fields must match, so the same fact id from another session timestamp counts as a
    // different handle. Two unset handles (-1, -1) compare equal.
    return (h.factId == this.factId &&
        h.sessionTimeStamp == this.sessionTimeStamp);
  }

  /**
   * hashCode is consistent with equals: it is derived from the same fields.
   *
   * @return int hash of factId and sessionTimeStamp
   */
  public int hashCode()
  {
    return 31 * this.factId +
        (int)(this.sessionTimeStamp ^ (this.sessionTimeStamp >>> 32));
  }

  /**
   * package-level access to our factId
   * @return int our factId
   */
  int getFactId()
  {
    return this.factId;
  }

  /**
   * package-level access to our session timestamp
   * @return long our session timestamp
   */
  long getSessionTimeStamp()
  {
    return this.sessionTimeStamp;
  }

  /**
   * set our fact id and session timestamp
   * @param factId id of the fact we refer to
   * @param sessionTimeStamp timestamp of the session we are valid in
   */
  void setFactInfo(int factId, long sessionTimeStamp)
  {
    // The package sets both values together, so a handle never has a fact id from one session and
    // a timestamp from another.
    this.factId = factId;
    this.sessionTimeStamp = sessionTimeStamp;
  }
}
