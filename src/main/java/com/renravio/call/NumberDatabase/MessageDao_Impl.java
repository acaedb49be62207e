/*
 * Translates between MessageEntity objects and rows of the MessageEntity table of one
 * RoomDatabase. Writes go through helpers built once in the constructor: three entity adapters and
 * two shared statements that bind values by position, plus a statement compiled per call for the
 * state reset. Each write runs inside its own transaction. Reads borrow a pooled query, bind any
 * arguments, look up every column by name and copy each row into a new MessageEntity. They then
 * close the cursor and release the query in a finally block. Flags are stored as 0 or 1 and byte
 * arrays as blobs.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no mutable state of its own. The six final fields are set once by the constructor, and
 * every method works with local variables plus a cursor or statement it acquires and gives back
 * before returning. A new query added here should follow the same shape: bind arguments from
 * position 1, resolve columns by name and release resources in finally, because the write helpers
 * are shared by every call.
 */
public class MessageDao_Impl implements MessageDao {
    /**
     * The single handle used for transactions, queries and the per-call compiled update. The
     * adapters and shared statements were created against this same instance, so work done through
     * them joins the transactions that the methods below open on it.
     */
    private final RoomDatabase __db;
    /**
     * Holds the INSERT OR REPLACE statement and the code that binds one MessageEntity to its 30
     * markers. Only insertAll in this class uses it, and it passes the whole vararg array at once.
     */
    private final EntityInsertionAdapter __insertionAdapterOfMessageEntity;
    /**
     * Deletes by the messageObjectId value alone, so the other 29 fields of the entity passed in
     * are ignored. Only delete in this class uses it.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessageEntity;
    /**
     * Rewrites all 30 columns of the row whose messageObjectId equals the entity's id. updateAll
     * relies on the per-entity row counts it returns to compute its result.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessageEntity;
    /**
     * Reusable DELETE whose single LIKE argument is filled by deleteAllByNumber. The acquire and
     * release calls around each use hand the compiled statement back so later calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllByNumber;
    /**
     * Same reuse scheme as the single-number delete, but with two LIKE arguments.
     * deleteAllByNumberPare fills them in order: the local number, then the other number.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllByNumberPare;

    /**
     * Only wires the five write helpers to the given database. Each anonymous subclass supplies
     * its SQL in createQuery, and the entity adapters also map entity getters to marker positions
     * in bind. The read methods need nothing from here because they build their queries per call.
     */
    public MessageDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Insertion adapter: for an array it runs its statement once per entity, calling bind
        // before each execution.
        this.__insertionAdapterOfMessageEntity = new EntityInsertionAdapter<MessageEntity>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes marker positions 1 to 30 that bind fills. Adding, removing
                // or reordering a column therefore means changing this list, the number of markers
                // and the bind calls together. OR REPLACE makes a row that clashes with an
                // existing one on a unique or primary-key column overwrite it instead of failing.
                // For example, inserting an entity whose id is already stored replaces every
                // column of the old row.
                return "INSERT OR REPLACE INTO `MessageEntity`(`messageObjectId`,`ad_showInvite`,`hasRead`,`hasSuccessed`,`isInComming`,`showTips`,`add_latitude`,`add_longitude`,`add_name`,`add_vicinity`,`calleeNumber`,`faxFinalStatus`,`faxStatusObjectId`,`fileLocalPath`,`fileRemotePath`,`localMaskNumber`,`smsContent`,`videoURL`,`vidLocalPath`,`vidThumbURL`,`add_thumb`,`mmsContent`,`videoThumb`,`pdf_thumb`,`messageType`,`paid`,`pdf_pageNumber`,`state`,`time`,`videoDuration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Called once per entity during an insert. Positions follow the column list above: 1
            // is the id, 2 to 6 the flags, 7 to 20 the text columns, 21 to 24 the blobs and 25 to
            // 30 the numeric fields.
            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
                // Nullable values take one of two paths. A Java null becomes an explicit SQL NULL
                // through bindNull, and anything else goes through bindString, so bindString never
                // sees null. A null id is stored as NULL, which the delete and update adapters
                // cannot match later because their = test is never true for NULL.
                if (value.getMessageObjectId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMessageObjectId());
                }
                final int _tmp;
                // SQLite has no boolean type, so each flag is written as the integer 1 for true
                // and 0 for false. The readers below turn any nonzero value back into true, and
                // findAllUnreadMessages depends on false being stored as exactly 0.
                _tmp = value.isAd_showInvite() ? 1 : 0;
                stmt.bindLong(2, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isHasRead() ? 1 : 0;
                stmt.bindLong(3, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isHasSuccessed() ? 1 : 0;
                stmt.bindLong(4, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isInComming() ? 1 : 0;
                stmt.bindLong(5, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isShowTips() ? 1 : 0;
                stmt.bindLong(6, _tmp_4);
                // Latitude and longitude are kept as text and bound exactly as the strings the
                // entity holds, so no numeric rounding or formatting happens on the way into the
                // database.
                if (value.getAdd_latitude() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getAdd_latitude());
                }
                if (value.getAdd_longitude() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAdd_longitude());
                }
                if (value.getAdd_name() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAdd_name());
                }
                if (value.getAdd_vicinity() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAdd_vicinity());
                }
                // calleeNumber, bound at position 11, is the second column that the paired-number
                // queries and deletes match with LIKE. The exact text stored here is what those
                // patterns are compared against.
                if (value.getCalleeNumber() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getCalleeNumber());
                }
                if (value.getFaxFinalStatus() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getFaxFinalStatus());
                }
                if (value.getFaxStatusObjectId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getFaxStatusObjectId());
                }
                if (value.getFileLocalPath() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getFileLocalPath());
                }
                if (value.getFileRemotePath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFileRemotePath());
                }
                // localMaskNumber at position 16 is the column that every number-based query and
                // delete in this class filters on first. A null here stores NULL, which no LIKE
                // pattern matches, so such a row never turns up in those lookups.
                if (value.getLocalMaskNumber() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getLocalMaskNumber());
                }
                // smsContent is plain text. getAllContains searches it with a substring pattern
                // and findAllMMSWithoutData requires it to be non-NULL, so storing null here keeps
                // a row out of both results.
                if (value.getSmsContent() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getSmsContent());
                }
                if (value.getVideoURL() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getVideoURL());
                }
                if (value.getVidLocalPath() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getVidLocalPath());
                }
                if (value.getVidThumbURL() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getVidThumbURL());
                }
                // The four byte-array fields go in as blobs through bindBlob. A null array stores
                // NULL, which is what findAllMMSWithoutData tests for on the mmsContent column.
                if (value.getAdd_thumb() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindBlob(21, value.getAdd_thumb());
                }
                if (value.getMmsContent() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindBlob(22, value.getMmsContent());
                }
                if (value.getVideoThumb() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindBlob(23, value.getVideoThumb());
                }
                if (value.getPdf_thumb() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindBlob(24, value.getPdf_thumb());
                }
                // The primitive fields cannot be null, so they are bound without a null check. The
                // int values widen to long for bindLong, which keeps them exact.
                stmt.bindLong(25, value.getMessageType());
                stmt.bindLong(26, value.getPaid());
                stmt.bindLong(27, value.getPdf_pageNumber());
                stmt.bindLong(28, value.getState());
                // time is already a long and is stored as a 64-bit integer.
                // findAllByNumberNonInvite and findAllByNumberPare sort by this column, so the
                // values written here decide message order in their results.
                stmt.bindLong(29, value.getTime());
                // The float duration widens to double for storage, and reading it back with
                // getFloat narrows it again. Every float converts to double exactly, so a value
                // such as 12.5f comes back unchanged.
                stmt.bindDouble(30, value.getVideoDuration());
            }
        };
        // Deletion adapter: handle runs its DELETE once for one entity and reports how many rows
        // went away. The delete method below does not use that count.
        this.__deletionAdapterOfMessageEntity = new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
            @Override
            public String createQuery() {
                // Exact equality on the id. An entity whose id is absent or null removes no rows
                // and raises no error.
                return "DELETE FROM `MessageEntity` WHERE `messageObjectId` = ?";
            }

            // Binds only the key, so a caller may pass an entity built from nothing but the right
            // messageObjectId.
            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
                if (value.getMessageObjectId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMessageObjectId());
                }
            }
        };
        // Update adapter: for each entity it runs one UPDATE and returns the number of rows
        // changed. handleMultiple in updateAll sums these per-entity counts.
        this.__updateAdapterOfMessageEntity = new EntityDeletionOrUpdateAdapter<MessageEntity>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint violation stops this statement, undoes its partial
                // change and throws. updateAll runs it inside a transaction that then never
                // reaches setTransactionSuccessful, so earlier updates in the same batch are
                // rolled back too. There are 31 markers: the 30 SET values in insert order, then
                // the key in the WHERE clause.
                return "UPDATE OR ABORT `MessageEntity` SET `messageObjectId` = ?,`ad_showInvite` = ?,`hasRead` = ?,`hasSuccessed` = ?,`isInComming` = ?,`showTips` = ?,`add_latitude` = ?,`add_longitude` = ?,`add_name` = ?,`add_vicinity` = ?,`calleeNumber` = ?,`faxFinalStatus` = ?,`faxStatusObjectId` = ?,`fileLocalPath` = ?,`fileRemotePath` = ?,`localMaskNumber` = ?,`smsContent` = ?,`videoURL` = ?,`vidLocalPath` = ?,`vidThumbURL` = ?,`add_thumb` = ?,`mmsContent` = ?,`videoThumb` = ?,`pdf_thumb` = ?,`messageType` = ?,`paid` = ?,`pdf_pageNumber` = ?,`state` = ?,`time` = ?,`videoDuration` = ? WHERE `messageObjectId` = ?";
            }

            // Positions 1 to 30 are filled exactly as the insert adapter fills them, so both bind
            // methods must be changed together whenever a column is added or moved.
            @Override
            public void bind(SupportSQLiteStatement stmt, MessageEntity value) {
                if (value.getMessageObjectId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getMessageObjectId());
                }
                // Same flag encoding as the insert adapter, so a row written by either path reads
                // back the same way.
                final int _tmp;
                _tmp = value.isAd_showInvite() ? 1 : 0;
                stmt.bindLong(2, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isHasRead() ? 1 : 0;
                stmt.bindLong(3, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isHasSuccessed() ? 1 : 0;
                stmt.bindLong(4, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isInComming() ? 1 : 0;
                stmt.bindLong(5, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isShowTips() ? 1 : 0;
                stmt.bindLong(6, _tmp_4);
                // Every column is overwritten, so a text field left null in the entity replaces
                // whatever was stored with NULL. To change one field, first load the full entity,
                // set that field, then pass it here.
                if (value.getAdd_latitude() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getAdd_latitude());
                }
                if (value.getAdd_longitude() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAdd_longitude());
                }
                if (value.getAdd_name() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAdd_name());
                }
                if (value.getAdd_vicinity() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAdd_vicinity());
                }
                if (value.getCalleeNumber() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getCalleeNumber());
                }
                if (value.getFaxFinalStatus() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getFaxFinalStatus());
                }
                if (value.getFaxStatusObjectId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getFaxStatusObjectId());
                }
                if (value.getFileLocalPath() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getFileLocalPath());
                }
                if (value.getFileRemotePath() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getFileRemotePath());
                }
                if (value.getLocalMaskNumber() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getLocalMaskNumber());
                }
                if (value.getSmsContent() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getSmsContent());
                }
                if (value.getVideoURL() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getVideoURL());
                }
                if (value.getVidLocalPath() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getVidLocalPath());
                }
                if (value.getVidThumbURL() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getVidThumbURL());
                }
                // Blob positions 21 to 24 mirror the insert adapter's. A null array clears the
                // stored blob to NULL instead of leaving the old bytes in place.
                if (value.getAdd_thumb() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindBlob(21, value.getAdd_thumb());
                }
                if (value.getMmsContent() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindBlob(22, value.getMmsContent());
                }
                if (value.getVideoThumb() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindBlob(23, value.getVideoThumb());
                }
                if (value.getPdf_thumb() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindBlob(24, value.getPdf_thumb());
                }
                // The numeric fields are also written unconditionally, so an entity whose int
                // fields still hold Java's default 0 stores 0 over the previous values.
                stmt.bindLong(25, value.getMessageType());
                stmt.bindLong(26, value.getPaid());
                stmt.bindLong(27, value.getPdf_pageNumber());
                stmt.bindLong(28, value.getState());
                stmt.bindLong(29, value.getTime());
                stmt.bindDouble(30, value.getVideoDuration());
                // Position 31 is the WHERE key, taken from the same getter as position 1, so the
                // id is rewritten with its own value and cannot be changed through this adapter.
                // Example: an entity with id a updates the row with id a. If no such row exists,
                // the statement changes 0 rows and inserts nothing.
                if (value.getMessageObjectId() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindString(31, value.getMessageObjectId());
                }
            }
        };
        // Shared DELETE for all rows of one local number pattern. SharedSQLiteStatement manages
        // reuse of the compiled statement through acquire and release.
        this.__preparedStmtOfDeleteAllByNumber = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // LIKE compares the whole value, ignores case for ASCII letters and treats % and _
                // in the argument as wildcards. Example: argument 555 deletes rows whose
                // localMaskNumber is exactly 555, while 555% would also delete 5551234. A NULL
                // argument makes the test NULL and deletes nothing.
                final String _query = "DELETE FROM MessageEntity WHERE localMaskNumber LIKE ?";
                return _query;
            }
        };
        // Narrows the delete to one pair of numbers; both patterns must match in the same row.
        this.__preparedStmtOfDeleteAllByNumberPare = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The markers are positional: the first is the pattern for localMaskNumber and the
                // second the pattern for calleeNumber. Swapping the arguments deletes a different
                // set of rows.
                final String _query = "DELETE FROM MessageEntity WHERE localMaskNumber LIKE ? AND calleeNumber LIKE ?";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces every entity in one transaction. If any insert throws,
     * setTransactionSuccessful is skipped, endTransaction rolls the whole batch back and the
     * exception reaches the caller. An empty argument list runs an empty transaction and changes
     * nothing. A null element fails inside bind when its getters are called.
     */
    @Override
    public void insertAll(MessageEntity... messages) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfMessageEntity.insert(messages);
            // Marking success must come after the last insert, because endTransaction then
            // commits. Without this call, the finally block would roll back rows that were written
            // without error.
            __db.setTransactionSuccessful();
        } finally {
            // Runs on every path, so the transaction is closed when this method exits, whether the
            // batch committed or threw.
            __db.endTransaction();
        }
    }

    /**
     * Removes the row whose messageObjectId equals the entity's, inside a transaction. The
     * affected-row count from handle is not passed back to the caller.
     */
    @Override
    public void delete(MessageEntity message) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfMessageEntity.handle(message);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the total number of rows changed across all entities. Example: three entities of
     * which two ids exist returns 2. A constraint failure in any one of them throws and rolls back
     * all three, so no partial batch remains applied.
     */
    @Override
    public int updateAll(MessageEntity... messages) {
        __db.beginTransaction();
        try {
            // _total starts at 0 and takes the summed count from handleMultiple in one step, so an
            // empty argument list returns 0.
            int _total = 0;
            _total += __updateAdapterOfMessageEntity.handleMultiple(messages);
            // The count is returned from inside try, but the finally block runs first, so
            // endTransaction commits before the caller sees the number.
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes all rows whose localMaskNumber matches the argument as a LIKE pattern. The delete is
     * wrapped in its own transaction, which commits only after it finishes without an exception.
     */
    @Override
    public void deleteAllByNumber(String localNumber) {
        // The shared statement is acquired before the transaction and released in finally after
        // endTransaction. That way it is handed back even when the delete throws, and the next
        // call can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByNumber.acquire();
        __db.beginTransaction();
        try {
            // Parameter positions start at 1, not 0. A null argument binds NULL, and since LIKE
            // NULL is never true, no row is deleted.
            int _argIndex = 1;
            if (localNumber == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, localNumber);
            }
            // executeUpdateDelete returns the number of rows removed, but this method does not use
            // it.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes last, so the statement goes back to the shared slot only after the
            // transaction is closed.
            __preparedStmtOfDeleteAllByNumber.release(_stmt);
        }
    }

    /**
     * Removes the rows linking one local number pattern to one other number pattern; rows of the
     * same local number with any other calleeNumber stay. Example: arguments 100 and 200 delete
     * rows with localMaskNumber 100 and calleeNumber 200 but keep a row with 100 and 300.
     */
    @Override
    public void deleteAllByNumberPare(String localNumber, String strNumber) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByNumberPare.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            if (localNumber == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, localNumber);
            }
            // The second argument goes to position 2, the calleeNumber pattern. If either argument
            // is null, its test yields NULL and the delete removes nothing.
            _argIndex = 2;
            if (strNumber == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, strNumber);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Handed back after the transaction ends, as in deleteAllByNumber, and also when an
            // exception is on its way out.
            __preparedStmtOfDeleteAllByNumberPare.release(_stmt);
        }
    }

    /**
     * Reads every row of the table with no filter and no ORDER BY, so list order is whatever
     * SQLite returns. An empty table yields an empty list, never null.
     */
    @Override
    public List<MessageEntity> getAll() {
        final String _sql = "SELECT * FROM MessageEntity";
        // Borrows a pooled query object sized for zero arguments. The finally block releases it
        // back to Room's pool, so nothing may hold on to it after this method returns.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The cursor returned here is what the finally block closes. It is opened before try, so
        // every later step that can fail while reading sits inside try.
        Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once by name rather than assumed from SELECT *, so
            // the mapping still works if the table's column order differs. getColumnIndexOrThrow
            // throws IllegalArgumentException when a column is missing, and the cursor is still
            // closed on the way out.
            final int _cursorIndexOfMessageObjectId = _cursor.getColumnIndexOrThrow("messageObjectId");
            final int _cursorIndexOfAdShowInvite = _cursor.getColumnIndexOrThrow("ad_showInvite");
            final int _cursorIndexOfHasRead = _cursor.getColumnIndexOrThrow("hasRead");
            final int _cursorIndexOfHasSuccessed = _cursor.getColumnIndexOrThrow("hasSuccessed");
            final int _cursorIndexOfIsInComming = _cursor.getColumnIndexOrThrow("isInComming");
            final int _cursorIndexOfShowTips = _cursor.getColumnIndexOrThrow("showTips");
            final int _cursorIndexOfAddLatitude = _cursor.getColumnIndexOrThrow("add_latitude");
            final int _cursorIndexOfAddLongitude = _cursor.getColumnIndexOrThrow("add_longitude");
            final int _cursorIndexOfAddName = _cursor.getColumnIndexOrThrow("add_name");
            final int _cursorIndexOfAddVicinity = _cursor.getColumnIndexOrThrow("add_vicinity");
            final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
            final int _cursorIndexOfFaxFinalStatus = _cursor.getColumnIndexOrThrow("faxFinalStatus");
            final int _cursorIndexOfFaxStatusObjectId = _cursor.getColumnIndexOrThrow("faxStatusObjectId");
            final int _cursorIndexOfFileLocalPath = _cursor.getColumnIndexOrThrow("fileLocalPath");
            final int _cursorIndexOfFileRemotePath = _cursor.getColumnIndexOrThrow("fileRemotePath");
            final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
            final int _cursorIndexOfSmsContent = _cursor.getColumnIndexOrThrow("smsContent");
            final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
            final int _cursorIndexOfVidLocalPath = _cursor.getColumnIndexOrThrow("vidLocalPath");
            final int _cursorIndexOfVidThumbURL = _cursor.getColumnIndexOrThrow("vidThumbURL");
            final int _cursorIndexOfAddThumb = _cursor.getColumnIndexOrThrow("add_thumb");
            final int _cursorIndexOfMmsContent = _cursor.getColumnIndexOrThrow("mmsContent");
            final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
            final int _cursorIndexOfPdfThumb = _cursor.getColumnIndexOrThrow("pdf_thumb");
            final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            final int _cursorIndexOfPaid = _cursor.getColumnIndexOrThrow("paid");
            final int _cursorIndexOfPdfPageNumber = _cursor.getColumnIndexOrThrow("pdf_pageNumber");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            // Sizes the list from the cursor's row count so it does not have to grow while rows
            // are added.
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            // moveToNext starts before the first row and returns false after the last, so each row
            // is visited once and a zero-row cursor skips the loop entirely.
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                final String _tmpMessageObjectId;
                // The id is read first because MessageEntity's constructor takes it; every other
                // column is applied afterwards through its setter.
                _tmpMessageObjectId = _cursor.getString(_cursorIndexOfMessageObjectId);
                _item = new MessageEntity(_tmpMessageObjectId);
                final boolean _tmpAd_showInvite;
                final int _tmp;
                // Each flag is read as an int and compared with 0. A stored 1 gives true, 0 gives
                // false, and any other nonzero value such as 5 also gives true, which a later save
                // rewrites as 1.
                _tmp = _cursor.getInt(_cursorIndexOfAdShowInvite);
                _tmpAd_showInvite = _tmp != 0;
                _item.setAd_showInvite(_tmpAd_showInvite);
                final boolean _tmpHasRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasRead);
                _tmpHasRead = _tmp_1 != 0;
                _item.setHasRead(_tmpHasRead);
                final boolean _tmpHasSuccessed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasSuccessed);
                _tmpHasSuccessed = _tmp_2 != 0;
                _item.setHasSuccessed(_tmpHasSuccessed);
                final boolean _tmpIsInComming;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInComming);
                _tmpIsInComming = _tmp_3 != 0;
                _item.setInComming(_tmpIsInComming);
                final boolean _tmpShowTips;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowTips);
                _tmpShowTips = _tmp_4 != 0;
                _item.setShowTips(_tmpShowTips);
                final String _tmpAdd_latitude;
                // Text columns are copied as strings with no parsing, so the location fields come
                // back exactly as they were written.
                _tmpAdd_latitude = _cursor.getString(_cursorIndexOfAddLatitude);
                _item.setAdd_latitude(_tmpAdd_latitude);
                final String _tmpAdd_longitude;
                _tmpAdd_longitude = _cursor.getString(_cursorIndexOfAddLongitude);
                _item.setAdd_longitude(_tmpAdd_longitude);
                final String _tmpAdd_name;
                _tmpAdd_name = _cursor.getString(_cursorIndexOfAddName);
                _item.setAdd_name(_tmpAdd_name);
                final String _tmpAdd_vicinity;
                _tmpAdd_vicinity = _cursor.getString(_cursorIndexOfAddVicinity);
                _item.setAdd_vicinity(_tmpAdd_vicinity);
                final String _tmpCalleeNumber;
                _tmpCalleeNumber = _cursor.getString(_cursorIndexOfCalleeNumber);
                _item.setCalleeNumber(_tmpCalleeNumber);
                final String _tmpFaxFinalStatus;
                _tmpFaxFinalStatus = _cursor.getString(_cursorIndexOfFaxFinalStatus);
                _item.setFaxFinalStatus(_tmpFaxFinalStatus);
                final String _tmpFaxStatusObjectId;
                _tmpFaxStatusObjectId = _cursor.getString(_cursorIndexOfFaxStatusObjectId);
                _item.setFaxStatusObjectId(_tmpFaxStatusObjectId);
                final String _tmpFileLocalPath;
                _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
                _item.setFileLocalPath(_tmpFileLocalPath);
                final String _tmpFileRemotePath;
                _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
                _item.setFileRemotePath(_tmpFileRemotePath);
                final String _tmpLocalMaskNumber;
                _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
                _item.setLocalMaskNumber(_tmpLocalMaskNumber);
                final String _tmpSmsContent;
                _tmpSmsContent = _cursor.getString(_cursorIndexOfSmsContent);
                _item.setSmsContent(_tmpSmsContent);
                final String _tmpVideoURL;
                _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
                _item.setVideoURL(_tmpVideoURL);
                final String _tmpVidLocalPath;
                _tmpVidLocalPath = _cursor.getString(_cursorIndexOfVidLocalPath);
                _item.setVidLocalPath(_tmpVidLocalPath);
                final String _tmpVidThumbURL;
                _tmpVidThumbURL = _cursor.getString(_cursorIndexOfVidThumbURL);
                _item.setVidThumbURL(_tmpVidThumbURL);
                final byte[] _tmpAdd_thumb;
                // Blob columns come back as byte arrays and go straight to the entity's setters.
                _tmpAdd_thumb = _cursor.getBlob(_cursorIndexOfAddThumb);
                _item.setAdd_thumb(_tmpAdd_thumb);
                final byte[] _tmpMmsContent;
                _tmpMmsContent = _cursor.getBlob(_cursorIndexOfMmsContent);
                _item.setMmsContent(_tmpMmsContent);
                final byte[] _tmpVideoThumb;
                _tmpVideoThumb = _cursor.getBlob(_cursorIndexOfVideoThumb);
                _item.setVideoThumb(_tmpVideoThumb);
                final byte[] _tmpPdf_thumb;
                _tmpPdf_thumb = _cursor.getBlob(_cursorIndexOfPdfThumb);
                _item.setPdf_thumb(_tmpPdf_thumb);
                final int _tmpMessageType;
                // Numeric columns use the getter matching the Java field width: getInt for the int
                // fields, getLong for time and getFloat for the duration.
                _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                _item.setMessageType(_tmpMessageType);
                final int _tmpPaid;
                _tmpPaid = _cursor.getInt(_cursorIndexOfPaid);
                _item.setPaid(_tmpPaid);
                final int _tmpPdf_pageNumber;
                _tmpPdf_pageNumber = _cursor.getInt(_cursorIndexOfPdfPageNumber);
                _item.setPdf_pageNumber(_tmpPdf_pageNumber);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _item.setState(_tmpState);
                final long _tmpTime;
                // time is read as a long so values beyond the int range survive; reading it with
                // getInt would cut them.
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final float _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getFloat(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpVideoDuration);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, so the query goes back to the
            // pool only after nothing reads through it. Both steps run even when mapping a row
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns rows with messageType 1 whose smsContent contains the search text anywhere, ignoring
     * ASCII case. Example: searching hel matches Hello there and shell. An empty search string
     * matches every type-1 row with non-NULL smsContent, and a null search string matches nothing.
     */
    @Override
    public List<MessageEntity> getAllContains(String searchedString) {
        // The argument is wrapped in % on both sides by SQL concatenation, so the search text
        // stays a bound value instead of becoming part of the SQL text. Any % or _ in the search
        // text still acts as a wildcard inside the pattern.
        final String _sql = "SELECT * FROM MessageEntity WHERE smsContent LIKE '%' || ? || '%'  AND messageType==1";
        // Acquired with room for one argument, matching the single marker in the text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (searchedString == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, searchedString);
        }
        Cursor _cursor = __db.query(_statement);
        try {
            // Column lookup and row copying repeat getAll's steps for this filtered result. A
            // change to the entity's columns has to be made in every read method here.
            final int _cursorIndexOfMessageObjectId = _cursor.getColumnIndexOrThrow("messageObjectId");
            final int _cursorIndexOfAdShowInvite = _cursor.getColumnIndexOrThrow("ad_showInvite");
            final int _cursorIndexOfHasRead = _cursor.getColumnIndexOrThrow("hasRead");
            final int _cursorIndexOfHasSuccessed = _cursor.getColumnIndexOrThrow("hasSuccessed");
            final int _cursorIndexOfIsInComming = _cursor.getColumnIndexOrThrow("isInComming");
            final int _cursorIndexOfShowTips = _cursor.getColumnIndexOrThrow("showTips");
            final int _cursorIndexOfAddLatitude = _cursor.getColumnIndexOrThrow("add_latitude");
            final int _cursorIndexOfAddLongitude = _cursor.getColumnIndexOrThrow("add_longitude");
            final int _cursorIndexOfAddName = _cursor.getColumnIndexOrThrow("add_name");
            final int _cursorIndexOfAddVicinity = _cursor.getColumnIndexOrThrow("add_vicinity");
            final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
            final int _cursorIndexOfFaxFinalStatus = _cursor.getColumnIndexOrThrow("faxFinalStatus");
            final int _cursorIndexOfFaxStatusObjectId = _cursor.getColumnIndexOrThrow("faxStatusObjectId");
            final int _cursorIndexOfFileLocalPath = _cursor.getColumnIndexOrThrow("fileLocalPath");
            final int _cursorIndexOfFileRemotePath = _cursor.getColumnIndexOrThrow("fileRemotePath");
            final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
            final int _cursorIndexOfSmsContent = _cursor.getColumnIndexOrThrow("smsContent");
            final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
            final int _cursorIndexOfVidLocalPath = _cursor.getColumnIndexOrThrow("vidLocalPath");
            final int _cursorIndexOfVidThumbURL = _cursor.getColumnIndexOrThrow("vidThumbURL");
            final int _cursorIndexOfAddThumb = _cursor.getColumnIndexOrThrow("add_thumb");
            final int _cursorIndexOfMmsContent = _cursor.getColumnIndexOrThrow("mmsContent");
            final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
            final int _cursorIndexOfPdfThumb = _cursor.getColumnIndexOrThrow("pdf_thumb");
            final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            final int _cursorIndexOfPaid = _cursor.getColumnIndexOrThrow("paid");
            final int _cursorIndexOfPdfPageNumber = _cursor.getColumnIndexOrThrow("pdf_pageNumber");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                final String _tmpMessageObjectId;
                _tmpMessageObjectId = _cursor.getString(_cursorIndexOfMessageObjectId);
                _item = new MessageEntity(_tmpMessageObjectId);
                final boolean _tmpAd_showInvite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAdShowInvite);
                _tmpAd_showInvite = _tmp != 0;
                _item.setAd_showInvite(_tmpAd_showInvite);
                final boolean _tmpHasRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasRead);
                _tmpHasRead = _tmp_1 != 0;
                _item.setHasRead(_tmpHasRead);
                final boolean _tmpHasSuccessed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasSuccessed);
                _tmpHasSuccessed = _tmp_2 != 0;
                _item.setHasSuccessed(_tmpHasSuccessed);
                final boolean _tmpIsInComming;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInComming);
                _tmpIsInComming = _tmp_3 != 0;
                _item.setInComming(_tmpIsInComming);
                final boolean _tmpShowTips;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowTips);
                _tmpShowTips = _tmp_4 != 0;
                _item.setShowTips(_tmpShowTips);
                final String _tmpAdd_latitude;
                _tmpAdd_latitude = _cursor.getString(_cursorIndexOfAddLatitude);
                _item.setAdd_latitude(_tmpAdd_latitude);
                final String _tmpAdd_longitude;
                _tmpAdd_longitude = _cursor.getString(_cursorIndexOfAddLongitude);
                _item.setAdd_longitude(_tmpAdd_longitude);
                final String _tmpAdd_name;
                _tmpAdd_name = _cursor.getString(_cursorIndexOfAddName);
                _item.setAdd_name(_tmpAdd_name);
                final String _tmpAdd_vicinity;
                _tmpAdd_vicinity = _cursor.getString(_cursorIndexOfAddVicinity);
                _item.setAdd_vicinity(_tmpAdd_vicinity);
                final String _tmpCalleeNumber;
                _tmpCalleeNumber = _cursor.getString(_cursorIndexOfCalleeNumber);
                _item.setCalleeNumber(_tmpCalleeNumber);
                final String _tmpFaxFinalStatus;
                _tmpFaxFinalStatus = _cursor.getString(_cursorIndexOfFaxFinalStatus);
                _item.setFaxFinalStatus(_tmpFaxFinalStatus);
                final String _tmpFaxStatusObjectId;
                _tmpFaxStatusObjectId = _cursor.getString(_cursorIndexOfFaxStatusObjectId);
                _item.setFaxStatusObjectId(_tmpFaxStatusObjectId);
                final String _tmpFileLocalPath;
                _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
                _item.setFileLocalPath(_tmpFileLocalPath);
                final String _tmpFileRemotePath;
                _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
                _item.setFileRemotePath(_tmpFileRemotePath);
                final String _tmpLocalMaskNumber;
                _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
                _item.setLocalMaskNumber(_tmpLocalMaskNumber);
                final String _tmpSmsContent;
                _tmpSmsContent = _cursor.getString(_cursorIndexOfSmsContent);
                _item.setSmsContent(_tmpSmsContent);
                final String _tmpVideoURL;
                _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
                _item.setVideoURL(_tmpVideoURL);
                final String _tmpVidLocalPath;
                _tmpVidLocalPath = _cursor.getString(_cursorIndexOfVidLocalPath);
                _item.setVidLocalPath(_tmpVidLocalPath);
                final String _tmpVidThumbURL;
                _tmpVidThumbURL = _cursor.getString(_cursorIndexOfVidThumbURL);
                _item.setVidThumbURL(_tmpVidThumbURL);
                final byte[] _tmpAdd_thumb;
                _tmpAdd_thumb = _cursor.getBlob(_cursorIndexOfAddThumb);
                _item.setAdd_thumb(_tmpAdd_thumb);
                final byte[] _tmpMmsContent;
                _tmpMmsContent = _cursor.getBlob(_cursorIndexOfMmsContent);
                _item.setMmsContent(_tmpMmsContent);
                final byte[] _tmpVideoThumb;
                _tmpVideoThumb = _cursor.getBlob(_cursorIndexOfVideoThumb);
                _item.setVideoThumb(_tmpVideoThumb);
                final byte[] _tmpPdf_thumb;
                _tmpPdf_thumb = _cursor.getBlob(_cursorIndexOfPdfThumb);
                _item.setPdf_thumb(_tmpPdf_thumb);
                final int _tmpMessageType;
                _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                _item.setMessageType(_tmpMessageType);
                final int _tmpPaid;
                _tmpPaid = _cursor.getInt(_cursorIndexOfPaid);
                _item.setPaid(_tmpPaid);
                final int _tmpPdf_pageNumber;
                _tmpPdf_pageNumber = _cursor.getInt(_cursorIndexOfPdfPageNumber);
                _item.setPdf_pageNumber(_tmpPdf_pageNumber);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _item.setState(_tmpState);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final float _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getFloat(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpVideoDuration);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Fetches the rows whose messageObjectId is exactly one of the given ids, using an IN list
     * sized to the input. Results follow SQLite's order, not the input order, and an id given
     * twice still returns its row once. Ids that are not stored are simply absent. A null list
     * throws NullPointerException at size().
     */
    @Override
    public List<MessageEntity> loadAllByMessageObjectIds(List<String> messageObjectIds) {
        // The SQL is assembled at call time because the number of markers depends on the input.
        // Example: three ids give SELECT * FROM MessageEntity WHERE messageObjectId IN (?,?,?). An
        // empty list leaves IN (), which SQLite accepts and which matches no rows.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM MessageEntity WHERE messageObjectId IN (");
        // The size is read once and used for both the marker count and the argument count, so the
        // list must not change while this method runs.
        final int _inputSize = messageObjectIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The count is 0 + size because no fixed markers come before the IN list, so the argument
        // count equals the list size. The number of ids is bounded by SQLite's maximum number of
        // host parameters.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binds ids in iteration order to positions 1, 2, 3 and so on. A null element binds NULL,
        // which IN never matches, so it adds no row.
        for (String _item : messageObjectIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            // The index advances for every element, null or not, keeping each marker aligned with
            // its list position.
            _argIndex ++;
        }
        // Runs only after all markers are bound. The row variable below is named _item_1 because
        // _item is already the loop variable of the binding loop above.
        Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfMessageObjectId = _cursor.getColumnIndexOrThrow("messageObjectId");
            final int _cursorIndexOfAdShowInvite = _cursor.getColumnIndexOrThrow("ad_showInvite");
            final int _cursorIndexOfHasRead = _cursor.getColumnIndexOrThrow("hasRead");
            final int _cursorIndexOfHasSuccessed = _cursor.getColumnIndexOrThrow("hasSuccessed");
            final int _cursorIndexOfIsInComming = _cursor.getColumnIndexOrThrow("isInComming");
            final int _cursorIndexOfShowTips = _cursor.getColumnIndexOrThrow("showTips");
            final int _cursorIndexOfAddLatitude = _cursor.getColumnIndexOrThrow("add_latitude");
            final int _cursorIndexOfAddLongitude = _cursor.getColumnIndexOrThrow("add_longitude");
            final int _cursorIndexOfAddName = _cursor.getColumnIndexOrThrow("add_name");
            final int _cursorIndexOfAddVicinity = _cursor.getColumnIndexOrThrow("add_vicinity");
            final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
            final int _cursorIndexOfFaxFinalStatus = _cursor.getColumnIndexOrThrow("faxFinalStatus");
            final int _cursorIndexOfFaxStatusObjectId = _cursor.getColumnIndexOrThrow("faxStatusObjectId");
            final int _cursorIndexOfFileLocalPath = _cursor.getColumnIndexOrThrow("fileLocalPath");
            final int _cursorIndexOfFileRemotePath = _cursor.getColumnIndexOrThrow("fileRemotePath");
            final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
            final int _cursorIndexOfSmsContent = _cursor.getColumnIndexOrThrow("smsContent");
            final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
            final int _cursorIndexOfVidLocalPath = _cursor.getColumnIndexOrThrow("vidLocalPath");
            final int _cursorIndexOfVidThumbURL = _cursor.getColumnIndexOrThrow("vidThumbURL");
            final int _cursorIndexOfAddThumb = _cursor.getColumnIndexOrThrow("add_thumb");
            final int _cursorIndexOfMmsContent = _cursor.getColumnIndexOrThrow("mmsContent");
            final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
            final int _cursorIndexOfPdfThumb = _cursor.getColumnIndexOrThrow("pdf_thumb");
            final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            final int _cursorIndexOfPaid = _cursor.getColumnIndexOrThrow("paid");
            final int _cursorIndexOfPdfPageNumber = _cursor.getColumnIndexOrThrow("pdf_pageNumber");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item_1;
                final String _tmpMessageObjectId;
                _tmpMessageObjectId = _cursor.getString(_cursorIndexOfMessageObjectId);
                _item_1 = new MessageEntity(_tmpMessageObjectId);
                final boolean _tmpAd_showInvite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAdShowInvite);
                _tmpAd_showInvite = _tmp != 0;
                _item_1.setAd_showInvite(_tmpAd_showInvite);
                final boolean _tmpHasRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasRead);
                _tmpHasRead = _tmp_1 != 0;
                _item_1.setHasRead(_tmpHasRead);
                final boolean _tmpHasSuccessed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasSuccessed);
                _tmpHasSuccessed = _tmp_2 != 0;
                _item_1.setHasSuccessed(_tmpHasSuccessed);
                final boolean _tmpIsInComming;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInComming);
                _tmpIsInComming = _tmp_3 != 0;
                _item_1.setInComming(_tmpIsInComming);
                final boolean _tmpShowTips;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowTips);
                _tmpShowTips = _tmp_4 != 0;
                _item_1.setShowTips(_tmpShowTips);
                final String _tmpAdd_latitude;
                _tmpAdd_latitude = _cursor.getString(_cursorIndexOfAddLatitude);
                _item_1.setAdd_latitude(_tmpAdd_latitude);
                final String _tmpAdd_longitude;
                _tmpAdd_longitude = _cursor.getString(_cursorIndexOfAddLongitude);
                _item_1.setAdd_longitude(_tmpAdd_longitude);
                final String _tmpAdd_name;
                _tmpAdd_name = _cursor.getString(_cursorIndexOfAddName);
                _item_1.setAdd_name(_tmpAdd_name);
                final String _tmpAdd_vicinity;
                _tmpAdd_vicinity = _cursor.getString(_cursorIndexOfAddVicinity);
                _item_1.setAdd_vicinity(_tmpAdd_vicinity);
                final String _tmpCalleeNumber;
                _tmpCalleeNumber = _cursor.getString(_cursorIndexOfCalleeNumber);
                _item_1.setCalleeNumber(_tmpCalleeNumber);
                final String _tmpFaxFinalStatus;
                _tmpFaxFinalStatus = _cursor.getString(_cursorIndexOfFaxFinalStatus);
                _item_1.setFaxFinalStatus(_tmpFaxFinalStatus);
                final String _tmpFaxStatusObjectId;
                _tmpFaxStatusObjectId = _cursor.getString(_cursorIndexOfFaxStatusObjectId);
                _item_1.setFaxStatusObjectId(_tmpFaxStatusObjectId);
                final String _tmpFileLocalPath;
                _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
                _item_1.setFileLocalPath(_tmpFileLocalPath);
                final String _tmpFileRemotePath;
                _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
                _item_1.setFileRemotePath(_tmpFileRemotePath);
                final String _tmpLocalMaskNumber;
                _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
                _item_1.setLocalMaskNumber(_tmpLocalMaskNumber);
                final String _tmpSmsContent;
                _tmpSmsContent = _cursor.getString(_cursorIndexOfSmsContent);
                _item_1.setSmsContent(_tmpSmsContent);
                final String _tmpVideoURL;
                _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
                _item_1.setVideoURL(_tmpVideoURL);
                final String _tmpVidLocalPath;
                _tmpVidLocalPath = _cursor.getString(_cursorIndexOfVidLocalPath);
                _item_1.setVidLocalPath(_tmpVidLocalPath);
                final String _tmpVidThumbURL;
                _tmpVidThumbURL = _cursor.getString(_cursorIndexOfVidThumbURL);
                _item_1.setVidThumbURL(_tmpVidThumbURL);
                final byte[] _tmpAdd_thumb;
                _tmpAdd_thumb = _cursor.getBlob(_cursorIndexOfAddThumb);
                _item_1.setAdd_thumb(_tmpAdd_thumb);
                final byte[] _tmpMmsContent;
                _tmpMmsContent = _cursor.getBlob(_cursorIndexOfMmsContent);
                _item_1.setMmsContent(_tmpMmsContent);
                final byte[] _tmpVideoThumb;
                _tmpVideoThumb = _cursor.getBlob(_cursorIndexOfVideoThumb);
                _item_1.setVideoThumb(_tmpVideoThumb);
                final byte[] _tmpPdf_thumb;
                _tmpPdf_thumb = _cursor.getBlob(_cursorIndexOfPdfThumb);
                _item_1.setPdf_thumb(_tmpPdf_thumb);
                final int _tmpMessageType;
                _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                _item_1.setMessageType(_tmpMessageType);
                final int _tmpPaid;
                _tmpPaid = _cursor.getInt(_cursorIndexOfPaid);
                _item_1.setPaid(_tmpPaid);
                final int _tmpPdf_pageNumber;
                _tmpPdf_pageNumber = _cursor.getInt(_cursorIndexOfPdfPageNumber);
                _item_1.setPdf_pageNumber(_tmpPdf_pageNumber);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _item_1.setState(_tmpState);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item_1.setTime(_tmpTime);
                final float _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getFloat(_cursorIndexOfVideoDuration);
                _item_1.setVideoDuration(_tmpVideoDuration);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Selects rows with messageType 0 that have non-NULL smsContent and a NULL mmsContent, in no
     * fixed order. All three conditions must hold, so once mmsContent is filled through updateAll
     * or insertAll, the row drops out of later results.
     */
    @Override
    public List<MessageEntity> findAllMMSWithoutData() {
        // == is SQLite's equality operator here, the same as =. IS NULL is required because
        // mmsContent = NULL would never be true.
        final String _sql = "SELECT * FROM MessageEntity WHERE mmsContent IS NULL AND messageType==0 AND smsContent IS NOT NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfMessageObjectId = _cursor.getColumnIndexOrThrow("messageObjectId");
            final int _cursorIndexOfAdShowInvite = _cursor.getColumnIndexOrThrow("ad_showInvite");
            final int _cursorIndexOfHasRead = _cursor.getColumnIndexOrThrow("hasRead");
            final int _cursorIndexOfHasSuccessed = _cursor.getColumnIndexOrThrow("hasSuccessed");
            final int _cursorIndexOfIsInComming = _cursor.getColumnIndexOrThrow("isInComming");
            final int _cursorIndexOfShowTips = _cursor.getColumnIndexOrThrow("showTips");
            final int _cursorIndexOfAddLatitude = _cursor.getColumnIndexOrThrow("add_latitude");
            final int _cursorIndexOfAddLongitude = _cursor.getColumnIndexOrThrow("add_longitude");
            final int _cursorIndexOfAddName = _cursor.getColumnIndexOrThrow("add_name");
            final int _cursorIndexOfAddVicinity = _cursor.getColumnIndexOrThrow("add_vicinity");
            final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
            final int _cursorIndexOfFaxFinalStatus = _cursor.getColumnIndexOrThrow("faxFinalStatus");
            final int _cursorIndexOfFaxStatusObjectId = _cursor.getColumnIndexOrThrow("faxStatusObjectId");
            final int _cursorIndexOfFileLocalPath = _cursor.getColumnIndexOrThrow("fileLocalPath");
            final int _cursorIndexOfFileRemotePath = _cursor.getColumnIndexOrThrow("fileRemotePath");
            final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
            final int _cursorIndexOfSmsContent = _cursor.getColumnIndexOrThrow("smsContent");
            final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
            final int _cursorIndexOfVidLocalPath = _cursor.getColumnIndexOrThrow("vidLocalPath");
            final int _cursorIndexOfVidThumbURL = _cursor.getColumnIndexOrThrow("vidThumbURL");
            final int _cursorIndexOfAddThumb = _cursor.getColumnIndexOrThrow("add_thumb");
            final int _cursorIndexOfMmsContent = _cursor.getColumnIndexOrThrow("mmsContent");
            final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
            final int _cursorIndexOfPdfThumb = _cursor.getColumnIndexOrThrow("pdf_thumb");
            final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            final int _cursorIndexOfPaid = _cursor.getColumnIndexOrThrow("paid");
            final int _cursorIndexOfPdfPageNumber = _cursor.getColumnIndexOrThrow("pdf_pageNumber");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                final String _tmpMessageObjectId;
                _tmpMessageObjectId = _cursor.getString(_cursorIndexOfMessageObjectId);
                _item = new MessageEntity(_tmpMessageObjectId);
                final boolean _tmpAd_showInvite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAdShowInvite);
                _tmpAd_showInvite = _tmp != 0;
                _item.setAd_showInvite(_tmpAd_showInvite);
                final boolean _tmpHasRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasRead);
                _tmpHasRead = _tmp_1 != 0;
                _item.setHasRead(_tmpHasRead);
                final boolean _tmpHasSuccessed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasSuccessed);
                _tmpHasSuccessed = _tmp_2 != 0;
                _item.setHasSuccessed(_tmpHasSuccessed);
                final boolean _tmpIsInComming;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInComming);
                _tmpIsInComming = _tmp_3 != 0;
                _item.setInComming(_tmpIsInComming);
                final boolean _tmpShowTips;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowTips);
                _tmpShowTips = _tmp_4 != 0;
                _item.setShowTips(_tmpShowTips);
                final String _tmpAdd_latitude;
                _tmpAdd_latitude = _cursor.getString(_cursorIndexOfAddLatitude);
                _item.setAdd_latitude(_tmpAdd_latitude);
                final String _tmpAdd_longitude;
                _tmpAdd_longitude = _cursor.getString(_cursorIndexOfAddLongitude);
                _item.setAdd_longitude(_tmpAdd_longitude);
                final String _tmpAdd_name;
                _tmpAdd_name = _cursor.getString(_cursorIndexOfAddName);
                _item.setAdd_name(_tmpAdd_name);
                final String _tmpAdd_vicinity;
                _tmpAdd_vicinity = _cursor.getString(_cursorIndexOfAddVicinity);
                _item.setAdd_vicinity(_tmpAdd_vicinity);
                final String _tmpCalleeNumber;
                _tmpCalleeNumber = _cursor.getString(_cursorIndexOfCalleeNumber);
                _item.setCalleeNumber(_tmpCalleeNumber);
                final String _tmpFaxFinalStatus;
                _tmpFaxFinalStatus = _cursor.getString(_cursorIndexOfFaxFinalStatus);
                _item.setFaxFinalStatus(_tmpFaxFinalStatus);
                final String _tmpFaxStatusObjectId;
                _tmpFaxStatusObjectId = _cursor.getString(_cursorIndexOfFaxStatusObjectId);
                _item.setFaxStatusObjectId(_tmpFaxStatusObjectId);
                final String _tmpFileLocalPath;
                _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
                _item.setFileLocalPath(_tmpFileLocalPath);
                final String _tmpFileRemotePath;
                _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
                _item.setFileRemotePath(_tmpFileRemotePath);
                final String _tmpLocalMaskNumber;
                _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
                _item.setLocalMaskNumber(_tmpLocalMaskNumber);
                final String _tmpSmsContent;
                _tmpSmsContent = _cursor.getString(_cursorIndexOfSmsContent);
                _item.setSmsContent(_tmpSmsContent);
                final String _tmpVideoURL;
                _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
                _item.setVideoURL(_tmpVideoURL);
                final String _tmpVidLocalPath;
                _tmpVidLocalPath = _cursor.getString(_cursorIndexOfVidLocalPath);
                _item.setVidLocalPath(_tmpVidLocalPath);
                final String _tmpVidThumbURL;
                _tmpVidThumbURL = _cursor.getString(_cursorIndexOfVidThumbURL);
                _item.setVidThumbURL(_tmpVidThumbURL);
                final byte[] _tmpAdd_thumb;
                _tmpAdd_thumb = _cursor.getBlob(_cursorIndexOfAddThumb);
                _item.setAdd_thumb(_tmpAdd_thumb);
                final byte[] _tmpMmsContent;
                _tmpMmsContent = _cursor.getBlob(_cursorIndexOfMmsContent);
                _item.setMmsContent(_tmpMmsContent);
                final byte[] _tmpVideoThumb;
                _tmpVideoThumb = _cursor.getBlob(_cursorIndexOfVideoThumb);
                _item.setVideoThumb(_tmpVideoThumb);
                final byte[] _tmpPdf_thumb;
                _tmpPdf_thumb = _cursor.getBlob(_cursorIndexOfPdfThumb);
                _item.setPdf_thumb(_tmpPdf_thumb);
                final int _tmpMessageType;
                _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                _item.setMessageType(_tmpMessageType);
                final int _tmpPaid;
                _tmpPaid = _cursor.getInt(_cursorIndexOfPaid);
                _item.setPaid(_tmpPaid);
                final int _tmpPdf_pageNumber;
                _tmpPdf_pageNumber = _cursor.getInt(_cursorIndexOfPdfPageNumber);
                _item.setPdf_pageNumber(_tmpPdf_pageNumber);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _item.setState(_tmpState);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final float _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getFloat(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpVideoDuration);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row whose hasRead flag is 0, in no particular order. Writes through this class
     * store flags only as 0 or 1, so this is the set of entities whose isHasRead was false when
     * last saved.
     */
    @Override
    public List<MessageEntity> findAllUnreadMessages() {
        // A row whose hasRead is NULL would not match, but both adapters here always bind 0 or 1
        // for this column.
        final String _sql = "SELECT * FROM MessageEntity WHERE hasRead == 0";
        // Zero arguments, since the filter value is written into the SQL text.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfMessageObjectId = _cursor.getColumnIndexOrThrow("messageObjectId");
            final int _cursorIndexOfAdShowInvite = _cursor.getColumnIndexOrThrow("ad_showInvite");
            final int _cursorIndexOfHasRead = _cursor.getColumnIndexOrThrow("hasRead");
            final int _cursorIndexOfHasSuccessed = _cursor.getColumnIndexOrThrow("hasSuccessed");
            final int _cursorIndexOfIsInComming = _cursor.getColumnIndexOrThrow("isInComming");
            final int _cursorIndexOfShowTips = _cursor.getColumnIndexOrThrow("showTips");
            final int _cursorIndexOfAddLatitude = _cursor.getColumnIndexOrThrow("add_latitude");
            final int _cursorIndexOfAddLongitude = _cursor.getColumnIndexOrThrow("add_longitude");
            final int _cursorIndexOfAddName = _cursor.getColumnIndexOrThrow("add_name");
            final int _cursorIndexOfAddVicinity = _cursor.getColumnIndexOrThrow("add_vicinity");
            final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
            final int _cursorIndexOfFaxFinalStatus = _cursor.getColumnIndexOrThrow("faxFinalStatus");
            final int _cursorIndexOfFaxStatusObjectId = _cursor.getColumnIndexOrThrow("faxStatusObjectId");
            final int _cursorIndexOfFileLocalPath = _cursor.getColumnIndexOrThrow("fileLocalPath");
            final int _cursorIndexOfFileRemotePath = _cursor.getColumnIndexOrThrow("fileRemotePath");
            final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
            final int _cursorIndexOfSmsContent = _cursor.getColumnIndexOrThrow("smsContent");
            final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
            final int _cursorIndexOfVidLocalPath = _cursor.getColumnIndexOrThrow("vidLocalPath");
            final int _cursorIndexOfVidThumbURL = _cursor.getColumnIndexOrThrow("vidThumbURL");
            final int _cursorIndexOfAddThumb = _cursor.getColumnIndexOrThrow("add_thumb");
            final int _cursorIndexOfMmsContent = _cursor.getColumnIndexOrThrow("mmsContent");
            final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
            final int _cursorIndexOfPdfThumb = _cursor.getColumnIndexOrThrow("pdf_thumb");
            final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            final int _cursorIndexOfPaid = _cursor.getColumnIndexOrThrow("paid");
            final int _cursorIndexOfPdfPageNumber = _cursor.getColumnIndexOrThrow("pdf_pageNumber");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            // Presized list for the unread rows; an empty result still returns a list rather than
            // null.
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                final String _tmpMessageObjectId;
                _tmpMessageObjectId = _cursor.getString(_cursorIndexOfMessageObjectId);
                _item = new MessageEntity(_tmpMessageObjectId);
                final boolean _tmpAd_showInvite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAdShowInvite);
                _tmpAd_showInvite = _tmp != 0;
                _item.setAd_showInvite(_tmpAd_showInvite);
                final boolean _tmpHasRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasRead);
                _tmpHasRead = _tmp_1 != 0;
                _item.setHasRead(_tmpHasRead);
                final boolean _tmpHasSuccessed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasSuccessed);
                _tmpHasSuccessed = _tmp_2 != 0;
                _item.setHasSuccessed(_tmpHasSuccessed);
                final boolean _tmpIsInComming;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInComming);
                _tmpIsInComming = _tmp_3 != 0;
                _item.setInComming(_tmpIsInComming);
                final boolean _tmpShowTips;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowTips);
                _tmpShowTips = _tmp_4 != 0;
                _item.setShowTips(_tmpShowTips);
                final String _tmpAdd_latitude;
                _tmpAdd_latitude = _cursor.getString(_cursorIndexOfAddLatitude);
                _item.setAdd_latitude(_tmpAdd_latitude);
                final String _tmpAdd_longitude;
                _tmpAdd_longitude = _cursor.getString(_cursorIndexOfAddLongitude);
                _item.setAdd_longitude(_tmpAdd_longitude);
                final String _tmpAdd_name;
                _tmpAdd_name = _cursor.getString(_cursorIndexOfAddName);
                _item.setAdd_name(_tmpAdd_name);
                final String _tmpAdd_vicinity;
                _tmpAdd_vicinity = _cursor.getString(_cursorIndexOfAddVicinity);
                _item.setAdd_vicinity(_tmpAdd_vicinity);
                final String _tmpCalleeNumber;
                _tmpCalleeNumber = _cursor.getString(_cursorIndexOfCalleeNumber);
                _item.setCalleeNumber(_tmpCalleeNumber);
                final String _tmpFaxFinalStatus;
                _tmpFaxFinalStatus = _cursor.getString(_cursorIndexOfFaxFinalStatus);
                _item.setFaxFinalStatus(_tmpFaxFinalStatus);
                final String _tmpFaxStatusObjectId;
                _tmpFaxStatusObjectId = _cursor.getString(_cursorIndexOfFaxStatusObjectId);
                _item.setFaxStatusObjectId(_tmpFaxStatusObjectId);
                final String _tmpFileLocalPath;
                _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
                _item.setFileLocalPath(_tmpFileLocalPath);
                final String _tmpFileRemotePath;
                _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
                _item.setFileRemotePath(_tmpFileRemotePath);
                final String _tmpLocalMaskNumber;
                _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
                _item.setLocalMaskNumber(_tmpLocalMaskNumber);
                final String _tmpSmsContent;
                _tmpSmsContent = _cursor.getString(_cursorIndexOfSmsContent);
                _item.setSmsContent(_tmpSmsContent);
                final String _tmpVideoURL;
                _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
                _item.setVideoURL(_tmpVideoURL);
                final String _tmpVidLocalPath;
                _tmpVidLocalPath = _cursor.getString(_cursorIndexOfVidLocalPath);
                _item.setVidLocalPath(_tmpVidLocalPath);
                final String _tmpVidThumbURL;
                _tmpVidThumbURL = _cursor.getString(_cursorIndexOfVidThumbURL);
                _item.setVidThumbURL(_tmpVidThumbURL);
                final byte[] _tmpAdd_thumb;
                _tmpAdd_thumb = _cursor.getBlob(_cursorIndexOfAddThumb);
                _item.setAdd_thumb(_tmpAdd_thumb);
                final byte[] _tmpMmsContent;
                _tmpMmsContent = _cursor.getBlob(_cursorIndexOfMmsContent);
                _item.setMmsContent(_tmpMmsContent);
                final byte[] _tmpVideoThumb;
                _tmpVideoThumb = _cursor.getBlob(_cursorIndexOfVideoThumb);
                _item.setVideoThumb(_tmpVideoThumb);
                final byte[] _tmpPdf_thumb;
                _tmpPdf_thumb = _cursor.getBlob(_cursorIndexOfPdfThumb);
                _item.setPdf_thumb(_tmpPdf_thumb);
                final int _tmpMessageType;
                _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                _item.setMessageType(_tmpMessageType);
                final int _tmpPaid;
                _tmpPaid = _cursor.getInt(_cursorIndexOfPaid);
                _item.setPaid(_tmpPaid);
                final int _tmpPdf_pageNumber;
                _tmpPdf_pageNumber = _cursor.getInt(_cursorIndexOfPdfPageNumber);
                _item.setPdf_pageNumber(_tmpPdf_pageNumber);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _item.setState(_tmpState);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final float _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getFloat(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpVideoDuration);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists rows for one local number pattern, leaving out messageType 200, newest first by time.
     * Example: rows with times 10, 30 and 20 come back as 30, 20, 10. Rows with equal time have no
     * defined order among themselves.
     */
    @Override
    public List<MessageEntity> findAllByNumberNonInvite(String localNumber) {
        // Excludes exactly the messageType value that findFirstInvitedForNumber requires. DESC
        // puts the largest time first.
        final String _sql = "SELECT * FROM MessageEntity WHERE localMaskNumber LIKE ? AND messageType!=200 ORDER BY time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null number binds NULL, so LIKE yields NULL for every row and the list comes back
        // empty rather than throwing.
        if (localNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, localNumber);
        }
        Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfMessageObjectId = _cursor.getColumnIndexOrThrow("messageObjectId");
            final int _cursorIndexOfAdShowInvite = _cursor.getColumnIndexOrThrow("ad_showInvite");
            final int _cursorIndexOfHasRead = _cursor.getColumnIndexOrThrow("hasRead");
            final int _cursorIndexOfHasSuccessed = _cursor.getColumnIndexOrThrow("hasSuccessed");
            final int _cursorIndexOfIsInComming = _cursor.getColumnIndexOrThrow("isInComming");
            final int _cursorIndexOfShowTips = _cursor.getColumnIndexOrThrow("showTips");
            final int _cursorIndexOfAddLatitude = _cursor.getColumnIndexOrThrow("add_latitude");
            final int _cursorIndexOfAddLongitude = _cursor.getColumnIndexOrThrow("add_longitude");
            final int _cursorIndexOfAddName = _cursor.getColumnIndexOrThrow("add_name");
            final int _cursorIndexOfAddVicinity = _cursor.getColumnIndexOrThrow("add_vicinity");
            final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
            final int _cursorIndexOfFaxFinalStatus = _cursor.getColumnIndexOrThrow("faxFinalStatus");
            final int _cursorIndexOfFaxStatusObjectId = _cursor.getColumnIndexOrThrow("faxStatusObjectId");
            final int _cursorIndexOfFileLocalPath = _cursor.getColumnIndexOrThrow("fileLocalPath");
            final int _cursorIndexOfFileRemotePath = _cursor.getColumnIndexOrThrow("fileRemotePath");
            final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
            final int _cursorIndexOfSmsContent = _cursor.getColumnIndexOrThrow("smsContent");
            final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
            final int _cursorIndexOfVidLocalPath = _cursor.getColumnIndexOrThrow("vidLocalPath");
            final int _cursorIndexOfVidThumbURL = _cursor.getColumnIndexOrThrow("vidThumbURL");
            final int _cursorIndexOfAddThumb = _cursor.getColumnIndexOrThrow("add_thumb");
            final int _cursorIndexOfMmsContent = _cursor.getColumnIndexOrThrow("mmsContent");
            final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
            final int _cursorIndexOfPdfThumb = _cursor.getColumnIndexOrThrow("pdf_thumb");
            final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            final int _cursorIndexOfPaid = _cursor.getColumnIndexOrThrow("paid");
            final int _cursorIndexOfPdfPageNumber = _cursor.getColumnIndexOrThrow("pdf_pageNumber");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                final String _tmpMessageObjectId;
                _tmpMessageObjectId = _cursor.getString(_cursorIndexOfMessageObjectId);
                _item = new MessageEntity(_tmpMessageObjectId);
                final boolean _tmpAd_showInvite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAdShowInvite);
                _tmpAd_showInvite = _tmp != 0;
                _item.setAd_showInvite(_tmpAd_showInvite);
                final boolean _tmpHasRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasRead);
                _tmpHasRead = _tmp_1 != 0;
                _item.setHasRead(_tmpHasRead);
                final boolean _tmpHasSuccessed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasSuccessed);
                _tmpHasSuccessed = _tmp_2 != 0;
                _item.setHasSuccessed(_tmpHasSuccessed);
                final boolean _tmpIsInComming;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInComming);
                _tmpIsInComming = _tmp_3 != 0;
                _item.setInComming(_tmpIsInComming);
                final boolean _tmpShowTips;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowTips);
                _tmpShowTips = _tmp_4 != 0;
                _item.setShowTips(_tmpShowTips);
                final String _tmpAdd_latitude;
                _tmpAdd_latitude = _cursor.getString(_cursorIndexOfAddLatitude);
                _item.setAdd_latitude(_tmpAdd_latitude);
                final String _tmpAdd_longitude;
                _tmpAdd_longitude = _cursor.getString(_cursorIndexOfAddLongitude);
                _item.setAdd_longitude(_tmpAdd_longitude);
                final String _tmpAdd_name;
                _tmpAdd_name = _cursor.getString(_cursorIndexOfAddName);
                _item.setAdd_name(_tmpAdd_name);
                final String _tmpAdd_vicinity;
                _tmpAdd_vicinity = _cursor.getString(_cursorIndexOfAddVicinity);
                _item.setAdd_vicinity(_tmpAdd_vicinity);
                final String _tmpCalleeNumber;
                _tmpCalleeNumber = _cursor.getString(_cursorIndexOfCalleeNumber);
                _item.setCalleeNumber(_tmpCalleeNumber);
                final String _tmpFaxFinalStatus;
                _tmpFaxFinalStatus = _cursor.getString(_cursorIndexOfFaxFinalStatus);
                _item.setFaxFinalStatus(_tmpFaxFinalStatus);
                final String _tmpFaxStatusObjectId;
                _tmpFaxStatusObjectId = _cursor.getString(_cursorIndexOfFaxStatusObjectId);
                _item.setFaxStatusObjectId(_tmpFaxStatusObjectId);
                final String _tmpFileLocalPath;
                _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
                _item.setFileLocalPath(_tmpFileLocalPath);
                final String _tmpFileRemotePath;
                _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
                _item.setFileRemotePath(_tmpFileRemotePath);
                final String _tmpLocalMaskNumber;
                _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
                _item.setLocalMaskNumber(_tmpLocalMaskNumber);
                final String _tmpSmsContent;
                _tmpSmsContent = _cursor.getString(_cursorIndexOfSmsContent);
                _item.setSmsContent(_tmpSmsContent);
                final String _tmpVideoURL;
                _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
                _item.setVideoURL(_tmpVideoURL);
                final String _tmpVidLocalPath;
                _tmpVidLocalPath = _cursor.getString(_cursorIndexOfVidLocalPath);
                _item.setVidLocalPath(_tmpVidLocalPath);
                final String _tmpVidThumbURL;
                _tmpVidThumbURL = _cursor.getString(_cursorIndexOfVidThumbURL);
                _item.setVidThumbURL(_tmpVidThumbURL);
                final byte[] _tmpAdd_thumb;
                _tmpAdd_thumb = _cursor.getBlob(_cursorIndexOfAddThumb);
                _item.setAdd_thumb(_tmpAdd_thumb);
                final byte[] _tmpMmsContent;
                _tmpMmsContent = _cursor.getBlob(_cursorIndexOfMmsContent);
                _item.setMmsContent(_tmpMmsContent);
                final byte[] _tmpVideoThumb;
                _tmpVideoThumb = _cursor.getBlob(_cursorIndexOfVideoThumb);
                _item.setVideoThumb(_tmpVideoThumb);
                final byte[] _tmpPdf_thumb;
                _tmpPdf_thumb = _cursor.getBlob(_cursorIndexOfPdfThumb);
                _item.setPdf_thumb(_tmpPdf_thumb);
                final int _tmpMessageType;
                _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                _item.setMessageType(_tmpMessageType);
                final int _tmpPaid;
                _tmpPaid = _cursor.getInt(_cursorIndexOfPaid);
                _item.setPaid(_tmpPaid);
                final int _tmpPdf_pageNumber;
                _tmpPdf_pageNumber = _cursor.getInt(_cursorIndexOfPdfPageNumber);
                _item.setPdf_pageNumber(_tmpPdf_pageNumber);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _item.setState(_tmpState);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final float _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getFloat(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpVideoDuration);
                // Rows are appended in cursor order, which here is the descending time order from
                // the SQL, so the list keeps that order.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns one row that matches both number patterns and has messageType 200, or null when none
     * does. There is no ORDER BY, so when several rows qualify, any one of them may be the one
     * returned.
     */
    @Override
    public MessageEntity findFirstInvitedForNumber(String localNumber, String strNumber) {
        // LIMIT 1 stops after the first qualifying row, so at most one entity is built below.
        final String _sql = "SELECT * FROM MessageEntity WHERE localMaskNumber LIKE ? AND calleeNumber LIKE ? AND messageType==200 LIMIT 1";
        // Two arguments are reserved for the two LIKE markers, bound in parameter order with the
        // local number first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (localNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, localNumber);
        }
        _argIndex = 2;
        if (strNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strNumber);
        }
        // Both patterns are bound before the query runs. A null in either makes that LIKE test
        // NULL, so the method returns null.
        Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfMessageObjectId = _cursor.getColumnIndexOrThrow("messageObjectId");
            final int _cursorIndexOfAdShowInvite = _cursor.getColumnIndexOrThrow("ad_showInvite");
            final int _cursorIndexOfHasRead = _cursor.getColumnIndexOrThrow("hasRead");
            final int _cursorIndexOfHasSuccessed = _cursor.getColumnIndexOrThrow("hasSuccessed");
            final int _cursorIndexOfIsInComming = _cursor.getColumnIndexOrThrow("isInComming");
            final int _cursorIndexOfShowTips = _cursor.getColumnIndexOrThrow("showTips");
            final int _cursorIndexOfAddLatitude = _cursor.getColumnIndexOrThrow("add_latitude");
            final int _cursorIndexOfAddLongitude = _cursor.getColumnIndexOrThrow("add_longitude");
            final int _cursorIndexOfAddName = _cursor.getColumnIndexOrThrow("add_name");
            final int _cursorIndexOfAddVicinity = _cursor.getColumnIndexOrThrow("add_vicinity");
            final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
            final int _cursorIndexOfFaxFinalStatus = _cursor.getColumnIndexOrThrow("faxFinalStatus");
            final int _cursorIndexOfFaxStatusObjectId = _cursor.getColumnIndexOrThrow("faxStatusObjectId");
            final int _cursorIndexOfFileLocalPath = _cursor.getColumnIndexOrThrow("fileLocalPath");
            final int _cursorIndexOfFileRemotePath = _cursor.getColumnIndexOrThrow("fileRemotePath");
            final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
            final int _cursorIndexOfSmsContent = _cursor.getColumnIndexOrThrow("smsContent");
            final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
            final int _cursorIndexOfVidLocalPath = _cursor.getColumnIndexOrThrow("vidLocalPath");
            final int _cursorIndexOfVidThumbURL = _cursor.getColumnIndexOrThrow("vidThumbURL");
            final int _cursorIndexOfAddThumb = _cursor.getColumnIndexOrThrow("add_thumb");
            final int _cursorIndexOfMmsContent = _cursor.getColumnIndexOrThrow("mmsContent");
            final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
            final int _cursorIndexOfPdfThumb = _cursor.getColumnIndexOrThrow("pdf_thumb");
            final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            final int _cursorIndexOfPaid = _cursor.getColumnIndexOrThrow("paid");
            final int _cursorIndexOfPdfPageNumber = _cursor.getColumnIndexOrThrow("pdf_pageNumber");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            // Declared final without a value; Java requires the two branches below to assign it
            // exactly once.
            final MessageEntity _result;
            // moveToFirst returns false on an empty cursor, which leads to the null result instead
            // of an exception. When it succeeds, the single row is copied the same way the list
            // readers copy theirs.
            if(_cursor.moveToFirst()) {
                final String _tmpMessageObjectId;
                _tmpMessageObjectId = _cursor.getString(_cursorIndexOfMessageObjectId);
                _result = new MessageEntity(_tmpMessageObjectId);
                final boolean _tmpAd_showInvite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAdShowInvite);
                _tmpAd_showInvite = _tmp != 0;
                _result.setAd_showInvite(_tmpAd_showInvite);
                final boolean _tmpHasRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasRead);
                _tmpHasRead = _tmp_1 != 0;
                _result.setHasRead(_tmpHasRead);
                final boolean _tmpHasSuccessed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasSuccessed);
                _tmpHasSuccessed = _tmp_2 != 0;
                _result.setHasSuccessed(_tmpHasSuccessed);
                final boolean _tmpIsInComming;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInComming);
                _tmpIsInComming = _tmp_3 != 0;
                _result.setInComming(_tmpIsInComming);
                final boolean _tmpShowTips;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowTips);
                _tmpShowTips = _tmp_4 != 0;
                _result.setShowTips(_tmpShowTips);
                final String _tmpAdd_latitude;
                _tmpAdd_latitude = _cursor.getString(_cursorIndexOfAddLatitude);
                _result.setAdd_latitude(_tmpAdd_latitude);
                final String _tmpAdd_longitude;
                _tmpAdd_longitude = _cursor.getString(_cursorIndexOfAddLongitude);
                _result.setAdd_longitude(_tmpAdd_longitude);
                final String _tmpAdd_name;
                _tmpAdd_name = _cursor.getString(_cursorIndexOfAddName);
                _result.setAdd_name(_tmpAdd_name);
                final String _tmpAdd_vicinity;
                _tmpAdd_vicinity = _cursor.getString(_cursorIndexOfAddVicinity);
                _result.setAdd_vicinity(_tmpAdd_vicinity);
                final String _tmpCalleeNumber;
                _tmpCalleeNumber = _cursor.getString(_cursorIndexOfCalleeNumber);
                _result.setCalleeNumber(_tmpCalleeNumber);
                final String _tmpFaxFinalStatus;
                _tmpFaxFinalStatus = _cursor.getString(_cursorIndexOfFaxFinalStatus);
                _result.setFaxFinalStatus(_tmpFaxFinalStatus);
                final String _tmpFaxStatusObjectId;
                _tmpFaxStatusObjectId = _cursor.getString(_cursorIndexOfFaxStatusObjectId);
                _result.setFaxStatusObjectId(_tmpFaxStatusObjectId);
                final String _tmpFileLocalPath;
                _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
                _result.setFileLocalPath(_tmpFileLocalPath);
                final String _tmpFileRemotePath;
                _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
                _result.setFileRemotePath(_tmpFileRemotePath);
                final String _tmpLocalMaskNumber;
                _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
                _result.setLocalMaskNumber(_tmpLocalMaskNumber);
                final String _tmpSmsContent;
                _tmpSmsContent = _cursor.getString(_cursorIndexOfSmsContent);
                _result.setSmsContent(_tmpSmsContent);
                final String _tmpVideoURL;
                _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
                _result.setVideoURL(_tmpVideoURL);
                final String _tmpVidLocalPath;
                _tmpVidLocalPath = _cursor.getString(_cursorIndexOfVidLocalPath);
                _result.setVidLocalPath(_tmpVidLocalPath);
                final String _tmpVidThumbURL;
                _tmpVidThumbURL = _cursor.getString(_cursorIndexOfVidThumbURL);
                _result.setVidThumbURL(_tmpVidThumbURL);
                final byte[] _tmpAdd_thumb;
                _tmpAdd_thumb = _cursor.getBlob(_cursorIndexOfAddThumb);
                _result.setAdd_thumb(_tmpAdd_thumb);
                final byte[] _tmpMmsContent;
                _tmpMmsContent = _cursor.getBlob(_cursorIndexOfMmsContent);
                _result.setMmsContent(_tmpMmsContent);
                final byte[] _tmpVideoThumb;
                _tmpVideoThumb = _cursor.getBlob(_cursorIndexOfVideoThumb);
                _result.setVideoThumb(_tmpVideoThumb);
                final byte[] _tmpPdf_thumb;
                _tmpPdf_thumb = _cursor.getBlob(_cursorIndexOfPdfThumb);
                _result.setPdf_thumb(_tmpPdf_thumb);
                final int _tmpMessageType;
                _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                _result.setMessageType(_tmpMessageType);
                final int _tmpPaid;
                _tmpPaid = _cursor.getInt(_cursorIndexOfPaid);
                _result.setPaid(_tmpPaid);
                final int _tmpPdf_pageNumber;
                _tmpPdf_pageNumber = _cursor.getInt(_cursorIndexOfPdfPageNumber);
                _result.setPdf_pageNumber(_tmpPdf_pageNumber);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _result.setState(_tmpState);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final float _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getFloat(_cursorIndexOfVideoDuration);
                _result.setVideoDuration(_tmpVideoDuration);
            } else {
                // A missing match is signalled by null, so callers must check the result before
                // using it.
                _result = null;
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Lists every row for one pair of number patterns in time order, oldest first. There is no
     * messageType filter, so rows with messageType 200 are included. Example: times 30, 10, 20
     * come back as 10, 20, 30.
     */
    @Override
    public List<MessageEntity> findAllByNumberPare(String localNumber, String strNumber) {
        // ASC is the reverse of the newest-first order in findAllByNumberNonInvite; changing one
        // does not affect the other.
        final String _sql = "SELECT * FROM MessageEntity WHERE localMaskNumber LIKE ? AND calleeNumber LIKE ? ORDER BY time ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (localNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, localNumber);
        }
        _argIndex = 2;
        if (strNumber == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strNumber);
        }
        Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfMessageObjectId = _cursor.getColumnIndexOrThrow("messageObjectId");
            final int _cursorIndexOfAdShowInvite = _cursor.getColumnIndexOrThrow("ad_showInvite");
            final int _cursorIndexOfHasRead = _cursor.getColumnIndexOrThrow("hasRead");
            final int _cursorIndexOfHasSuccessed = _cursor.getColumnIndexOrThrow("hasSuccessed");
            final int _cursorIndexOfIsInComming = _cursor.getColumnIndexOrThrow("isInComming");
            final int _cursorIndexOfShowTips = _cursor.getColumnIndexOrThrow("showTips");
            final int _cursorIndexOfAddLatitude = _cursor.getColumnIndexOrThrow("add_latitude");
            final int _cursorIndexOfAddLongitude = _cursor.getColumnIndexOrThrow("add_longitude");
            final int _cursorIndexOfAddName = _cursor.getColumnIndexOrThrow("add_name");
            final int _cursorIndexOfAddVicinity = _cursor.getColumnIndexOrThrow("add_vicinity");
            final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
            final int _cursorIndexOfFaxFinalStatus = _cursor.getColumnIndexOrThrow("faxFinalStatus");
            final int _cursorIndexOfFaxStatusObjectId = _cursor.getColumnIndexOrThrow("faxStatusObjectId");
            final int _cursorIndexOfFileLocalPath = _cursor.getColumnIndexOrThrow("fileLocalPath");
            final int _cursorIndexOfFileRemotePath = _cursor.getColumnIndexOrThrow("fileRemotePath");
            final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
            final int _cursorIndexOfSmsContent = _cursor.getColumnIndexOrThrow("smsContent");
            final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
            final int _cursorIndexOfVidLocalPath = _cursor.getColumnIndexOrThrow("vidLocalPath");
            final int _cursorIndexOfVidThumbURL = _cursor.getColumnIndexOrThrow("vidThumbURL");
            final int _cursorIndexOfAddThumb = _cursor.getColumnIndexOrThrow("add_thumb");
            final int _cursorIndexOfMmsContent = _cursor.getColumnIndexOrThrow("mmsContent");
            final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
            final int _cursorIndexOfPdfThumb = _cursor.getColumnIndexOrThrow("pdf_thumb");
            final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            final int _cursorIndexOfPaid = _cursor.getColumnIndexOrThrow("paid");
            final int _cursorIndexOfPdfPageNumber = _cursor.getColumnIndexOrThrow("pdf_pageNumber");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MessageEntity _item;
                final String _tmpMessageObjectId;
                _tmpMessageObjectId = _cursor.getString(_cursorIndexOfMessageObjectId);
                _item = new MessageEntity(_tmpMessageObjectId);
                final boolean _tmpAd_showInvite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAdShowInvite);
                _tmpAd_showInvite = _tmp != 0;
                _item.setAd_showInvite(_tmpAd_showInvite);
                final boolean _tmpHasRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasRead);
                _tmpHasRead = _tmp_1 != 0;
                _item.setHasRead(_tmpHasRead);
                final boolean _tmpHasSuccessed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasSuccessed);
                _tmpHasSuccessed = _tmp_2 != 0;
                _item.setHasSuccessed(_tmpHasSuccessed);
                final boolean _tmpIsInComming;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInComming);
                _tmpIsInComming = _tmp_3 != 0;
                _item.setInComming(_tmpIsInComming);
                final boolean _tmpShowTips;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowTips);
                _tmpShowTips = _tmp_4 != 0;
                _item.setShowTips(_tmpShowTips);
                final String _tmpAdd_latitude;
                _tmpAdd_latitude = _cursor.getString(_cursorIndexOfAddLatitude);
                _item.setAdd_latitude(_tmpAdd_latitude);
                final String _tmpAdd_longitude;
                _tmpAdd_longitude = _cursor.getString(_cursorIndexOfAddLongitude);
                _item.setAdd_longitude(_tmpAdd_longitude);
                final String _tmpAdd_name;
                _tmpAdd_name = _cursor.getString(_cursorIndexOfAddName);
                _item.setAdd_name(_tmpAdd_name);
                final String _tmpAdd_vicinity;
                _tmpAdd_vicinity = _cursor.getString(_cursorIndexOfAddVicinity);
                _item.setAdd_vicinity(_tmpAdd_vicinity);
                final String _tmpCalleeNumber;
                _tmpCalleeNumber = _cursor.getString(_cursorIndexOfCalleeNumber);
                _item.setCalleeNumber(_tmpCalleeNumber);
                final String _tmpFaxFinalStatus;
                _tmpFaxFinalStatus = _cursor.getString(_cursorIndexOfFaxFinalStatus);
                _item.setFaxFinalStatus(_tmpFaxFinalStatus);
                final String _tmpFaxStatusObjectId;
                _tmpFaxStatusObjectId = _cursor.getString(_cursorIndexOfFaxStatusObjectId);
                _item.setFaxStatusObjectId(_tmpFaxStatusObjectId);
                final String _tmpFileLocalPath;
                _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
                _item.setFileLocalPath(_tmpFileLocalPath);
                final String _tmpFileRemotePath;
                _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
                _item.setFileRemotePath(_tmpFileRemotePath);
                final String _tmpLocalMaskNumber;
                _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
                _item.setLocalMaskNumber(_tmpLocalMaskNumber);
                final String _tmpSmsContent;
                _tmpSmsContent = _cursor.getString(_cursorIndexOfSmsContent);
                _item.setSmsContent(_tmpSmsContent);
                final String _tmpVideoURL;
                _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
                _item.setVideoURL(_tmpVideoURL);
                final String _tmpVidLocalPath;
                _tmpVidLocalPath = _cursor.getString(_cursorIndexOfVidLocalPath);
                _item.setVidLocalPath(_tmpVidLocalPath);
                final String _tmpVidThumbURL;
                _tmpVidThumbURL = _cursor.getString(_cursorIndexOfVidThumbURL);
                _item.setVidThumbURL(_tmpVidThumbURL);
                final byte[] _tmpAdd_thumb;
                _tmpAdd_thumb = _cursor.getBlob(_cursorIndexOfAddThumb);
                _item.setAdd_thumb(_tmpAdd_thumb);
                final byte[] _tmpMmsContent;
                _tmpMmsContent = _cursor.getBlob(_cursorIndexOfMmsContent);
                _item.setMmsContent(_tmpMmsContent);
                final byte[] _tmpVideoThumb;
                _tmpVideoThumb = _cursor.getBlob(_cursorIndexOfVideoThumb);
                _item.setVideoThumb(_tmpVideoThumb);
                final byte[] _tmpPdf_thumb;
                _tmpPdf_thumb = _cursor.getBlob(_cursorIndexOfPdfThumb);
                _item.setPdf_thumb(_tmpPdf_thumb);
                final int _tmpMessageType;
                _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                _item.setMessageType(_tmpMessageType);
                final int _tmpPaid;
                _tmpPaid = _cursor.getInt(_cursorIndexOfPaid);
                _item.setPaid(_tmpPaid);
                final int _tmpPdf_pageNumber;
                _tmpPdf_pageNumber = _cursor.getInt(_cursorIndexOfPdfPageNumber);
                _item.setPdf_pageNumber(_tmpPdf_pageNumber);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _item.setState(_tmpState);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item.setTime(_tmpTime);
                final float _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getFloat(_cursorIndexOfVideoDuration);
                _item.setVideoDuration(_tmpVideoDuration);
                // Appended in cursor order, so the list keeps the ascending time order of the
                // query.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one row by id but matches with LIKE, so ASCII letter case is ignored and any % or _
     * inside the argument acts as a wildcard. Returns null when nothing matches or the argument is
     * null.
     */
    @Override
    public MessageEntity findByMessageObjectId(String message_objectId) {
        // LIMIT 1 keeps the result to one row even when a wildcard pattern matches many ids. There
        // is no ORDER BY, so which of them is returned is then not fixed.
        final String _sql = "SELECT * FROM MessageEntity WHERE messageObjectId LIKE ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (message_objectId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, message_objectId);
        }
        Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfMessageObjectId = _cursor.getColumnIndexOrThrow("messageObjectId");
            final int _cursorIndexOfAdShowInvite = _cursor.getColumnIndexOrThrow("ad_showInvite");
            final int _cursorIndexOfHasRead = _cursor.getColumnIndexOrThrow("hasRead");
            final int _cursorIndexOfHasSuccessed = _cursor.getColumnIndexOrThrow("hasSuccessed");
            final int _cursorIndexOfIsInComming = _cursor.getColumnIndexOrThrow("isInComming");
            final int _cursorIndexOfShowTips = _cursor.getColumnIndexOrThrow("showTips");
            final int _cursorIndexOfAddLatitude = _cursor.getColumnIndexOrThrow("add_latitude");
            final int _cursorIndexOfAddLongitude = _cursor.getColumnIndexOrThrow("add_longitude");
            final int _cursorIndexOfAddName = _cursor.getColumnIndexOrThrow("add_name");
            final int _cursorIndexOfAddVicinity = _cursor.getColumnIndexOrThrow("add_vicinity");
            final int _cursorIndexOfCalleeNumber = _cursor.getColumnIndexOrThrow("calleeNumber");
            final int _cursorIndexOfFaxFinalStatus = _cursor.getColumnIndexOrThrow("faxFinalStatus");
            final int _cursorIndexOfFaxStatusObjectId = _cursor.getColumnIndexOrThrow("faxStatusObjectId");
            final int _cursorIndexOfFileLocalPath = _cursor.getColumnIndexOrThrow("fileLocalPath");
            final int _cursorIndexOfFileRemotePath = _cursor.getColumnIndexOrThrow("fileRemotePath");
            final int _cursorIndexOfLocalMaskNumber = _cursor.getColumnIndexOrThrow("localMaskNumber");
            final int _cursorIndexOfSmsContent = _cursor.getColumnIndexOrThrow("smsContent");
            final int _cursorIndexOfVideoURL = _cursor.getColumnIndexOrThrow("videoURL");
            final int _cursorIndexOfVidLocalPath = _cursor.getColumnIndexOrThrow("vidLocalPath");
            final int _cursorIndexOfVidThumbURL = _cursor.getColumnIndexOrThrow("vidThumbURL");
            final int _cursorIndexOfAddThumb = _cursor.getColumnIndexOrThrow("add_thumb");
            final int _cursorIndexOfMmsContent = _cursor.getColumnIndexOrThrow("mmsContent");
            final int _cursorIndexOfVideoThumb = _cursor.getColumnIndexOrThrow("videoThumb");
            final int _cursorIndexOfPdfThumb = _cursor.getColumnIndexOrThrow("pdf_thumb");
            final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
            final int _cursorIndexOfPaid = _cursor.getColumnIndexOrThrow("paid");
            final int _cursorIndexOfPdfPageNumber = _cursor.getColumnIndexOrThrow("pdf_pageNumber");
            final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
            final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("time");
            final int _cursorIndexOfVideoDuration = _cursor.getColumnIndexOrThrow("videoDuration");
            final MessageEntity _result;
            // When the cursor has a row, it is copied field by field into a new entity. The cursor
            // is still closed in finally on both branches.
            if(_cursor.moveToFirst()) {
                final String _tmpMessageObjectId;
                _tmpMessageObjectId = _cursor.getString(_cursorIndexOfMessageObjectId);
                _result = new MessageEntity(_tmpMessageObjectId);
                final boolean _tmpAd_showInvite;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAdShowInvite);
                _tmpAd_showInvite = _tmp != 0;
                _result.setAd_showInvite(_tmpAd_showInvite);
                final boolean _tmpHasRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHasRead);
                _tmpHasRead = _tmp_1 != 0;
                _result.setHasRead(_tmpHasRead);
                final boolean _tmpHasSuccessed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfHasSuccessed);
                _tmpHasSuccessed = _tmp_2 != 0;
                _result.setHasSuccessed(_tmpHasSuccessed);
                final boolean _tmpIsInComming;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsInComming);
                _tmpIsInComming = _tmp_3 != 0;
                _result.setInComming(_tmpIsInComming);
                final boolean _tmpShowTips;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowTips);
                _tmpShowTips = _tmp_4 != 0;
                _result.setShowTips(_tmpShowTips);
                final String _tmpAdd_latitude;
                _tmpAdd_latitude = _cursor.getString(_cursorIndexOfAddLatitude);
                _result.setAdd_latitude(_tmpAdd_latitude);
                final String _tmpAdd_longitude;
                _tmpAdd_longitude = _cursor.getString(_cursorIndexOfAddLongitude);
                _result.setAdd_longitude(_tmpAdd_longitude);
                final String _tmpAdd_name;
                _tmpAdd_name = _cursor.getString(_cursorIndexOfAddName);
                _result.setAdd_name(_tmpAdd_name);
                final String _tmpAdd_vicinity;
                _tmpAdd_vicinity = _cursor.getString(_cursorIndexOfAddVicinity);
                _result.setAdd_vicinity(_tmpAdd_vicinity);
                final String _tmpCalleeNumber;
                _tmpCalleeNumber = _cursor.getString(_cursorIndexOfCalleeNumber);
                _result.setCalleeNumber(_tmpCalleeNumber);
                final String _tmpFaxFinalStatus;
                _tmpFaxFinalStatus = _cursor.getString(_cursorIndexOfFaxFinalStatus);
                _result.setFaxFinalStatus(_tmpFaxFinalStatus);
                final String _tmpFaxStatusObjectId;
                _tmpFaxStatusObjectId = _cursor.getString(_cursorIndexOfFaxStatusObjectId);
                _result.setFaxStatusObjectId(_tmpFaxStatusObjectId);
                final String _tmpFileLocalPath;
                _tmpFileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
                _result.setFileLocalPath(_tmpFileLocalPath);
                final String _tmpFileRemotePath;
                _tmpFileRemotePath = _cursor.getString(_cursorIndexOfFileRemotePath);
                _result.setFileRemotePath(_tmpFileRemotePath);
                final String _tmpLocalMaskNumber;
                _tmpLocalMaskNumber = _cursor.getString(_cursorIndexOfLocalMaskNumber);
                _result.setLocalMaskNumber(_tmpLocalMaskNumber);
                final String _tmpSmsContent;
                _tmpSmsContent = _cursor.getString(_cursorIndexOfSmsContent);
                _result.setSmsContent(_tmpSmsContent);
                final String _tmpVideoURL;
                _tmpVideoURL = _cursor.getString(_cursorIndexOfVideoURL);
                _result.setVideoURL(_tmpVideoURL);
                final String _tmpVidLocalPath;
                _tmpVidLocalPath = _cursor.getString(_cursorIndexOfVidLocalPath);
                _result.setVidLocalPath(_tmpVidLocalPath);
                final String _tmpVidThumbURL;
                _tmpVidThumbURL = _cursor.getString(_cursorIndexOfVidThumbURL);
                _result.setVidThumbURL(_tmpVidThumbURL);
                final byte[] _tmpAdd_thumb;
                _tmpAdd_thumb = _cursor.getBlob(_cursorIndexOfAddThumb);
                _result.setAdd_thumb(_tmpAdd_thumb);
                final byte[] _tmpMmsContent;
                _tmpMmsContent = _cursor.getBlob(_cursorIndexOfMmsContent);
                _result.setMmsContent(_tmpMmsContent);
                final byte[] _tmpVideoThumb;
                _tmpVideoThumb = _cursor.getBlob(_cursorIndexOfVideoThumb);
                _result.setVideoThumb(_tmpVideoThumb);
                final byte[] _tmpPdf_thumb;
                _tmpPdf_thumb = _cursor.getBlob(_cursorIndexOfPdfThumb);
                _result.setPdf_thumb(_tmpPdf_thumb);
                final int _tmpMessageType;
                _tmpMessageType = _cursor.getInt(_cursorIndexOfMessageType);
                _result.setMessageType(_tmpMessageType);
                final int _tmpPaid;
                _tmpPaid = _cursor.getInt(_cursorIndexOfPaid);
                _result.setPaid(_tmpPaid);
                final int _tmpPdf_pageNumber;
                _tmpPdf_pageNumber = _cursor.getInt(_cursorIndexOfPdfPageNumber);
                _result.setPdf_pageNumber(_tmpPdf_pageNumber);
                final int _tmpState;
                _tmpState = _cursor.getInt(_cursorIndexOfState);
                _result.setState(_tmpState);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _result.setTime(_tmpTime);
                final float _tmpVideoDuration;
                _tmpVideoDuration = _cursor.getFloat(_cursorIndexOfVideoDuration);
                _result.setVideoDuration(_tmpVideoDuration);
            } else {
                // Null again means no row, the same convention as findFirstInvitedForNumber.
                _result = null;
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Sets state to newState on every row whose current state is one of the values in oldState,
     * and returns how many rows changed. Example: newState 0 and oldState {3, 4} builds UPDATE
     * MessageEntity SET state = ? WHERE state IN (?,?) and binds 0, 3 and 4 at positions 1 to 3.
     * It returns 2 if two rows held 3 or 4. A null array throws at length.
     */
    @Override
    public int resetSendingOrDownloadingMessageState(int newState, int[] oldState) {
        // The text is built per call because the IN list length depends on oldState. The first
        // marker is always the new value, and the list markers follow it.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("UPDATE MessageEntity SET state = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE state IN (");
        // An empty array appends no markers, leaving IN (), which SQLite accepts and which matches
        // no row, so the update returns 0.
        final int _inputSize = oldState.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled directly from the database instead of through a shared statement, because its
        // SQL changes with the array length.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        // newState takes position 1 and the old values start at 2. The loop advances the index
        // once per element, so the last value lands at position length + 1.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, newState);
        _argIndex = 2;
        // Duplicate values in oldState are bound as separate markers but change nothing extra,
        // since IN only asks whether the state occurs in the list.
        for (int _item : oldState) {
            _stmt.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        // Binding finishes before the transaction opens; only the execution itself runs inside it.
        __db.beginTransaction();
        try {
            // executeUpdateDelete counts every row the WHERE clause matched. That includes rows
            // whose state already equalled newState, if that value is also listed in oldState.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            // Returned from within try. endTransaction in finally commits before control reaches
            // the caller, or rolls back if the execution threw.
            return _result;
        } finally {
            __db.endTransaction();
        }
    }
}
