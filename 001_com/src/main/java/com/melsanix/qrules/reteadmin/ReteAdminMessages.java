/*
 * Defines the integer codes of the admin wire protocol, covering both the request codes and the
 * reply codes YES, NO, DONE, ERROR and CLASS_NOT_FOUND. It also defines a restricted object stream
 * for decoding message bodies. ReteAdminSession inherits these constants and builds a
 * MessageInputStream for each received body, so the class filter decides which types a peer can
 * send.
 */
package com.melsanix.qrules.reteadmin;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public  class ReteAdminMessages 
{
	/**
	 * Request codes are matched against literal numbers in ReteAdminSession.handleMessage, and
	 * codes with no case there, such as HELLO and VERIFY_UPDATE, get an ERROR reply.
	 */
	public static final int HELLO = 0;
	public static final int VERIFY_ADD = 1;
	public static final int VERIFY_REMOVE = 2;
	public static final int VERIFY_UPDATE = 3; 

	public static final int ABANDON_EDITING = 4;
	public static final int ADD_RULESET = 7;
	public static final int UPDATE_RULESET = 8;
	public static final int GET_EDITING_SESSION = 9;
	public static final int IS_AUTO_RELOAD_SUPPORTED = 10;
	public static final int IS_OPERATION_ALLOWED = 12;
	public static final int YES = 13;
	public static final int NO = 14;
	public static final int DONE = 15;
    public static final int ERROR = 16;
	public static final int CLASS_NOT_FOUND = 17;

	public static final int ADD_ALIASSET = 21;	
	public static final int UPDATE_ALIASSET = 22;
	public static final int GET_PROJECT_NAMES = 23;
    public static final int GET_PROJECT = 24;
    public static final int UPDATE_PROJECT = 25;
    public static final int RELOAD_PROJECT = 26;
	public static final int GET_PERMISSIONSET_NAME = 27;
    public static final int GET_PERMISSIONSET = 28;
    public static final int ADD_PERMISSIONSET = 29;	
    public static final int UPDATE_PERMISSIONSET = 30;
	public static final int GET_RULESET_GIVEN_PROJECT = 31;
	public static final int GET_PROJECT_ALIAS_SET = 32;
	public static final int GET_PROJECT_ALIAS_SET_GIVEN_LANGUAGE_CODE = 33;
	public static final int GET_RULESET_ALIAS_SET = 34;
	public static final int GET_RULESET_ALIAS_SET_GIVEN_LANGUAGE_CODE = 35;
	public static final int ADD_PROJECT_ALIASSET = 36;
	public static final int ADD_RULESET_ALIASSET = 37;
	public static final int GET_PROFILER_RESULT_GIVEN_PROJECT = 38;
	public static final int RESET_PROFILER_GIVEN_PROJECT = 39;
	public static final int RELOAD_RULESET_GIVEN_PROJECT = 40;

	/**
	 * Reads an admin message. Admin messages carry the rule object model, permission sets and their
	 * plain values: strings, numbers, collections and dates with their time zones; no other class
	 * is read from the peer.
	 */
	protected static class MessageInputStream extends ObjectInputStream {
		public MessageInputStream(InputStream in) throws IOException {
			super(in);
		}

		protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// String.matches must fit the whole name. A name passes only as one of the listed
			// plain types, as an object array of them such as [Ljava.lang.String;, or as a
			// primitive array such as [B. Any other name fails before the class is loaded, and the
			// read of that body stops.
			if(!desc.getName().matches("(\\[+L)?(com\\.melsanix\\..+|java\\.lang\\.\\w+|java\\.math\\.Big\\w+|java\\.util\\.[\\w$]+|sun\\.util\\.calendar\\.ZoneInfo);?|\\[+[BCDFIJSZ]")) {
				throw new ClassNotFoundException(desc.getName());
			}
			return super.resolveClass(desc);
		}

		/**
		 * Dynamic proxies are refused outright, whatever interfaces they name.
		 */
		protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
			throw new ClassNotFoundException("Proxy classes are not accepted");
		}
	}
}
