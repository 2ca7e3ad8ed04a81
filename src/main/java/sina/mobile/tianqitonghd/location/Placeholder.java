/*
 * Declares no members and carries no behaviour.
 */
package sina.mobile.tianqitonghd.location;

public final class Placeholder {
}
