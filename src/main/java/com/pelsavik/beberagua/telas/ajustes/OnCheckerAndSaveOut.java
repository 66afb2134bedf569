package com.pelsavik.beberagua.telas.ajustes;

import android.content.Context;

/**
 * Implemented by settings screens so the host can save them on leaving; sair returns false when
 * nothing could be saved.
 */
public interface OnCheckerAndSaveOut {
    boolean sair(Context context);
}
