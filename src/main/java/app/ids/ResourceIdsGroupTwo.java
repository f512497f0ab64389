package app.ids;

public abstract class ResourceIdsGroupTwo {
	/**
	 * The same rules apply as in ResourceIdsGroupOne: mutable, ascending, and with gaps
	 * (2131558401 is followed by 2131558403).
	 */
	public static int idTwoa = 2131558401;
	public static int idTwob = 2131558403;
	public static int idTwoc = 2131558404;
	public static int idTwod = 2131558405;
	public static int idTwoe = 2131558408;
}
