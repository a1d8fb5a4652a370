/*
 * Binds a list of notes to RecyclerView rows, shows each note's pending alarm time from the
 * "PrefAlarm" preferences, opens ReadActivity on tap, and reacts to the drag and swipe events that
 * SwipeCallback forwards through TouchActionListener. The notes list is shared with the caller and
 * mirrored in NoteDatabase: a right swipe asks for confirmation, then deletes the note from both
 * and cancels its alarm, while a drag reorders the list and writes the whole list back with
 * replaceAll. setTouchHelper must be called before any handle is touched. When a gesture ends,
 * onItemCleared resets the row and restarts MainActivity.
 */
package com.zenmero;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import notes.Note;
import notes.NoteDatabase;

import java.util.ArrayList;
import java.util.Random;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> implements SwipeCallback.TouchActionListener {

	private Context context;
	private ArrayList<Note> notes;
	private NoteDatabase noteStore;
	/**
	 * Highest position that has played the slide-in animation; starting at -1 lets position 0
	 * animate on its first bind, and rows scrolled back into view at lower positions stay still.
	 */
	private int lastAnimatedPosition = -1;

	public NoteAdapter(Context context, ArrayList<Note> notesList, NoteDatabase noteDatabase) {
		this.context = context;
		notes = notesList;
		noteStore = noteDatabase;
	}

	/**
	 * Holds the views of one row; the strip color is chosen once per holder, so a recycled holder
	 * keeps its color whatever note is bound to it next.
	 */
	public class NoteViewHolder extends RecyclerView.ViewHolder {
		public TextView 	titleView;
		public TextView 	timestampView;
		public TextView 	alarmView;
		public ImageView 	imageView;
		public FrameLayout	leftImageLayout;
		View rootView;

		public NoteViewHolder(View view, int viewType) {
			super(view);
			rootView		= view;
			titleView 		= view.findViewById(R.id.title);
			timestampView 	= view.findViewById(R.id.timestamp);
			alarmView  		= view.findViewById(R.id.txtAlarm);
			imageView  		= view.findViewById(R.id.imageSiliding);
			leftImageLayout = view.findViewById(R.id.leftImage);

			Random rnd = new Random();

			// nextInt(255) yields 0 to 254 for each channel, with alpha fixed fully opaque.
			int color = Color.argb(255, rnd.nextInt(255), 
					rnd.nextInt(255), rnd.nextInt(255));

			leftImageLayout.setBackgroundColor(color);

		}

	}

	/**
	 * The dialog cannot be cancelled by back or an outside tap, so exactly one of the two buttons
	 * decides the swiped row's fate.
	 */
	private void showDeleteDialog(final int position) {
		final Note note = notes.get(position);
		final String header = note.getName();
		final int alarmId = note.getAlarm();
		final String value = String.valueOf(alarmId);

		final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(context, AlarmReceiver.class);

		// Built from the note's alarm id and the same receiver, so it matches the alarm that was
		// set and can cancel it; FLAG_UPDATE_CURRENT keeps that alarm pending if the answer is no.
		final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
		builder.setCancelable(false);
		builder.setTitle(header);
		builder.setMessage(R.string.dialog_del);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The note is deleted from storage before it leaves the list, so both use
						// the same entry; the range rebind afterwards makes later rows capture
						// their new positions in their click listeners.
						noteStore.deleteNote(notes.get(position));
						notes.remove(position);
						notifyItemRemoved(position);
						notifyItemRangeChanged(position, notes.size());
						dialog.cancel();

						// Cancels the note's alarm and drops its stored time, keyed by the alarm
						// id as text (id 7 gives key "7"); commit writes synchronously before the
						// dialog handler returns.
						if (alarmIntent != null && alarmMgr != null) {
							alarmMgr.cancel(alarmIntent);
							SharedPreferences alarms;
							alarms = context.getSharedPreferences("PrefAlarm", Context.MODE_PRIVATE);
							alarms.edit().remove(value).commit();
						}
					}
				});
		builder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebinding the swiped position brings the row back into view at its
						// place.
						notifyItemChanged(position);
						dialog.cancel();
					}
				});
		builder.show();
	}

	private void animateEntry(View view, int position) {
		if (position > lastAnimatedPosition) {
			Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
			view.startAnimation(animation);
			lastAnimatedPosition = position;
		}
	}

	@Override
	public void onBindViewHolder(final NoteViewHolder holder, final int position) {
		animateEntry(holder.rootView, position);
		SharedPreferences alarms;
		alarms = context.getSharedPreferences("PrefAlarm", Context.MODE_PRIVATE);
		final Note note = notes.get(position);

		int alarmId = note.getAlarm();
		final String value = String.valueOf(alarmId);

		holder.titleView.setText(note.getName());
		holder.timestampView.setText(note.getDate());

		// FLAG_NO_CREATE returns null when no matching broadcast is registered, so this only
		// probes for a live alarm with this id and never creates one.
		Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_NO_CREATE);

		boolean alarmPending = pendingIntent != null;
		if (alarmPending) {
			// If the alarm is live but no time is stored under its key, the alarm text is left as
			// it was.
			String alarmTime = alarms.getString(value, null);
			if (alarmTime != null)
				holder.alarmView.setText(alarmTime + " \u23F0");
		} else
			holder.alarmView.setText("");

		// Dragging starts only from this handle on touch down, since SwipeCallback turns
		// long-press drag off; returning false lets the touch reach other handlers.
		holder.imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					touchHelper.startDrag(holder);
				}
				return false;
			}
		});

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Note note = notes.get(position);

				// Id and alarm are passed as strings because ReadActivity reads every extra with
				// getString.
				String noteId = String.valueOf(note.getNoteId());

				Intent intent = new Intent(context, ReadActivity.class);
				intent.putExtra("ID", noteId);
				intent.putExtra("TITLE", note.getName());
				intent.putExtra("NOTE", note.getNotes());
				intent.putExtra("ALARM", String.valueOf(note.getAlarm()));
				intent.putExtra("DATE", note.getDate());
				context.startActivity(intent);
			}
		});

		// Returning true consumes the long press, so the click listener does not also fire.
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Toast toast = Toast.makeText(context, R.string.onlong, Toast.LENGTH_SHORT);
				toast.show();
				return true;
			}
		});
	}

	@Override
	public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
		return new NoteViewHolder(view, viewType);
	}

	@Override
	public int getItemCount() {
		return notes.size();
	}

	/**
	 * The cast requires the adapter's context to be an AppCompatActivity; that activity is
	 * finished after a new MainActivity is started.
	 */
	public void goToMain() {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
		((AppCompatActivity)context).finish();
	}

	/**
	 * Set through setTouchHelper and used by the handle's touch listener to start a drag.
	 */
	private ItemTouchHelper touchHelper;

	public void setTouchHelper(ItemTouchHelper helper) {
		this.touchHelper = helper;
	}

	/**
	 * Called when a drag or swipe starts; onItemCleared removes the tint when it ends.
	 */
	@Override
	public void onItemHighlight(NoteAdapter.NoteViewHolder holder) {
		holder.rootView.setBackgroundColor(Color.parseColor("#FF9999"));
	}

	@Override
	public void onItemSwiped(int position) {
		showDeleteDialog(position);
	}

	/**
	 * Moves by remove then insert, e.g. from 0 to 2 on [A,B,C] gives [B,C,A], then saves the full
	 * order with replaceAll. A position of -1 throws at get before anything changes, and the
	 * exception is only printed.
	 */
	@Override
	public void onItemMoved(int fromPos, int toPos) {

		try {
			Note note = notes.get(fromPos);
			notes.remove(fromPos);
			notes.add(toPos, note);
			notifyItemMoved(fromPos, toPos);
			notifyItemRangeChanged(fromPos, notes.size());
			notifyItemRangeChanged(toPos, notes.size());

			noteStore.replaceAll(notes);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs after every drag or swipe ends, including a cancelled swipe, so each gesture ends with
	 * a fresh MainActivity.
	 */
	@Override
	public void onItemCleared(NoteAdapter.NoteViewHolder holder) {
		holder.rootView.setBackgroundResource(android.R.color.transparent);
		goToMain();
	}
}
