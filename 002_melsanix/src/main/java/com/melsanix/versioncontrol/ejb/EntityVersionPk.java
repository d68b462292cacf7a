package com.melsanix.versioncontrol.ejb;

/**
 * Primary key for an entity version; equality and ordering compare path, then version number;
 * hashing uses the concatenation of path and version number.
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
		// Path and version are compared separately so that distinct keys never compare equal;
		// null fields become "null".
		int c = String.valueOf(entityPath).compareTo(String.valueOf(p.entityPath));
		return c != 0 ? c : String.valueOf(versionNum).compareTo(String.valueOf(p.versionNum));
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
		// Equal keys have equal path and version, so this concatenated string keeps hashCode
		// consistent with equals.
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
