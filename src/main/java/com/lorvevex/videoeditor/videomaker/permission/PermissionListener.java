/*
 * Callbacks for the result of a permission request, each given the permissions involved.
 */
package com.lorvevex.videoeditor.videomaker.permission;

public interface PermissionListener {
    void onGranted(String[] perms);

    void onDenied(String[] perms);

    void onRationaleNeeded(String[] perms);
}
