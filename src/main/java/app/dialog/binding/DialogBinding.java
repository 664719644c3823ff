package app.dialog.binding;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

/**
 * What a CommonDialog acts on: one song, a list of songs and/or a set. The setters return this
 * so the binding is built in one expression.
 */
public class DialogBinding {
    private Music music;
    private List<Music> musics;
    private MusicSet musicSet;

    public DialogBinding() {
    }

    public DialogBinding setMusic(Music music) {
        this.music = music;
        return this;
    }

    public DialogBinding setMusics(List<Music> musics) {
        this.musics = musics;
        return this;
    }

    public DialogBinding setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

    public Music getMusic() {
        return music;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}
