/*
 * Forwards title, message, cancelable flag and two buttons to a platform AlertDialog.Builder.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for material-dialogs 0.9 (the served build needs the old support library). */
public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private final MaterialDialog dialog = new MaterialDialog();
        private int positiveText;
        private int negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder title(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            builder.setMessage(contentRes);
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = textRes;
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = textRes;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public MaterialDialog show() {
            if (positiveText != 0) {
                builder.setPositiveButton(positiveText, (d, w) -> call(onPositive, DialogAction.POSITIVE));
            }
            if (negativeText != 0) {
                builder.setNegativeButton(negativeText, (d, w) -> call(onNegative, DialogAction.NEGATIVE));
            }
            builder.show();
            // Unlike the library, the returned object is not the dialog on screen and has no
            // methods.
            return dialog;
        }

        private void call(SingleButtonCallback callback, DialogAction which) {
            if (callback != null) {
                callback.onClick(dialog, which);
            }
        }
    }
}
