/*
 * Creates and upgrades the local SQLite database, with an apps table and a category table, through
 * Android's SQLiteOpenHelper. The database name and version come from resources, and a raised
 * version makes the helper call onUpgrade on existing databases. SQL failures in either callback
 * are logged to Crashlytics and printed, not rethrown.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valnevio.lifegamesandapps.R;
import com.crashlytics.android.Crashlytics;

/**
 * Class to create and modify the database.
 */
class AppDatabaseHelper extends SQLiteOpenHelper
{
    public AppDatabaseHelper(Context context)
    {
        super(
                context, 
                context.getString(R.string.textDbName), 
                null, 
                context.getResources().getInteger(R.integer.textDbVersion));
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            // The last two columns default to 0. They are the same columns onUpgrade adds, so new
            // and upgraded databases end with matching apps schemas.
            db.execSQL("Create Table apps("
                    + "Id INTEGER PRIMARY KEY,"
                    + "appId TEXT,"
                    + "categories TEXT,"
                    + "image BLOB,"
                    + "campaignenddate INTEGER,"
                    + "clickURL INTEGER,"   
                    + "clicks INTEGER,"   
                    + "clientlist TEXT,"   
                    + "description TEXT,"   
                    + "downloads TEXT,"   
                    + "eCPM INTEGER,"  
                    + "impressionTrackingURL TEXT,"   
                    + "impressioncap TEXT,"   
                    + "impressions INTEGER,"   
                    + "installcap TEXT,"   
                    + "installs INTEGER,"   
                    + "isenabled TEXT,"
                    + "numberOfRatings TEXT,"
                    + "price TEXT,"  
                    + "productThumbnailURL TEXT,"   
                    + "providerappid TEXT,"   
                    + "providerid TEXT,"   
                    + "rating TEXT,"   
                    + "revenue INTEGER,"   
                    + "title TEXT,"
                    + "categoryTag TEXT,"
                    + "roleplaying TEXT,"
                    + "weightFactor INTEGER,"
                    + "minOSVersion INTEGER,"
                    + "installedButtonClicked INTEGER DEFAULT 0,"
                    + "is_refred_application_installed INTEGER DEFAULT 0"
                    + ")");

            // There is no key or unique constraint, so rows with the same Id can coexist.
            // CategoryManager writes the category id to Id and the description to category.
            db.execSQL("Create Table category(Id TEXT ,category INTEGER)");
            
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Both ALTER statements share one try block and ignore oldVersion. If the first throws,
        // for example because the column already exists, the second is skipped and only the log
        // records it.
        try
        {                        
            db.execSQL("ALTER TABLE apps ADD installedButtonClicked INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE apps ADD is_refred_application_installed INTEGER DEFAULT 0");            

        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
