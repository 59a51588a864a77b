// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: written from the app's calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.widget.LinearLayout;

/** The rows of a card, one under another. */
public class LinearListView extends LinearLayout {
	public LinearListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}
}
