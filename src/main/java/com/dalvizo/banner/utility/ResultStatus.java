package com.dalvizo.banner.utility;

/**
 * Outcome of a background load delivered through app.async.Resource.
 */
public enum ResultStatus {
    SUCCESS,
    ERROR
}
