/*
 * Click listener that ignores both the dialog and the pressed button.
 */
package sg.gov.jalranix.RescuerApp;

import android.content.DialogInterface;

class DialogClickHandler implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
