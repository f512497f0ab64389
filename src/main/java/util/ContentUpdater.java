package util;

import android.content.ContentValues;

import com.prisario.appwall.GiftEntity;

/** One update of a stored gift: the table, the values to write and the rows they go to. */
public interface ContentUpdater {
    void fill(ContentValues values, GiftEntity gift);

    String table();

    String whereClause(GiftEntity gift);

    String[] whereArgs(GiftEntity gift);
}
