package theme;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.model.theme.DefaultColorTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of themes on the theme screen. The custom group holds the user's own pictures.
 */
public class ThemeGroup {
    private final String name;
    private final int nameRes;
    private final boolean custom;
    private final List<DefaultColorTheme> themes = new ArrayList<>();

    public ThemeGroup(String name, boolean custom) {
        this.name = name;
        this.nameRes = 0;
        this.custom = custom;
    }

    public ThemeGroup(int nameRes, boolean custom) {
        this.name = null;
        this.nameRes = nameRes;
        this.custom = custom;
    }

    /** The name from the catalogue, or the string resource for built-in groups. */
    public String getName(Context context) {
        if (!TextUtils.isEmpty(name) || nameRes == 0) {
            return name == null ? "" : name;
        }
        return context.getString(nameRes);
    }

    public List<DefaultColorTheme> getThemes() {
        return themes;
    }

    public boolean isCustom() {
        return custom;
    }
}
