// Stand-in for AndEngine (GLES1): written from the game's calls; no rendering.
package org.anddev.andengine.ui.activity;

import android.app.Activity;

public abstract class BaseActivity extends Activity {
}
