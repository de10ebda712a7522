/*
 * A builder-style wrapper over AlertDialog. The setters only store values, and show() builds and
 * displays the dialog, so every setter must be called before show(). The positive button runs the
 * given Runnable, and the negative button only dismisses.
 */
package com.elvelix.gratis.abb.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;

public class ConfirmDialog {
    private final Activity activity;
    private final Runnable onPositive;
    private String title;
    private String message;
    private String description;
    private String positiveText;
    private String negativeText;
    private boolean emphasized;

    public ConfirmDialog(Activity activity, Runnable onPositive) {
        this.activity = activity;
        this.onPositive = onPositive;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void setMessageText(String message) {
        this.message = message;
    }

    public void setDescriptionText(String description) {
        this.description = description;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    /** An emphasized dialog shows its positive button in bold. */
    public void setEmphasized(boolean emphasized) {
        this.emphasized = emphasized;
    }

    /**
     * Builds a fresh dialog on each call from whatever texts are stored at that moment.
     */
    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(description == null ? message : message + "\n\n" + description)
                .setPositiveButton(positiveText, (d, which) -> onPositive.run())
                .setNegativeButton(negativeText, null)
                .show();
        // getButton returns the button only once the dialog is shown, which is why the typeface is
        // set after show().
        if (emphasized) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.DEFAULT_BOLD);
    }
}
