/*
 * Keeps a per-application cache of server-provided configuration, grouped by namespace. Callers
 * register namespaces, then call fetch off the main thread. fetch works out which registered
 * namespaces lack an unexpired local copy. For those it either uploads the current device profile,
 * when that differs from the stored one, or only requests config, and it then writes the returned
 * pairs through the data source. The public getConfig methods read only the local store.
 */
package com.htc.cs.comm.nanodm;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.htc.cs.comm.DeviceProfileHelper;
import com.htc.cs.comm.httpclient.ConnectionException;
import com.htc.cs.comm.httpclient.HttpException;
import com.htc.cs.comm.httpclient.NetworkNotAvailableException;
import com.htc.cs.comm.httpclient.ParseResponseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NanoDeviceManagement {
    private static NanoDeviceManagement sInstance;
    private Context mContext;
    private List<String> mNamespaces = new ArrayList();

    public static synchronized NanoDeviceManagement get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("'context' is null.");
        }
        if (sInstance == null) {
            // The application context is kept so the singleton holds no shorter-lived context.
            sInstance = new NanoDeviceManagement(context.getApplicationContext());
        }
        return sInstance;
    }

    private NanoDeviceManagement(Context context) {
        this.mContext = context;
        // The app's own package name is always registered, and the no-argument getConfig reads
        // that namespace.
        addNamespace(this.mContext.getPackageName());
    }

    public void addNamespace(String namespace) {
        if (TextUtils.isEmpty(namespace)) {
            throw new IllegalArgumentException("'namespace' is null or empty.");
        }
        // Duplicates are ignored, so a name registered twice is requested only once.
        if (!this.mNamespaces.contains(namespace)) {
            this.mNamespaces.add(namespace);
        }
    }

    public synchronized void fetch() throws ProvisioningFailedException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Invoking the method 'fetch' in main thread could cause application not responding.");
        }
        // Example: registered [app, shared] with only app stored and unexpired gives [shared]. If
        // all registered namespaces are still valid, no request is made. getNamespaces also
        // deletes expired entries, so those entries are requested again.
        List<String> requiredNamespaces = new ArrayList<>(this.mNamespaces);
        for (String existedNamespace : NanoDeviceManagmentDataSource.get(this.mContext).getNamespaces()) {
            requiredNamespaces.remove(existedNamespace);
        }
        if (requiredNamespaces.size() > 0) {
            DeviceProfile currentProfile = getCurrentDeviceProfile();
            try {
                // A stored profile of null, as on first run or after a schema upgrade, never
                // equals the current one, so the profile is uploaded. The stored profile is
                // replaced only after the response is stored, so a failed request leaves the old
                // profile and the next fetch uploads again.
                if (!currentProfile.equals(NanoDeviceManagmentDataSource.get(this.mContext).getDeviceProfile())) {
                    JSONObject response = putProfile(currentProfile, requiredNamespaces);
                    storeConfig(response);
                    NanoDeviceManagmentDataSource.get(this.mContext).setDeviceProfile(currentProfile);
                } else {
                    storeConfig(getConfig(requiredNamespaces));
                }
            } catch (Exception e) {
                // Every failure, including runtime exceptions from parsing or storage, reaches the
                // caller as ProvisioningFailedException with the original exception as its cause.
                throw new ProvisioningFailedException(e.getMessage(), e);
            }
        }
    }

    public Map<String, String> getConfig() {
        return getConfig(this.mContext.getPackageName());
    }

    /**
     * The data source throws IllegalStateException when the namespace has no stored row.
     */
    public Map<String, String> getConfig(String namespace) {
        return NanoDeviceManagmentDataSource.get(this.mContext).getConfig(namespace);
    }

    /**
     * Each top-level key must be a namespace whose object holds meta.ttl in seconds and a config
     * object; a missing part becomes ParseResponseException. The namespace row is inserted first
     * because its id links the config rows.
     */
    private void storeConfig(JSONObject response) throws ParseResponseException {
        Iterator<String> namespaceIt = response.keys();
        while (namespaceIt.hasNext()) {
            String namespace = namespaceIt.next();
            try {
                JSONObject namespaceJO = response.getJSONObject(namespace);
                JSONObject metaJO = namespaceJO.getJSONObject("meta");
                JSONObject configJO = namespaceJO.getJSONObject("config");
                long ttl = metaJO.getLong("ttl");
                long namespacesId = NanoDeviceManagmentDataSource.get(this.mContext).addNamespace(namespace, ttl);
                Iterator<String> keyIt = configJO.keys();
                while (keyIt.hasNext()) {
                    String key = keyIt.next();
                    String value = configJO.getString(key);
                    NanoDeviceManagmentDataSource.get(this.mContext).addConfig(namespacesId, key, value);
                }
            } catch (JSONException e) {
                throw new ParseResponseException(e.getMessage(), e);
            }
        }
    }

    private JSONObject putProfile(DeviceProfile profile, List<String> requiredNamespaces) throws ConnectionException, HttpException, NetworkNotAvailableException, IOException, InterruptedException {
        DeviceResource deviceResource = new DeviceResource(this.mContext);
        return deviceResource.putProfile(profile, (String[]) requiredNamespaces.toArray(new String[requiredNamespaces.size()]));
    }

    private JSONObject getConfig(List<String> requiredNamespaces) throws ConnectionException, HttpException, NetworkNotAvailableException, IOException, InterruptedException {
        DeviceResource deviceResource = new DeviceResource(this.mContext);
        return deviceResource.getConfig((String[]) requiredNamespaces.toArray(new String[requiredNamespaces.size()]));
    }

    private DeviceProfile getCurrentDeviceProfile() {
        DeviceProfile profile = new DeviceProfile();
        profile.AndroidAPILevel = String.valueOf(Build.VERSION.SDK_INT);
        profile.AndroidVersion = Build.VERSION.RELEASE;
        profile.CustomerID = DeviceProfileHelper.get(this.mContext).getCustomerId("unknown");
        profile.ModelID = DeviceProfileHelper.get(this.mContext).getModelId("unknown");
        profile.SenseVersion = DeviceProfileHelper.get(this.mContext).getSenseVersion("unknown");
        // Only the text before the first space is kept, so "1.2.3 release" becomes "1.2.3".
        profile.ROMVersion = DeviceProfileHelper.get(this.mContext).getRomVersion("unknown").split(" ")[0];
        return profile;
    }
}
