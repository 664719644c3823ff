/*
 * Turns a SoundFile's per-frame gains into waveform heights, then into vertical line segments for
 * a view, and converts between pixels, frames and time for the drawn wave. computeSamples runs
 * once per clip and fills samples with values in 0..1. buildLines turns those into one segment per
 * pixel column, merging groups of frames at higher zoom levels. lines is rebuilt whenever the
 * clip, the layout or the level changes, and holds no segments until setLayout gives a positive
 * width and height. getVisibleLines, getLineCount, the zoom checks and getTimePoints all read what
 * the last rebuild left.
 */
package com.prisario.music.model.soundclip;

import android.util.Log;

import audioclip.SoundFile;

import util.FileUtils;
import util.DebugConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundWaveData {
    private SoundFile clip;

    /**
     * Computes samples at once when a clip is given, but isAac stays false because only setClip
     * reads the file extension.
     */
    public SoundWaveData(SoundFile clip) {
        this.clip = clip;
        if (clip != null) {
            computeSamples();
        }
    }

    /**
     * Normalized, squared heights in 0..1, one per frame; only computeSamples replaces it, so zoom
     * and layout changes reuse it.
     */
    private float[] samples;

    /**
     * getSampleStep maps levels 0..4 to 1, 2, 4, 8 and 16 frames per line.
     */
    private int level = 0;
    /**
     * Buffer returned by getVisibleLines and reused while the requested range keeps its length, so
     * its contents change on the next call.
     */
    private float[] visibleLines;
    private int viewWidth, viewHeight;
    private float waveTop, leftPadding, rightPadding;
    private float[] lines;

    private void computeSamples() {
        // 平均化
        int numFrames = clip.getNumFrames();
        int[] frameGains = clip.getFrameGains();
        float[] smoothedGains = new float[numFrames];
        // Three-frame moving average, with a two-frame average at each end; gains 3, 6, 9 become
        // 4.5, 6, 7.5. With zero frames every later loop does no work and samples ends up empty.
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {
            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            smoothedGains[0] =
                    frameGains[0] / 2.0f +
                            frameGains[1] / 2.0f;
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] =
                        frameGains[i - 1] / 3.0f +
                                frameGains[i] / 3.0f +
                                frameGains[i + 1] / 3.0f;
            }
            smoothedGains[numFrames - 1] =
                    frameGains[numFrames - 2] / 2.0f +
                            frameGains[numFrames - 1] / 2.0f;
        }

        // 找到最大值
        float maxGain = 1.0f;
        for (int i = 0; i < numFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }
        float scaleFactor = 1.0f;
        // Scaling applies only above 255 and maps the loudest smoothed frame onto the top
        // histogram bin; a peak of 510 gives a factor of 0.5.
        if (maxGain > 255.0) {
            scaleFactor = (float) (255 / maxGain);
        }

        // Build histogram of 256 bins and figure out the new scaled max
        maxGain = 0;
        int[] gainHist = new int[256];
        for (int i = 0; i < numFrames; i++) {
            // Clamping keeps the bin index in 0..255, and maxGain is reset to the highest bin
            // actually used.
            int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
            if (smoothedGain < 0)
                smoothedGain = 0;
            if (smoothedGain > 255)
                smoothedGain = 255;

            if (smoothedGain > maxGain)
                maxGain = smoothedGain;

            gainHist[smoothedGain]++;
        }

        // Re-calibrate the min to be 5%
        float minGain = 0;
        int sum = 0;
        // Walks up until at least a twentieth of the frames are counted, ending one past the last
        // counted bin; with 1000 frames and bins 0 and 1 holding 30 and 25, minGain ends at 2.
        // Under 20 frames the threshold is 0 and minGain stays 0.
        while (minGain < 255 && sum < numFrames / 20) {
            sum += gainHist[(int) minGain];
            minGain++;
        }

        // Re-calibrate the max to be 99%
        sum = 0;
        // Walks down the same way until a hundredth of the frames are passed, never below 2; under
        // 100 frames the threshold is 0.
        while (maxGain > 2 && sum < numFrames / 100) {
            sum += gainHist[(int) maxGain];
            maxGain--;
        }

        // Compute the heights
        float[] heights = new float[numFrames];
        // Maps minGain to 0 and maxGain to 1 before clamping; min 2, max 202 and scaled gain 102
        // give 0.5.
        float range = maxGain - minGain;
        for (int i = 0; i < numFrames; i++) {
            float value = (smoothedGains[i] * scaleFactor - minGain) / range;
            if (value < 0.0)
                value = 0.0f;
            if (value > 1.0)
                value = 1.0f;
            // Squaring keeps 0 and 1 but lowers the middle, 0.5 becoming 0.25, so quiet parts sit
            // lower.
            heights[i] = value * value;
        }
        samples = heights;
        buildLines();
    }

    /**
     * Builds one vertical segment per sample, four floats each: x, top, x, bottom. Segments are
     * one pixel apart, starting at leftPadding. Until a clip and a positive view size are set, lines
     * is empty.
     */
    private void buildLines() {
        if (clip == null || viewWidth <= 0 || viewHeight <= 0) {
            lines = new float[0];
            return;
        }
        // This local holds the per-level values from averageChannels, one per drawn line, not the
        // per-frame field.
        float[] samples = averageChannels();
        if (samples != null) {
            int lineCount = samples.length;
            // The band runs from waveTop to the bottom of the view; each line is centered in it.
            float waveHeight = viewHeight - waveTop;
            lines = new float[lineCount * 4];
            for (int i = 0; i < lineCount; i++) {
                // Uses 90% of the band and at least 1 px so silent frames still show. waveHeight
                // 100 and sample 0.5 give 45 px, from waveTop+27.5 to waveTop+72.5.
                float lineHeight = samples[i] * waveHeight * 0.9f;
                lineHeight = Math.max(1, lineHeight);
                int index = i * 4;
                lines[index] = leftPadding + i;
                lines[index + 1] = waveTop + (waveHeight - lineHeight) / 2;
                lines[index + 2] = leftPadding + i;
                lines[index + 3] = waveTop + (waveHeight + lineHeight) / 2;
            }
        }
    }

    /**
     * Returns the per-frame samples at level 0, or one merged value per step frames above it; null
     * when there are no samples.
     */
    private float[] averageChannels() {
        if (samples == null || samples.length <= 0) {
            return null;
        }
        int step = getSampleStep();
        Log.e("SoundWaveData", "simple:" + step);
        if (step <= 1)
            return samples;
        // Integer division drops trailing frames that do not fill a group; 1000 samples at step 16
        // give 62 lines.
        float[] averageSamples = new float[samples.length / step];
        for (int i = 0; i < averageSamples.length; i++) {
            for (int j = 0; j < step; j++) {
                // Each group folds in by halving the running value and adding half the next
                // sample, starting from 0, so later samples weigh more; 0.4 and 0.8 at step 2 give
                // 0.2, then 0.1 + 0.4 = 0.5.
                averageSamples[i] = averageSamples[i] / 2 + samples[i * step + j] / 2;
            }
        }
        return averageSamples;
    }

    public boolean canZoomOut() {
        return level > 0;
    }

    public boolean canZoomIn() {
        // A higher level halves the line count, so zooming in is allowed only below level 4 and
        // while lines plus padding are at least twice the view width.
        return level < 4 &&
                getLineCount() + leftPadding + rightPadding >= viewWidth * 2;
    }

    public float getDurationMillis() {
        if (clip == null) {
            return 1;
        }
        // Milliseconds per frame times frame count. For example, 1024 samples per frame at 44100 Hz
        // is about 23.2 ms per frame.
        return clip.getSamplesPerFrame() * 1000f / clip.getSampleRate() * clip.getNumFrames();
    }

    public int pixelToTime(float pixel) {
        // Scales the duration by the pixel's share of the line count; 1000 lines, pixel 250 and
        // 60000 ms give 15000.
        return (int) (getDurationMillis() * (pixel / getLineCount()));
    }

    public int pixelToSample(float pixel) {
        // Same ratio applied to the frame count, so the result is a frame index.
        return (int) (clip.getNumFrames() * (pixel / getLineCount()));
    }

    public int getLevel() {
        return level;
    }

    public int getSampleStep() {
        if (this.level <= 0) {
            return 1;
        }
        // Doubles per level: 2 << 0 is 2 at level 1, 2 << 3 is 16 at level 4.
        return 2 << (this.level - 1);
    }

    /**
     * Copies lines start up to end (exclusive) into the reused buffer and zero-fills whatever lies
     * past the last line; a negative start makes arraycopy throw.
     */
    public float[] getVisibleLines(int start, int end) {
        if (lines.length == 0) {
            return lines;
        }
        int lineMultipleLen = Math.max(0, end - start) * 4;
        if (visibleLines == null || visibleLines.length != lineMultipleLen) {
            visibleLines = new float[lineMultipleLen];
        }
        int arrayStartIndex = start * 4;
        // 15 lines (60 floats), start 10 and end 20 give a 40-float buffer with 20 copied and 20
        // zeroed; a start past the end clamps copyLen to 0, giving all zeros.
        int copyLen = Math.min(lines.length - arrayStartIndex, lineMultipleLen);
        if (copyLen < 0) {
            copyLen = 0;
        }
        System.arraycopy(lines, arrayStartIndex, visibleLines, 0, copyLen);
        Arrays.fill(visibleLines, copyLen, lineMultipleLen, 0f);
        return visibleLines;
    }

    public int getLineCount() {
        if (lines != null) {
            return lines.length / 4;
        }
        // Returns 1 only while lines is null; an empty array yields 0.
        return 1;
    }

    public float getMillisPerPixel() {
        if (this.clip == null) {
            return 1;
        }
        // Time covered by one line: frame duration times frames per line, about 92.9 ms at 1024
        // samples per frame, 44100 Hz and level 2.
        return clip.getSamplesPerFrame() * 1000f / clip.getSampleRate() * getSampleStep();
    }

    public SoundFile getClip() {
        return clip;
    }

    public List getTimePoints() {
        if (clip == null) {
            return new ArrayList<>(0);
        }
        float durationMillis = getDurationMillis();
        float millisPerPixel = getMillisPerPixel();
        if (DebugConfig.DEBUG) Log.e("devlog", "getTimePoints path:" + clip.getPath());
        if (DebugConfig.DEBUG) Log.e("devlog", "getTimePoints type:" + clip.getFileType());
        int interval;
        // Tick spacing in seconds grows with the step, and AAC clips get twice the spacing at each
        // level; level 2 gives 20 s for AAC and 10 s otherwise.
        if (isAac) {
            if (level == 0) {
                interval = 4;
            } else {
                interval = getSampleStep() * 5;
            }
            if (DebugConfig.DEBUG)
                Log.e("devlog", "getTimePoints mLevel:" + level + " interval:" + interval);
        } else {
            if (level == 0) {
                interval = 2;
            } else {
                interval = getSampleStep() * 5 / 2;
            }
        }
        // count is the last whole tick inside the clip and the loop includes both 0 and count, so
        // a 61 s clip with 10 s ticks yields 7 points, 0:00 to 1:00.
        int count = (int) (durationMillis / 1000 / interval);
        List timePointList = new ArrayList((int) durationMillis);

        int intervalSeconds;
        TimePoint timePoint;
        for (int i = 0; i <= count; i++) {
            timePoint = new TimePoint();
            intervalSeconds = i * interval;
            // leftPadding plus the tick time divided by milliseconds per line; at 23.2 ms per line
            // a 2 s tick sits about 86 px in.
            timePoint.time = leftPadding + intervalSeconds * 1000 / millisPerPixel;
            timePoint.label = formatTime(intervalSeconds);
            timePointList.add(timePoint);
        }
        return timePointList;
    }

    /**
     * Set only in setClip from the path extension; it picks the tick spacing in getTimePoints.
     */
    private boolean isAac;

    /**
     * 设置界面尺寸
     * 刷新界面后，波形大小需要调整
     */
    public boolean setLayout(int width, int height, float topOffset, float leftPadding, float rightPadding) {
        // Returns true when the width changed.
        int oldWidth = viewWidth;
        viewWidth = width;
        viewHeight = height;
        waveTop = topOffset;
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        buildLines();
        return oldWidth != viewWidth;
    }

    public void setLevel(int level) {
        this.level = level;
        // Only lines are rebuilt, samples are reused; zoomIn and zoomOut keep the level within
        // 0..4, this setter does not.
        buildLines();
    }

    public void setClip(SoundFile clip) {
        this.clip = clip;
        // A null clip is stored but leaves samples, lines and isAac from the previous clip in
        // place.
        if (clip != null) {
            isAac = FileUtils.getExtension(clip.getPath(), false).endsWith("aac");
            computeSamples();
            buildLines();
        }
    }

    /**
     * One time-axis tick: time is an x position in pixels, not milliseconds, and label is its m:ss
     * text.
     */
    public static class TimePoint {
        float time;
        String label;
    }

    /**
     * Whole seconds as minutes and two-digit seconds; 125 gives "2:05", and minutes are not
     * wrapped into hours, so 3725 gives "62:05".
     */
    public String formatTime(int totalSeconds) {
        int seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(totalSeconds / 60);
        sb.append(":");
        if (seconds < 10)
            sb.append("0");
        sb.append(seconds);
        return sb.toString();
    }

    public void zoomOut() { // macro
        if (canZoomOut()) {
            // Lowering the level halves frames per line and so doubles the line count.
            setLevel(level - 1);
        }
    }

    public void zoomIn() { // micro
        if (canZoomIn()) {
            // Raising the level doubles frames per line, roughly halving the line count.
            setLevel(level + 1);
        }
    }
}
