/*
 * Persists offer apps in the SQLite table "apps" through one static DatabaseHolder that every
 * method shares. saveApps writes a list inside a single transaction, using appExists to choose
 * updateApp or insertApp for each app by appId. The loaders turn rows back into App objects and
 * resolve a category description from CategoryManager's list, and markInstalled flags a row.
 * Public methods open and close the holder themselves, while appExists relies on its caller having
 * opened it. Most methods log errors and return an empty or partial list, false or 0 instead of
 * throwing.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.valnevio.util.AppLogger;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.data.model.App;
import app.data.model.Category;

public class AppStore {

    /**
     * saveApps replaces this with a new holder, and every later call uses that one.
     */
    private static DatabaseHolder database = new DatabaseHolder();

    /**
     * Copies every App field into a row, derives categoryTag and inserts the row. Returns true
     * only when insert gives a row id; SQLiteDatabase reports -1 on failure. An exception also
     * yields false, and a false result makes saveApps stop.
     */
    private static boolean insertApp(App app) {
        boolean inserted = false;
        long rowId = 0;
        AppLogger.log(AppStore.class.getSimpleName() + " Insert", app.getAppId());
        ContentValues values;
        try {
            values = new ContentValues();
            values.put("appId", app.getAppId());
            values.put("clickURL", app.getClickUrl());
            values.put("clicks", app.getClicks());
            values.put("clientlist", app.getClientList());
            values.put("description", app.getDescription());
            values.put("downloads", app.getDownloads());
            values.put("eCPM", app.getEcpm());
            values.put("impressionTrackingURL", app.getImpressionTrackingUrl());
            values.put("impressioncap", app.getImpressionCap());
            values.put("impressions", app.getImpressions());
            values.put("installs", app.getInstalls());
            values.put("installcap", app.getInstallCap());
            values.put("isenabled", app.getIsEnabled());
            values.put("numberOfRatings", app.getNumberOfRatings());
            values.put("price", app.getPrice());
            values.put("productThumbnailURL", app.getProductThumbnailUrl());
            values.put("providerappid", app.getProviderAppId());
            values.put("providerid", app.getProviderId());
            values.put("rating", app.getRating());
            values.put("revenue", app.getRevenue());
            values.put("title", app.getTitle());
            values.put("weightFactor", app.getWeightFactor());
            values.put("minOSVersion", app.getMinOsVersion());
            // Category 1000 (or none) is tagged as an app, 2000 as a game
            String categories = app.getCategories();
            // getCategories() gives "" for a missing value, which is tagged as an app.
            if (categories.contains("1000") || TextUtils.isEmpty(categories)) {
                // The tag is set on the App passed in, so the caller's object carries it
                // afterward.
                app.setCategoryTag("Apps");
            } else if (categories.contains("2000")) {
                app.setCategoryTag("Games");
            }
            values.put("categoryTag", app.getCategoryTag());
            values.put("categories", app.getCategories());
            // Inside saveApps, this runs on the same holder while its transaction is open and
            // inTransaction is true.
            database.open();
            rowId = database.db.insert("apps", null, values);
            database.close();
            if (rowId != -1) {
                inserted = true;
                AppLogger.log("App", rowId + " - App Inserted --> " + app.getAppId());
            } else {
                AppLogger.log("App", "Failed to insert App");
                AppLogger.log("App", "Row Id -> " + rowId);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            AppLogger.log("App", "An exception has occurred inserting App-> " + e.toString());
        }
        return inserted;
    }

    /**
     * Writes the same columns as insertApp to the row whose appId matches. Returns true only when
     * at least one row changed, so zero matches or an exception return false and stop saveApps.
     */
    private static boolean updateApp(App app) {
        AppLogger.log(AppStore.class.getSimpleName() + "Update", app.getAppId());
        try {
            ContentValues values = new ContentValues();
            values.put("appId", app.getAppId());
            values.put("clickURL", app.getClickUrl());
            values.put("clicks", app.getClicks());
            values.put("clientlist", app.getClientList());
            values.put("description", app.getDescription());
            values.put("downloads", app.getDownloads());
            values.put("eCPM", app.getEcpm());
            values.put("impressionTrackingURL", app.getImpressionTrackingUrl());
            values.put("impressioncap", app.getImpressionCap());
            values.put("impressions", app.getImpressions());
            values.put("installs", app.getInstalls());
            values.put("installcap", app.getInstallCap());
            values.put("isenabled", app.getIsEnabled());
            values.put("numberOfRatings", app.getNumberOfRatings());
            values.put("price", app.getPrice());
            values.put("productThumbnailURL", app.getProductThumbnailUrl());
            values.put("providerappid", app.getProviderAppId());
            values.put("providerid", app.getProviderId());
            values.put("rating", app.getRating());
            values.put("revenue", app.getRevenue());
            values.put("title", app.getTitle());
            values.put("weightFactor", app.getWeightFactor());
            values.put("minOSVersion", app.getMinOsVersion());
            // Same tagging rule as insertApp; the two must change together, or updates and inserts
            // will tag apps differently.
            String categories = app.getCategories();
            if (categories.contains("1000") || TextUtils.isEmpty(categories)) {
                app.setCategoryTag("Apps");
            } else if (categories.contains("2000")) {
                app.setCategoryTag("Games");
            }
            values.put("categoryTag", app.getCategoryTag());
            values.put("categories", app.getCategories());
            String[] whereArgs = new String[]{app.getAppId()};
            database.open();
            int updated = database.db.update("apps", values, "appId=?", whereArgs);
            database.close();
            if (updated > 0) {
                return true;
            }
            AppLogger.log("App", "An error has occurred-> Not yet updated anything ");
            return false;
        } catch (Exception e) {
            Crashlytics.logException(e);
            AppLogger.log("App", "An exception has occurred inserting record -> " + e.toString());
            return false;
        }
    }

    /**
     * Saves each app in list order inside one transaction and stops at the first failed insert or
     * update. Example: with three apps, if the second insert fails, the loop breaks, the
     * transaction is never marked successful and endTransaction rolls it back. An empty list
     * leaves success false, so nothing is committed.
     */
    public static void saveApps(List<App> apps) {
        Iterator<App> iterator;
        boolean success = false;
        // A fresh holder is made for each save, and lastError is cleared so it reflects only this
        // call.
        database = new DatabaseHolder();
        database.lastError = "";
        database.open();
        try {
            database.db.beginTransaction();
            // Set right after the transaction starts and cleared in finally, so it is true exactly
            // while the transaction is open.
            database.inTransaction = true;
            iterator = apps.iterator();
            while (iterator.hasNext()) {
                App app = iterator.next();
                // appExists does not open the holder itself; it relies on the open call above.
                if (!appExists(app)) {
                    success = insertApp(app);
                    if (!success) {
                        break;
                    }
                } else {
                    success = updateApp(app);
                    if (!success) {
                        break;
                    }
                }
            }
            // Every failure breaks the loop, so success is true here only when all apps were
            // saved.
            if (success) {
                database.db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            AppLogger.log("---Error::", e.toString());
            e.printStackTrace();
            database.lastError = "Error : " + e.toString();
        } finally {
            // Runs on every path, ending the transaction and closing the holder even after an
            // exception.
            database.db.endTransaction();
            database.inTransaction = false;
            database.close();
        }
    }

    public static void deleteAllApps() {
        database.open();
        // The where clause "1" is true for every row, so all rows are removed and delete returns
        // their count for the log.
        AppLogger.log("App", "Rows deleted from App table --> " + database.db.delete("apps", "1", null));
        database.close();
    }

    /**
     * Reads every row, in the table's natural order, into a new App, with rolePlaying taken from
     * the category list. On any exception it returns the apps read so far, possibly none.
     */
    public static ArrayList<App> loadAllApps() {
        Cursor cursor;
        ArrayList<App> apps = new ArrayList<>();
        try {
            database.open();
            cursor = database.db.query("apps", null, null, null, null, null, null);
            // The category list is loaded once per call and reused for every row.
            ArrayList<Category> categoryList = CategoryManager.loadCategories();
            while (cursor.moveToNext()) {
                App app = new App();
                app.setAppId(cursor.getString(cursor.getColumnIndexOrThrow("appId")));
                app.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                app.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                app.setDownloads(cursor.getString(cursor.getColumnIndexOrThrow("downloads")));
                app.setClickUrl(cursor.getString(cursor.getColumnIndexOrThrow("clickURL")));
                app.setInstalls(cursor.getInt(cursor.getColumnIndexOrThrow("installs")));
                app.setRating(cursor.getString(cursor.getColumnIndexOrThrow("rating")));
                app.setProductThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow("productThumbnailURL")));
                app.setNumberOfRatings(cursor.getString(cursor.getColumnIndexOrThrow("numberOfRatings")));
                app.setImpressionTrackingUrl(cursor.getString(cursor.getColumnIndexOrThrow("impressionTrackingURL")));
                app.setCategoryTag(cursor.getString(cursor.getColumnIndexOrThrow("categoryTag")));
                String categories = cursor.getString(cursor.getColumnIndexOrThrow("categories"));
                if (categories != null) {
                    // With several categories the second one is used
                    String[] cats = categories.split(",");
                    Iterator<Category> iterator = categoryList.iterator();
                    while (iterator.hasNext()) {
                        Category cat = iterator.next();
                        // For example, "2000,2005" splits into two ids, so rolePlaying gets the
                        // description of the category with id "2005"; a single "2000" uses that
                        // id. When no category matches, rolePlaying stays unset, and when several
                        // match, the last one wins.
                        if (cats.length > 1) {
                            if (cats[1].equals(cat.getCategoryId())) {
                                app.setRolePlaying(cat.getDescription());
                            }
                        } else if (cats[0].equals(cat.getCategoryId())) {
                            app.setRolePlaying(cat.getDescription());
                        }
                    }
                } else {
                    // A null column stores the raw id "1000", not a category description.
                    app.setRolePlaying("1000");
                }
                apps.add(app);
                // apps.size() is the 1-based position of the row just read.
                AppLogger.log("App", apps.size() + " - Getting app --> " + app.getAppId());
            }
            cursor.close();
            try {
                database.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                AppLogger.log("App", "Closing data source" + e.toString());
            }
        } catch (Exception e2) {
            Crashlytics.logException(e2);
            AppLogger.log("App", "Getting all apps - getAll()-" + e2.toString());
        }
        return apps;
    }

    /**
     * Prefix search: LIKE with text + "%" matches titles that begin with text. Results are sorted
     * by title and limited to five rows from offset 0, e.g. "Ch" can return "Chat" and "Chess". A
     * % or _ inside text acts as a wildcard, since it is passed as it stands.
     */
    public static ArrayList<App> searchAppsByTitle(String text) {
        Cursor c;
        ArrayList<App> apps = new ArrayList<>();
        try {
            database.open();
            String query = "SELECT * FROM apps WHERE title LIKE ? ORDER BY title ASC LIMIT 0,5";
            // The search text is bound as an argument, never spliced into the SQL.
            c = database.db.rawQuery(query, new String[]{text + "%"});
            ArrayList<Category> categoryList = CategoryManager.loadCategories();
            while (c.moveToNext()) {
                App app = new App();
                app.setAppId(c.getString(c.getColumnIndexOrThrow("appId")));
                app.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                app.setDescription(c.getString(c.getColumnIndexOrThrow("description")));
                app.setDownloads(c.getString(c.getColumnIndexOrThrow("downloads")));
                app.setClickUrl(c.getString(c.getColumnIndexOrThrow("clickURL")));
                app.setInstalls(c.getInt(c.getColumnIndexOrThrow("installs")));
                app.setRating(c.getString(c.getColumnIndexOrThrow("rating")));
                app.setProductThumbnailUrl(c.getString(c.getColumnIndexOrThrow("productThumbnailURL")));
                app.setNumberOfRatings(c.getString(c.getColumnIndexOrThrow("numberOfRatings")));
                app.setImpressionTrackingUrl(c.getString(c.getColumnIndexOrThrow("impressionTrackingURL")));
                app.setCategoryTag(c.getString(c.getColumnIndexOrThrow("categoryTag")));
                // Unlike loadAllApps, there is no null check here. A null categories value makes
                // split throw, the outer catch ends the read and the apps gathered so far are
                // returned.
                String[] cats = c.getString(c.getColumnIndexOrThrow("categories")).split(",");
                Iterator<Category> iterator = categoryList.iterator();
                while (iterator.hasNext()) {
                    Category cat = iterator.next();
                    if (cats.length > 1) {
                        if (cats[1].equals(cat.getCategoryId())) {
                            app.setRolePlaying(cat.getDescription());
                        }
                    } else if (cats[0].equals(cat.getCategoryId())) {
                        app.setRolePlaying(cat.getDescription());
                    }
                }
                apps.add(app);
            }
            c.close();
            try {
                database.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                AppLogger.log("App", "Closing data source" + e.toString());
            }
        } catch (Exception e2) {
            Crashlytics.logException(e2);
            AppLogger.log("App", "Getting all apps - getAllbyFilter():" + e2.toString());
        }
        return apps;
    }

    /**
     * Builds at most five apps for the widget, in query order, without category resolution or
     * rating counts.
     */
    public static ArrayList<App> loadWidgetApps() {
        Cursor cursor;
        int i = 0;
        ArrayList<App> apps = new ArrayList<>();
        try {
            database.open();
            cursor = database.db.query("apps", null, null, null, null, null, null);
            // The widget shows at most five apps
            while (cursor.moveToNext() && i != 5) {
                App app = new App();
                app.setAppId(cursor.getString(cursor.getColumnIndexOrThrow("appId")));
                app.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                app.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                app.setDownloads(cursor.getString(cursor.getColumnIndexOrThrow("downloads")));
                app.setClickUrl(cursor.getString(cursor.getColumnIndexOrThrow("clickURL")));
                app.setInstalls(cursor.getInt(cursor.getColumnIndexOrThrow("installs")));
                app.setRating(cursor.getString(cursor.getColumnIndexOrThrow("rating")));
                app.setProductThumbnailUrl(cursor.getString(cursor.getColumnIndexOrThrow("productThumbnailURL")));
                app.setImpressionTrackingUrl(cursor.getString(cursor.getColumnIndexOrThrow("impressionTrackingURL")));
                app.setCategoryTag(cursor.getString(cursor.getColumnIndexOrThrow("categoryTag")));
                apps.add(app);
                i++;
            }
            cursor.close();
            try {
                database.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                AppLogger.log("App", "Closing data source" + e.toString());
            }
        } catch (Exception e2) {
            Crashlytics.logException(e2);
            AppLogger.log("App", "Getting all apps - getAllWidget(): " + e2.toString());
        }
        return apps;
    }

    /**
     * Counts the rows with this appId on the already open database.db, so the caller must open the
     * holder first, as saveApps does. An SQLiteException leaves the count at 0, so the app is
     * treated as new and inserted.
     */
    private static boolean appExists(App app) {
        int count = 0;
        try {
            // The Id column is aliased to _id; only the row count is used.
            String[] cols = new String[]{"Id as _id", "appId"};
            String[] whereArgs = new String[]{app.getAppId()};
            Cursor c = database.db.query("apps", cols, "appId=?", whereArgs, null, null, null);
            count = c.getCount();
            c.close();
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
            AppLogger.log("ERROR", "Something has gone wrong--> " + e.toString());
        }
        if (count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Flags rows whose appId equals packageName exactly, as the other writes match; returns the
     * number of rows changed, or 0 on error.
     */
    public static int markInstalled(String packageName) {
        int result = 0;
        try {
            AppLogger.log(AppStore.class.getSimpleName(), "updatePackageName");
            database.open();
            ContentValues values = new ContentValues();
            values.put("installedButtonClicked", 1);
            // String.valueOf turns a null packageName into "null", which matches only rows whose
            // appId is that text.
            result = database.db.update("apps", values, "appId=?", new String[]{String.valueOf(packageName)});
            return result;
        } catch (Exception e) {
            Crashlytics.logException(e);
            AppLogger.logException(e);
            return result;
        } finally {
            // Closes the holder on both the return path and the error path.
            database.close();
        }
    }
}
