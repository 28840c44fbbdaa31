// Stand-in for cardslib's card (not served by any registry here), under the shrunk name the app calls.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected final Context v;

    public b_2(Context context) {
        v = context;
    }
}
