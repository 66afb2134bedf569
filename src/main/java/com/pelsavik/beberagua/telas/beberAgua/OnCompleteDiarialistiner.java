/*
 * Declares three callbacks: onCompleteDiaria, onBeberAgua with value and array position, and
 * onShow.
 */
package com.pelsavik.beberagua.telas.beberAgua;

public interface OnCompleteDiarialistiner
{
    void onCompleteDiaria();
    void onBeberAgua(float value , int arrayPosition);
    void onShow();

}
