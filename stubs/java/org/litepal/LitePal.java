// Small stand-in for LitePal (org.litepal), which no registry here serves: keeps the models in
// Android's SQLite database, one table per class, with queries whose values are bound as parameters.
package org.litepal;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class LitePal {

    private LitePal() {
    }

    /** Reads assets/litepal.xml (dbname, version, mapping classes); the database opens on first use. */
    public static void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String dbName = "litepal";
        int version = 1;
        List<String> mappings = new ArrayList<>();
        try (InputStream in = app.getAssets().open("litepal.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = parser.getAttributeValue(null, "value");
                String mapped = parser.getAttributeValue(null, "class");
                if ("dbname".equals(parser.getName()) && value != null) {
                    dbName = value.trim();
                } else if ("version".equals(parser.getName()) && value != null) {
                    version = Integer.parseInt(value.trim());
                } else if ("mapping".equals(parser.getName()) && mapped != null) {
                    mappings.add(mapped.trim());
                }
            }
        } catch (Exception e) {
            // A missing or unreadable litepal.xml is only logged in this stub, and the database
            // still opens with the defaults or with whatever was read before the failure; LitePal
            // itself throws when it cannot find that file.
            android.util.Log.w("LitePal", "assets/litepal.xml not read, using defaults", e);
        }
        Store.open(app, dbName.endsWith(".db") ? dbName : dbName + ".db", version, mappings);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return Store.query(modelClass, null, null);
        }
        StringBuilder where = new StringBuilder("id in (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return Store.query(modelClass, where.append(')').toString(), args);
    }

    /** conditions[0] is the where clause with ? marks, the rest its values; none deletes every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Store.database(modelClass).delete(Store.tableName(modelClass),
                Store.where(conditions), Store.args(conditions));
    }

    public static int delete(Class<?> modelClass, long id) {
        return Store.database(modelClass).delete(Store.tableName(modelClass), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
