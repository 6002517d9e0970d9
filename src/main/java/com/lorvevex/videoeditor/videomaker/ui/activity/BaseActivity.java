/*
 * Base for screens that load a layout and wire their views in a fixed order on create, share one
 * reference-counted loading dialog, and route runtime-permission results to a listener stored per
 * request code. Subclasses supply the layout id and the three view hooks, and onCreate calls them
 * in sequence. showProgressDialog counts nested show and hide calls in pendingCount, so the dialog
 * closes only when the last caller hides it, and onStop issues one hide. A listener is found in
 * onRequestPermissionsResult only if the request went through this class's requestPermissions.
 */
package com.lorvevex.videoeditor.videomaker.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.brirolio.imageeditor.utils.Logger;
import com.lorvevex.videoeditor.videomaker.permission.PermissionListener;
import com.lorvevex.videoeditor.videomaker.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Number of show requests not yet matched by a hide. Its own monitor is the lock, so the count
     * and the dialog change together.
     */
    final AtomicInteger pendingCount = new AtomicInteger(0);
    private ProgressDialog progressDialog;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, PermissionListener> pmCallbacks = new HashMap<>(); // Store callbacks by requestCode

    protected abstract int getLayoutResId();

    protected abstract void setupListeners();

    protected abstract void onViewsReady();

    protected abstract void initViews();

    /**
     * Each show request increments the count but creates a dialog only if none is showing. A hide
     * request decrements only while a dialog is showing and dismisses it at zero. Example: show,
     * show, hide leaves the count at 1 and the dialog up; a second hide brings it to 0 and
     * dismisses it.
     */
    protected void showProgressDialog(boolean value) {
        if (value) {
            synchronized (pendingCount) {
                int count = pendingCount.incrementAndGet();
                Logger.info("showProgressDialog", "show  " + count);
                if (progressDialog == null || !progressDialog.isShowing()) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                synchronized (pendingCount) {
                    int count = pendingCount.decrementAndGet();
                    Logger.info("showProgressDialog", "hide " + count);
                    if (count == 0) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutResId();
        // A zero layout id skips setContentView, leaving the subclass to set its own content. The
        // hooks then run in this order, so listeners and the ready hook can rely on views found in
        // initViews.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initViews();
        setupListeners();
        onViewsReady();
    }

    /**
     * Asks for the permissions and keeps the listener under requestCode until the result arrives.
     */
    protected void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Stored before asking so the result callback can find it. A second request with the same
        // code replaces the earlier listener.
        pmCallbacks.put(requestCode, listener);
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Get the PermissionListener for this request
        PermissionListener listener = pmCallbacks.get(requestCode);
        // Results for codes not registered through requestPermissions are ignored.
        if (listener == null) {
            return;
        }

        // Prepare permission status lists
        List<String> allGranted = new ArrayList<String>();
        List<String> allDenied = new ArrayList<String>();
        List<String> allRationalePerms = new ArrayList<String>();

        // Categorize permissions based on their grant status and rationale state
        for (int index = 0; index < permissions.length; index++) {
            final String perm = permissions[index];
            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                allGranted.add(perm);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, perm)) {
                allDenied.add(perm);
            } else {
                allRationalePerms.add(perm);
            }
        }

        if (allGranted.size() > 0) {
            listener.onGranted(allGranted.toArray(new String[0])); // All granted
        }
        if (allRationalePerms.size() > 0) {
            listener.onDenied(allRationalePerms.toArray(new String[0])); // Denied, rationale can be shown
            // Only the first permission in the rationale list is passed on to PermissionUtils.
            PermissionUtils.shouldRequestPermission(this, allRationalePerms.get(0));
        }
        if (allDenied.size() > 0) {
            listener.onRationaleNeeded(allDenied.toArray(new String[0])); // Denied without rationale
        }

        // Remove the PermissionListener after handling it
        pmCallbacks.remove(requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides once when leaving the screen. With several pending shows the count only drops by
        // one and the dialog stays up.
        showProgressDialog(false);
    }
}
