/*
 * Holds one note's name, body text, alarm value and date string, plus a row id. NoteDatabase fills
 * it from query rows and reads it to build insert and update values.
 */
package notes;

public class Note {

    private String name;
    private String notes;
    private String date;
    int alarm;
    /**
     * The four-argument constructor does not set this, so it stays 0 until setNoteId is called;
     * deleteNote matches rows by it.
     */
    private int noteId;

    public Note(String name , String notes , int alarm ,String date){
        this.name = name;
        this.notes = notes;
        this.alarm = alarm;
        this.date = date;
    }

    public int getAlarm() { return alarm; }
    public int getNoteId() {
        return noteId;
    }
    public String getNotes() {
        return notes;
    }
    public String getDate() { return date; }
    public String getName() { return name; }

    public void setAlarm(int alarm) { this.alarm = alarm; }
    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }
    public void setNotes(String notes) {
        this.notes = notes;
    }
    public void setDate(String date) { this.date = date; }
    public void setName(String name) { this.name = name; }

    /**
     * getAllNotes uses this constructor, then fills every field through the setters.
     */
    public Note() {

    }
}
