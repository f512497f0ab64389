/*
 * One public, non-final static int field holding a literal number, reassignable anywhere.
 */
package app.ids2;

/**
 * 资源ID持有者
 */
public abstract class ToolbarResIds {
    public static int toolbarResId = 2131492982;
}
