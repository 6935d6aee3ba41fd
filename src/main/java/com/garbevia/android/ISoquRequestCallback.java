/*
 * Callback delivering a request code, an integer type and a result Intent.
 */
package com.garbevia.android;

import android.content.Intent;

public interface ISoquRequestCallback {

  void onResult(int requestCode,int type, Intent data);

}
