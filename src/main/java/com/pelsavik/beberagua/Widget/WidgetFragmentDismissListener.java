/*
 * Dialog click handler that closes the dialog whichever button was pressed, holding the fragment
 * given to its constructor.
 */
package com.pelsavik.beberagua.Widget;

import android.content.DialogInterface;

class WidgetFragmentDismissListener implements DialogInterface.OnClickListener {

    final WidgetFragment widgetFragment;

    WidgetFragmentDismissListener(WidgetFragment widgetFragment) {
        this.widgetFragment = widgetFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
