package com.afollestad.materialdialogs;

/**
 * Stand-in for material-dialogs' DialogAction (the served 0.9 build needs the old support library).
 */
public enum DialogAction {
    POSITIVE, NEGATIVE, NEUTRAL
}
