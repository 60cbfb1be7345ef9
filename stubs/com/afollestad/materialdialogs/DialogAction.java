// Stand-in for material-dialogs (com.afollestad.material-dialogs:core 0.9.x) DialogAction, which
// needs the old support library: only the members the app calls.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
