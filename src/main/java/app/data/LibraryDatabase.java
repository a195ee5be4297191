package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LibraryDatabase extends SQLiteOpenHelper {
	public LibraryDatabase(Context context) {
		super(context, "x", null, 1);
	}
	public static LibraryDatabase getInstance(Context context) { return null; }
	@Override
	public void onCreate(SQLiteDatabase db) {}
	@Override
	public void onUpgrade(SQLiteDatabase db, int o, int n) {}
}
