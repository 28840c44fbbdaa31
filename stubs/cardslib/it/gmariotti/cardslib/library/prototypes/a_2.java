// Stand-in for cardslib's card with a list (not served by any registry here), under the shrunk names the app calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> items;
    private boolean clickable = true;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card: its header, its setup and its rows. */
    public void w() {
        header = a();
        b();
        items = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    /** Binds a row to the view inflated from d(). */
    public abstract View a(c_2 row, View view);

    /** The row layout. */
    public abstract int d();

    /** Whether the card as a whole takes taps (its rows take their own). */
    public void a(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public i getHeader() {
        return header;
    }

    public List<c_2> getItems() {
        return items;
    }

    /** A row of the card. */
    public interface c_2 {
        d_2 getOnClickListener();
    }

    /** What a tap on a row calls. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A plain row, built with its card. */
    public static class a_3 implements c_2 {
        private d_2 onClickListener;

        public a_3(b_2 card) {
        }

        public void a(d_2 onClickListener) {
            this.onClickListener = onClickListener;
        }

        @Override
        public d_2 getOnClickListener() {
            return onClickListener;
        }
    }
}
