/*
 * Maps Account objects to rows of the ACCOUNT table and back for greenDAO's AbstractDao, which
 * calls these hooks during inserts, updates, loads and refreshes. Properties fixes each field's
 * ordinal and column name; the ordinal is the field's position in a cursor row and one less than
 * its bind index in a statement. createTable and dropTable manage the schema and are reached
 * through DaoMaster. The bindValues overloads write an entity into a prepared statement, while
 * readKey and the readEntity overloads read one back. The key methods tie the SQLite row id to the
 * entity's id field.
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
 * DAO for table "ACCOUNT", in greenDAO's generated form.
 */
public class AccountDao extends AbstractDao<Account, Long> {

    /**
     * The CREATE and DROP statements below spell the table name out literally rather than using
     * this constant, so a rename has to change all three.
     */
    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 maps to _id, the SQLite row id column; the fourth argument true marks it as
         * the primary key, and its Long type lets it be null before the entity is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Alias = new Property(1, String.class, "alias", false, "ALIAS");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(3, String.class, "password", false, "PASSWORD");
        public final static Property Domain = new Property(4, String.class, "domain", false, "DOMAIN");
        public final static Property Transport = new Property(5, String.class, "transport", false, "TRANSPORT");
        public final static Property AnswerMode = new Property(6, String.class, "answerMode", false, "ANSWER_MODE");
        public final static Property AudioCodes = new Property(7, String.class, "audioCodes", false, "AUDIO_CODES");
        public final static Property VideoCodes = new Property(8, String.class, "videoCodes", false, "VIDEO_CODES");
        public final static Property PTime = new Property(9, String.class, "pTime", false, "P_TIME");
        public final static Property Outbound = new Property(10, String.class, "outbound", false, "OUTBOUND");
        public final static Property Outbound2 = new Property(11, String.class, "outbound2", false, "OUTBOUND2");
        public final static Property MediaEnc = new Property(12, String.class, "mediaEnc", false, "MEDIA_ENC");
        public final static Property MediaNat = new Property(13, String.class, "mediaNat", false, "MEDIA_NAT");
        public final static Property RegInt = new Property(14, String.class, "regInt", false, "REG_INT");
        public final static Property PubInt = new Property(15, String.class, "pubInt", false, "PUB_INT");
        public final static Property RegQ = new Property(16, String.class, "regQ", false, "REG_Q");
        public final static Property RtpKeep = new Property(17, String.class, "rtpKeep", false, "RTP_KEEP");
        public final static Property SipNat = new Property(18, String.class, "sipNat", false, "SIP_NAT");
        public final static Property StunUser = new Property(19, String.class, "stunUser", false, "STUN_USER");
        public final static Property StunPass = new Property(20, String.class, "stunPass", false, "STUN_PASS");
        public final static Property StunServer = new Property(21, String.class, "stunServer", false, "STUN_SERVER");
        /**
         * The only primitive property in this entity; its column is NOT NULL and holds 0 or 1, so
         * both bindValues and both readEntity methods handle it without a null check.
         */
        public final static Property DefaultRegister = new Property(22, boolean.class, "defaultRegister", false, "DEFAULT_REGISTER");
    }

    /**
     * Called by DaoSession with that session's own copy of the config, so the identity scope used
     * by this DAO belongs to one session.
     */
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "ACCOUNT" (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order follows the Properties ordinals noted at the end of each line. readEntity
        // reads by position, so a new column must be added at the same place in Properties, both
        // bindValues and both readEntity methods. AUTOINCREMENT keeps SQLite from reusing the id
        // of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"ALIAS\" TEXT," + // 1: alias
                "\"USERNAME\" TEXT," + // 2: username
                "\"PASSWORD\" TEXT," + // 3: password
                "\"DOMAIN\" TEXT," + // 4: domain
                "\"TRANSPORT\" TEXT," + // 5: transport
                "\"ANSWER_MODE\" TEXT," + // 6: answerMode
                "\"AUDIO_CODES\" TEXT," + // 7: audioCodes
                "\"VIDEO_CODES\" TEXT," + // 8: videoCodes
                "\"P_TIME\" TEXT," + // 9: pTime
                "\"OUTBOUND\" TEXT," + // 10: outbound
                "\"OUTBOUND2\" TEXT," + // 11: outbound2
                "\"MEDIA_ENC\" TEXT," + // 12: mediaEnc
                "\"MEDIA_NAT\" TEXT," + // 13: mediaNat
                "\"REG_INT\" TEXT," + // 14: regInt
                "\"PUB_INT\" TEXT," + // 15: pubInt
                "\"REG_Q\" TEXT," + // 16: regQ
                "\"RTP_KEEP\" TEXT," + // 17: rtpKeep
                "\"SIP_NAT\" TEXT," + // 18: sipNat
                "\"STUN_USER\" TEXT," + // 19: stunUser
                "\"STUN_PASS\" TEXT," + // 20: stunPass
                "\"STUN_SERVER\" TEXT," + // 21: stunServer
                "\"DEFAULT_REGISTER\" INTEGER NOT NULL);"); // 22: defaultRegister
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the DROP fails with an SQL error when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement in column order: bind index n holds the property with ordinal
     * n-1, so username (ordinal 2) goes to index 3 and stunServer (ordinal 21) to index 22. The
     * SQLiteStatement overload below does the same work and must be kept identical to this one.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Null fields are skipped rather than bound. Without this clear, a null alias would keep
        // whatever the previously bound entity left at index 2; after it, every unbound index is
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves index 1 NULL, so on insert SQLite assigns the next AUTOINCREMENT row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(2, alias);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }

        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(5, domain);
        }

        String transport = entity.getTransport();
        if (transport != null) {
            stmt.bindString(6, transport);
        }

        String answerMode = entity.getAnswerMode();
        if (answerMode != null) {
            stmt.bindString(7, answerMode);
        }

        String audioCodes = entity.getAudioCodes();
        if (audioCodes != null) {
            stmt.bindString(8, audioCodes);
        }

        String videoCodes = entity.getVideoCodes();
        if (videoCodes != null) {
            stmt.bindString(9, videoCodes);
        }

        String pTime = entity.getPTime();
        if (pTime != null) {
            stmt.bindString(10, pTime);
        }

        String outbound = entity.getOutbound();
        if (outbound != null) {
            stmt.bindString(11, outbound);
        }

        String outbound2 = entity.getOutbound2();
        if (outbound2 != null) {
            stmt.bindString(12, outbound2);
        }

        String mediaEnc = entity.getMediaEnc();
        if (mediaEnc != null) {
            stmt.bindString(13, mediaEnc);
        }

        String mediaNat = entity.getMediaNat();
        if (mediaNat != null) {
            stmt.bindString(14, mediaNat);
        }

        String regInt = entity.getRegInt();
        if (regInt != null) {
            stmt.bindString(15, regInt);
        }

        String pubInt = entity.getPubInt();
        if (pubInt != null) {
            stmt.bindString(16, pubInt);
        }

        String regQ = entity.getRegQ();
        if (regQ != null) {
            stmt.bindString(17, regQ);
        }

        String rtpKeep = entity.getRtpKeep();
        if (rtpKeep != null) {
            stmt.bindString(18, rtpKeep);
        }

        String sipNat = entity.getSipNat();
        if (sipNat != null) {
            stmt.bindString(19, sipNat);
        }

        String stunUser = entity.getStunUser();
        if (stunUser != null) {
            stmt.bindString(20, stunUser);
        }

        String stunPass = entity.getStunPass();
        if (stunPass != null) {
            stmt.bindString(21, stunPass);
        }

        String stunServer = entity.getStunServer();
        if (stunServer != null) {
            stmt.bindString(22, stunServer);
        }
        // Always bound because the column is NOT NULL: true becomes 1 and false becomes 0.
        stmt.bindLong(23, entity.getDefaultRegister() ? 1L : 0L);
    }

    /**
     * The same binding for Android's own SQLiteStatement type, which AbstractDao can hand in
     * instead of greenDAO's DatabaseStatement wrapper. Any change to one overload belongs in the
     * other too.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        // Cleared for the same reason as above: skipped null fields must not inherit an earlier
        // entity's bindings.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(2, alias);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(4, password);
        }

        String domain = entity.getDomain();
        if (domain != null) {
            stmt.bindString(5, domain);
        }

        String transport = entity.getTransport();
        if (transport != null) {
            stmt.bindString(6, transport);
        }

        String answerMode = entity.getAnswerMode();
        if (answerMode != null) {
            stmt.bindString(7, answerMode);
        }

        String audioCodes = entity.getAudioCodes();
        if (audioCodes != null) {
            stmt.bindString(8, audioCodes);
        }

        String videoCodes = entity.getVideoCodes();
        if (videoCodes != null) {
            stmt.bindString(9, videoCodes);
        }

        String pTime = entity.getPTime();
        if (pTime != null) {
            stmt.bindString(10, pTime);
        }

        String outbound = entity.getOutbound();
        if (outbound != null) {
            stmt.bindString(11, outbound);
        }

        String outbound2 = entity.getOutbound2();
        if (outbound2 != null) {
            stmt.bindString(12, outbound2);
        }

        String mediaEnc = entity.getMediaEnc();
        if (mediaEnc != null) {
            stmt.bindString(13, mediaEnc);
        }

        String mediaNat = entity.getMediaNat();
        if (mediaNat != null) {
            stmt.bindString(14, mediaNat);
        }

        String regInt = entity.getRegInt();
        if (regInt != null) {
            stmt.bindString(15, regInt);
        }

        String pubInt = entity.getPubInt();
        if (pubInt != null) {
            stmt.bindString(16, pubInt);
        }

        String regQ = entity.getRegQ();
        if (regQ != null) {
            stmt.bindString(17, regQ);
        }

        String rtpKeep = entity.getRtpKeep();
        if (rtpKeep != null) {
            stmt.bindString(18, rtpKeep);
        }

        String sipNat = entity.getSipNat();
        if (sipNat != null) {
            stmt.bindString(19, sipNat);
        }

        String stunUser = entity.getStunUser();
        if (stunUser != null) {
            stmt.bindString(20, stunUser);
        }

        String stunPass = entity.getStunPass();
        if (stunPass != null) {
            stmt.bindString(21, stunPass);
        }

        String stunServer = entity.getStunServer();
        if (stunServer != null) {
            stmt.bindString(22, stunServer);
        }
        stmt.bindLong(23, entity.getDefaultRegister() ? 1L : 0L);
    }

    /**
     * Reads the primary key from the entity's first column at offset; the isNull check keeps a
     * NULL column from being read as a number and returns null instead.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new Account from the cursor's current row; offset is the index of this entity's
     * first column. With offset 0, column 3 is password; if the entity's columns start after five
     * others in the row (offset 5), password is column 8.
     */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // The 23 values are passed in ordinal order 0 to 22, so this call relies on the Account
        // constructor taking its parameters in that same order. Each text column goes through
        // isNull so SQL NULL stays a Java null.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // alias
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // password
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // domain
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // transport
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // answerMode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // audioCodes
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // videoCodes
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // pTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // outbound
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // outbound2
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mediaEnc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // mediaNat
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // regInt
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // pubInt
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // regQ
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // rtpKeep
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // sipNat
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // stunUser
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // stunPass
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // stunServer
            cursor.getShort(offset + 22) != 0 // defaultRegister
        );
        return entity;
    }

    /**
     * Overwrites every field of an Account that is already held instead of creating a new one,
     * using the same offset rule as the method above.
     */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlias(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDomain(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTransport(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAnswerMode(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAudioCodes(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVideoCodes(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOutbound(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOutbound2(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMediaEnc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMediaNat(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRegInt(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPubInt(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRegQ(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRtpKeep(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSipNat(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setStunUser(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setStunPass(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setStunServer(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // getShort(...) != 0 turns the stored 1 or 0 back into a boolean; no isNull check is
        // needed because the column is NOT NULL.
        entity.setDefaultRegister(cursor.getShort(offset + 22) != 0);
    }

    /**
     * After an insert, writes the row id SQLite assigned into the entity, so hasKey turns true and
     * later updates or deletes by key find the row. The same value is returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Account entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Accepts null: a null entity gives a null key rather than an exception.
     */
    @Override
    public Long getKey(Account entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity; false means the Account has no id yet, for example because it has
     * not been inserted.
     */
    @Override
    public boolean hasKey(Account entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets this DAO write into existing Account objects, as updateKeyAfterInsert
     * and the in-place readEntity do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
