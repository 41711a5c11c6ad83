/*
 * Draws a paged view of a Waveform's per-frame data into the Bitmap passed to the constructor, one
 * 12-pixel column per frame: a 10 px line plus a 2 px gap. The page size is fixed at construction
 * as the bitmap width divided by 12, so a 1080-pixel-wide bitmap shows 90 frames. render clears
 * the bitmap, draws one page and records it in currentPage. update redraws only when a frame index
 * falls on another page, refresh repaints the recorded page, and getFirstVisibleFrame turns that
 * page back into a frame index. All drawing goes through the one Canvas that wraps the bitmap.
 */
package com.htc.zeroediting.detector.segment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.htc.zeroediting.R;

import java.util.List;

public class WaveformRenderer {
    // visual
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint amplitudePaint;
    private Paint edgePaint;
    private Paint segmentPaint;
    private Paint zonePaint;
    private Paint averagePaint;
    /**
     * Colors for 1-based segment numbers: segment n uses entry n - 1.
     */
    private int[] segmentColors;
    
    // data
    private int framesPerPage;
    /**
     * Page last drawn. It starts at 0 before any render, so update on a page-0 frame draws nothing
     * until render or refresh has run once.
     */
    private int currentPage;
    private int frameDisplayWidth; // width excluding margin
    private int frameDisplayMargin;
    /**
     * Pixel pitch between columns: column i is drawn at x = i * frameWidth.
     */
    private int frameWidth;

    public WaveformRenderer(Bitmap bmp) {
        int maxSegments = 7;
        setupSegmentColorTable(maxSegments);
        
        bitmap = bmp;
        
        frameDisplayWidth = 10;
        frameDisplayMargin = 2;
        frameWidth = frameDisplayWidth + frameDisplayMargin;
        // Integer division drops any leftover width, e.g. 1000 / 12 = 83 columns with 4 px unused.
        framesPerPage = bitmap.getWidth() / frameWidth;
        
        canvas = new Canvas(bitmap);
        amplitudePaint = new Paint();
        amplitudePaint.setColor(Color.GREEN);
        amplitudePaint.setStrokeWidth(frameDisplayWidth);
        
        segmentPaint = new Paint();
        segmentPaint.setColor(Color.GRAY);
        // The indicator paints use the full 12 px pitch so adjacent columns meet with no gap,
        // while the gain line keeps the 2 px gap.
        segmentPaint.setStrokeWidth(frameDisplayWidth + frameDisplayMargin);

        edgePaint = new Paint();
        edgePaint.setColor(Color.GRAY);
        edgePaint.setStrokeWidth(frameDisplayWidth + frameDisplayMargin);

        zonePaint = new Paint();
        zonePaint.setColor(0xff303030);
        zonePaint.setStrokeWidth(frameDisplayWidth + frameDisplayMargin);
        
        averagePaint = new Paint();
        averagePaint.setColor(- R.attr.text_selection_opacity_color);
        averagePaint.setStrokeWidth(frameDisplayWidth + frameDisplayMargin);
    }
    
    private void setupSegmentColorTable(int max) {
        float[] hsv = new float[3];
        // The hue step uses integer division before multiplying: with max 7 it is 360 / 7 = 51,
        // giving hues 0, 51, 102 up to 306, all at full saturation and low brightness.
        segmentColors = new int[max];
        for (int i = 0; i < max; i ++) {
            hsv[0] = (360/max) * i;
            hsv[1] = 1.0f;
            hsv[2] = 0.31f; // 80/255
            segmentColors[i] = Color.HSVToColor(hsv);
        }
    }
    
    public void render(Waveform wave, int page) {
        // Clearing first matters because columns with no frame are skipped and would otherwise
        // keep the previous page's pixels.
        canvas.drawColor(Color.BLACK);
        
        int center = bitmap.getHeight() / 2;
        float x;
        int segDiff = 160; // height of segment indicator
        int avgDiff = 150; // uplimit of avgGain line, 300 is uplimit of gain line

        // frame samples
        List<FrameInfo> frames = wave.getFrames();
        for (int i = 0; i < framesPerPage; i ++) {
            // get x-position
            x = i * frameWidth;
            // get the frame
            int index = i + page * framesPerPage;
            // Column i maps to frame i + page * framesPerPage. Columns whose index is negative, or
            // at or past frames.size() - 1, are left black.
            if (index < 0 || index >= frames.size() - 1) {
                continue;
            }
            FrameInfo frame = frames.get(index);
            // get gain value
            float normalizedGain = (float) frame.getNormalizedGain();
            // draw the vertical line
            float height = 300 * normalizedGain;
            
            // draw zone indicator
            if (frame.isInZone()) {
                // Layers are drawn back to front (zone shading, segment bars, edge marker, then
                // the gain and average lines), so later layers cover earlier ones in the same
                // column.
                canvas.drawLine(x, 0, x, bitmap.getHeight(), zonePaint);
            }

            // draw segment indicator
            int segment = frame.getSegment() - 1;
            // getSegment values of 0 or below give a negative index here and draw no bars.
            if (segment >= 0) {
                segmentPaint.setColor(segmentColors[segment]);
                // The bars cover only the top and bottom 160 px, leaving the middle for the gain
                // lines.
                canvas.drawLine(x, 0, x, segDiff, segmentPaint);
                canvas.drawLine(x, bitmap.getHeight() - segDiff, x, bitmap.getHeight(), segmentPaint);
            }

            // draw edge indicator
            if (frame.isSegmentEdge()) {
                canvas.drawLine(x, 0, x, bitmap.getHeight(), edgePaint);
            }
            
            // draw gain line
            canvas.drawLine(x, center - height, x, center + height + 1, amplitudePaint);
            
            // Both lines are symmetric about the vertical center, with the half-height scaled by
            // 300 for gain and 150 for average gain. For example, a normalized gain of 0.5 spans
            // center - 150 to center + 151, and the + 1 keeps a zero value visible as a one-pixel
            // line.
            float avgGain = (float) frame.getAverageGain();
            height = avgDiff * avgGain;
            // draw average gain line
            canvas.drawLine(x, center - height, x, center + height + 1, averagePaint);
        }
        
        // render also records the page, so refresh and getFirstVisibleFrame follow whatever page
        // was drawn last, even one drawn by a direct render call.
        currentPage = page;
    }
    
    public int getVisibleFrameCount() {
        return framesPerPage;
    }
    
    public int getFrameWidth() {
        return frameWidth;
    }
    
    public boolean update(Waveform wave, int frame) {
        boolean r = false;
        // E.g. with 90 frames per page, frame 200 falls on page 200 / 90 = 2.
        int page = frame / framesPerPage;
        if (page != currentPage) {
            render(wave, page);
            currentPage = page;
            r = true;
        }
        // True only when the page changed and the bitmap was redrawn.
        return r;
    }
    
    public void refresh(Waveform wave) {
        // Redraws the recorded page from the Waveform's current data without changing pages.
        render(wave, currentPage);
    }
    
    public int getFirstVisibleFrame() {
        // Index of the frame in column 0 of the recorded page.
        return currentPage * framesPerPage;
    }
}
