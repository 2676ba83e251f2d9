package com.lody.virtual.client.core;

import android.os.Bundle;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) 32-bit helper callback, which no
 * registry serves: what the 32-bit helper answers when the main app calls it through
 * {@link com.lody.virtual.server.bit64.V64BitHelper}.
 */
public interface V32BitHelperCallback {

    Bundle invokeFromAnyWhere(Bundle param);

    /** Answers nothing; subclasses answer the calls they know. */
    class EmptyDelegate implements V32BitHelperCallback {
        @Override
        public Bundle invokeFromAnyWhere(Bundle param) {
            return null;
        }
    }
}
