/*
 * Seeds the category table from a built-in JSON list and reads it back as Category objects, all
 * through one shared DatabaseHolder. populateCategories opens the database, starts a transaction
 * and sets the holder's inTransaction flag. That makes the open and close calls inside each
 * insertCategory no-ops, so every insert joins the one transaction. Seeding happens only when the
 * table is empty and is committed only if each insert succeeded. loadCategories opens the
 * database, reads every row and closes it; every method logs its errors to Crashlytics and
 * AppLogger rather than throwing.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.valnevio.util.AppLogger;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.data.model.Category;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * this class will handle all method about the category .
 **/
class CategoryManager
{
    /**
     * Shared by every method here; its inTransaction flag decides whether open and close really
     * touch the connection.
     */
    private final static DatabaseHolder database = new DatabaseHolder();
    
    /**
     * Returns true only when the insert yields a row id; an exception is logged and reported as
     * false. Its only caller here is populateCategories, so the open and close in this method do
     * not end the outer transaction.
     */
    private static boolean insertCategory(Category category)
    {
        boolean insertSuccess = false;
        try
        {            
            ContentValues values = new ContentValues();
            values.put("Id", category.getCategoryId());
            values.put("category", category.getDescription());
            
            database.open();
            // insert returns -1 on failure instead of throwing, which is why the row id is checked
            // below.
            long rowid = database.db.insert("category", null, values);
            database.close();

            if (rowid != -1)
            {
                insertSuccess = true;
                AppLogger.log("App", "Insert Cat");
                AppLogger.log("App", "Row Id -> " + rowid);
            }
            else
            {
                AppLogger.log("App", "Failed to insert Cat");
                AppLogger.log("App", "Row Id -> " + rowid);
            }
            
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            AppLogger.log("App", "An exception has occurred inserting Cat-> " + e.toString());
        }

        return insertSuccess;
    }

    /**
     * Nothing is returned, so callers learn of a failure through database.lastError. It is cleared
     * here and set to "Error : " plus the exception text when one is caught.
     */
    public static void populateCategories()
    {
        //Insert all the categories.
        database.lastError = "";

        try
        {
            boolean done;
            database.open();
            database.db.beginTransaction();
            // This is set after beginTransaction so that the nested open and close calls in
            // insertCategory are skipped. Without it, the first close would shut the connection
            // while the transaction is still open.
            database.inTransaction = true;

            //Check if we have categories or not.
            Cursor c = database.db.query("category", null, null, null, null, null, null);
            // moveToFirst is false only when the query found no rows, so a table that already
            // holds any rows is never reseeded.
            if (!c.moveToFirst())
            {
                ArrayList<Category> categories = parseCategoryJson();
                // The first failed insert stops the loop, so the seed is committed whole or not at
                // all. An empty list leaves it false and nothing is committed.
                done = false;
                for (final Category category : categories)
                {
                    done = insertCategory(category);
                    if (!done)
                    {
                        break;
                    }
                }
            }
            else
            {
                //There are categories already.
                done = true;
            }
            c.close();
        
            // Without setTransactionSuccessful, endTransaction in the finally block rolls back
            // every insert made above.
            if (done)
            {
                database.db.setTransactionSuccessful();
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            AppLogger.log("---Error::", e.toString());
            e.printStackTrace();
            database.lastError = "Error : " + e.toString();
        }
        finally
        {
            // Runs on success and failure alike. The flag is cleared before close so that close
            // really releases the connection.
            database.db.endTransaction();
            database.inTransaction = false;
            database.close();
        }
    }

    /**
     * Convert from Json to a collection of categories.
     * @return A {@link java.util.ArrayList} object with all the categories.
     */
    private static ArrayList<Category> parseCategoryJson()
    {
        // Pre-filled so that a JsonSyntaxException returns an empty list; populateCategories then
        // commits nothing.
        ArrayList<Category> categories = new ArrayList<Category>();

        try
        {
            // The TypeToken subclass keeps the ArrayList<Category> element type, which Gson needs
            // to build Category objects; the keys id and description fill categoryId and
            // description.
            Type catType = new CategoryListType().getType();
            Gson gson = new Gson();
            // Each object becomes one category row, in list order. For example,
            // {"id":"1000","description":"all apps"} is inserted with Id 1000 and category all
            // apps.
            categories = gson.fromJson("[{\"id\":\"1000\",\"description\":\"all apps\"},{\"id\":\"1010\",\"description\":\"books & reference\"},{\"id\":\"1011\",\"description\":\"books\"},{\"id\":\"1012\",\"description\":\"reference\"},{\"id\":\"1020\",\"description\":\"business\"},{\"id\":\"1030\",\"description\":\"comics\"},{\"id\":\"1040\",\"description\":\"communication\"},{\"id\":\"1050\",\"description\":\"education\"},{\"id\":\"1060\",\"description\":\"entertainment\"},{\"id\":\"1070\",\"description\":\"finance\"},{\"id\":\"1080\",\"description\":\"health & fitness\"},{\"id\":\"1081\",\"description\":\"food & drink\"},{\"id\":\"1090\",\"description\":\"libraries & demo\"},{\"id\":\"1100\",\"description\":\"lifestyle\"},{\"id\":\"1110\",\"description\":\"live wallpaper\"},{\"id\":\"1120\",\"description\":\"media & video\"},{\"id\":\"1130\",\"description\":\"medical\"},{\"id\":\"1140\",\"description\":\"music & audio\"},{\"id\":\"1141\",\"description\":\"music\"},{\"id\":\"1150\",\"description\":\"news & magazines\"},{\"id\":\"1151\",\"description\":\"news\"},{\"id\":\"1152\",\"description\":\"newsstand\"},{\"id\":\"1160\",\"description\":\"personalization\"},{\"id\":\"1170\",\"description\":\"photography\"},{\"id\":\"1180\",\"description\":\"productivity\"},{\"id\":\"1190\",\"description\":\"shopping\"},{\"id\":\"1191\",\"description\":\"catalogs\"},{\"id\":\"1200\",\"description\":\"social\"},{\"id\":\"1210\",\"description\":\"sports\"},{\"id\":\"1220\",\"description\":\"tools\"},{\"id\":\"1221\",\"description\":\"utilities\"},{\"id\":\"1222\",\"description\":\"navigation\"},{\"id\":\"1230\",\"description\":\"transportation\"},{\"id\":\"1240\",\"description\":\"travel & local\"},{\"id\":\"1241\",\"description\":\"travel\"},{\"id\":\"1250\",\"description\":\"weather\"},{\"id\":\"1260\",\"description\":\"widgets\"},{\"id\":\"\",\"description\":\"\"},{\"id\":\"2000\",\"description\":\"All Games\"},{\"id\":\"2010\",\"description\":\"arcade & action\"},{\"id\":\"2011\",\"description\":\"action\"},{\"id\":\"2012\",\"description\":\"arcade\"},{\"id\":\"2020\",\"description\":\"adventure\"},{\"id\":\"2030\",\"description\":\"brain & puzzle\"},{\"id\":\"2031\",\"description\":\"board\"},{\"id\":\"2032\",\"description\":\"puzzle\"},{\"id\":\"2033\",\"description\":\"word\"},{\"id\":\"2040\",\"description\":\"cards & casino\"},{\"id\":\"2041\",\"description\":\"casino\"},{\"id\":\"2042\",\"description\":\"card\"},{\"id\":\"2043\",\"description\":\"dice\"},{\"id\":\"2050\",\"description\":\"casual\"},{\"id\":\"2060\",\"description\":\"educational\"},{\"id\":\"2070\",\"description\":\"family\"},{\"id\":\"2080\",\"description\":\"music\"},{\"id\":\"2090\",\"description\":\"racing\"},{\"id\":\"2090\",\"description\":\"role playing\"},{\"id\":\"2100\",\"description\":\"simulation\"},{\"id\":\"2110\",\"description\":\"sports\"},{\"id\":\"2120\",\"description\":\"strategy\"},{\"id\":\"2130\",\"description\":\"trivia\"}]", catType);
        }
        catch (JsonSyntaxException e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return categories;
    }

    
    /**
     * Load the categories from the database.
     * @return A {@link java.util.ArrayList} of categories objects.
     */
    public static ArrayList<Category> loadCategories()
    {
        ArrayList<Category> categories = new ArrayList<Category>();

        try
        {
            database.open();
            Cursor c = database.db.query("category", null, null, null, null, null, null);

            // Rows come back in table order. If an error occurs part way, the categories read so
            // far are still returned and the database is still closed.
            while (c.moveToNext())
            {
                Category category = new Category();
                // getColumnIndexOrThrow finds the column by name and throws if it is absent, so a
                // schema mismatch surfaces here as a logged error.
                category.setCategoryId(c.getString(c.getColumnIndexOrThrow("Id")));
                category.setDescription(c.getString(c.getColumnIndexOrThrow("category")));

                categories.add(category);
            }
            c.close();
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            AppLogger.log("Categories", "Getting all categories" + e.toString());
        }
        finally
        {
            // Closes even after an error; outside a transaction this releases the connection
            // opened above.
            database.close();
        }
        return categories;
    }
}
