package com.quamevio.quamevio.interfaces;

/**
 * A content screen that reloads its data when the container asks.
 */
public interface ContentInterface {
    void setData();
}
