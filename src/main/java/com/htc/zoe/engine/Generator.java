/*
 * Generator is the binder-facing generator, and it forwards each call to a native
 * GeneratorWrapper. The wrapper is built either fresh from a ThemeManager or rebuilt from a script
 * string by RestoreGenerator. Public calls other than getMaxMediaListSize run under one lock.
 * Media lists are checked and converted to an IMediaItem array on the way in. Native results are
 * converted back, either by wrapping handles through MediaItem.Create or by passing Java items
 * through. Scripts coming back from the native side are wrapped with Script.Create.
 */
package com.htc.zoe.engine;

import android.util.Log;

import com.htc.zoe.IGenerator;
import com.htc.zoe.IMarshallingCallbacks;
import com.htc.zoe.IMediaItem;
import com.htc.zoe.IMusicItem;
import com.htc.zoe.IScript;
import com.htc.zoe.ITheme;

import java.util.ArrayList;
import java.util.List;

public class Generator extends IGenerator.Stub {

    private static final String TAG = "Zoe";
    /**
     * Every public override except getMaxMediaListSize holds this lock, so at most one locked
     * native generator call runs at a time through this object.
     */
    private Object mMutex = new Object();
    private GeneratorWrapper mWrapper = null;

    /**
     * This private constructor adopts a wrapper that the native side has already built, and it is
     * reached through RestoreGenerator.
     */
    private Generator(GeneratorWrapper wrapper) {
        mWrapper = wrapper;
    }

    public Generator(ThemeManager themeManager) {
        mWrapper = GeneratorWrapper.New(themeManager.getWrapper());
    }

    /**
     * Returns null instead of a Generator when the native restore yields no wrapper, so callers
     * must check the result.
     */
    public static Generator RestoreGenerator(String script, IMarshallingCallbacks marshallingCallbacks,
            ThemeManager themeManager) {
        GeneratorWrapper wrapper = GeneratorWrapper.RestoreGenerator(script, marshallingCallbacks,
                    themeManager.getWrapper());
        return ((wrapper == null) ? null : new Generator(wrapper));
    }

    /*package*/void destroy() {
        mWrapper.destroy();
    }

    @Override
    public IScript initializeFromScript(String script,
            IMarshallingCallbacks marshallingCallbacks) {
        synchronized (mMutex) {
            // The native side builds a ScriptWrapper from the script text, and Script.Create turns
            // it into the IScript handed back.
            return Script.Create(mWrapper.nativeInitializeFromScript(script, marshallingCallbacks));
        }
    }

    @Override
    public void useTheme(ITheme theme) {
        synchronized (mMutex) {
            // A theme from any other ITheme implementation, or a null theme, is ignored without a
            // log, because only Theme exposes the native wrapper.
            if (theme instanceof Theme)
                mWrapper.nativeUseTheme(((Theme)theme).getWrapper());
        }
    }

    @Override
    public boolean setMediaList(List mediaList) {
        synchronized (mMutex) {
            boolean result = false;
            // The array is sized up front. The loop stops at the first null or non-media element
            // and returns false without calling native code. For example, [a, b, null] logs "Item
            // is null" and returns false.
            IMediaItem[] mediaArray = new IMediaItem[mediaList.size()];
            int i;
            for (i = 0; i < mediaList.size(); i++) {
                Object item = mediaList.get(i);
                if (item instanceof IMediaItem) {
                    mediaArray[i] = (IMediaItem) item;
                    continue;
                }
                if (item == null) {
                    Log.e("Zoe", "setMediaList: Item is null");
                    return result;
                } else {
                    Log.e("Zoe", "setMediaList: Item is not media."
                            + " It is: " + item.getClass().getName());
                    return result;
                }
            }
            // i equals the list size only when the loop ran to the end. For an empty list the loop
            // is skipped and i is 0, so an empty array is still sent to native code.
            if (i == mediaList.size())
                result = mWrapper.nativeSetMediaList(mediaArray);
            return result;
        }
    }

    @Override
    public void clearMediaItemList() {
        synchronized (mMutex) {
            mWrapper.nativeClearMediaItemList();
        }
    }

    /**
     * The native side can hand back either a MediaItemWrapper or an IMediaItem that already exists
     * in Java. A wrapper goes through MediaItem.Create, and a Java item is returned as is.
     * Anything else, including null, is logged and yields null.
     */
    private IMediaItem getItemFromObject(Object obj) {
        IMediaItem result = null;
            if (obj instanceof MediaItemWrapper)
                result = MediaItem.Create((MediaItemWrapper) obj);
            else if (obj instanceof IMediaItem)
                result = (IMediaItem) obj;
            else {
                Log.e("Zoe", "getMediaList: Unknown object type: "
                        + (obj == null ? "<null>" : obj.getClass().getName()));
            }
        return result;
    }

    @Override
    public List getMediaList() {
        synchronized (mMutex) {
            Log.d("Zoe", "Generator.getMediaList");
            List<IMediaItem> result = new ArrayList<IMediaItem>();
            // A null array from native code gives an empty list, not null. Elements that
            // getItemFromObject cannot convert are dropped, so the list can be shorter than
            // getMediaItemCount reports.
            Object[] mediaArray = mWrapper.nativeGetMediaList();
            if (mediaArray == null)
                Log.d("Zoe", "Generator.getMediaList mediaArray is null");
            else {
                Log.d("Zoe", "Generator.getMediaList mediaArray size=" + mediaArray.length);
                for (Object obj : mediaArray) {
                    IMediaItem item = getItemFromObject(obj);
                    if (item != null)
                        result.add(item);
                }
            }
            return result;
        }
    }

    @Override
    public int getMediaItemCount() {
        synchronized (mMutex) {
            return mWrapper.nativeGetMediaItemCount();
        }
    }

    @Override
    public IMediaItem getMediaItem(int index) {
        synchronized (mMutex) {
            // The index reaches native code unchecked here. A null or unrecognised result becomes
            // null.
            return getItemFromObject(mWrapper.nativeGetMediaItem(index));
        }
    }

    @Override
    public void setMusic(IMusicItem music) {
        synchronized (mMutex) {
            mWrapper.nativeSetMusic(music);
        }
    }

    @Override
    public void restoreDefaultThemeMusic() {
        synchronized (mMutex) {
            mWrapper.nativeRestoreDefaultThemeMusic();
        }
    }

    @Override
    public void setMediaVolumePercentage(float percents) {
        synchronized (mMutex) {
            // The expected range is 0.0 to 1.0 inclusive. Java asserts only run when assertions
            // are enabled, so otherwise values outside this range reach native code.
            assert (percents >= 0.0f);
            assert (percents <= 1.0f);
            mWrapper.nativeSetMediaVolumePercentage(percents);
        }
    }

    @Override
    public void setTitle(String title) {
        synchronized (mMutex) {
            mWrapper.nativeSetTitle(title);
        }
    }

    @Override
    public void shuffleMedia(boolean preserveTrimmedMediaArlyPosition, boolean removeGroups) {
        synchronized (mMutex) {
            mWrapper.nativeShuffleMedia(preserveTrimmedMediaArlyPosition, removeGroups);
        }
    }

    @Override
    public void setUseFullVideo(boolean useFullVideo) {
        synchronized (mMutex) {
            mWrapper.nativeSetUseFullVideo(useFullVideo);
        }
    }

    @Override
    public String shuffleTheme() {
        synchronized (mMutex) {
            return mWrapper.nativeShuffleTheme();
        }
    }

    @Override
    public IScript renderToScript() {
        synchronized (mMutex) {
            return Script.Create(mWrapper.nativeRenderToScript());
        }
    }

    @Override
    public int getMaxMediaListSize() {
        // This call does not take mMutex, so it can run at the same time as a locked call on
        // another thread.
        return mWrapper.nativeGetMaxMediaListSize();
    }

    @Override
    public String serialize() {
        synchronized (mMutex) {
            return mWrapper.nativeSerialize();
        }
    }

    @Override
    public void setEnableInsertVideoThumbnails(boolean insertVideoThumbnails, String filename) {
        synchronized (mMutex) {
            mWrapper.nativeSetEnableInsertVideoThumbnails(insertVideoThumbnails, filename);
        }
    }

}
