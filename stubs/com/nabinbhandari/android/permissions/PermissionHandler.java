// Stand-in for nabinbhandari's Android Permissions PermissionHandler: what the caller does once permissions are held.
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {

    public abstract void onGranted();
}
