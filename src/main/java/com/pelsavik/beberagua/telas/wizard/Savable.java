package com.pelsavik.beberagua.telas.wizard;

import android.content.Context;

/**
 * A page that checks and stores its own input; false keeps the user on the page.
 */
public interface Savable {
    /**
     * True means the page's input was accepted and stored.
     */
    boolean save(Context context);
}
