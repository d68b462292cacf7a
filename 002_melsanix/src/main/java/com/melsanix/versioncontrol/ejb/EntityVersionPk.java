package com.melsanix.versioncontrol.ejb;

/**
 * Primary key for an entity version; equality, ordering and hashing all use the concatenation of
 * path and version number.
 */
public class EntityVersionPk implements java.io.Serializable, java.lang.Comparable {

	public String entityPath = null;
	public String versionNum = null;

	public EntityVersionPk(String entityPath, String versionNum) {
		this.entityPath = entityPath;
		this.versionNum = versionNum;
	}

	/*
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public int compareTo(Object obj) {
		EntityVersionPk p = (EntityVersionPk) obj;
		// Plain concatenation means "a"+"b1" equals "ab"+"1", so distinct keys can compare equal;
		// null fields become "null".
		String tmp = entityPath + versionNum;
		return tmp.compareTo(p.entityPath + p.versionNum);
	}

	/*
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof com.melsanix.versioncontrol.ejb.EntityVersionPk))
			return false;
		return compareTo(obj) == 0;
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Uses the same concatenated string as compareTo and equals, keeping hashCode consistent
		// with equals.
		String str = entityPath + versionNum;
		return str.hashCode();
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append("entityPath = ").append(entityPath).append(" versionNum = ");
		b.append(versionNum);
		return b.toString();
	}
}
