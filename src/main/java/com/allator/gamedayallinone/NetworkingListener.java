/*
 * Callback for a request: success gets the response file, failure an error code.
 */
package com.allator.gamedayallinone;

import java.io.File;

public interface NetworkingListener {
    public void onSuccess(int requestCode, final File responseFile);
    public void onFailure(int errorCode);
}
