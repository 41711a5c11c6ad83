/*
 * Builds image clips for the native editing engine and works out every size the engine needs at
 * construction time. The constructor takes source dimensions from the asset loader's FeedItem or,
 * failing that, by decoding only the image bounds, and writes measured sizes back into the item.
 * It derives an aspect ratio through the helper interface. From that it computes a preview size,
 * bounded by the view or the largest supported resolution, and an export size, bounded by
 * 1280x720, each rounded down to even numbers. getProperties and getOrientation reuse the first
 * user object as cached metadata. getImageClipProperties turns the stored sizes and file names
 * into the ClipSettings the native layer consumes, or delegates to the Ken Burns path.
 */
package com.htc.zeroediting.framework;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;

import com.android.media.videoeditor.Effect;
import com.android.media.videoeditor.EffectKenBurns;
import com.android.media.videoeditor.MediaArtistNativeHelper;
import com.android.media.videoeditor.MediaArtistNativeHelper.Properties;
import com.android.media.videoeditor.MediaImageItem;
import com.android.media.videoeditor.MediaProperties;
import com.android.media.videoeditor.VideoEditor;
import com.htc.assetsloader.LocalImageVideoAssetsLoader;
import com.htc.zeroediting.util.MediaItemUtils;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HtcMediaImageItem extends MediaImageItem {

    // Logger
    protected static final Logger LOG = Logger.getLogger(HtcMediaImageItem.class.getName());

    // image,picture file type
    public static final String RETRIEVE_META_DATA_FROM_DATABASE_TYPE = "image/x-ms-bmp";

    /**
     * Taken from the editor in the constructor; it supplies the project path, aspect ratio,
     * rendering mode and media properties.
     */
    private HtcMAHelperInterface mHtcMAHelper;

    /**
     * Creates an image item for the HTC media framework.
     *
     * @param mFileName :Path of the image file
     * @param durationMs  :Value of duration in milliseconds
     * @param renderingMode  :Rendering mode
     * @throws IOException
     */
    public HtcMediaImageItem(VideoEditor editor, final String mediaItemId, final String mFileName,
                         final long durationMs, final int renderingMode, LocalImageVideoAssetsLoader.FeedItem item)
            throws IOException {
        super(editor, mediaItemId, mFileName, durationMs, renderingMode, item);
        long start = System.currentTimeMillis();
        // Both casts throw ClassCastException unless the editor is an HtcVideoEditorImpl.
        mVideoEditor = (HtcVideoEditorImpl) editor;
        mHtcMAHelper = ((HtcVideoEditorImpl) editor).getHtcMAHelperContent();

        final Point size;
        if (item != null) {
            size = item.getSize();
        } else {
            size = new Point(0, 0);
        }
        // A size with any non-positive side counts as unknown, so a missing FeedItem, whose size
        // here is (0,0), always falls through to decoding.
        if (size.x > 0 && size.y > 0) {
            mWidth = size.x;
            mHeight = size.y;
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so the full bitmap is not allocated; a file that cannot be
            // decoded leaves non-positive sizes and the check below throws.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mFileName, options);

            mWidth = options.outWidth;
            mHeight = options.outHeight;
            if (item != null) {
                // Caches the measured size in the FeedItem so later items built from it skip
                // decoding.
                item.setSize(new Point(mWidth, mHeight));
            }
        }
        this.mFileName = mFileName;
        mDurationMs = durationMs;

        mDecodedFilename = String.format((mHtcMAHelper.getProjectPath() + "/decoded" + getId() + ".rgb"));

        if (mWidth <= 0 || mHeight <= 0) {
            Log.d("MediaImageItem", "[MTest07] mWidth = " + mWidth + ", mHeight = " + mHeight);
            throw new IOException("Illegal width or height");
        } else {
            try {
                // The rethrow replaces the helper's exception message with a fixed one.
                mAspectRatio = mHtcMAHelper.getAspectRatio(mWidth, mHeight);
            } catch (IllegalArgumentException illegalArg) {
                throw new IllegalArgumentException("Null width and height");
            }
        }

        mGeneratedClipHeight = 0;
        mGeneratedClipWidth = 0;
        // scale for preview, bounded by the view size or the largest supported resolution
        final Pair<Integer, Integer>[] resolutions = MediaProperties
                .getSupportedResolutions(mAspectRatio);
        final Pair<Integer, Integer> maxResolution = resolutions[resolutions.length - 1];
        final Point viewSize = ((HtcVideoEditorImpl) editor).getViewSize();
        final Point resolution = new Point();
        if (viewSize != null) {
            // The view size is used only when both sides are positive and strictly below the
            // largest supported resolution; otherwise the maximum is used as the bound.
            if (viewSize.x > 0 && viewSize.x < maxResolution.first && viewSize.y > 0
                    && viewSize.y < maxResolution.second) {
                resolution.x = viewSize.x;
                resolution.y = viewSize.y;
            } else {
                resolution.x = maxResolution.first;
                resolution.y = maxResolution.second;
            }
        } else {
            resolution.x = maxResolution.first;
            resolution.y = maxResolution.second;
        }

        int maxW, maxH;
        // A portrait image swaps the bound so its longer side is compared with the longer side of
        // the resolution.
        if (mWidth < mHeight) {
            maxW = resolution.y;
            maxH = resolution.x;
        } else {
            maxW = resolution.x;
            maxH = resolution.y;
        }
        // An image that already fits is used as is, with no scaled copy; its file name becomes the
        // scaled file name.
        if (mWidth <= maxW && mHeight <= maxH) {
            mScaledFilename = mFileName;
            if (mWidth > 1 && mHeight > 1) {
                // Shifting right then left clears the lowest bit and rounds down to an even
                // number, e.g. 1001 becomes 1000. Sides of 1 or less are left as they are.
                mScaledWidth = (mWidth >> 1) << 1;
                mScaledHeight = (mHeight >> 1) << 1;
            } else {
                mScaledWidth = mWidth;
                mScaledHeight = mHeight;
            }
        } else {
            final Pair<Integer, Integer> dimensions = calculateScaleImageWidthHeight(
                    mFileName, mWidth, mHeight, maxW, maxH);
            if (dimensions.first > 1 && dimensions.second > 1) {
                mScaledWidth = (dimensions.first >> 1) << 1;
                mScaledHeight = (dimensions.second >> 1) << 1;
            } else {
                mScaledWidth = dimensions.first;
                mScaledHeight = dimensions.second;
            }
            // Only the target path is recorded here; nothing in this constructor writes the scaled
            // file.
            mScaledFilename = String.format((mHtcMAHelper.getProjectPath()
                    + "/scaled" + getId() + ".JPG"));
        }
        mPreviewWidth = mScaledWidth;
        mPreviewHeight = mScaledHeight;

        // scale for export, bounded by 1280x720
        if (mWidth < mHeight) {
            maxW = 720;
            maxH = 1280;
        } else {
            maxW = 1280;
            maxH = 720;
        }
        if (mWidth <= maxW && mHeight <= maxH) {
            if (mWidth > 1 && mHeight > 1) {
                mExportWidth = (mWidth >> 1) << 1;
                mExportHeight = (mHeight >> 1) << 1;
            } else {
                mExportWidth = mWidth;
                mExportHeight = mHeight;
            }
        } else {
            final Pair<Integer, Integer> dimensions = calculateScaleImageWidthHeight(
                    mFileName, mWidth, mHeight, maxW, maxH);
            final float resultW = dimensions.first;
            final float resultH = dimensions.second;
            if (resultW > 1 && resultH > 1) {
                mExportWidth = (dimensions.first >> 1) << 1;
                mExportHeight = (dimensions.second >> 1) << 1;
            } else {
                mExportWidth = dimensions.first;
                mExportHeight = dimensions.second;
            }
        }
        long end = System.currentTimeMillis();
        LOG.log(Level.INFO, "Spend " + (end - start) + " ms to create HtcMediaImageItem: " + mFileName);
    }

    /**
     * Fits origWidth x origHeight inside w x h while keeping the aspect ratio, scaling by the
     * larger of the two axis ratios. The filepath argument is only used by the caller, not here.
     */
    protected Pair<Integer, Integer> calculateScaleImageWidthHeight(String filepath,
            int origWidth, int origHeight, int w, int h) {
        if (Log.isLoggable("MediaImageItem", Log.DEBUG)) {
            Log.d("MediaImageItem", "generateThumbnail: Input: " + origWidth
                    + "x" + origHeight + ", resize to: " + w + "x" + h);
        }
        float newW = 0;
        float newH = 0;
        // An image that already fits yields the bounds themselves, not its own size; both
        // constructor calls reach this method only when the image is larger.
        if (origWidth <= w && origHeight <= h) {
            newW = w;
            newH = h;
        } else {
            // Worked example: 4000x3000 into 1280x720 gives ratioW 3.125 and ratioH about 4.17.
            // Height is the limit, so newH is 720 and 4000/4.17 = 960 is rounded up, giving
            // 960x720.
            final float ratioW = 1.0f * origWidth / w;
            final float ratioH = 1.0f * origHeight / h;
            if (ratioW > ratioH) {
                // A quotient below the bound is rounded up, and one at or above it is rounded
                // down. Since the bound is a whole number, the result never exceeds it, e.g.
                // 4000x1000 into 1280x720 gives 1280x320.
                if (origHeight / ratioW < h) {
                    newH = (float) Math.ceil(origHeight / ratioW);
                } else {
                    newH = (float) Math.floor(origHeight / ratioW);
                }
                newW = w;
            } else {
                newH = h;
                if (origWidth / ratioH > w) {
                    newW = (float) Math.floor(origWidth / ratioH);
                } else {
                    newW = (float) Math.ceil(origWidth / ratioH);
                }
            }
        }
        return new Pair<Integer, Integer>((int) newW, (int) newH);
    }

    private LocalImageVideoAssetsLoader.FeedItem getFeedItem() {
        // Treats the first user object as the FeedItem only when one exists and has that type;
        // otherwise there is no FeedItem.
        if (mUserObjects.length >= 1 && mUserObjects[0] instanceof LocalImageVideoAssetsLoader.FeedItem) {
            return (LocalImageVideoAssetsLoader.FeedItem) mUserObjects[0];
        }
        return null;
    }

    @Override
    public MediaArtistNativeHelper.Properties getProperties(String mime) {
        MediaArtistNativeHelper.Properties properties = null;
        // A Properties object stored as the first user object is returned as is, without any size
        // or mime lookup.
        if (mUserObjects.length >= 1 && mUserObjects[0] instanceof MediaArtistNativeHelper.Properties) {
            properties = (MediaArtistNativeHelper.Properties) mUserObjects[0];
        } else {
            try {
                if (getFeedItem() != null) {
                    final LocalImageVideoAssetsLoader.FeedItem item = getFeedItem();
                    // A known FeedItem size lets properties be built without asking the native
                    // helper; only the file type is filled from the mime type.
                    if (item.getSize().x > 0 && item.getSize().y > 0) {
                        properties = new MediaArtistNativeHelper.Properties();
                        properties.width = item.getSize().x;
                        properties.height = item.getSize().y;
                        MediaItemUtils.queryImageFileType(item.getMimeType(), properties);
                    } else {
                        properties = mHtcMAHelper.getMediaProperties(mime, item.getMimeType());
                    }
                    LOG.log(Level.INFO, "Property width = " + properties.width + " height = " + properties.height);
                } else {
                    properties = mHtcMAHelper.getMediaProperties(mime, null);
                }
            } catch (Exception e) {
                // Any exception is logged and leaves properties null, so callers must handle a
                // null result.
                LOG.log(Level.INFO, null, e);
            }
        }
        return properties;
    }

    public int getOrientation() {
        // Defaults to 0 when no FeedItem is stored.
        int orientation = 0;
        final LocalImageVideoAssetsLoader.FeedItem item = getFeedItem();
        if (item != null) {
            orientation = item.getOrientation();
        }
        return orientation;
    }

    @Override
    public MediaArtistNativeHelper.ClipSettings getImageClipProperties() {
        MediaArtistNativeHelper.ClipSettings imageClipProperties = new MediaArtistNativeHelper.ClipSettings();
        boolean flag = false;
        EffectKenBurns effect = null;
        // The first EffectKenBurns found wins; any later ones are ignored.
        for (Effect effect1 : getAllEffects()) {
            if (effect1 instanceof EffectKenBurns) {
                effect = (EffectKenBurns) effect1;
                flag = true;
                break;
            }
        }
        if (flag) {
            imageClipProperties = generateKenburnsClip(effect);
        } else {
            initClipSettings(imageClipProperties);
            imageClipProperties.clipPath = getDecodedImageFileName();
            imageClipProperties.clipOriginalPath = getOriginalImageFileName();
            imageClipProperties.clipPosition = getClipPosition();
            imageClipProperties.clipLayoutId = getClipLayoutId();
            imageClipProperties.fileType = 5;
            imageClipProperties.beginCutTime = 0;
            // The clip always starts at 0 and runs the full timeline duration, cast to int
            // milliseconds.
            imageClipProperties.endCutTime = (int) getTimelineDuration();
            imageClipProperties.mediaRendering = mHtcMAHelper.getMediaItemRenderingMode(getRenderingMode());
            // The rgb size is the even-rounded preview size from the constructor, so
            // rgbWidth/rgbHeight and previewWidth/previewHeight carry the same values.
            imageClipProperties.rgbWidth = getScaledWidth();
            imageClipProperties.rgbHeight = getScaledHeight();
            imageClipProperties.previewWidth = getPreviewWidth();
            imageClipProperties.previewHeight = getPreviewHeight();
            imageClipProperties.exportWidth = getExportWidth();
            imageClipProperties.exportHeight = getExportHeight();
        }
        return imageClipProperties;
    }
    /**
     * Sets the image duration in milliseconds.
     * 
     * @param durationMs is the image duration in milliseconds
     */
    @Override
    public void setDuration(final long durationMs) {
        // Only the stored duration changes; no other object is notified and no sizes are
        // recomputed.
        if (durationMs != mDurationMs) {
            mDurationMs = durationMs;
        }
    }
}
