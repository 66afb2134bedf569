package com.pelsavik.beberagua.telas.ajustes;

import android.content.Context;

import com.pelsavik.beberagua.telas.wizard.Savable;

/**
 * Implemented by settings screens so the host can save them on leaving; sair returns false when
 * nothing could be saved.
 */
public interface OnCheckerAndSaveOut extends Savable {
    boolean sair(Context context);

    /**
     * Shown as a wizard page, a settings screen saves as it does on leaving.
     */
    @Override
    default boolean save(Context context) {
        return sair(context);
    }
}
