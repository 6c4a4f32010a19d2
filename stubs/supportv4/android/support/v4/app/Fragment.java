// Stand-in for the support library's Fragment name that arouter-compiler 1.5.2 looks up and arouter-api 1.5.2 tests
// against; the Android build's Jetifier renames both to androidx.fragment.app.Fragment. No @Route class is a Fragment.
package android.support.v4.app;

import android.os.Bundle;

public class Fragment {

    public void setArguments(Bundle args) {
    }
}
