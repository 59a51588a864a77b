// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: written from the app's calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A card header, inflated from its layout and bound by setupInnerViewElements. */
public class CardHeader {
	public final int layoutId;
	protected String mTitle;

	public CardHeader(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Does nothing in this stub; the library's version shows mTitle in the header.
	 */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}
}
