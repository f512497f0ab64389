package com.prisario.file.entity;

/**
 * How a file operation presents itself: the kind of work its progress dialog names, and whether
 * that dialog keeps the navigation bar hidden (the screen that started it is immersive).
 */
public class OperationParam {
    public static final int TYPE_PROCESS = 0;
    public static final int TYPE_MOVE = 1;
    public static final int TYPE_COPY = 2;
    public static final int TYPE_DELETE = 3;
    public static final int TYPE_RENAME = 4;
    public static final int TYPE_COMPRESS = 5;
    public static final int TYPE_PROCESS_EXTRA = 6;

    /** Items leave the private vault for their old folders. */
    public static final OperationParam RESTORE = new OperationParam(TYPE_PROCESS);
    /** Items go into the recycle bin: for the user a delete. */
    public static final OperationParam PUBLIC = new OperationParam(TYPE_DELETE);
    /** Items come back out of the recycle bin. */
    public static final OperationParam RECYCLE = new OperationParam(TYPE_PROCESS);

    private final int operationType;
    private final boolean immersive;

    public OperationParam(int operationType) {
        this(operationType, false);
    }

    public OperationParam(int operationType, boolean immersive) {
        this.operationType = operationType;
        this.immersive = immersive;
    }

    public int getOperationType() {
        return operationType;
    }

    public boolean isImmersive() {
        return immersive;
    }
}
