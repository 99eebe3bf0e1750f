/*
 * Stand-in for androidx.activity.ComponentActivity, which only Google's repository serves: a plain
 * platform Activity.
 */
package androidx.activity;

import android.app.Activity;

public class ComponentActivity extends Activity {
}
