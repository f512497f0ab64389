/*
 * Three public, non-final static int fields holding literal numbers, reassignable anywhere.
 */
package app.ids2;

/**
 * 资源ID持有者
 */
public abstract class StringResIds {
    public static int stringOneResId = 2131886328;
    public static int stringTwoResId = 2131886340;
    public static int stringThreeResId = 2131886341;
}
