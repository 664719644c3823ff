/*
 * Part of the search-server stand-ins (LyricSearchServer, ArtworkSearchServer): ranks files by
 * how many words of the query their names hold.
 */
package searchserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchMatcher {
    private SearchMatcher() {
    }

    /** The files whose name holds at least one word of the query, the most words first. */
    static List<File> rank(List<File> files, String query) {
        List<File> found = new ArrayList<>();
        if (query == null) {
            return found;
        }
        String[] words = query.toLowerCase(Locale.getDefault()).trim().split("\\s+");
        final Map<File, Integer> scores = new HashMap<>();
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.getDefault());
            int score = 0;
            for (String word : words) {
                if (!word.isEmpty() && name.contains(word)) {
                    score++;
                }
            }
            if (score > 0) {
                scores.put(file, score);
                found.add(file);
            }
        }
        Collections.sort(found, (a, b) -> scores.get(b) - scores.get(a));
        return found;
    }
}
