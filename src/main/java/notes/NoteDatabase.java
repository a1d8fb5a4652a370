/*
 * Stores Note objects in one SQLite table through SQLiteOpenHelper, mapping fields to the columns
 * Name, Notes, alarm and Date under an integer primary key id. insertNote and updateNote write one
 * note, deleteNote removes a row by the note's id, getAllNotes reads every row into new Note
 * objects, and replaceAll rebuilds the table from a list. Each method obtains its own database
 * handle from the helper.
 */
package notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class NoteDatabase extends SQLiteOpenHelper{

    public static String DATABASE_NAME = "ZenmeRo";
    public NoteDatabase(Context context){
        // The schema version is 1; raising it makes onUpgrade drop and recreate the table, losing
        // every stored note.
        super(context,DATABASE_NAME,null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // id INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts that leave id out get the
        // next value automatically.
        sqLiteDatabase.execSQL("CREATE TABLE notex_table(id INTEGER PRIMARY KEY,Name TEXT,Notes TEXT,alarm TEXT,Date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notex_table");
        onCreate(sqLiteDatabase);
    }

    public void insertNote(Note note){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("Name",note.getName());
        values.put("Notes",note.getNotes());
        values.put("alarm",note.getAlarm());
        values.put("Date",note.getDate());
        // id is left out so SQLite assigns it; the returned row id is not stored back into the
        // Note.
        db.insert("notex_table",null,values);
        db.close();
    }

    public void deleteNote(Note note){
        SQLiteDatabase db = this.getWritableDatabase();
        // A note whose id was never set carries 0 here.
        db.delete("notex_table","id = ?",new String[]{String.valueOf(note.getNoteId())});
        db.close();
    }

    public List<Note> getAllNotes(){
        List<Note> noteList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM notex_table";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,null);

        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()){
            do {
                Note note = new Note();
                // Column indices follow the CREATE TABLE order: 0 id, 1 Name, 2 Notes, 3 alarm, 4
                // Date.
                note.setNoteId(Integer.parseInt(cursor.getString(0)));
                note.setName(cursor.getString(1));
                note.setNotes(cursor.getString(2));
                note.setAlarm(cursor.getInt(3));
                note.setDate(cursor.getString(4));

                noteList.add(note);
            }while (cursor.moveToNext());

        }
        cursor.close();
        return noteList;
    }

    public void replaceAll(ArrayList<Note> notes){
        SQLiteDatabase db = this.getWritableDatabase();
        // One transaction: if any step fails the old table stays as it was.
        db.beginTransaction();
        try {
            // Dropping and recreating resets the ids, so the rows get fresh ids from 1 in list
            // order, and ids held by earlier Note objects may point at different rows.
            db.execSQL("DROP TABLE IF EXISTS notex_table");
            db.execSQL("CREATE TABLE IF NOT EXISTS notex_table(id INTEGER PRIMARY KEY,Name TEXT,Notes TEXT,alarm TEXT,Date TEXT)");
            for (int i = 0;i<notes.size();i++){
                ContentValues values = new ContentValues();
                values.put("Name",notes.get(i).getName());
                values.put("Notes",notes.get(i).getNotes());
                values.put("alarm",notes.get(i).getAlarm());
                values.put("Date",notes.get(i).getDate());

                // Unlike insert, insertOrThrow throws on failure, which skips
                // setTransactionSuccessful and makes endTransaction roll back.
                db.insertOrThrow("notex_table",null,values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public int updateNote(Note note,String noteId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Name",note.getName());
        values.put("Notes",note.getNotes());
        values.put("alarm",note.getAlarm());
        values.put("Date",note.getDate());
        // Returns the number of rows changed, which is 0 when no row has that id.
        return db.update("notex_table",values,"id = ?",new String[] {String.valueOf(noteId)});
    }
}
