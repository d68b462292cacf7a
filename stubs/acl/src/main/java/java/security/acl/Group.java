/*
 * Stand-in for java.security.acl, which left the JDK in release 14. It holds only
 * the members that this project calls, is compiled with
 * --patch-module java.base=... and is put into java.base at run time with
 * --patch-module java.base=<its classes> --add-exports java.base/java.security.acl=ALL-UNNAMED.
 */
package java.security.acl;

import java.security.Principal;

/**
 * A group of principals, itself a principal.
 */
public interface Group extends Principal {
}
