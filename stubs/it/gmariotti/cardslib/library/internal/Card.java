// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: written from the app's calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/** A card: its context, and the header and rows a CardViewNative draws. */
public class Card {
	private final Context context;

	/**
	 * Unlike cardslib's Card, whose constructor also sets a default inner layout, this stub only
	 * stores the context.
	 */
	public Card(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
