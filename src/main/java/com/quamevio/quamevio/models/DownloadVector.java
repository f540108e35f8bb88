/*
 * Raw Vector subclass that adds an indexOf overload taking an RMRMix beside Vector's Object-based
 * lookup.
 */
package com.quamevio.quamevio.models;

import java.util.Vector;

public class DownloadVector extends Vector {

	public int indexOf( RMRMix mix ) {
		for( Object obj : this ) {
		}
		return -1;
	}
}
