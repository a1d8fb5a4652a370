/*
 * Turns ItemTouchHelper gestures on the note list into NoteAdapter calls: vertical drags become
 * onItemMoved, right swipes become onItemSwiped, and a gesture's start and end toggle the row tint
 * through onItemHighlight and onItemCleared. Long-press drag is off, so a drag begins only when
 * the adapter calls startDrag from a row's handle.
 */
package com.zenmero;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeCallback extends ItemTouchHelper.Callback {

	private NoteAdapter adapter;

	public SwipeCallback(NoteAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView r, RecyclerView.ViewHolder vh) {
		int dragFlags  = ItemTouchHelper.UP | ItemTouchHelper.DOWN;    // vertical drag only
		int swipeFlags = ItemTouchHelper.RIGHT;  // swipe to the right only
		return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
	}

	/**
	 * Called again each time the dragged row passes another one, so every step reorders and saves;
	 * returning true lets ItemTouchHelper treat the step as done.
	 */
	@Override
	public boolean onMove(RecyclerView r, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder target) {
		adapter.onItemMoved(vh.getAdapterPosition(), target.getAdapterPosition());
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		int position = viewHolder.getAdapterPosition();
		adapter.onItemSwiped(position);
	}

	/**
	 * Fades the row as it is swiped, e.g. dX 270 on a 1080 px list gives alpha 0.75.
	 */
	@Override
	public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
			RecyclerView.ViewHolder viewHolder, float dX,
			float dY, int actionState, boolean isCurrentlyActive) {

		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

			float alpha = 1.0f - Math.abs(dX) / recyclerView.getWidth();
			viewHolder.itemView.setAlpha(alpha);

		}

		super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
	}

	/**
	 * On release the idle state may come with a null holder, so the tint is applied only when a
	 * drag or swipe starts.
	 */
	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof NoteAdapter.NoteViewHolder) {
			NoteAdapter.NoteViewHolder holder = (NoteAdapter.NoteViewHolder) viewHolder;
			adapter.onItemHighlight(holder);
		}
		super.onSelectedChanged(viewHolder, actionState);
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);
		if (viewHolder instanceof NoteAdapter.NoteViewHolder) {
			NoteAdapter.NoteViewHolder holder = (NoteAdapter.NoteViewHolder) viewHolder;
			adapter.onItemCleared(holder);
		}
	}

	/**
	 * Implemented by NoteAdapter; the callback holds the adapter directly and calls these methods
	 * on it.
	 */
	public interface TouchActionListener {
		void onItemHighlight(NoteAdapter.NoteViewHolder holder);
		void onItemSwiped(int position);
		void onItemMoved(int fromPosition, int toPosition);
		void onItemCleared(NoteAdapter.NoteViewHolder holder);
	}
}
