/*
 * Turns the theme catalogue text into the list of ThemeGroup for the theme screen. parse reads the
 * whole stream and puts the custom group first, built from ThemeManager's default theme and saved
 * skins. It then adds each catalogue group that parseGroup builds, keeping only groups with at
 * least one theme. parseTheme turns each entry into a gradient or a picture theme, or skips it.
 */
package themedata;

import android.text.TextUtils;

import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.model.theme.PureColorTheme;

import loader.LoadTask;

import theme.ThemeGroup;
import theme.ThemeManager;

import util.StreamUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import media.music.musicplayer.mp3player.R;

/**
 * Parses the theme catalogue, a JSON object whose "groups" are
 * [{"name": "...", "themes": [{"type": 2, "path": "...", "color": -12467}, {"type": 1,
 * "startColor": .., "endColor": .., "color": ..}]}], into the list of ThemeGroup. The list is led
 * by the custom group: the default picture and the user's own pictures.
 */
public class ThemeDataParser implements LoadTask.DataParser {

    public ThemeDataParser() {
    }

    @Override
    public Object parse(InputStream inputStream) throws JSONException {
        String content = StreamUtil.readString(inputStream);
        List<ThemeGroup> groups = new ArrayList<>();
        // The custom group is added before any parsing, so empty content or a missing "groups"
        // array still gives a one-group list.
        groups.add(createCustomGroup());
        if (!TextUtils.isEmpty(content)) {
            // Text that is not a JSON object throws JSONException out of parse, while a missing or
            // non-array "groups" only yields null.
            JSONArray array = new JSONObject(content).optJSONArray("groups");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ThemeGroup group = parseGroup(array.getJSONObject(i));
                    if (!group.getThemes().isEmpty()) {
                        groups.add(group);
                    }
                }
            }
        }
        return groups;
    }

    private ThemeGroup createCustomGroup() {
        ThemeGroup group = new ThemeGroup(R.string.theme_group_custom, true);
        ThemeManager manager = ThemeManager.getInstance();
        // The casts require the default theme and every skin to be a DefaultColorTheme, or a
        // ClassCastException is thrown.
        group.getThemes().add((DefaultColorTheme) manager.createDefaultTheme());
        for (Object skin : manager.getSkins()) {
            group.getThemes().add((DefaultColorTheme) skin);
        }
        return group;
    }

    private ThemeGroup parseGroup(JSONObject object) throws JSONException {
        ThemeGroup group = new ThemeGroup(object.optString("name"), false);
        JSONArray themes = object.optJSONArray("themes");
        if (themes != null) {
            for (int i = 0; i < themes.length(); i++) {
                DefaultColorTheme theme = parseTheme(themes.getJSONObject(i));
                if (theme != null) {
                    group.getThemes().add(theme);
                }
            }
        }
        return group;
    }

    /** Type 0 or 1 is a colour gradient, type 2 a picture; entries without a picture are skipped. */
    private DefaultColorTheme parseTheme(JSONObject object) {
        // A missing type counts as a picture, so an entry with neither type nor path is dropped.
        int type = object.optInt("type", 2);
        int color = object.optInt("color", -12467);
        DefaultColorTheme theme;
        if (type == 0 || type == 1) {
            PureColorTheme pureColorTheme = new PureColorTheme();
            pureColorTheme.setStartColor(object.optInt("startColor", color));
            // endColor falls back to startColor, and that to color, so {"type": 1, "color": 5}
            // gives a flat gradient from 5 to 5.
            pureColorTheme.setEndColor(object.optInt("endColor", object.optInt("startColor", color)));
            theme = pureColorTheme;
        } else {
            String path = object.optString("path");
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            PictureColorTheme pictureColorTheme = new PictureColorTheme();
            pictureColorTheme.setPath(path);
            theme = pictureColorTheme;
        }
        // Both kinds take the entry's colour as their colour and their tint.
        theme.setColor(color);
        theme.setTint(color);
        return theme;
    }
}
