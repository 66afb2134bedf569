/*
 * Request kinds; Request.toJson sends the constant's name as "type".
 */
package com.batch.android.request;

/**
 * All possible request types.
 *
 */
public enum RequestType
{
    CONDITIONAL_CODE,
    CONDITIONAL,
    RESTORE,
    START,
    CODE,
    VALIDATION,
    TRACKING,
    PUSH,
    PLACEMENT,
    IMPRESSION
}
