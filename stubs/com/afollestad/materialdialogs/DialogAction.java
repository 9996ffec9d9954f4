// Stand-in for material-dialogs 0.9 (not served in a usable build): see MaterialDialog.java.
package com.afollestad.materialdialogs;

/**
 * NEUTRAL is missing here, unlike material-dialogs.
 */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
