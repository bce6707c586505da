// Stand-in for the device's own SigningInfo: replaces Robolectric's shadow, which answers no signers for a parsed archive.
package standin;

import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implements;

/**
 * No overrides, so SigningInfo's framework code runs.
 */
@Implements(SigningInfo.class)
public class ShadowPlainSigningInfo {
}
