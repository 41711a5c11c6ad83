package com.htc.cs.identity;

import android.content.Context;
import android.text.TextUtils;

import com.htc.cs.comm.DeviceProfileHelper;
import com.htc.cs.identity.exception.GetRegionsFailedException;
import com.htc.cs.logging.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The regions of the account service, fetched once per process and kept.
 */
public class RegionsHelper {

    private static RegionsHelper sInstance;

    private Logger mLogger = Logger.getLogger(this);
    private Context mContext;
    private volatile List<Region> mRegions;

    public static synchronized RegionsHelper get(Context context) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        if (sInstance == null) sInstance = new RegionsHelper(context.getApplicationContext());
        return sInstance;
    }

    private RegionsHelper(Context context) {
        mContext = context;
    }

    public boolean hasRegionsInitialized() {
        return mRegions != null;
    }

    /** Blocks on the first call while the list is fetched; call it off the main thread. */
    public synchronized List<Region> getRegions() throws GetRegionsFailedException {
        if (mRegions == null) {
            try {
                mRegions = Collections.unmodifiableList(new GetRegionsCallable(mContext).call());
            } catch (Exception e) {
                throw new GetRegionsFailedException(e.getMessage(), e);
            }
        }
        return mRegions;
    }

    /** The SIM country, else the country of the device locale. */
    public String getSuggestedCountryCode() {
        String countryCode = DeviceProfileHelper.get(mContext).getSimCardISO();
        if (TextUtils.isEmpty(countryCode)) countryCode = Locale.getDefault().getCountry();
        mLogger.debugS("Suggested country code: ", countryCode);
        return countryCode == null ? null : countryCode.toUpperCase(Locale.US);
    }

    /**
     * The region of the country; when there is none and fallback is set, the first region. Null
     * before the regions are fetched.
     */
    public Region findRegionByCountryCode(String countryCode, boolean fallback) {
        List<Region> regions = mRegions;
        if (regions == null || regions.isEmpty()) return null;
        if (!TextUtils.isEmpty(countryCode)) {
            for (Region region : regions) {
                if (countryCode.equalsIgnoreCase(region.getCountryCode())) return region;
            }
        }
        return fallback ? regions.get(0) : null;
    }

    /** Forgets the fetched regions. */
    public synchronized void clear() {
        mRegions = null;
    }
}
