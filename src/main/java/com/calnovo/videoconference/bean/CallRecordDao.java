/*
 * Maps CallRecord objects to rows of CALL_RECORD and back for greenDAO's AbstractDao, the same way
 * AccountDao handles accounts. Property ordinals give each field's cursor position and, plus one,
 * its statement bind index. Most columns here are NOT NULL primitives: date, period and the three
 * flags are always bound and read back without null checks. Only id, number, local and name may be
 * null.
 */
package com.calnovo.videoconference.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CALL_RECORD", in greenDAO's generated form.
 */
public class CallRecordDao extends AbstractDao<CallRecord, Long> {

    public static final String TABLENAME = "CALL_RECORD";

    /**
     * Properties of entity CallRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * date and period are primitives, so a CallRecord built with the no-argument constructor
         * is stored with 0 in both columns rather than NULL.
         */
        public final static Property Date = new Property(1, long.class, "date", false, "DATE");
        public final static Property Period = new Property(2, int.class, "period", false, "PERIOD");
        public final static Property Incoming = new Property(3, boolean.class, "incoming", false, "INCOMING");
        public final static Property Missed = new Property(4, boolean.class, "missed", false, "MISSED");
        public final static Property Number = new Property(5, String.class, "number", false, "NUMBER");
        public final static Property Video = new Property(6, boolean.class, "video", false, "VIDEO");
        public final static Property Local = new Property(7, String.class, "local", false, "LOCAL");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
    }

    public CallRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Five of the nine columns are NOT NULL, matching the primitive fields. Inserts through
        // this DAO always supply them because bindValues binds them unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"DATE\" INTEGER NOT NULL," + // 1: date
                "\"PERIOD\" INTEGER NOT NULL," + // 2: period
                "\"INCOMING\" INTEGER NOT NULL," + // 3: incoming
                "\"MISSED\" INTEGER NOT NULL," + // 4: missed
                "\"NUMBER\" TEXT," + // 5: number
                "\"VIDEO\" INTEGER NOT NULL," + // 6: video
                "\"LOCAL\" TEXT," + // 7: local
                "\"NAME\" TEXT);"); // 8: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_RECORD\"";
        db.execSQL(sql);
    }

    /**
     * Fills bind index ordinal+1 for each property; for example number (ordinal 5) goes to index 6
     * and name (ordinal 8) to index 9. The SQLiteStatement overload below must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CallRecord entity) {
        // Nullable text fields are skipped when null, so clearing first keeps a previous record's
        // number, local or name from carrying over into this one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate());
        // period is an int widened to long for binding; readEntity reads it back with getInt.
        stmt.bindLong(3, entity.getPeriod());
        // Flags are stored as 1 or 0: with incoming true and missed false, index 4 gets 1 and
        // index 5 gets 0.
        stmt.bindLong(4, entity.getIncoming() ? 1L : 0L);
        stmt.bindLong(5, entity.getMissed() ? 1L : 0L);

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(6, number);
        }
        stmt.bindLong(7, entity.getVideo() ? 1L : 0L);

        String local = entity.getLocal();
        if (local != null) {
            stmt.bindString(8, local);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CallRecord entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate());
        stmt.bindLong(3, entity.getPeriod());
        stmt.bindLong(4, entity.getIncoming() ? 1L : 0L);
        stmt.bindLong(5, entity.getMissed() ? 1L : 0L);

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(6, number);
        }
        stmt.bindLong(7, entity.getVideo() ? 1L : 0L);

        String local = entity.getLocal();
        if (local != null) {
            stmt.bindString(8, local);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CallRecord readEntity(Cursor cursor, int offset) {
        // offset is the position of this record's first column in the row. Values are passed as
        // id, date, period, incoming, missed, number, video, local, name, matching the ordinals,
        // so reordering either the constructor or this call breaks every load.
        CallRecord entity = new CallRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // date
            cursor.getInt(offset + 2), // period
            cursor.getShort(offset + 3) != 0, // incoming
            cursor.getShort(offset + 4) != 0, // missed
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // number
            cursor.getShort(offset + 6) != 0, // video
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // local
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // name
        );
        return entity;
    }

    /**
     * Refreshes a CallRecord that is already held, in place, using the same column positions as
     * the constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, CallRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.getLong(offset + 1));
        entity.setPeriod(cursor.getInt(offset + 2));
        entity.setIncoming(cursor.getShort(offset + 3) != 0);
        entity.setMissed(cursor.getShort(offset + 4) != 0);
        entity.setNumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVideo(cursor.getShort(offset + 6) != 0);
        entity.setLocal(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /**
     * Stores the SQLite row id in the record after an insert, so a later update or delete by key
     * reaches this row.
     */
    @Override
    protected final Long updateKeyAfterInsert(CallRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CallRecord entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null record; false means it has no id yet, which is the case before it is
     * inserted.
     */
    @Override
    public boolean hasKey(CallRecord entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
