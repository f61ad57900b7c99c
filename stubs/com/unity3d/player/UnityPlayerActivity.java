// Stand-in for the Unity engine: the game's host activity, a plain Activity here (no Unity player view).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
