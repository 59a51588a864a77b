// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: written from the app's calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/** A card with a header and a list of rows, one row view each, inflated from getChildLayoutId() and bound by setupChildView. */
public abstract class CardWithList extends Card {
	public CardHeader header;
	public List<ListObject> items;

	public CardWithList(Context context) {
		super(context);
	}

	/** Builds the card: its own setup, then its header and rows. */
	public void init() {
		initCard();
		header = initCardHeader();
		items = initChildren();
	}

	public abstract void initCard();

	public abstract CardHeader initCardHeader();

	public abstract List<ListObject> initChildren();

	public abstract int getChildLayoutId();

	public abstract View setupChildView(int index, ListObject item, View convertView, ViewGroup parent);

	/** A row. */
	public static class ListObject {
		public OnItemClickListener listener;
	}

	/** A row that a tap hands to its listener. */
	public static class DefaultListObject extends ListObject {
		/**
		 * The card is ignored here, while the library's row keeps it as its parent card.
		 */
		public DefaultListObject(Card card) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}
	}

	/** Told of a tap on a row. */
	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, ListObject item);
	}
}
