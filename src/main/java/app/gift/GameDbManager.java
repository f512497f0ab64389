/*
 * Stores and reads app-wall gift entries through a lazily created singleton wrapped around
 * GameDbHelper. Each public method gets the database from the DatabaseManager and calls release()
 * in its finally block. Exceptions are logged under the "GameDBManager" tag and never rethrown, so
 * on failure callers get 0, an empty or partial list, or nothing. Writes match rows by package
 * name. Reads keep only the highest version's rows and add install and local-file flags computed
 * at read time.
 */
package app.gift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.appwall.GiftEntity;

import app.util.AppHolder;
import util.ContentUpdater;
import app.util.CursorUtils;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import storage.DatabaseManager;
import lock.DbLock;
import app.util.PackageUtils;
import debug.DebugConfig;
import util.PathUtil;

public class GameDbManager {
    /**
     * volatile, together with the second null check inside the DbLock.class lock, makes threads
     * that skip the lock see a fully built instance.
     */
    private static volatile GameDbManager instance;
    /**
     * Built on first getInstance() from AppHolder's context, so AppHolder must already hold a
     * context by then.
     */
    private DatabaseManager dbHelper = new DatabaseManager(new GameDbHelper(AppHolder.getInstance().getContext()));

    private GameDbManager() {
    }

    public static GameDbManager getInstance() {
        if (instance == null) {
            synchronized (DbLock.class) {
                if (instance == null) {
                    instance = new GameDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads columns by name and maps submitted from 0/1 to a boolean. type is the only column
     * checked for presence; getColumnIndex returns -1 when a column is absent from the cursor.
     */
    private GiftEntity readGift(Cursor cursor) {
        GiftEntity gift = new GiftEntity();
        gift.setIndex(cursor.getInt(cursor.getColumnIndex("_index")));
        gift.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
        gift.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        gift.setDetails(cursor.getString(cursor.getColumnIndex("details")));
        gift.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        gift.setPoster(cursor.getString(cursor.getColumnIndex("poster")));
        gift.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        gift.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        gift.setClicked(cursor.getInt(cursor.getColumnIndex("clicked")));
        gift.setSubmitted(cursor.getInt(cursor.getColumnIndex("submitted")) != 0);
        gift.setRCount(cursor.getInt(cursor.getColumnIndex("r_count")));
        gift.setDCount(cursor.getInt(cursor.getColumnIndex("d_count")));
        gift.setLCount(cursor.getInt(cursor.getColumnIndex("l_count")));
        gift.setSCount(cursor.getInt(cursor.getColumnIndex("s_count")));
        gift.setICount(cursor.getInt(cursor.getColumnIndex("i_count")));
        gift.setBCount(cursor.getInt(cursor.getColumnIndex("b_count")));
        gift.setTarget(cursor.getString(cursor.getColumnIndex("target")));
        int t = cursor.getColumnIndex("type");
        if (t != -1) {
            gift.setType(cursor.getString(t));
        }
        return gift;
    }

    /**
     * All gifts are written in one transaction, so one exception mid-list rolls back every gift
     * saved before it in this call.
     */
    public void saveGifts(List giftList) {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getDatabase();
            database.beginTransaction();
            ContentValues values = new ContentValues();
            for (Iterator iterator = giftList.iterator(); iterator.hasNext(); ) {
                GiftEntity gift = (GiftEntity) iterator.next();
                // Clearing is needed because the insert path adds package. Without it, that key
                // would carry into the next gift's update values.
                values.clear();
                values.put("_index", Integer.valueOf(gift.getIndex()));
                values.put("title", gift.getTitle());
                values.put("details", gift.getDetails());
                values.put("icon", gift.getIcon());
                values.put("poster", gift.getPoster());
                values.put("url", gift.getUrl());
                values.put("version", gift.getVersion());
                values.put("type", gift.getType());
                values.put("target", gift.getTarget());
                values.put("submitted", Integer.valueOf(gift.isSubmitted() ? 1 : 0));
                values.put("clicked", Integer.valueOf(gift.getClicked()));
                values.put("r_count", Integer.valueOf(gift.getRCount()));
                values.put("d_count", Integer.valueOf(gift.getDCount()));
                values.put("l_count", Integer.valueOf(gift.getLCount()));
                values.put("s_count", Integer.valueOf(gift.getSCount()));
                values.put("i_count", Integer.valueOf(gift.getICount()));
                values.put("b_count", Integer.valueOf(gift.getBCount()));
                // Update the existing row, or insert a new one when none matched
                if (database.update("gift", values, "package=?", new String[]{gift.getPackageName()}) <= 0) {
                    // package goes in only on insert, since the update already matched on it.
                    // Example: a new package updates 0 rows and is inserted; saving the same list
                    // again updates it in place.
                    values.put("package", gift.getPackageName());
                    database.insert("gift", null, values);
                }
            }

            // Reached only when no exception occurred. Without it, endTransaction rolls back the
            // batch.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            DebugConfig.logError("GameDBManager", e);
        } finally {
            // Runs even when getDatabase threw, in which case database is still null.
            CursorUtils.endTransaction(database);
            dbHelper.release();
        }
    }

    /**
     * Compares version as exact text, so "010" does not match "10". Returns 0 when no row is read
     * or the query fails.
     */
    public int countByVersion(String version) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getDatabase().rawQuery("select count(_id) from gift where version = ?", new String[]{version});
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            DebugConfig.logError("GameDBManager", e);
        } finally {
            CursorUtils.close(cursor);
            dbHelper.release();
        }
        return 0;
    }

    public List queryGifts(Context context) {
        List gifts = new ArrayList();
        Cursor cursor = null;
        try {
            // Only rows of the highest version are returned. version is TEXT, so it is ranked
            // as a number: "10" ranks above "9".
            cursor = dbHelper.getDatabase().rawQuery("select * from gift where version = (select version from gift order by cast(version as integer) desc limit 1) order by _index asc", null);
            // Stored _index values are replaced by consecutive positions in _index order, so 3, 7,
            // 9 become 0, 1, 2. On an empty table the subquery yields NULL, nothing matches and
            // the list is empty.
            int index = 0;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GiftEntity gift = readGift(cursor);
                    gift.setIndex(index++);
                    gift.setInstalled(PackageUtils.isInstalled(context, gift.getPackageName()));
                    gift.setIconExists(FileUtils.exists(PathUtil.toLocalPath(gift.getIcon())));
                    // A null poster counts as absent without a file check. The icon path is always
                    // checked.
                    gift.setPosterExists(gift.getPoster() != null && FileUtils.exists(PathUtil.toLocalPath(gift.getPoster())));
                    gifts.add(gift);
                }
            }
        } catch (Exception e) {
            DebugConfig.logError("GameDBManager", e);
        } finally {
            CursorUtils.close(cursor);
            dbHelper.release();
        }
        return gifts;
    }

    /**
     * The ContentUpdater supplies the values, table, where clause and arguments. No transaction is
     * opened, and the updated row count is discarded.
     */
    public void updateGift(GiftEntity gift, ContentUpdater updater) {
        try {
            SQLiteDatabase database = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            updater.fill(values, gift);
            database.update(updater.table(), values, updater.whereClause(gift), updater.whereArgs(gift));
        } catch (Exception e) {
            DebugConfig.logError("GameDBManager", e);
        } finally {
            dbHelper.release();
        }
    }
}
