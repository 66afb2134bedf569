package com.pelsavik.beberagua.telas.ajustes;

import android.content.Context;

/**
 * Implemented by settings screens that save when left; false means nothing was saved.
 */
public interface OnCheckerAndSaveOut {
    public boolean sair(Context context);
}
