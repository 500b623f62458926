/*
 * Lays out added views in a vertically scrolling grid, spanCount columns wide, by giving
 * LinearLayout weights to the cells. addItem only records items. build removes the previous rows
 * and packs every recorded item again, left to right, starting a new row when the next span does
 * not fit. It pads each row's leftover columns with an empty weighted view, so cells keep their
 * column widths. Only the view from getScrollView needs to be placed in a layout.
 */
package grid;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ScrollGridView {

	private ScrollView scrollView;
	private LinearLayout rowContainer;
	private int spanCount = 3;
	private ArrayList items = new ArrayList();
	private Context context;

	public ScrollGridView(Context context) {
		this.context = context;
		scrollView = new ScrollView(context);
		scrollView.setFillViewport(true); // 这个属性要设置为true，保证rowContainer的高度是外层容器的高度

		rowContainer = new LinearLayout(context);
		rowContainer.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		rowContainer.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(rowContainer);
	}

	/**
	 * 新建一行
	 */
	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 20, 0, 20);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(lp);
		rowContainer.addView(row);
		return row;
	}

	/**
	 * 新建一个单元格
	 * 
	 * @param row
	 * @param view
	 * @param span
	 */
	private void addCell(LinearLayout row, View view, int span) {
		// Width 0 with weight span makes the cell take span/spanCount of the row width, because
		// the spacer supplies the remaining weight.
		view.setLayoutParams(new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, span));
		row.addView(view);
	}

	/**
	 * 清空行容器中所有内容
	 */
	private void clearRows() {
		// Each row's cells are removed before the row is dropped, since a view still attached to
		// an old row cannot be added to a new one when build runs again.
		while (rowContainer.getChildAt(0) != null) {
			if (!(rowContainer.getChildAt(0) instanceof LinearLayout)) {
			} else {
				LinearLayout row = (LinearLayout) rowContainer.getChildAt(0);
				row.removeAllViews();
				rowContainer.removeView(row);
			}
		}
	}

	private void layoutRows() {
		int sum = 0;
		// The first row is created here rather than by addRow, so it has no vertical margins.
		LinearLayout row = new LinearLayout(context);
		row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		rowContainer.addView(row);

		for (int i = 0; i < items.size(); i++) {
			GridItem item = (GridItem) items.get(i);
			// Example with spanCount 3 and spans 2, 2: the first item fills 2 columns; the second
			// does not fit the remaining 1, so a spacer of weight 1 closes the row and the item
			// opens a new row with sum 2. The final spacer pads that row too.
			if (spanCount - sum >= item.getSpan()) {
				sum += item.getSpan();
				addCell(row, item.getView(), item.getSpan());
			} else {
				// 列数不能容纳下这个方块
				if (item.getSpan() > spanCount) {
					// A span wider than the grid is clamped to spanCount and fills its own row;
					// sum is set to spanCount, so the next item starts another row.
					addSpacer(row, sum); // 直接填满
					row = addRow();
					sum = spanCount;
					addCell(row, item.getView(), spanCount);

				} else {
					addSpacer(row, sum); // 直接填满
					row = addRow();
					sum = item.getSpan();
					addCell(row, item.getView(), item.getSpan());
				}

			}
			Log.d("NLLL", row.toString());
		}
		addSpacer(row, sum); // 直接填满

	}

	/**
	 * 添加spacer
	 * 
	 * @param row
	 * @param sum
	 */
	private void addSpacer(LinearLayout row, int sum) {

		// Adds nothing when the row is already full.
		if (spanCount - sum > 0) {
			View view = new View(context);
			view.setLayoutParams(new LinearLayout.LayoutParams(0, 1, spanCount
					- sum));
			row.addView(view);
		}

	}

	public void addItem(GridItem item) {
		items.add(item);

	}

	public void build() {
		clearRows();
		layoutRows();
	}

	public View getScrollView() {
		return scrollView;
	}

}
