/*
 * Holds nine static integer identifiers in an abstract class. The fields are not final, so any
 * code can reassign them at run time.
 */
package app.ids;

public abstract class ResourceIdsGroupFive {
	public static int idFivea = 2131886093;
	public static int idFiveb = 2131886094;
	public static int idFivec = 2131886103;
	public static int idFived = 2131886104;
	public static int idFivee = 2131886106;
	public static int idFivef = 2131886329;
	public static int idFiveg = 2131886881;
	public static int idFiveh = 2131886897;
	public static int idFivei = 2131886898;
}
