package app.data;

import android.database.sqlite.SQLiteDatabase;

import com.valnevio.ValnevioApplication;

/**
 * Database class to handle the transaction and open and close the SqLiteDatabase object.
 */
class DatabaseHolder
{

    public String lastError = "";
    public SQLiteDatabase db;
    /**
     * Callers set this around a transaction; while it is true, open and close leave db untouched.
     */
    public boolean inTransaction = false;
    private final AppDatabaseHelper helper;

    /**
     * Instantiate a {@link DatabaseHolder} object.
     */
    public DatabaseHolder()
    {
        // The application context must be available when the holder is built, which happens when
        // CategoryManager is first loaded.
        helper=new AppDatabaseHelper(ValnevioApplication.getContext());
    }

    /**
     * Open the actual Database only if we are not inside a transaction.
     */
    public void open(){
        if(!inTransaction)
            db = helper.getWritableDatabase();
    }
    
    /**
     * Close the Database instance only if it isn't inside a transaction.
     */
    public void close(){
        if(!inTransaction)
            helper.close();
    }
    
}
