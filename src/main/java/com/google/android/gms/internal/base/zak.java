/*
 * Subclass of SizedStore whose constructor always passes 10 to it.
 */
package com.google.android.gms.internal.base;

import unnamed.SizedStore;

public final class zak extends SizedStore {

	public zak() {
		super(10);
	}
}
