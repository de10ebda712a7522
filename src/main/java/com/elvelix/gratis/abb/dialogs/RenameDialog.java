/*
 * Asks for a new name in a text field prefilled with the value from setName, and passes the
 * trimmed text to the callback on OK; cancel calls nothing. setName must be called before show().
 */
package com.elvelix.gratis.abb.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.elvelix.gratis.abb.R;

public class RenameDialog {

    public interface Callback {
        void onRename(String name);
    }

    private final Activity activity;
    private final Callback callback;
    private String name;

    public RenameDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void show() {
        EditText field = new EditText(activity);
        field.setText(name);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.item_rename)
                .setView(field)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.onRename(field.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
