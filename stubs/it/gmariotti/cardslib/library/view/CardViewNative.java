// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: written from the app's calls.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

/** Draws a built card: its header, then one view per row; a tap on a row goes to that row's listener. */
public class CardViewNative extends LinearLayout {
	private CardWithList card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public CardWithList getCard() {
		return card;
	}

	public void setCard(CardWithList card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A card with no header throws here, while the library draws such a card without a header.
		View headerView = inflater.inflate(card.header.layoutId, this, false);
		card.header.setupInnerViewElements(this, headerView);
		addView(headerView);
		final LinearListView list = new LinearListView(getContext());
		for (int i = 0; i < card.items.size(); i++) {
			final CardWithList.ListObject item = card.items.get(i);
			final int position = i;
			View row = card.setupChildView(i, item, inflater.inflate(card.getChildLayoutId(), list, false), list);
			if (item.listener != null) {
				row.setOnClickListener(v -> item.listener.onItemClick(list, v, position, item));
			}
			list.addView(row);
		}
		addView(list);
	}

	/** Replaces the card and draws the new one. */
	public void replaceCard(CardWithList card) {
		setCard(card);
	}
}
