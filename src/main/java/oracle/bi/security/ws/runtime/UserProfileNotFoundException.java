/*
 * Checked exception without fields; callers recognise it only by its type.
 */
package oracle.bi.security.ws.runtime;

final class UserProfileNotFoundException extends Exception {
}
