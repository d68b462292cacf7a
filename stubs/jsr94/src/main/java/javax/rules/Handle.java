/*
 * Stand-in for the JSR-94 rule engine API (javax.rules), which no Maven Central
 * artifact serves. It holds only the types and members that this project calls
 * or implements.
 */
package javax.rules;

/**
 * Marks an object added to a stateful rule session.
 */
public interface Handle {
}
