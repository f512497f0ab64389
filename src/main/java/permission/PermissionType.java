package permission;

/** Kind of a runtime permission: granted from the system settings (SPECIAL) or by a prompt. */
public enum PermissionType {
    SPECIAL,
    DANGEROUS
}
