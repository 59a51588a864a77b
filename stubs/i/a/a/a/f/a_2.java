// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: written from the app's calls.
package i.a.a.a.f;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.prototypes.LinearListView;

import java.util.List;

/** A card with a header and a list of rows, one row view each, inflated from E() and bound by V. */
public abstract class a_2 extends i.a.a.a.e.a_2 {
	public i.a.a.a.e.d_2 header;
	public List<d_2> items;

	public a_2(Context context) {
		super(context);
	}

	/** Builds the card: its own setup, then its header and rows. */
	public void L() {
		M();
		header = N();
		items = O();
	}

	public abstract void M();

	public abstract i.a.a.a.e.d_2 N();

	public abstract List<d_2> O();

	public abstract int E();

	public abstract View V(int index, d_2 item, View convertView, ViewGroup parent);

	/** A row. */
	public static class d_2 {
		public e listener;
	}

	/** A row that a tap hands to its listener. */
	public static class b_2 extends d_2 {
		public b_2(i.a.a.a.e.a_2 card) {
		}

		public void b(e listener) {
			this.listener = listener;
		}
	}

	/** Told of a tap on a row. */
	public interface e {
		void a(LinearListView parent, View view, int position, d_2 item);
	}
}
