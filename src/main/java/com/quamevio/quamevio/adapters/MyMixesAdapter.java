/*
 * Declares an empty class with no fields or methods.
 */
package com.quamevio.quamevio.adapters;

public class MyMixesAdapter {
}
