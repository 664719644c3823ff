/*
 * Scans an MP3 or 16-bit PCM WAV file once into per-frame byte offsets, lengths and loudness
 * values. The clip editor then draws the loudness and copies a frame range into a new file. create
 * picks the reader by extension and returns an object only after that reader found at least one
 * frame, so writeClip and the getters can index the frame arrays freely. The frame arrays, the
 * format fields and, for WAV, the saved fmt chunk are what writeClip uses to build its output.
 */
package audioclip;

import android.util.Log;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

import clipwriter.ClipWriter;

/**
 * An audio file cut into frames for the clip editor, each with a loudness value for the wave
 * view. MP3 files are read frame by frame (their frames can be copied into a new file as they
 * are); WAV files in blocks of 1024 samples.
 */
public class SoundFile {
    private static final String TAG = "SoundFile";
    private static final int WAV_FRAME_SAMPLES = 1024;

    private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Indexed first by the header's two version bits, then by the sample-rate index. Row 1 is
     * never read, because that version value is skipped while scanning.
     */
    private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};

    private final String path;
    private final String fileType;
    private int sampleRate;
    private int samplesPerFrame;
    private int channels;
    private int numFrames;
    private int[] frameGains;
    /** Byte offset and length of each frame in the file. */
    private long[] frameOffsets;
    private int[] frameLengths;
    private int avgBitrate;
    /** WAV only: the fmt chunk as read, and bytes per frame of samples. */
    private byte[] wavFormat;
    private int bitsPerSample;

    private SoundFile(String path, String fileType) {
        this.path = path;
        this.fileType = fileType;
    }

    /**
     * Accepts an extension with or without a leading dot, in any case, e.g. ".MP3" and "wav".
     */
    public static boolean isSupported(String extension) {
        if (extension == null) {
            return false;
        }
        String type = extension.toLowerCase(Locale.US);
        if (type.startsWith(".")) {
            type = type.substring(1);
        }
        return type.equals("mp3") || type.equals("wav");
    }

    /**
     * Reads the song's file; null when the format is not supported or the file is unreadable.
     */
    public static SoundFile create(Music music) {
        String path = music == null ? null : music.getPath();
        if (path == null) {
            return null;
        }
        // The type is the text after the last dot, so a path with no dot gets an empty type and is
        // refused.
        int dot = path.lastIndexOf('.');
        String type = dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
        if (!isSupported(type)) {
            return null;
        }
        SoundFile soundFile = new SoundFile(path, type);
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            boolean ok = type.equals("mp3") ? soundFile.readMp3(file) : soundFile.readWav(file);
            // A readable file with zero frames also yields null, so callers never get an empty
            // SoundFile.
            return ok && soundFile.numFrames > 0 ? soundFile : null;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read " + path, e);
            return null;
        }
    }

    // ---- MP3 ----

    private boolean readMp3(RandomAccessFile file) throws IOException {
        long length = file.length();
        // Scanning starts just after any ID3v2 tag. The per-frame arrays start at 1024 entries,
        // double when full, and are trimmed to the frame count at the end.
        long position = skipId3(file);
        int capacity = 1024;
        long[] offsets = new long[capacity];
        int[] lengths = new int[capacity];
        int[] gains = new int[capacity];
        int count = 0;
        long bitrateSum = 0;
        byte[] header = new byte[4];
        byte[] side = new byte[36];
        while (position + 4 <= length) {
            file.seek(position);
            file.readFully(header);
            int b0 = header[0] & 0xFF;
            int b1 = header[1] & 0xFF;
            int b2 = header[2] & 0xFF;
            int b3 = header[3] & 0xFF;
            // When the eleven frame-sync bits are not all set, the scan steps one byte and looks
            // again, which skips junk between frames.
            if (b0 != 0xFF || (b1 & 0xE0) != 0xE0) {
                position++;
                continue;
            }
            int version = (b1 >> 3) & 3;
            int layer = (b1 >> 1) & 3;
            int bitrateIndex = (b2 >> 4) & 15;
            int rateIndex = (b2 >> 2) & 3;
            // Rejects the reserved version and sample-rate values, any layer but Layer III, and
            // free-format or invalid bitrate indexes, each by resyncing one byte later.
            if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                position++;
                continue;
            }
            boolean mpeg1 = version == 3;
            int rate = SAMPLE_RATES[version][rateIndex];
            int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex];
            int padding = (b2 >> 1) & 1;
            // MPEG-1 frames hold 1152 samples and the others 576, hence 144 or 72 times the
            // bitrate over the rate. For example, a 128 kbps MPEG-1 frame at 44100 Hz is 144 *
            // 128000 / 44100 = 417 bytes, or 418 with the padding bit.
            int frameLength = (mpeg1 ? 144 : 72) * bitrate * 1000 / rate + padding;
            // A frame that would run past the end of the file ends the scan rather than resyncing,
            // so a truncated last frame is dropped.
            if (frameLength < 4 || position + frameLength > length) {
                break;
            }
            boolean mono = ((b3 >> 6) & 3) == 3;
            boolean crc = (b1 & 1) == 0;
            // Sample rate, frame size and channel count come from the first frame only.
            if (count == 0) {
                sampleRate = rate;
                samplesPerFrame = mpeg1 ? 1152 : 576;
                channels = mono ? 1 : 2;
            }
            // The side information follows the header, plus a two-byte CRC when the protection bit
            // is clear. At most 36 bytes are read, fewer for short frames.
            int sideLength = Math.min(side.length, frameLength - 4 - (crc ? 2 : 0));
            file.seek(position + 4 + (crc ? 2 : 0));
            file.readFully(side, 0, Math.max(0, sideLength));
            if (count == capacity) {
                capacity *= 2;
                offsets = java.util.Arrays.copyOf(offsets, capacity);
                lengths = java.util.Arrays.copyOf(lengths, capacity);
                gains = java.util.Arrays.copyOf(gains, capacity);
            }
            offsets[count] = position;
            lengths[count] = frameLength;
            gains[count] = globalGain(side, mpeg1, mono);
            bitrateSum += bitrate;
            count++;
            position += frameLength;
        }
        numFrames = count;
        frameOffsets = java.util.Arrays.copyOf(offsets, count);
        frameLengths = java.util.Arrays.copyOf(lengths, count);
        frameGains = java.util.Arrays.copyOf(gains, count);
        // The mean of the per-frame bitrates in kbps, so a variable-bitrate file gets its average.
        avgBitrate = count == 0 ? 0 : (int) (bitrateSum / count);
        return count > 0;
    }

    /**
     * An ID3v2 size is stored in four bytes of seven bits each, and the result adds the 10-byte
     * header and, when the footer flag is set, a 10-byte footer. For example, size bytes 0,0,2,1
     * give 2*128 + 1 = 257, so frames start at byte 267.
     */
    private static long skipId3(RandomAccessFile file) throws IOException {
        if (file.length() < 10) {
            return 0;
        }
        byte[] tag = new byte[10];
        file.seek(0);
        file.readFully(tag);
        if (tag[0] == 'I' && tag[1] == 'D' && tag[2] == '3') {
            int size = ((tag[6] & 0x7F) << 21) | ((tag[7] & 0x7F) << 14) | ((tag[8] & 0x7F) << 7) | (tag[9] & 0x7F);
            return 10 + size + ((tag[5] & 0x10) != 0 ? 10 : 0);
        }
        return 0;
    }

    /**
     * The loudest global_gain of the first granule's channels, read from the side information.
     */
    private static int globalGain(byte[] side, boolean mpeg1, boolean mono) {
        // The first channel's entry starts 18 or 20 bits in for MPEG-1, or 9 or 10 for the others,
        // depending on mono. Entries are 59 or 63 bits long, and the 8-bit gain sits 21 bits into
        // an entry.
        int start = mpeg1 ? (mono ? 18 : 20) : (mono ? 9 : 10);
        int entry = mpeg1 ? 59 : 63;
        int gain = readBits(side, start + 21, 8);
        if (!mono) {
            gain = Math.max(gain, readBits(side, start + entry + 21, 8));
        }
        return gain;
    }

    /**
     * Reads count bits, most significant first, from a bit offset. At the end of the array it
     * stops and returns the value built so far.
     */
    private static int readBits(byte[] data, int bitOffset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int bit = bitOffset + i;
            int index = bit >> 3;
            if (index >= data.length) {
                return value;
            }
            value = (value << 1) | ((data[index] >> (7 - (bit & 7))) & 1);
        }
        return value;
    }

    // ---- WAV ----

    private boolean readWav(RandomAccessFile file) throws IOException {
        byte[] riff = new byte[12];
        file.seek(0);
        file.readFully(riff);
        // Checks for "RIFF" and the first two letters of the form type, then walks the chunks up
        // to the data chunk.
        if (riff[0] != 'R' || riff[1] != 'I' || riff[2] != 'F' || riff[3] != 'F' || riff[8] != 'W' || riff[9] != 'A') {
            return false;
        }
        long position = 12;
        long dataOffset = -1;
        long dataLength = 0;
        byte[] chunk = new byte[8];
        while (position + 8 <= file.length()) {
            file.seek(position);
            file.readFully(chunk);
            int size = littleInt(chunk, 4);
            String id = new String(chunk, 0, 4, "US-ASCII");
            if (id.equals("fmt ")) {
                wavFormat = new byte[size];
                file.readFully(wavFormat);
                // Format code 1 is uncompressed PCM; any other coding is refused.
                if (littleShort(wavFormat, 0) != 1) {
                    return false;
                }
                channels = littleShort(wavFormat, 2);
                sampleRate = littleInt(wavFormat, 4);
                bitsPerSample = littleShort(wavFormat, 14);
            } else if (id.equals("data")) {
                dataOffset = position + 8;
                // The size is taken unsigned and clipped to the bytes actually in the file, so a
                // truncated file still reads up to its end.
                dataLength = Math.min(size & 0xFFFFFFFFL, file.length() - dataOffset);
                break;
            }
            // Chunks are padded to an even length, so an odd size skips one more byte.
            position += 8 + size + (size & 1);
        }
        // The fmt chunk must come before the data chunk, because the scan stops at data, and only
        // 16-bit samples are handled.
        if (wavFormat == null || dataOffset < 0 || channels <= 0 || bitsPerSample != 16) {
            return false;
        }
        samplesPerFrame = WAV_FRAME_SAMPLES;
        int frameBytes = WAV_FRAME_SAMPLES * channels * 2;
        // Rounds up, so a partial last block becomes a shorter frame. For example, 10000 data
        // bytes in stereo (4096 bytes per frame) give frames of 4096, 4096 and 1808 bytes.
        numFrames = (int) ((dataLength + frameBytes - 1) / frameBytes);
        frameOffsets = new long[numFrames];
        frameLengths = new int[numFrames];
        frameGains = new int[numFrames];
        byte[] buffer = new byte[frameBytes];
        for (int i = 0; i < numFrames; i++) {
            long offset = dataOffset + (long) i * frameBytes;
            int length = (int) Math.min(frameBytes, dataOffset + dataLength - offset);
            frameOffsets[i] = offset;
            frameLengths[i] = length;
            file.seek(offset);
            file.readFully(buffer, 0, length);
            int peak = 0;
            // Samples are signed 16-bit little-endian, and the peak covers all channels in the
            // block.
            for (int j = 0; j + 1 < length; j += 2) {
                peak = Math.max(peak, Math.abs((short) ((buffer[j] & 0xFF) | (buffer[j + 1] << 8))));
            }
            // Scales the peak from 0..32768 down to 0..256.
            frameGains[i] = peak >> 7;
        }
        // PCM bitrate in kbps, e.g. 44100 Hz stereo gives 1411.
        avgBitrate = sampleRate * channels * 16 / 1000;
        return true;
    }

    private static int littleInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
    }

    private static int littleShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    private static void writeLittleInt(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
        out.write((value >> 16) & 0xFF);
        out.write((value >> 24) & 0xFF);
    }

    // ---- clip ----

    /**
     * Writes frames [startFrame, startFrame + frameCount) as a new file of the same format.
     */
    public boolean writeClip(ClipWriter writer, int startFrame, int frameCount) {
        // The range is clamped so at least one frame is written: startFrame 500 with frameCount 0
        // on a 300-frame file writes frame 299 only.
        int start = Math.max(0, Math.min(startFrame, numFrames - 1));
        int end = Math.min(numFrames, start + Math.max(1, frameCount));
        boolean written = false;
        try (RandomAccessFile in = new RandomAccessFile(path, "r"); OutputStream out = writer.open()) {
            // A WAV clip gets a new header holding only the source's fmt chunk and a data chunk
            // sized to the copied frames; other chunks are dropped. MP3 frames are copied as they
            // are, without the ID3 tag.
            if (fileType.equals("wav")) {
                long dataLength = 0;
                for (int i = start; i < end; i++) {
                    dataLength += frameLengths[i];
                }
                out.write(new byte[]{'R', 'I', 'F', 'F'});
                // The RIFF size counts everything after itself: "WAVE", the fmt chunk header and
                // body, the data chunk header and the samples.
                writeLittleInt(out, (int) (4 + 8 + wavFormat.length + 8 + dataLength));
                out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
                writeLittleInt(out, wavFormat.length);
                out.write(wavFormat);
                out.write(new byte[]{'d', 'a', 't', 'a'});
                writeLittleInt(out, (int) dataLength);
            }
            byte[] buffer = new byte[16384];
            for (int i = start; i < end; i++) {
                int length = frameLengths[i];
                // The buffer grows only when a frame is longer than it.
                if (buffer.length < length) {
                    buffer = new byte[length];
                }
                in.seek(frameOffsets[i]);
                in.readFully(buffer, 0, length);
                out.write(buffer, 0, length);
            }
            written = true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "clip not written", e);
        }
        // finish runs after both streams are closed and is told whether copying succeeded. Its
        // answer becomes the method's result.
        return writer.finish(written);
    }

    /**
     * Produces text such as "MP3, 44100 Hz, 128 kbps, stereo"; any channel count other than 1 is
     * shown as stereo.
     */
    public String getInfo() {
        return String.format(Locale.US, "%s, %d Hz, %d kbps, %s", fileType.toUpperCase(Locale.US), sampleRate, avgBitrate,
                channels == 1 ? "mono" : "stereo");
    }

    public String getFileType() {
        return fileType;
    }

    public String getPath() {
        return path;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getChannels() {
        return channels;
    }

    public long getFileSize() {
        // Asks the file system on every call, so the size reflects the file as it is now.
        return new File(path).length();
    }
}
