package event;

import com.prisario.music.model.image.artwork.ArtworkRequest;

/**
 * Posted after new artwork was saved for a song or a set. path is the new image file.
 */
public class ArtworkUpdateEvent {
    private final ArtworkRequest request;
    private final String path;

    public ArtworkUpdateEvent(ArtworkRequest request, String path) {
        this.request = request;
        this.path = path;
    }

    public ArtworkRequest getRequest() {
        return request;
    }

    public String getPath() {
        return path;
    }
}
