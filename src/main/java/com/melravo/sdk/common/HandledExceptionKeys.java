/*
 * Constants whose names are sent as they are, so renaming one changes what is reported.
 */
package com.melravo.sdk.common;

/**
 * Kind of a reported exception; sent by name in the "E" event ("exk").
 */
public enum HandledExceptionKeys {
    UNEXPECTED_EXCEPTION,
    REPORTED_EXCEPTION,
    ILLEGAL_STATE,
    FAILED_LOADING_ADD,
    FAILED_SHOWING_ADD,
    FAILED_DESTROYING_ADD
}
