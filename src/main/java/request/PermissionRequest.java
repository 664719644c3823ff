/*
 * Builds a runtime permission request step by step, then request() splits the permissions into
 * granted and missing ones. If none are missing, the callback runs at once. Otherwise a one-off
 * launcher is registered on the activity's result registry and launched with the missing ones. Its
 * result is merged into the granted list and a denied list. Before the callback runs, the optional
 * interceptor hears about the denials and which of them it reports as no longer askable.
 */
package request;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import interceptor.PermissionInterceptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runtime permission request: PermissionRequest.with(activity).permissions(list)
 * .interceptor(interceptor).request(callback). Permissions already granted are not asked for; the
 * callback gets the granted and the denied ones.
 */
public final class PermissionRequest {
    /**
     * Gives each registration its own key, so a request started before an earlier one answers does
     * not reuse its registry entry.
     */
    private static final AtomicInteger nextKey = new AtomicInteger();

    private final ComponentActivity activity;
    /**
     * Grows with every permissions() call; duplicates are not removed.
     */
    private final List<String> permissions = new ArrayList<>();
    private PermissionInterceptor interceptor;

    /** Told the outcome of a request, on the main thread. */
    public interface Callback {
        void onResult(List<String> grantedList, List<String> deniedList);
    }

    private PermissionRequest(ComponentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(ComponentActivity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * True only if every permission is granted; an empty collection gives true.
     */
    public static boolean isGranted(Context context, Collection<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(Context context, String[] permissions) {
        return isGranted(context, java.util.Arrays.asList(permissions));
    }

    public PermissionRequest permissions(Collection<String> list) {
        permissions.addAll(list);
        return this;
    }

    public PermissionRequest permissions(String[] list) {
        return permissions(java.util.Arrays.asList(list));
    }

    public PermissionRequest interceptor(PermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(final Callback callback) {
        final List<String> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Nothing needs asking, so the denied list is empty and the registry is never touched.
            callback.onResult(granted, new ArrayList<String>());
            return;
        }
        // Registered for this one request and released when the answer comes.
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("permission_request_" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    // Registered without a lifecycle owner, so the entry stays in the registry
                    // until it is unregistered here.
                    launcher[0].unregister();
                    List<String> denied = new ArrayList<>();
                    List<String> permanentlyDenied = new ArrayList<>();
                    for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                        if (Boolean.TRUE.equals(entry.getValue())) {
                            // Appends to the list that already holds the permissions granted
                            // before the request, so the callback sees both.
                            granted.add(entry.getKey());
                        } else {
                            denied.add(entry.getKey());
                            // Only denials the interceptor says cannot be asked again count as
                            // permanent; without an interceptor this list stays empty.
                            if (interceptor != null && !interceptor.canAskAgain(activity, entry.getKey())) {
                                permanentlyDenied.add(entry.getKey());
                            }
                        }
                    }
                    if (interceptor != null && !denied.isEmpty()) {
                        interceptor.onDenied(activity, denied, permanentlyDenied);
                    }
                    callback.onResult(granted, denied);
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }
}
