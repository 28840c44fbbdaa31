// Stand-in for cardslib's card header (not served by any registry here), under the shrunk name the app calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    private final int innerLayout;
    /** The header's title. */
    public String A;

    public i(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return innerLayout;
    }

    /** Binds the header's inflated layout. */
    public void a(View view) {
    }
}
