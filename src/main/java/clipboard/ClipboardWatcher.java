/*
 * Reads the first item of the primary clip as text and, once registered with the clipboard
 * service, forwards each non-empty text change to one optional callback. startListening and
 * stopListening add and remove this object as the service's clip listener. The callback is read on
 * every change, so it can be replaced at any time.
 */
package clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.activity.base.BaseActivity;

// 监听剪贴板内容变化
public class ClipboardWatcher implements ClipboardManager.OnPrimaryClipChangedListener {

    private final ClipboardManager clipboardManager;
    private ClipChangeListener changeListener;

    // 构造函数
    public ClipboardWatcher(BaseActivity activity) {
        clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    // 获取主要剪贴板文本
    public String getPrimaryText() {
        // Every missing case returns null rather than an empty string: no service, no clip, no
        // items, an item without text, or empty text.
        if (clipboardManager == null) return null;
        if (!clipboardManager.hasPrimaryClip()) return null;

        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip == null || clip.getItemCount() <= 0) return null;

        CharSequence text = clip.getItemAt(0).getText();
        if (text == null) return null;
        String content = text.toString();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return content;
    }

    // 开始监听剪贴板变化
    public void startListening() {
        clipboardManager.addPrimaryClipChangedListener(this);
    }

    // 停止监听
    public void stopListening() {
        clipboardManager.removePrimaryClipChangedListener(this);
    }

    // 设置变化回调监听器
    public void setChangeListener(ClipChangeListener listener) {
        this.changeListener = listener;
    }

    @Override
    public void onPrimaryClipChanged() {
        String text = getPrimaryText();
        // Empty and non-text clips never reach the callback, because getPrimaryText maps them to
        // null.
        if (text != null && changeListener != null) {
            changeListener.onClipTextChanged(text);
        }
    }

    // 变化回调接口
    public interface ClipChangeListener {
        void onClipTextChanged(String text);
    }
}
