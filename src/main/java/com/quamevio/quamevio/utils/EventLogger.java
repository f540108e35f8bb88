/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.quamevio.quamevio.utils;

public class EventLogger {
}
