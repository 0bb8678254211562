// Stand-in for Unity's UnityPlayerActivity, which is not served here: a plain Activity that hosts no engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
