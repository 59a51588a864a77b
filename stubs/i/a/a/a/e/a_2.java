// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: written from the app's calls.
package i.a.a.a.e;

import android.content.Context;

/** A card: its context, and the header and rows a CardViewNative draws. */
public class a_2 {
	private final Context context;

	public a_2(Context context) {
		this.context = context;
	}

	public Context q() {
		return context;
	}
}
