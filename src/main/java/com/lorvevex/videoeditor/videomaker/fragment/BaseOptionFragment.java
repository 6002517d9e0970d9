/*
 * Base for the style option tabs. It inflates the layout named by getLayoutRes() once, reuses that
 * view when the view is re-created, and runs the subclass setup hooks only the first time.
 * onViewCreated calls bindViews, setupListeners and initData in that order, so subclasses can rely
 * on views being found before listeners and data are set up. It also keeps the attached activity
 * and routes permission results to per-request listeners.
 */
package com.lorvevex.videoeditor.videomaker.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorvevex.videoeditor.videomaker.permission.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseOptionFragment extends Fragment {

    protected String logTag = this.getClass().getSimpleName();
    @SuppressLint("UseSparseArrays")
    private Map<Integer, PermissionListener> requestCallbacks = new HashMap<>();
    private AppCompatActivity activity;
    private View rootView = null;
    protected Boolean viewCreated = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be an AppCompatActivity: any other Activity makes this cast throw, and a
        // non-Activity context leaves activity null.
        if (context instanceof Activity) {
            activity = (AppCompatActivity) context;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is detached from its old parent before being returned
        // again. viewCreated false then prevents rebinding in onViewCreated.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutRes(), container, false);
            viewCreated = true;
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
            viewCreated = false;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for request codes with no stored listener are ignored.
        PermissionListener callback = requestCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }

        List<String> grantedPermissions = new ArrayList<>();
        List<String> rejectedPermissions = new ArrayList<>();
        List<String> needRationalePermissions = new ArrayList<>();

        for (int i = 0, len = permissions.length; i < len; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i]);
            } else {
                // A denial is split by whether the system would still show a rationale. If it
                // would, the permission goes to the rationale group; otherwise it is treated as
                // rejected.
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    rejectedPermissions.add(permissions[i]);
                } else {
                    needRationalePermissions.add(permissions[i]);
                }
            }
        }

        // Each non-empty group triggers its own callback, so one result can fire granted,
        // rationale and denied calls in that order. Empty groups fire nothing.
        if (grantedPermissions.size() > 0) {
            callback.onGranted(grantedPermissions.toArray(new String[0]));
        }

        if (needRationalePermissions.size() > 0) {
            callback.onRationaleNeeded(needRationalePermissions.toArray(new String[0]));
        }

        if (rejectedPermissions.size() > 0) {
            callback.onDenied(rejectedPermissions.toArray(new String[0]));
        }

        requestCallbacks.remove(requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only true on the call that inflated rootView, so the hooks bind to a given view once,
        // and a reused view keeps its earlier bindings.
        if (viewCreated) {
            bindViews(rootView);
            setupListeners();
            initData(getArguments());
        }
    }

    protected AppCompatActivity getHostActivity() {
        return activity;
    }

    protected abstract int getLayoutRes();

    protected abstract void setupListeners();

    protected abstract void initData(Bundle arguments);

    protected abstract void bindViews(View view);
}
