/*
 * Three public, non-final static int fields holding literal numbers, reassignable anywhere.
 */
package app.ids2;

/**
 * 资源ID持有者
 */
public abstract class MainResIds {
    public static int firstResId = 2131296767;
    public static int secondResId = 2131296823;
    public static int thirdResId = 2131298260;

}
