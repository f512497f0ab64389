/*
 * Keeps the purchase, subscription and billing message string resource ids in non-final static int
 * fields, which callers read in place of R.string.
 */
package strings;

import media.album.photo.gallery.R;

/** Message string resource ids. */
public abstract class ErrorMessages {
    public static int PURCHASE_ERROR = R.string.PURCHASE_ERROR;
    public static int subscriptionSupport = R.string.subscriptionSupport;
    public static int subscriptionTerms = R.string.subscriptionTerms;
    public static int subscriptionTitle = R.string.subscriptionTitle;
    public static int billingUnavailable = R.string.billingUnavailable;
}
