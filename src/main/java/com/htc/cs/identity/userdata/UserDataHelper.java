/*
 * Stores per-account string values in the account manager's user data and keeps an index of which
 * keys are set. The index lives in memory as a concurrent set and is persisted under the reserved
 * key "keySet" as a ';'-joined string. It is loaded once when a helper is created and rewritten
 * whenever a key is added or removed. Writes and removals also notify observers of
 * UserDataProvider's content URI. Helpers are cached per account, and the typed getters and
 * setters route through setUserData, getUserData and removeUserData, so the index stays in step
 * with the stored values.
 */
package com.htc.cs.identity.userdata;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.htc.cs.comm.account.AdaptiveAccountManagerCreator;
import com.htc.lib1.cs.account.HtcAccountManager;
import com.htc.cs.identity.exception.MissingUserDataException;
import com.htc.cs.logging.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHelper {
    private Context mContext;
    private Account mAccount;
    private HtcAccountManager mAccntManager;
    private Set<String> mUserDataKeySet;

    /**
     * Cache keyed by Account.hashCode. Weak references let an unused helper be collected, after
     * which get builds a new one that reloads the key set from storage.
     */
    private static SparseArray<WeakReference<UserDataHelper>> sHelpers = new SparseArray<WeakReference<UserDataHelper>>();

    private Logger mLogger = Logger.getLogger(this);

    private UserDataHelper(Context context, Account account) {
        if (context == null || account == null) {
            throw new IllegalArgumentException("'context' or 'account' is null.");
        }
        mContext = context.getApplicationContext();
        mAccount = account;
        mAccntManager = AdaptiveAccountManagerCreator.createAsAuthenticator(mContext);
        loadUserDataKeySet();
    }

    /**
     * Get instance of UserDataHelper.
     * @param context
     * @param account
     * @return UserDataHelper instance.
     */
    public static synchronized UserDataHelper get(Context context, Account account) {
        // A cleared reference and a missing entry both fall through to creating and caching a
        // fresh helper. The whole lookup is synchronized, so two concurrent calls for one account
        // end up sharing one helper.
        Integer hash = account.hashCode();
        WeakReference<UserDataHelper> reference = sHelpers.get(hash);
        if (reference != null) {
            UserDataHelper helper = reference.get();
            if (helper != null) {
                return helper;
            }
        }
        UserDataHelper helper = new UserDataHelper(context, account);
        sHelpers.put(hash, new WeakReference<UserDataHelper>(helper));
        return helper;
    }

    private void loadUserDataKeySet() {
        // A concurrent set lets callers iterate the set returned by getUserDataKeySet while
        // getUserData adds or removes keys, without a ConcurrentModificationException.
        mUserDataKeySet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        String userDataKeySet = mAccntManager.getUserData(mAccount, "keySet");
        if (!TextUtils.isEmpty(userDataKeySet)) {
            // Example: "accountId;serverUri;" splits into accountId and serverUri. Empty pieces
            // from doubled separators are skipped, and a key containing ';' would read back as two
            // keys.
            String[] keys = userDataKeySet.split(";");
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    mUserDataKeySet.add(key);
                }
            }
        }
        mLogger.verboseS(mUserDataKeySet);
    }

    private void storeUserDataKeySet() {
        // Every key is followed by ';', so {accountId, serverUri} is written as
        // "accountId;serverUri;" in the set's iteration order. An empty set writes an empty
        // string.
        StringBuilder builder = new StringBuilder();
        for (String key : mUserDataKeySet) {
            builder.append(key).append(";");
        }
        mLogger.verboseS(mUserDataKeySet);
        mAccntManager.setUserData(mAccount, "keySet", builder.toString());
    }

    /**
     * Store information in {@link Account} data store.
     * <p><b>Note:</b> The key set will be store and the content provider will be notified of this user data change.</p>
     * @param key
     * @param value
     */
    public void setUserData(String key, String value) {
        // Empty values are rejected, so within this class clearing a value goes through
        // removeUserData.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("'key' is null or empty.");
        } else if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("'value' is null or empty.");
        }
        mLogger.verboseS(key, ": ", value);
        // The index is persisted before the value itself, and only when the key is new, so
        // repeated writes of one key skip rewriting the key set.
        if (!mUserDataKeySet.contains(key)) {
            mUserDataKeySet.add(key);
            storeUserDataKeySet();
        }
        mAccntManager.setUserData(mAccount, key, value);
        UserDataProvider.notifyDataChange(mContext);
    }

    public void removeUserData(String key) {
        // Runs even for keys not in the index: the key set is rewritten and observers are notified
        // every time.
        mUserDataKeySet.remove(key);
        storeUserDataKeySet();
        mAccntManager.setUserData(mAccount, key, null);
        UserDataProvider.notifyDataChange(mContext);
    }

    /**
     * Get information from {@link Account} data store.
     * @param key
     * @return Information assigned to given key in {@link Account} data store.
     * @throws MissingUserDataException
     */
    public String getUserData(String key) throws MissingUserDataException {
        String value = mAccntManager.getUserData(mAccount, key);
        mLogger.verboseS(key, ": ", value);
        // A missing or empty value drops the key from the index, so a stale index heals itself on
        // read before MissingUserDataException is thrown.
        if (TextUtils.isEmpty(value)) {
            mUserDataKeySet.remove(key);
            storeUserDataKeySet();
            throw new MissingUserDataException(key);
        }
        // Conversely, a value found for an unindexed key adds that key, except the reserved
        // "keySet" entry, which is never listed in its own index.
        if (!mUserDataKeySet.contains(key) && !"keySet".equals(key)) {
            mUserDataKeySet.add(key);
            storeUserDataKeySet();
        }
        return value;
    }

    public Set<String> getUserDataKeySet() throws MissingUserDataException {
        // An empty index is reported as missing data; UserDataProvider.query responds by calling
        // rebuildKeySet. The set returned is the helper's own index object, so later adds and
        // removes show up in it until rebuildKeySet replaces it.
        if (mUserDataKeySet.isEmpty()) {
            throw new MissingUserDataException("keySet"); //this happens while the Sense is upgraded from older one with FOTA.
        }
        mLogger.verboseS(mUserDataKeySet);
        return mUserDataKeySet;
    }

    public Set<String> rebuildKeySet() {
        // Each candidate from UserDataDefs is probed with getUserData, which also edits and stores
        // the old index as a side effect. The fresh set then replaces the old one and is stored
        // once, so keys outside AVAILABLE_KEYS, such as virtualAccountSubType, are dropped.
        final Set<String> keySet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        String[] keys = UserDataDefs.AVAILABLE_KEYS;
        for (String key : keys) {
            try {
                getUserData(key);
                keySet.add(key);
            } catch (MissingUserDataException e) {
                mLogger.debugS("'", key, "' doesn't exist. Ignore.");
            }
        }
        mUserDataKeySet = keySet;
        mLogger.verboseS(mUserDataKeySet);
        storeUserDataKeySet();
        return mUserDataKeySet;
    }

    public Bundle getBundle() {
        mLogger.verboseS(mUserDataKeySet);
        Bundle bundle = new Bundle();
        // Iterate over a copy since getUserData() may modify the key set.
        Set<String> keySet = new HashSet<String>(mUserDataKeySet);
        for (String key : keySet) {
            try {
                String value = getUserData(key);
                bundle.putString(key, value);
            } catch (MissingUserDataException e) {
                mLogger.warning(e);
            }
        }
        // "keySet" is read last, and its raw ';'-joined string is added to the bundle. If it is
        // empty, the read throws and the failure becomes an IllegalStateException.
        try {
            bundle.putString("keySet", getUserData("keySet"));
        } catch (MissingUserDataException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return bundle;
    }

    /**
     * Get region id.
     * @return region id in UUID.
     * @throws MissingUserDataException
     */
    public UUID getRegionId() throws MissingUserDataException {
        String regionId = getUserData("regionId");
        // UUID.fromString throws IllegalArgumentException if the stored region id is not in UUID
        // form.
        return UUID.fromString(regionId);
    }

    public void setServerUri(String serverUri) {
        setUserData("serverUri", serverUri);
    }

    public String getSubType() {
        String subType;
        try {
            subType = getUserData("accountSubType");
        } catch (MissingUserDataException e) {
            // Fall back to the default sub-type and store it.
            subType = "com.htc.cs";
            setUserData("accountSubType", "com.htc.cs");
        }
        return subType;
    }

    public String getVirtualAccountSubType() throws MissingUserDataException {
        return getUserData("virtualAccountSubType");
    }

    public void setVirtualAccountSubType(String subType) {
        setUserData("virtualAccountSubType", subType);
    }

    public String getCountryCode() throws MissingUserDataException {
        return getUserData("countryCode");
    }

    public void setEmailVerificationStatus(boolean isVerified) {
        // Stored as "true" or "false". isEmailVerified parses the value back, and any other stored
        // text reads as false.
        setUserData("isEmailVerified", String.valueOf(isVerified));
    }

    public boolean isEmailVerified() throws MissingUserDataException {
        return Boolean.parseBoolean(getUserData("isEmailVerified"));
    }

    public String getServerUri() throws MissingUserDataException {
        return getUserData("serverUri");
    }

    public String getVirtualAccountUid() throws MissingUserDataException {
        return getUserData("virtualAccountUid");
    }

    public String getVirtualAccountToken() throws MissingUserDataException {
        return getUserData("virtualAccountToken");
    }

    public void clearVirtualAccountToken() {
        removeUserData("virtualAccountToken");
    }

    public void setVirtualAccountToken(String token) {
        setUserData("virtualAccountToken", token);
    }

    public void setSinaUid(String uid) {
        setUserData("sinaUid", uid);
    }

    public String getSinaToken() throws MissingUserDataException {
        return getUserData("sinaToken");
    }

    public void clearSinaToken() {
        removeUserData("sinaToken");
    }

    public void setSinaToken(String token) {
        setUserData("sinaToken", token);
    }

    public void setQQUid(String uid) {
        setUserData("qqUid", uid);
    }

    public String getQQToken() throws MissingUserDataException {
        return getUserData("qqToken");
    }

    public void clearQQToken() {
        removeUserData("qqToken");
    }

    public void setQQToken(String token) {
        setUserData("qqToken", token);
    }

    public String getGoogleUid() throws MissingUserDataException {
        return getUserData("googlePlusUid");
    }

    public String getFacebookUid() throws MissingUserDataException {
        return getUserData("facebookUid");
    }

    /**
     * Only drops the cache: helpers already handed out stay usable, and the next get for an
     * account builds a new helper that reloads the key set.
     */
    public static synchronized void reset() {
        Logger.getLogger(UserDataHelper.class).verbose();
        sHelpers.clear();
    }

}
