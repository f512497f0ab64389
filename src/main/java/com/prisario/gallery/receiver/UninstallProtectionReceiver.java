package com.prisario.gallery.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device-admin component. While the user keeps it active (Security settings, uninstall
 * protection) the system refuses to uninstall the app; it asks for no admin policies.
 */
public class UninstallProtectionReceiver extends DeviceAdminReceiver {
}
