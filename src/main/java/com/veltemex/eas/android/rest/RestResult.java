/*
 * Abstract callback that pairs a response class, which falls back to Object when null is passed,
 * with a postResult hook that receives the response and a Throwable.
 */
package com.veltemex.eas.android.rest;

public abstract class RestResult<T> {

    private Class mClass = Object.class;

    public RestResult(Class<T> responseType) {
        if (responseType != null) {
            mClass = responseType;
        }
    }

    public Class<T> getResponseClass() {
        return mClass;
    }

    public abstract void postResult(T responseObject, Throwable t);
}
