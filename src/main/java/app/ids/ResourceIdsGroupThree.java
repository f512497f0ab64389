/*
 * Holds two static, non-final integer identifiers that callers read through the class.
 */
package app.ids;

public abstract class ResourceIdsGroupThree {
	public static int idThreea = 2131623936;
	public static int idThreeb = 2131623940;
}
