package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX AppCompat's AppCompatActivity (an AAR that Maven can't put on a class
 * path): a plain Activity.
 */
public class AppCompatActivity extends Activity {
}
