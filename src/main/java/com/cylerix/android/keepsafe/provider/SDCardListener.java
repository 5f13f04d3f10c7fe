package com.cylerix.android.keepsafe.provider;

import android.os.FileObserver;

import java.io.File;

public class SDCardListener extends FileObserver {
	
    /**
     * Protected, so instances come only from subclasses or from this package.
     */
    protected SDCardListener() {
    	super((File) null);
	}

	/** What a watcher does with an event is up to the subclass. */
	@Override
	public void onEvent(int event, String path) {
	}
}
