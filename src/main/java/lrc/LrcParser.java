/*
 * Returns untimed text when no time tag appears, else reads one offset for the whole text. Each
 * line's run of leading time tags becomes one LyricLine per time, all sharing the rest of the line
 * as text. The lines are then sorted by time.
 */
package lrc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads LRC text ("[mm:ss.xx]line", several time tags per line allowed, "[offset:n]" honoured)
 * into a {@link Lyric}; text without time tags gives a {@link TextLyric}.
 */
public final class LrcParser {
    /**
     * Minutes take 1 to 3 digits and seconds 1 or 2, with an optional 1 to 3 digit fraction after
     * "." or ":".
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?]");
    private static final Pattern OFFSET = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\s*]", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("^\\[[a-zA-Z]+:.*]$");

    private LrcParser() {
    }

    /**
     * Whether the text has at least one time tag.
     */
    public static boolean isTimed(String content) {
        return content != null && TIME.matcher(content).find();
    }

    public static Lyric parse(String content) {
        if (content == null) {
            return new TextLyric("");
        }
        if (!isTimed(content)) {
            return new TextLyric(content.trim());
        }
        long offset = 0;
        Matcher offsetMatcher = OFFSET.matcher(content);
        if (offsetMatcher.find()) {
            // Only the first offset tag counts, and it is subtracted, so [offset:500] moves a line
            // at 1000 ms to 500 ms.
            offset = Long.parseLong(offsetMatcher.group(1));
        }
        List<LyricLine> lines = new ArrayList<>();
        for (String raw : content.split("\\r?\\n")) {
            String line = raw.trim();
            Matcher matcher = TIME.matcher(line);
            List<Long> times = new ArrayList<>();
            int end = 0;
            // Only tags at the very start and right after one another count; a tag later in the
            // line stays in the text, and "[00:01][00:05]Hi" gives "Hi" at 1000 and at 5000.
            while (matcher.find() && matcher.start() == end) {
                long minutes = Long.parseLong(matcher.group(1));
                long seconds = Long.parseLong(matcher.group(2));
                long millis = 0;
                String fraction = matcher.group(3);
                if (fraction != null) {
                    millis = Long.parseLong(fraction);
                    // The fraction is scaled by its digit count: "5", "50" and "500" all give 500
                    // ms.
                    if (fraction.length() == 1) {
                        millis *= 100;
                    } else if (fraction.length() == 2) {
                        millis *= 10;
                    }
                }
                // [01:02.5] gives 60000 + 2000 + 500 = 62500; the clamp at 0 keeps the time from
                // going negative, since a negative time marks untimed text in Lyric.isTimed.
                times.add(Math.max(0, minutes * 60000 + seconds * 1000 + millis - offset));
                end = matcher.end();
            }
            // Lines with no leading time tag are dropped, metadata such as [ar:...] among them.
            if (times.isEmpty() || TAG.matcher(line).matches()) {
                continue;
            }
            String text = line.substring(end).trim();
            for (Long time : times) {
                lines.add(new LyricLine(time, text));
            }
        }
        // Lyric.getLineIndex searches by halves and needs ascending times; the sort is stable, so
        // lines at the same time keep their order.
        Collections.sort(lines, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        return new Lyric(lines);
    }
}
