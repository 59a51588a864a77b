// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: written from the app's calls.
package i.a.a.a.e;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A card header, inflated from its layout and bound by m. */
public class d_2 {
	public final int layoutId;
	/** The title. */
	protected String f_4;

	public d_2(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public void h(String title) {
		f_4 = title;
	}

	public void m(ViewGroup parent, View view) {
	}
}
