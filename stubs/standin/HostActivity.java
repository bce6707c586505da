// Stand-in for the host app's own launcher activity, which the Expo app provides.
package standin;

import android.app.Activity;

public class HostActivity extends Activity {
}
