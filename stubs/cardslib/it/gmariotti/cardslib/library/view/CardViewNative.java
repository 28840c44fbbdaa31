// Stand-in for cardslib's card view (not served by any registry here): shows a card with a list as its header and
// one view per row; a tap on a row runs that row's callback.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        setClickable(card.isClickable());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headerView = inflater.inflate(card.getHeader().getInnerLayout(), this, false);
        card.getHeader().a(headerView);
        addView(headerView);
        for (final a_2.c_2 row : card.getItems()) {
            View rowView = card.a(row, inflater.inflate(card.d(), this, false));
            if (row.getOnClickListener() != null) {
                rowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        row.getOnClickListener().a(row);
                    }
                });
            }
            addView(rowView);
        }
    }

    public a_2 getCard() {
        return card;
    }

    /** Puts a new card in place of the shown one. */
    public void a(a_2 card) {
        setCard(card);
    }
}
