/*
 * Turns a project's selected feed items and music into a VideoEngine by running a KuatoGenerator,
 * then copies freshly generated settings back into the project. taskExecute first checks the
 * expansion files. It then builds the inputs with three helpers: prepareMediaItemList maps the
 * selected ids to playable items and prunes bad ids from the project's selection,
 * prepareAudioTrack clamps the music bounds, and prepareEngineScript reuses a saved script only
 * when the stored project config is unchanged. The generator reports back through a listener that
 * fills two fields and notifies a latch, which the task thread waits on for up to 15 seconds. The
 * generator is released in every path, and any failure yields an ERROR result.
 */
package com.htc.zeroediting.task;

import android.text.TextUtils;
import android.util.Log;

import com.htc.media.aggregator.feed.Item;
import com.htc.zeroediting.exception.GenerationException;
import com.htc.zeroediting.exception.LoadVideoEngineException;
import com.htc.zeroediting.exception.PlaylistException;
import com.htc.zeroediting.framework.AudioTrack;
import com.htc.zeroediting.framework.MediaImageItem;
import com.htc.zeroediting.framework.MediaItem;
import com.htc.zeroediting.framework.MediaVideoItem;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.generator.GenerateResult;
import com.htc.zeroediting.generator.ZeroGeneratorInterface;
import com.htc.zeroediting.generator.ZeroGeneratorListener;
import com.htc.zeroediting.kuato.KuatoGenerator;
import com.htc.zeroediting.mediafilter.MediaFilter;
import com.htc.zeroediting.util.ExpansionFileUtils;
import com.htc.zeroediting.util.MediaItemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskLoadVideoEngine extends BaseTask {
    private static final String TAG = TaskLoadVideoEngine.class.getSimpleName();
    /**
     * Only selection positions below 100 are turned into media items.
     */
    private static final int MAX_ITEM_COUNT = 100;
    private VideoEditorProject mProject;
    /**
     * Set by the listener callbacks on the generator's thread and read after the latch wait; a
     * null in both fields after the wait means a timeout.
     */
    ZeroGeneratorInterface.ErrorCode mGenerateErrorCode;
    GenerateResult mGenerateResult;

    public void setProject(VideoEditorProject project) {
        mProject = project;
    }

    @Override
    protected ZeroEngineResult taskExecute() {
        VideoEngine resultObject = null;
        Exception error = null;
        {
            // A null project returns ERROR at once, with no exception attached and no generator
            // created.
            if (mProject == null) {
                Log.w(TAG, "null project");
                return new ZeroEngineResult.Builder().setResultCode(ZeroEngineResultCode.ERROR).build();
            }

            // Created before the try so the finally block can always release it.
            KuatoGenerator kuatoG = new KuatoGenerator();
            try {
                {
                    ExpansionFileUtils.ResultCode resultCode = ZeroEngineUtils.checkExtractObb(getContext());
                    // Any code other than SuccessCode is raised as a plain Exception; the last
                    // catch handles it and leaves the project's selections untouched.
                    if (resultCode instanceof ExpansionFileUtils.SuccessCode) {
                        // go on
                    } else {
                        throw new Exception("check and extract obb fail by: " + resultCode);
                    }
                }

                List<MediaItem> mediaitemList = prepareMediaItemList();
                // Only PlaylistException is used for this case, and its catch clears the stored
                // user selection.
                if (mediaitemList == null || mediaitemList.size() <= 0) {
                    throw new PlaylistException("Fail to create mediaItemList");
                }

                AudioTrack audioParams = prepareAudioTrack();
                String engineScript = prepareEngineScript();
                // With no usable saved script the engine generates from scratch; otherwise it
                // loads the saved script.
                ZeroGeneratorInterface.Task task = TextUtils.isEmpty(engineScript) ? ZeroGeneratorInterface.Task.GENERATE : ZeroGeneratorInterface.Task.LOAD;

                kuatoG.initProcess(getContext());
                // Both callbacks lock the latch, so holding it across resetProcess, startProcess
                // and wait means a fast callback cannot notify before the wait begins.
                final Object latch = new Object();
                kuatoG.setListener(new ZeroGeneratorListener() {

                    @Override
                    public void onError(ZeroGeneratorInterface.ErrorCode errorCode) {
                        synchronized (latch) {
                            mGenerateErrorCode = errorCode;
                            latch.notify();
                        }
                    }

                    @Override
                    public void onStop(GenerateResult res) {
                        synchronized (latch) {
                            mGenerateResult = res;
                            latch.notify();
                        }
                    }

                });
                synchronized (latch) {
                    // The last argument is the inverse of isSmartTrim, and the mute flag is passed
                    // straight from the project.
                    kuatoG.resetProcess(task, engineScript, mProject.getTitle(), mProject.getTheme(), mediaitemList, audioParams, false, mProject.isVideoAudioMute(), !mProject.isSmartTrim());
                    kuatoG.startProcess();
                    // Returns after 15000 ms or earlier when a callback calls notify; the result
                    // fields are checked below to tell which happened.
                    latch.wait(15 * 1000); // 15 sec
                    resultObject = mGenerateResult != null ? mGenerateResult.videoEngine : null;
                }
                {
                    // If neither callback fired, the run counts as a timeout: the generator is
                    // stopped and killed before GenerationException is raised.
                    if (mGenerateResult == null && mGenerateErrorCode == null) {
                        {
                            kuatoG.stopProcess();

                            if (kuatoG instanceof KuatoGenerator) {
                                KuatoGenerator kuato = kuatoG;
                                kuato.killProcess();
                            }
                            throw new GenerationException("Generation timeout detect");
                        }
                    }
                    // The error code takes priority over a result that may also have arrived.
                    if (mGenerateErrorCode != null) {
                        throw new GenerationException("Generation fails with error code: " + mGenerateErrorCode);
                    }
                    if (resultObject == null) {
                        throw new GenerationException("Generation fails with null video engine");
                    }

                    // Only a fresh generation writes its duration, theme, chosen music and music
                    // bounds back to the project; a LOAD run leaves these values as they were.
                    if (task == ZeroGeneratorInterface.Task.GENERATE) {
                        mProject.setProjectDuration(resultObject.getDuration());
                        mProject.setTheme(resultObject.getTheme());
                        String musicFilename = null;
                        long boundaryBeginTime = 0;
                        long boundaryEndTime = 0;
                        AudioTrack at = resultObject.getAudioTrack();
                        // When the engine has no audio track, the engine-selected music becomes
                        // null and both bounds become 0.
                        if (at != null) {
                            musicFilename = at.getFilename();
                            boundaryBeginTime = at.getBoundaryBeginTime();
                            boundaryEndTime = at.getBoundaryEndTime();
                        }
                        mProject.setEngineSelectedMusic(musicFilename);
                        mProject.setMusicStartTime(boundaryBeginTime);
                        mProject.setMusicEndTime(boundaryEndTime);
                    }
                }
            } catch (PlaylistException e) {
                Log.d(TAG, "" + e, e);
                mProject.setUserSelectedUris(null);
                error = e;
            } catch (GenerationException e) {
                Log.d(TAG, "" + e, e);
                mProject.setUserSelectedUris(null);
                mProject.setUserSelectedMusic(null);
                mProject.setMusicStartTime(0);
                mProject.setMusicEndTime(0);
                resultObject = null;
                error = e;
            } catch (Exception e) {
                Log.d(TAG, "" + e, e);
                error = e;
            } finally {
                kuatoG.releaseProcess();
            }
        }
        ZeroEngineResult.Builder resultBuilder = new ZeroEngineResult.Builder();
        {
            // The exception is always attached, wrapping null on success, so callers must use the
            // result code to tell success from failure.
            resultBuilder.setResultCode(error == null ? ZeroEngineResultCode.SUCCESS : ZeroEngineResultCode.ERROR);
            resultBuilder.setObject(resultObject);
            resultBuilder.setException(new LoadVideoEngineException(error));
        }
        return resultBuilder.build();
    }

    /**
     * Returns null when the feed has no items, the selection is empty, or no selected id is found
     * in the feed; it can return an empty list when every found item fails to open. It reads
     * getEventFeed without a null check, so the project must already have a feed.
     */
    private List<MediaItem> prepareMediaItemList() {
        List<MediaItem> mediaItemList = null;
        List<Item> itemList = mProject.getEventFeed().getItems();
        if (itemList != null && itemList.size() > 0) {
            String[] selectedItemList = mProject.getUserSelectedUris();
            if (selectedItemList != null && selectedItemList.length > 0) {
                Log.d(TAG, "userSelectedUris: " + Arrays.toString(selectedItemList));
                List<Item> selectItemList = new ArrayList<Item>(selectedItemList.length);
                // Items are indexed by id; if two items share an id, the later one wins.
                Map<String, Item> itemMap = new HashMap<String, Item>();
                for (Item item : itemList) {
                    itemMap.put(item.getId(), item);
                }
                Set<String> missingItemSet = new HashSet<String>();
                for (int i = 0; i < selectedItemList.length; i++) {
                    Item groupItem = itemMap.get(selectedItemList[i]);
                    if (groupItem != null) {
                        // i counts positions in the whole selection, including ids that are
                        // missing; for example, with 120 ids that are all found, positions 0 to 99
                        // are used and the last 20 are skipped.
                        if (i < MAX_ITEM_COUNT) {
                            selectItemList.add(groupItem);
                        }
                    } else {
                        missingItemSet.add(selectedItemList[i]);
                    }
                }
                // Missing ids are removed from the project's stored selection, and the remaining
                // ids keep their order.
                if (missingItemSet.size() > 0) {
                    selectedItemList = filterUserSelectUri(mProject.getUserSelectedUris(), missingItemSet, false);
                    Log.d(TAG, "userSelectedUris after remove missing item: " + Arrays.toString(selectedItemList));
                    mProject.setUserSelectedUris(selectedItemList);
                }

                if (selectItemList.size() > 0) {
                    mediaItemList = new ArrayList<MediaItem>(selectItemList.size());
                    Set<String> invalidItemIdList = new HashSet<String>();
                    for (Item selectItem : selectItemList) {
                        MediaItem mediaItem = null;
                        try {
                            // The mime type picks an image or video item; any other type throws
                            // here and is handled like a failed open.
                            if (MediaItemUtils.isImageMimeType(selectItem.getMimeType())) {
                                mediaItem = new MediaImageItem(selectItem.getLink());
                            } else if (MediaItemUtils.isVideoMimeType(selectItem.getMimeType())) {
                                mediaItem = new MediaVideoItem(selectItem.getLink());
                            } else {
                                throw new RuntimeException("unknow mime type");
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "Fail to create media item: " + selectItem, e);
                            invalidItemIdList.add(selectItem.getId());
                            // Each failed item is recorded as invalid in MediaFilter, and the
                            // item's support code is refreshed from that filter.
                            MediaFilter.getInstance(getContext()).addInvalidMediaItemId(selectItem.getId());
                            selectItem.setSupportCode(MediaFilter.getInstance(getContext()).getSupportCode(selectItem));
                            continue;
                        }
                        // The engine item takes its id and size from the feed item, so ids match
                        // the selection entries.
                        mediaItem.setID(selectItem.getId());
                        mediaItem.setWidth(selectItem.getWidth());
                        mediaItem.setHeight(selectItem.getHeight());
                        mediaItemList.add(mediaItem);
                    }
                    // Failed ids are removed from the selection left after the missing-id pass,
                    // not from the original array.
                    if (invalidItemIdList.size() > 0) {
                        selectedItemList = filterUserSelectUri(selectedItemList, invalidItemIdList, false);
                        Log.d(TAG, "userSelectedUris after remove invalid media item: " + Arrays.toString(selectedItemList));
                        mProject.setUserSelectedUris(selectedItemList);
                    }
                } else {
                    Log.w(TAG, "Empty selectItemList");
                }
            } else {
                Log.w(TAG, "Empty user selected uris");
            }
        } else {
            Log.w(TAG, "Empty item list");
        }
        return mediaItemList;
    }

    /**
     * Returns null when no user music is set or the track cannot be opened, and generation then
     * runs without user music. Bounds are clamped before use: for example, with an end of 200000,
     * a start of 190000 and a duration of 180000, the end becomes 180000 and the start is reset to
     * 0.
     */
    private AudioTrack prepareAudioTrack() {
        AudioTrack audioParams = null;
        {
            {
                String selectedMusic = mProject.getUserSelectedMusic();
                if (selectedMusic != null) {
                    try {
                        audioParams = new AudioTrack(selectedMusic);
                        if (mProject.getMusicEndTime() > audioParams.getDuration()) {
                            mProject.setMusicEndTime(audioParams.getDuration());
                        }
                        if (mProject.getMusicStartTime() > mProject.getMusicEndTime()) {
                            mProject.setMusicStartTime(0);
                        }
                        audioParams.setExtractBoundaries(mProject.getMusicStartTime(), mProject.getMusicEndTime());
                    } catch (Exception e) {
                        Log.w(TAG, "Fail to create audio track: " + selectedMusic);
                        mProject.setUserSelectedMusic(null);
                        mProject.setMusicStartTime(0);
                        mProject.setMusicEndTime(0);
                    }
                }
            }
        }
        return audioParams;
    }

    /**
     * Returns the saved script only when a stored project with the same id has an equal engine
     * config; otherwise it returns null, which makes taskExecute generate from scratch.
     */
    private String prepareEngineScript() {
        String engineScript = null;
        VideoEditorProject lastProject = ZeroEngineUtils.loadProject(getContext(), mProject.getProjectId());
        if (lastProject != null) {
            if (mProject.equalVideoEngineConfig(lastProject)) {
                engineScript = ZeroEngineUtils.loadEngineScript(getContext(), mProject.getProjectId());
            } else {
                Log.d(TAG, "detect project setting change. ignore old engine script");
            }
        }
        return engineScript;
    }

    /**
     * Keeps each entry whose membership in filterList equals addFilterValue; with false, the
     * listed ids are removed. For example, [a, b, c] filtered by {b} gives [a, c]. When either
     * input is null or empty, oldList is returned unchanged.
     */
    private static String[] filterUserSelectUri(String[] oldList, Set<String> filterList, boolean addFilterValue) {
        if (oldList != null && oldList.length > 0 && filterList != null && filterList.size() > 0) {
            List<String> result = new ArrayList<String>(oldList.length);
            for (String item : oldList) {
                if (filterList.contains(item) == addFilterValue) {
                    result.add(item);
                }
            }
            return result.toArray(new String[result.size()]);
        }
        return oldList;
    }
}
