/*
 * Lists the data kinds a web socket may ask for; push-only is the only choice.
 */
package com.ixroto.kandy.socket;

/**
 * The kind of data the web socket is opened for (the data_type parameter).
 */
public enum DataType {
    PUSH_ONLY
}
