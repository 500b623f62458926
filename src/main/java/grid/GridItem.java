/*
 * Pairs a view with the number of grid columns it should occupy; a null view is rejected and a
 * span below 1 is stored as 1.
 */
package grid;

import android.view.View;

public class GridItem {
	private View view;
	private int span;

	public GridItem(View view, int span) {
		if (view == null) {
			throw new NullPointerException("GridViewBean.View is Null");
		}
		this.view = view;
		this.span = (span > 0 ? span : 1);
	}

	public View getView() {
		return view;
	}

	public int getSpan() {
		return span;
	}

}
