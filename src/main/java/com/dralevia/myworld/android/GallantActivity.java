package com.dralevia.myworld.android;

import android.app.Activity;

/**
 * Base class of the app's screens.
 */
public class GallantActivity extends Activity {
}
