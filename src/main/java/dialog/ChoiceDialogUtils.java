/*
 * Builds a single-choice ListView from the config's strings, checks and scrolls to the preselected
 * row, and shows it as the only content of an AlertDialog without buttons. The dialog is
 * registered with DialogManager after showing and unregistered by its dismiss listener, which lets
 * the item listener close it through DialogManager.dismiss.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * Shows a single-choice list dialog described by a Config. The item listener decides what a
 * tap does; it closes the dialog through DialogManager.
 */
public class ChoiceDialogUtils {

    public static class Config {
        public String title;
        public List<String> items;
        /**
         * Row shown checked when the dialog opens; -1 checks none.
         */
        public int selectedIndex = -1;
        /**
         * Drawable used as the check mark; 0 keeps the platform's radio mark.
         */
        public int checkIcon;
        public AdapterView.OnItemClickListener onItemClickListener;
    }

    private ChoiceDialogUtils() {
    }

    public static AlertDialog show(Activity activity, final Config config) {
        ListView listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setDivider(null);
        // Rows use the platform single-choice layout; getView swaps in the configured check
        // drawable on every row it binds, including recycled ones returned by super.getView.
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_single_choice, config.items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (config.checkIcon != 0 && view instanceof CheckedTextView) {
                    ((CheckedTextView) view).setCheckMarkDrawable(config.checkIcon);
                }
                return view;
            }
        });
        // Preselection is skipped for a null list or an index out of range, e.g. selectedIndex 3
        // with three items checks nothing.
        if (config.selectedIndex >= 0 && config.items != null && config.selectedIndex < config.items.size()) {
            listView.setItemChecked(config.selectedIndex, true);
            listView.setSelection(config.selectedIndex);
        }
        // In single-choice mode the list checks the tapped row itself; the listener only decides
        // what else happens.
        listView.setOnItemClickListener(config.onItemClickListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (config.title != null) {
            builder.setTitle(config.title);
        }
        builder.setView(listView);
        final AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Removing the entry on every dismissal, whether by Back, a tap outside or
                // DialogManager, keeps the list from holding closed dialogs.
                DialogManager.unregister(dialog);
            }
        });
        dialog.show();
        DialogManager.register(activity, dialog);
        return dialog;
    }
}
