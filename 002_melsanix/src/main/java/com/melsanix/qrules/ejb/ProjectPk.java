/*
 * Serializable primary key wrapping a project GUID; ordering, equality and hashing all come from
 * that string, so equal keys hash alike.
 */
package com.melsanix.qrules.ejb;

import java.io.Serializable;

public
  class
ProjectPk
implements
  Serializable,
  Comparable
{   public String guid = null;

    public ProjectPk(String guid) { this.guid = guid; }

    public int compareTo(Object obj)
    {   ProjectPk project = (ProjectPk)obj;
        return guid.compareTo(project.guid);
    }

    public boolean equals(Object obj)
    {   if (!(obj instanceof ProjectPk)) return false;
        return compareTo(obj) == 0;
    }

    public int hashCode() { return guid.hashCode(); }

    public String toString() { return "guid = " + guid;  }
}
