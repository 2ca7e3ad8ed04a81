/*
 * A scrollable grid of up to ten cells, three per row, whose items can be reordered by
 * long-pressing one and dragging it. On each press, onInterceptTouchEvent records the cell under
 * the finger and ends any old drag. onLongClick then copies that cell into a floating ImageView
 * and empties the cell, and onTouchEvent feeds moveDrag until the finger lifts. The items list
 * holds the views in order, and cells[i] shows items.get(i); moveItemTo keeps the two in step and
 * reports each move to the CityOrderListener. DragViewCallback receives highlight, reset and
 * selection events. Callers add items and then call refreshLayout to place them.
 */
package sina.mobile.tianqitonghd.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import sina.mobile.tianqitonghd.R;

public final class DragView extends ScrollView implements
		View.OnLongClickListener {

	private RelativeLayout container;
	private ImageView dragImage;
	/**
	 * Fixed grid slots from the layout; slot i sits in row i / 3 and column i % 3.
	 */
	private LinearLayout cells[] = new LinearLayout[10];
	private int cellIds[] = { R.id.item_1, R.id.item_2, R.id.item_3,
			R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7, R.id.item_8,
			R.id.item_9, R.id.item_10 };

	private LayoutInflater inflater;
	/**
	 * Item views in display order; outside a drag, the view at index i sits in cells[i].
	 */
	private ArrayList items = new ArrayList(9);
	int touchDownX, touchDownY;

	/**
	 * Distance from the touch point to the dragged cell's top-left corner, so the floating image
	 * keeps the same grip while it follows the finger.
	 */
	private int offsetX, offsetY;
	private int dragX, dragY;
	/**
	 * pressedIndex is the cell under the last ACTION_DOWN, or -1 outside the view; dragIndex is
	 * the slot the dragged item currently belongs to and changes as it moves.
	 */
	private int pressedIndex, dragIndex;
	/**
	 * pressPending is cleared once the finger moves more than 15 pixels, which blocks onLongClick;
	 * dragging stays true from an accepted long click until endDrag.
	 */
	private boolean pressPending, dragging;
	private View footerView;
	private boolean editable = true;
	private Bitmap dragBitmap;

	private CityOrderListener dragListener;
	private DragViewCallback dragCallback;

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);

		inflater.inflate(R.layout.vw_drag_views_content, this, true);
		container = (RelativeLayout) findViewById(R.id.container);
		container.setOnLongClickListener(this);

		for (int i = 0; i < cells.length; ++i)
			cells[i] = (LinearLayout) findViewById(cellIds[i]);

		dragImage = (ImageView) findViewById(R.id.item_drag);
	}

	/**
	 * Moves the floating image with the finger, shifts the dragged item to the cell under the
	 * finger, and scrolls when the finger is near the top or bottom edge.
	 */
	void moveDrag(int x, int y) {
		if (dragBitmap == null)
			return;

		dragX = x - offsetX;
		dragY = y - offsetY;
		layoutDragImage();

		// Is the new touch point in another cell?
		int index = indexAt(x, y);

		// Dropping just past the last item, in the empty slot of its row of three, targets the last
		// item instead, so that drag still moves.
		if (index != dragIndex)
			if (isValidIndex(index)) {
				moveItemTo(index);
			} else if (index == items.size() && items.size() % 3 != 0) {
				// Example: with 5 items, the empty slot 5 is in a row that is not full (5 % 3 =
				// 2), so a drag there targets index 4, the last item.
				index--;
				moveItemTo(index);
			}

		// Scroll if necessary.
		int scrollStep = 0;
		// The top third scrolls toward the top and the bottom third toward the bottom, 5 pixels
		// per move event; e.g. height 900 and y 200 (< 300) give scrollStep 5, then
		// smoothScrollBy(0, -5).
		if (y < getHeight() / 3)
			scrollStep = 5;
		else if (y > 2 * getHeight() / 3)
			scrollStep = -5;

		if (scrollStep != 0)
			smoothScrollBy(0, -scrollStep);
	}

	/**
	 * Runs on every ACTION_DOWN as well as on release; with no bitmap it only clears dragging.
	 */
	private void endDrag() {
		dragging = false;
		if (dragBitmap == null)
			return;

		dragImage.setVisibility(View.INVISIBLE);
		dragImage.setImageBitmap(null);
		dragBitmap.recycle();
		dragBitmap = null;

		// Put the item back in the dragging slot.
		cells[dragIndex].addView((View) items.get(dragIndex), itemWidth(),
				itemHeight());
	}

	private boolean isValidIndex(int index) {
		// Accepts only indexes of existing items, 0 to size - 1; -1 is what indexAt returns
		// outside the view.
		return index != -1 && index <= items.size() - 1;
	}

	/**
	 * Shifts every item between the old and new slot one step toward the old slot, then puts the
	 * dragged item at newIndex in the list only. Its cell stays empty until endDrag fills it.
	 */
	private void moveItemTo(int newIndex) {
		if (newIndex == -1 || dragIndex == newIndex)
			return;

		// Move the other items forward or backward and reset the layout params.
		if (dragIndex < newIndex) {
			View temp = (View) items.get(dragIndex);
			// Example: dragIndex 1 and newIndex 3 clear cells 2 and 3, move items 2 and 3 into
			// cells 1 and 2, and leave cell 3 empty for the dragged item.
			for (int i = dragIndex + 1; i < newIndex + 1; ++i) {
				cells[i].removeAllViews();
			}
			for (int i = dragIndex; i < newIndex; ++i) {
				View move = (View) items.get(i + 1);
				items.set(i, move);
				cells[i].addView(move, itemWidth(), itemHeight());

				// An item landing in column 2 came from column 0 of the row below, so it slides in
				// from two cells left and one row down; other items slide in from the cell to the
				// right.
				if (i % 3 == 2)
					animateFrom(i, Direction.UP);
				else
					animateFrom(i, Direction.LEFT);
			}
			items.set(newIndex, temp);
		} else {
			// this will go backward
			View temp = (View) items.get(dragIndex);
			for (int i = dragIndex - 1; i > newIndex - 1; --i) {
				cells[i].removeAllViews();
			}
			for (int i = dragIndex; i > newIndex; --i) {
				View move = (View) items.get(i - 1);
				items.set(i, move);
				cells[i].addView(move, itemWidth(), itemHeight());
				// Moving backward, an item landing in column 0 came from column 2 of the row
				// above; other items slide in from the cell to the left.
				if (i % 3 == 0)
					animateFrom(i, Direction.DOWN);
				else
					animateFrom(i, Direction.RIGHT);
			}
			items.set(newIndex, temp);
		}

		// Passes the new index first and the old one second, before dragIndex is updated.
		if (dragListener != null)
			dragListener.onCityMoved(newIndex, dragIndex);
		dragIndex = newIndex;
	}

	/**
	 * Every cell is assumed to be the size of the first one.
	 */
	private int itemHeight() {
		return cells[0].getHeight();
	}

	private int itemWidth() {
		return cells[0].getWidth();
	}

	private int rowOffset(int index) {
		if (index == -1) {
			throw new IllegalArgumentException();
		}
		// Top of the slot's row in view coordinates; e.g. index 4, cell height 100, scroll 50
		// gives 1 * 100 - 50 = 50.
		return index / 3 * itemHeight() - getScrollY();
	}

	private int columnOffset(int index) {
		if (index == -1) {
			throw new IllegalArgumentException();
		}
		return index % 3 * itemWidth();
	}

	private int indexAt(int x, int y) {
		int scrollY = getScrollY();
		int left = getLeft();
		int top = getTop();
		int right = getRight();
		int bottom = getBottom();
		if (x > 0 && y > 0 && x < (right - left) && y < (bottom - top)) {
			// Adds the scroll offset so rows scrolled out of view still count; e.g. width 100,
			// height 100, x 150, y 80, scrollY 50 gives 1 + 1 * 3 = 4. Points below the last item
			// give indexes past the list, which callers check.
			return (x / itemWidth()) + (y + scrollY) / itemHeight() * 3;
		}
		return -1;
	}

	/**
	 * Each animation starts at an offset and ends at 0 over 500 ms, so the cell seems to slide in
	 * from where its new content was.
	 */
	private void animateFrom(int childIndex, Direction direction) {
		TranslateAnimation anim;
		switch (direction) {
		case LEFT:
			anim = new TranslateAnimation(itemWidth(), 0, 0, 0);
			break;

		case RIGHT:
			anim = new TranslateAnimation(-itemWidth(), 0, 0, 0);
			break;

		case UP:
			anim = new TranslateAnimation(-itemWidth() * 2, 0, itemHeight(), 0);
			break;

		case DOWN:
			anim = new TranslateAnimation(itemWidth() * 2, 0, -itemHeight(), 0);
			break;

		default:
			throw new IllegalArgumentException();
		}

		anim.setDuration(500);
		cells[childIndex].startAnimation(anim);
	}

	private void layoutDragImage() {
		// dragX and dragY are view coordinates; adding scrollY places the image in the scrolled
		// content.
		int offset = getScrollY();
		dragImage.layout(dragX, dragY + offset, dragX + itemWidth(), dragY
				+ offset + itemHeight());
	}

	// API

	public final void addItem(View view) {
		items.add(view);
	}

	/**
	 * Clears the cells from index onward and shifts later items back one slot, with the same
	 * animations as a forward move. It then drops the last list entry and hides that cell.
	 */
	public final void removeItem(int index) {
		int count = items.size();
		for (int i = index; i < count; ++i) {
			cells[i].removeAllViews();
		}

		for (int i = index; i < count - 1; ++i) {
			View move = (View) items.get(i + 1);
			items.set(i, move);
			cells[i].addView(move, itemWidth(), itemHeight());

			if (i % 3 == 2)
				animateFrom(i, Direction.UP);
			else
				animateFrom(i, Direction.LEFT);
		}

		items.remove(count - 1);// remove the last item
		cells[count - 1].setVisibility(View.GONE);
	}

	// getters and setters

	public final void setDragListener(CityOrderListener listener) {
		dragListener = listener;
	}

	public final void setDragCallback(DragViewCallback dragCallback) {
		this.dragCallback = dragCallback;
	}

	public final void setEditable(boolean editable) {
		this.editable = editable;
	}

	public final View getFooterView() {
		return footerView;
	}

	public final View getItemAt(int index) {
		return (View) items.get(index);
	}

	public final int getItemCount() {
		return items.size();
	}

	public final void setFooterView(View view) {
		footerView = view;
	}

	/**
	 * Rebuilds all ten cells: items fill cells 0 to n - 1, the footer takes the next cell only
	 * when editable, and the rest are hidden. E.g. with 4 items and editing on, cells 0-3 get
	 * items, cell 4 the footer and 5-9 are GONE.
	 */
	public final void refreshLayout() {
		for (int i = 0; i < 10; i++)
			cells[i].removeAllViews();

		int itemCount = items.size();
		for (int i = 0; i < 10; i++) {
			LinearLayout cell = cells[i];
			if (i < itemCount) {
				cell.addView((View) items.get(i), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				cell.setVisibility(View.VISIBLE);
			} else if (i == itemCount && editable) {
				cell.addView(footerView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				cell.setVisibility(View.VISIBLE);
			} else {
				cell.setVisibility(View.GONE);
			}
		}
	}

	// protected methods

	@Override
	protected final boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Repositions the floating image on each draw during a drag, so it also follows scrolling,
		// not just finger moves.
		if (dragging)
			layoutDragImage();
		return super.drawChild(canvas, child, drawingTime);
	}

	// public methods

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		// Sees every touch before the children do, but takes the event stream only for moves
		// during a drag; otherwise ScrollView decides.
		boolean handle = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressPending = true;

			touchDownX = (int) ev.getX();
			touchDownY = (int) ev.getY();
			pressedIndex = indexAt(touchDownX, touchDownY);
			endDrag();

			// highlight the item right now.
			if (dragCallback != null) {
				if (isValidIndex(pressedIndex)) {
					dragCallback.highlightItem(pressedIndex);
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				handle = true;
				break;
			}
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// Moving more than 15 pixels in either axis turns the press into a scroll, so a later
			// long click is refused.
			if (Math.abs(moveX - touchDownX) > 15
					|| Math.abs(moveY - touchDownY) > 15) {
				pressPending = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			// A release without a drag counts as a tap: the pressed item is reset and then
			// reported as selected.
			if (dragCallback != null) {
				if (dragging) {
					dragCallback.onItemReset(getItemAt(dragIndex));
				} else if (isValidIndex(pressedIndex)) {
					dragCallback.onItemReset(getItemAt(pressedIndex));
					dragCallback.onCitySelected(pressedIndex);
				}
			}
			endDrag();
			break;
		}
		if (handle)
			return true;
		else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d("Sam", "onLayout" + changed);
		if (changed) {
			// Keeps the container, which carries the long-click listener, at least as tall as the
			// visible area.
			container.setMinimumHeight(b - t);
		}

		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public final boolean onLongClick(View v) {
		// Accepted only if the finger stayed within 15 pixels and landed on an item.
		boolean handle = pressPending && isValidIndex(pressedIndex);
		if (!handle)
			return false;

		dragging = true;

		dragIndex = pressedIndex;
		if (dragCallback != null) {
			dragCallback.highlightItemAt(pressedIndex);
		}

		if (dragListener != null)
			dragListener.onEditRequested();

		int dragOffsetX = columnOffset(dragIndex);
		int dragOffsetY = rowOffset(dragIndex);
		// Example: touch (130, 160) on slot 4 with 100-pixel cells and no scroll; the slot origin
		// is (100, 100), so the grip offset is (30, 60).
		offsetX = touchDownX - dragOffsetX;
		offsetY = touchDownY - dragOffsetY;
		dragX = dragOffsetX;
		dragY = dragOffsetY;

		// Make a Bitmap from the current view of the cell at the drag index.
		LinearLayout cell = cells[dragIndex];
		// Dropping the old cache first makes getDrawingCache build a fresh one from the cell's
		// current content.
		cell.destroyDrawingCache();
		cell.setDrawingCacheEnabled(true);
		dragBitmap = Bitmap.createBitmap(cell.getDrawingCache());
		dragImage.setImageBitmap(dragBitmap);
		dragImage.setVisibility(View.VISIBLE);
		layoutDragImage();

		// Remove the child view from the cell thereby exposing an empty cell
		// for dragging.
		cells[dragIndex].removeAllViews();

		postDelayed(new DragScrollTask(this), 100);

		return true;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			int touchUpX = (int) ev.getX();
			int touchUpY = (int) ev.getY();
			if (dragging) {
				endDrag();

				// Animates the refilled cell from the release position back to its slot: release
				// point minus grip offset minus slot origin.
				int dragOffsetX = touchUpX - offsetX - columnOffset(dragIndex);
				int dragOffsetY = touchUpY - offsetY - rowOffset(dragIndex);
				TranslateAnimation anim = new TranslateAnimation(dragOffsetX,
						0, dragOffsetY, 0);
				anim.setDuration(500);
				cells[dragIndex].startAnimation(anim);

				// Sent once per completed drag, after all the onCityMoved calls for that drag.
				if (dragListener != null)
					dragListener.onOrderSaved();

				if (dragCallback != null) {
					dragCallback.onItemReset(getItemAt(dragIndex));
				}
				return true;
			} else if (dragCallback != null && isValidIndex(pressedIndex)) {
				dragCallback.onItemReset(getItemAt(pressedIndex));
			}
			break;
		default:
			break;

		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// During a drag each move goes to moveDrag and is consumed here, so ScrollView
				// does not also scroll on it.
				moveDrag((int) ev.getX(), (int) ev.getY());
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

}
