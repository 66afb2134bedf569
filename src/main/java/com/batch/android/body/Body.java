package com.batch.android.body;

/**
 * This interface models everything needed to be a request body.
 *
 */
public interface Body<T>
{
    /**
     * @return raw body data.
     */
    byte[] toBytes();

    /**
     * @return value of the Content-Type header
     */
    String getContentType();

    /**
     * @return data of this body
     */
    T getData();
}
