package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity base class, under the short name the project's
 * release build gave it. The screens carry their own Toolbar, so a plain Activity serves.
 */
public class ac extends Activity {
}
