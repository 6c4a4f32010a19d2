// Seen by the kapt execution only (not compiled into the app). arouter-compiler 1.5.2 looks up the support-library
// Fragment by name; the Android build's Jetifier renames that lookup to androidx.fragment.app.Fragment. This build has
// no Jetifier, so the name stands here for the lookup to find. No @Route class is a Fragment.
package android.support.v4.app;

public class Fragment {
}
