/*
 * Defines the on-disk schema of a Room database with twelve tables, and creates one data-access
 * object per table family on first use. createOpenHelper wraps a RoomOpenHelper.Delegate in a
 * SQLite open helper. Room then calls createAllTables, onCreate, onOpen, dropAllTables or
 * validateMigration on that delegate depending on the state of the file it opens. Each table name
 * appears in createAllTables, dropAllTables, validateMigration, createInvalidationTracker and
 * clearAllTables, so adding or renaming a table means editing all five places together. The twelve
 * DAO getters share one lock, the database object itself, and cache their instances in volatile
 * fields.
 */
package com.renravio.call.NumberDatabase;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete AppDatabase. It owns the open helper, the invalidation tracker and a single lazily
 * created instance of each DAO. Every DAO implementation receives this object in its constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // Cache for blackNumberDao(). It is volatile so that the unlocked null check in the getter sees
  // a fully constructed object written by another thread. Without volatile, the double-checked
  // locking in the getter could hand out a partly initialised DAO.
  private volatile BlackNumberDao _blackNumberDao;

  // Cache for callRecordDao(). It follows the same volatile double-checked pattern as
  // _blackNumberDao.
  private volatile CallRecordDao _callRecordDao;

  // Cache for contactGroupDao(). It stays null until that getter is first called.
  private volatile ContactGroupDao _contactGroupDao;

  // Cache for contactInAppDao(). It stays null until that getter is first called.
  private volatile ContactInAppDao _contactInAppDao;

  // Cache for finishedIAPDao(). It stays null until that getter is first called.
  private volatile FinishedIAPDao _finishedIAPDao;

  // Cache for messageDao(). It stays null until that getter is first called.
  private volatile MessageDao _messageDao;

  // Cache for numberDao(). It stays null until that getter is first called.
  private volatile NumberDao _numberDao;

  // Cache for numberLocationDao(). It stays null until that getter is first called.
  private volatile NumberLocationDao _numberLocationDao;

  // Cache for renewableIAPDao(). It stays null until that getter is first called.
  private volatile RenewableIAPDao _renewableIAPDao;

  // Cache for reversedInfoDao(). It stays null until that getter is first called.
  private volatile ReversedInfoDao _reversedInfoDao;

  // Cache for searchHistoryDao(). It stays null until that getter is first called.
  private volatile SearchHistoryDao _searchHistoryDao;

  // Cache for userAccountDao(). It stays null until that getter is first called.
  private volatile UserAccountDao _userAccountDao;

  // Builds the SQLite open helper that RoomDatabase uses for every connection. The delegate below
  // holds all schema knowledge. This method only wires it into a helper taken from the configured
  // factory, so swapping the factory (for example, for tests) changes how files are opened but not
  // the schema.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 1. The two string literals after the delegate body
    // are handed to RoomOpenHelper alongside it. The first of them is the same literal written
    // into room_master_table in createAllTables, and the two must stay identical.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only against a database that has no schema yet, or after dropAllTables during a
      // rebuild. The statements are ordered so that each table exists before its indices are
      // created.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite primary key means one row per (blackNumber, localMaskNumber) pair. The
        // same blackNumber can appear under several localMaskNumber values, but inserting an
        // existing pair violates the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlackNumberEntity` (`blackNumber` TEXT NOT NULL, `localMaskNumber` TEXT NOT NULL, PRIMARY KEY(`blackNumber`, `localMaskNumber`))");
        // Columns backed by non-null values are declared NOT NULL, while the TEXT columns accept
        // NULL. AUTOINCREMENT makes SQLite never reuse a uid, even after the row holding the
        // highest uid is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CallRecordEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `calleeNumber` TEXT, `identifyInfo` TEXT, `localMaskNumber` TEXT, `toLocation` TEXT, `hasConnect` INTEGER NOT NULL, `isInComming` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL)");
        // The index names here and on the next line must match the TableInfo.Index entries in
        // validateMigration, or an opened database fails validation.
        _db.execSQL("CREATE  INDEX `index_CallRecordEntity_localMaskNumber` ON `CallRecordEntity` (`localMaskNumber`)");
        _db.execSQL("CREATE  INDEX `index_CallRecordEntity_startTime` ON `CallRecordEntity` (`startTime`)");
        // groupObjID is the whole primary key and is TEXT NOT NULL, so a group cannot be stored
        // without an id. contacts is kept as a single TEXT value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContactGroupEntity` (`groupObjID` TEXT NOT NULL, `contacts` TEXT, `groupName` TEXT, `createAt` INTEGER NOT NULL, PRIMARY KEY(`groupObjID`))");
        // contactPhoto and vcardData are BLOB columns that hold raw bytes. Only isAlreadyFriend
        // and createTime are NOT NULL besides the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ContactInAppEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accountEmail` TEXT, `companyName` TEXT, `contactFirstName` TEXT, `contactLastName` TEXT, `contactPhoneNumber` TEXT, `localMaskNumber` TEXT, `objectId` TEXT, `contactPhoto` BLOB, `vcardData` BLOB, `isAlreadyFriend` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)");
        // A non-unique index, so several rows may share a contactPhoneNumber.
        _db.execSQL("CREATE  INDEX `index_ContactInAppEntity_contactPhoneNumber` ON `ContactInAppEntity` (`contactPhoneNumber`)");
        // Each row gets its own AUTOINCREMENT uid, so nothing at the schema level stops two rows
        // from carrying the same receipt or productID.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FinishedIAPEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `addCoinSuccessed` INTEGER NOT NULL, `purchaseTime` INTEGER NOT NULL, `authKey` TEXT, `email` TEXT, `productID` TEXT, `receipt` TEXT)");
        // This is the widest table, with 30 columns. videoDuration is the only REAL column in the
        // schema. The primary key is the TEXT messageObjectId, so rows are keyed by an external id
        // rather than a local counter.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageEntity` (`messageObjectId` TEXT NOT NULL, `ad_showInvite` INTEGER NOT NULL, `hasRead` INTEGER NOT NULL, `hasSuccessed` INTEGER NOT NULL, `isInComming` INTEGER NOT NULL, `showTips` INTEGER NOT NULL, `add_latitude` TEXT, `add_longitude` TEXT, `add_name` TEXT, `add_vicinity` TEXT, `calleeNumber` TEXT, `faxFinalStatus` TEXT, `faxStatusObjectId` TEXT, `fileLocalPath` TEXT, `fileRemotePath` TEXT, `localMaskNumber` TEXT, `smsContent` TEXT, `videoURL` TEXT, `vidLocalPath` TEXT, `vidThumbURL` TEXT, `add_thumb` BLOB, `mmsContent` BLOB, `videoThumb` BLOB, `pdf_thumb` BLOB, `messageType` INTEGER NOT NULL, `paid` INTEGER NOT NULL, `pdf_pageNumber` INTEGER NOT NULL, `state` INTEGER NOT NULL, `time` INTEGER NOT NULL, `videoDuration` REAL NOT NULL, PRIMARY KEY(`messageObjectId`))");
        // This index and the next two are all non-unique. They must match the three entries built
        // for MessageEntity in validateMigration.
        _db.execSQL("CREATE  INDEX `index_MessageEntity_time` ON `MessageEntity` (`time`)");
        _db.execSQL("CREATE  INDEX `index_MessageEntity_smsContent` ON `MessageEntity` (`smsContent`)");
        _db.execSQL("CREATE  INDEX `index_MessageEntity_calleeNumber` ON `MessageEntity` (`calleeNumber`)");
        // Keyed on (email, localMaskNumber). The same localMaskNumber can therefore appear once
        // per email. Every count and remaining-amount column is INTEGER NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NumberEntity` (`email` TEXT NOT NULL, `localMaskNumber` TEXT NOT NULL, `memo` TEXT, `nickName` TEXT, `numberFriendlyName` TEXT, `subProductId` TEXT, `greetingFile` TEXT, `daysCount` INTEGER NOT NULL, `imagesCount` INTEGER NOT NULL, `leftDays` INTEGER NOT NULL, `leftImages` INTEGER NOT NULL, `leftMessages` INTEGER NOT NULL, `leftMins` INTEGER NOT NULL, `messagesCount` INTEGER NOT NULL, `minsCount` INTEGER NOT NULL, `status` INTEGER NOT NULL, `subscriptionGroupId` INTEGER NOT NULL, `voicemailTimeout` INTEGER NOT NULL, `recording` INTEGER NOT NULL, PRIMARY KEY(`email`, `localMaskNumber`))");
        // A plain uid-keyed table. Neither location nor number is unique or indexed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NumberLocationEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `location` TEXT, `number` TEXT)");
        // expireTime is NOT NULL. number and productId may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RenewableIAPEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `expireTime` INTEGER NOT NULL, `number` TEXT, `productId` TEXT)");
        // time and type are NOT NULL integers. The two TEXT columns may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ReversedInfoEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phoneNumber` TEXT, `reversedInfo` TEXT, `time` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        // objectId is nullable. createTime and hisType are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistoryEntity` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createTime` INTEGER NOT NULL, `hisType` INTEGER NOT NULL, `objectId` TEXT)");
        // email is the sole primary key, so there is at most one row per email.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserAccountEntity` (`email` TEXT NOT NULL, `maskNumber` TEXT, `nickName` TEXT, `photoUrl` TEXT, `socialName` TEXT, `age` INTEGER NOT NULL, `coins` INTEGER NOT NULL, `gender` INTEGER NOT NULL, `randomMessaging` INTEGER NOT NULL, PRIMARY KEY(`email`))");
        // room_master_table holds the schema identity row. It is created with the other tables but
        // left out of dropAllTables and clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE rewrites the single row for id 42 instead of failing when it already
        // exists. The stored string is the same literal passed to RoomOpenHelper above.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c9fc9afce5016542213c7d968fbf0347\")");
      }

      // Drops the twelve entity tables. SQLite removes a table's indices together with it, so no
      // separate DROP INDEX is needed. room_master_table is kept and is overwritten by the INSERT
      // OR REPLACE when createAllTables runs again.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BlackNumberEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `CallRecordEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ContactGroupEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ContactInAppEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `FinishedIAPEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `NumberEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `NumberLocationEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `RenewableIAPEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ReversedInfoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `SearchHistoryEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `UserAccountEntity`");
      }

      // Forwards creation to each callback registered on the RoomDatabase. mCallbacks is null when
      // none were registered, hence the guard. The size is read once before the loop.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time a connection is opened, after any creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set first, because the invalidation tracker and the callbacks that
        // follow work through this connection.
        mDatabase = _db;
        // The tracker is set up before user callbacks run. Any table changes those callbacks make
        // are therefore seen by the tracker and reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Checks each table after a migration. For each table it builds the expected shape, reads
      // the actual shape with TableInfo.read, and throws on the first table that differs. The
      // checks run in the same table order as createAllTables.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The map capacity matches the column count. Each Column takes the name, SQL type, a NOT
        // NULL flag and the column's position in the primary key, where 0 means the column is not
        // part of the key.
        final HashMap<String, TableInfo.Column> _columnsBlackNumberEntity = new HashMap<String, TableInfo.Column>(2);
        // Position 1 for blackNumber and 2 for localMaskNumber encodes the order of PRIMARY
        // KEY(`blackNumber`, `localMaskNumber`) in createAllTables. Swapping them would make
        // validation fail.
        _columnsBlackNumberEntity.put("blackNumber", new TableInfo.Column("blackNumber", "TEXT", true, 1));
        _columnsBlackNumberEntity.put("localMaskNumber", new TableInfo.Column("localMaskNumber", "TEXT", true, 2));
        // Both sets are empty because no foreign keys or indices are declared for this table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlackNumberEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlackNumberEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlackNumberEntity = new TableInfo("BlackNumberEntity", _columnsBlackNumberEntity, _foreignKeysBlackNumberEntity, _indicesBlackNumberEntity);
        // Reads the live table definition through the passed connection.
        final TableInfo _existingBlackNumberEntity = TableInfo.read(_db, "BlackNumberEntity");
        // A missing table, or any difference in columns, key positions or indices, makes equals
        // return false. The exception message then lists the expected and found descriptions side
        // by side.
        if (! _infoBlackNumberEntity.equals(_existingBlackNumberEntity)) {
          throw new IllegalStateException("Migration didn't properly handle BlackNumberEntity(com.renravio.call.NumberDatabase.BlackNumberEntity).\n"
                  + " Expected:\n" + _infoBlackNumberEntity + "\n"
                  + " Found:\n" + _existingBlackNumberEntity);
        }
        // uid has key position 1 and notNull true, matching INTEGER PRIMARY KEY AUTOINCREMENT NOT
        // NULL. AUTOINCREMENT itself is not part of what this description compares.
        final HashMap<String, TableInfo.Column> _columnsCallRecordEntity = new HashMap<String, TableInfo.Column>(9);
        _columnsCallRecordEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsCallRecordEntity.put("calleeNumber", new TableInfo.Column("calleeNumber", "TEXT", false, 0));
        _columnsCallRecordEntity.put("identifyInfo", new TableInfo.Column("identifyInfo", "TEXT", false, 0));
        _columnsCallRecordEntity.put("localMaskNumber", new TableInfo.Column("localMaskNumber", "TEXT", false, 0));
        _columnsCallRecordEntity.put("toLocation", new TableInfo.Column("toLocation", "TEXT", false, 0));
        _columnsCallRecordEntity.put("hasConnect", new TableInfo.Column("hasConnect", "INTEGER", true, 0));
        _columnsCallRecordEntity.put("isInComming", new TableInfo.Column("isInComming", "INTEGER", true, 0));
        _columnsCallRecordEntity.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0));
        _columnsCallRecordEntity.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallRecordEntity = new HashSet<TableInfo.ForeignKey>(0);
        // Holds the two non-unique single-column indices created in createAllTables. The names
        // must be spelled exactly as in those CREATE INDEX statements.
        final HashSet<TableInfo.Index> _indicesCallRecordEntity = new HashSet<TableInfo.Index>(2);
        _indicesCallRecordEntity.add(new TableInfo.Index("index_CallRecordEntity_localMaskNumber", false, Arrays.asList("localMaskNumber")));
        _indicesCallRecordEntity.add(new TableInfo.Index("index_CallRecordEntity_startTime", false, Arrays.asList("startTime")));
        final TableInfo _infoCallRecordEntity = new TableInfo("CallRecordEntity", _columnsCallRecordEntity, _foreignKeysCallRecordEntity, _indicesCallRecordEntity);
        final TableInfo _existingCallRecordEntity = TableInfo.read(_db, "CallRecordEntity");
        if (! _infoCallRecordEntity.equals(_existingCallRecordEntity)) {
          throw new IllegalStateException("Migration didn't properly handle CallRecordEntity(com.renravio.call.NumberDatabase.CallRecordEntity).\n"
                  + " Expected:\n" + _infoCallRecordEntity + "\n"
                  + " Found:\n" + _existingCallRecordEntity);
        }
        // Here, notNull true on createAt mirrors INTEGER NOT NULL. contacts and groupName are
        // nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsContactGroupEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsContactGroupEntity.put("groupObjID", new TableInfo.Column("groupObjID", "TEXT", true, 1));
        _columnsContactGroupEntity.put("contacts", new TableInfo.Column("contacts", "TEXT", false, 0));
        _columnsContactGroupEntity.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0));
        _columnsContactGroupEntity.put("createAt", new TableInfo.Column("createAt", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactGroupEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactGroupEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContactGroupEntity = new TableInfo("ContactGroupEntity", _columnsContactGroupEntity, _foreignKeysContactGroupEntity, _indicesContactGroupEntity);
        final TableInfo _existingContactGroupEntity = TableInfo.read(_db, "ContactGroupEntity");
        if (! _infoContactGroupEntity.equals(_existingContactGroupEntity)) {
          throw new IllegalStateException("Migration didn't properly handle ContactGroupEntity(com.renravio.call.NumberDatabase.ContactGroupEntity).\n"
                  + " Expected:\n" + _infoContactGroupEntity + "\n"
                  + " Found:\n" + _existingContactGroupEntity);
        }
        // Twelve entries, including two BLOB columns, matching the ContactInAppEntity CREATE
        // statement column for column.
        final HashMap<String, TableInfo.Column> _columnsContactInAppEntity = new HashMap<String, TableInfo.Column>(12);
        _columnsContactInAppEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsContactInAppEntity.put("accountEmail", new TableInfo.Column("accountEmail", "TEXT", false, 0));
        _columnsContactInAppEntity.put("companyName", new TableInfo.Column("companyName", "TEXT", false, 0));
        _columnsContactInAppEntity.put("contactFirstName", new TableInfo.Column("contactFirstName", "TEXT", false, 0));
        _columnsContactInAppEntity.put("contactLastName", new TableInfo.Column("contactLastName", "TEXT", false, 0));
        _columnsContactInAppEntity.put("contactPhoneNumber", new TableInfo.Column("contactPhoneNumber", "TEXT", false, 0));
        _columnsContactInAppEntity.put("localMaskNumber", new TableInfo.Column("localMaskNumber", "TEXT", false, 0));
        _columnsContactInAppEntity.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0));
        _columnsContactInAppEntity.put("contactPhoto", new TableInfo.Column("contactPhoto", "BLOB", false, 0));
        _columnsContactInAppEntity.put("vcardData", new TableInfo.Column("vcardData", "BLOB", false, 0));
        _columnsContactInAppEntity.put("isAlreadyFriend", new TableInfo.Column("isAlreadyFriend", "INTEGER", true, 0));
        _columnsContactInAppEntity.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactInAppEntity = new HashSet<TableInfo.ForeignKey>(0);
        // One index is expected: the non-unique index on contactPhoneNumber.
        final HashSet<TableInfo.Index> _indicesContactInAppEntity = new HashSet<TableInfo.Index>(1);
        _indicesContactInAppEntity.add(new TableInfo.Index("index_ContactInAppEntity_contactPhoneNumber", false, Arrays.asList("contactPhoneNumber")));
        final TableInfo _infoContactInAppEntity = new TableInfo("ContactInAppEntity", _columnsContactInAppEntity, _foreignKeysContactInAppEntity, _indicesContactInAppEntity);
        final TableInfo _existingContactInAppEntity = TableInfo.read(_db, "ContactInAppEntity");
        if (! _infoContactInAppEntity.equals(_existingContactInAppEntity)) {
          throw new IllegalStateException("Migration didn't properly handle ContactInAppEntity(com.renravio.call.NumberDatabase.ContactInAppEntity).\n"
                  + " Expected:\n" + _infoContactInAppEntity + "\n"
                  + " Found:\n" + _existingContactInAppEntity);
        }
        // Seven columns. Only uid, addCoinSuccessed and purchaseTime are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsFinishedIAPEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsFinishedIAPEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsFinishedIAPEntity.put("addCoinSuccessed", new TableInfo.Column("addCoinSuccessed", "INTEGER", true, 0));
        _columnsFinishedIAPEntity.put("purchaseTime", new TableInfo.Column("purchaseTime", "INTEGER", true, 0));
        _columnsFinishedIAPEntity.put("authKey", new TableInfo.Column("authKey", "TEXT", false, 0));
        _columnsFinishedIAPEntity.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsFinishedIAPEntity.put("productID", new TableInfo.Column("productID", "TEXT", false, 0));
        _columnsFinishedIAPEntity.put("receipt", new TableInfo.Column("receipt", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFinishedIAPEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFinishedIAPEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFinishedIAPEntity = new TableInfo("FinishedIAPEntity", _columnsFinishedIAPEntity, _foreignKeysFinishedIAPEntity, _indicesFinishedIAPEntity);
        final TableInfo _existingFinishedIAPEntity = TableInfo.read(_db, "FinishedIAPEntity");
        if (! _infoFinishedIAPEntity.equals(_existingFinishedIAPEntity)) {
          throw new IllegalStateException("Migration didn't properly handle FinishedIAPEntity(com.renravio.call.NumberDatabase.FinishedIAPEntity).\n"
                  + " Expected:\n" + _infoFinishedIAPEntity + "\n"
                  + " Found:\n" + _existingFinishedIAPEntity);
        }
        // Thirty entries, one per column of MessageEntity, with messageObjectId as key position 1.
        final HashMap<String, TableInfo.Column> _columnsMessageEntity = new HashMap<String, TableInfo.Column>(30);
        _columnsMessageEntity.put("messageObjectId", new TableInfo.Column("messageObjectId", "TEXT", true, 1));
        _columnsMessageEntity.put("ad_showInvite", new TableInfo.Column("ad_showInvite", "INTEGER", true, 0));
        _columnsMessageEntity.put("hasRead", new TableInfo.Column("hasRead", "INTEGER", true, 0));
        _columnsMessageEntity.put("hasSuccessed", new TableInfo.Column("hasSuccessed", "INTEGER", true, 0));
        _columnsMessageEntity.put("isInComming", new TableInfo.Column("isInComming", "INTEGER", true, 0));
        _columnsMessageEntity.put("showTips", new TableInfo.Column("showTips", "INTEGER", true, 0));
        _columnsMessageEntity.put("add_latitude", new TableInfo.Column("add_latitude", "TEXT", false, 0));
        _columnsMessageEntity.put("add_longitude", new TableInfo.Column("add_longitude", "TEXT", false, 0));
        _columnsMessageEntity.put("add_name", new TableInfo.Column("add_name", "TEXT", false, 0));
        _columnsMessageEntity.put("add_vicinity", new TableInfo.Column("add_vicinity", "TEXT", false, 0));
        _columnsMessageEntity.put("calleeNumber", new TableInfo.Column("calleeNumber", "TEXT", false, 0));
        _columnsMessageEntity.put("faxFinalStatus", new TableInfo.Column("faxFinalStatus", "TEXT", false, 0));
        _columnsMessageEntity.put("faxStatusObjectId", new TableInfo.Column("faxStatusObjectId", "TEXT", false, 0));
        _columnsMessageEntity.put("fileLocalPath", new TableInfo.Column("fileLocalPath", "TEXT", false, 0));
        _columnsMessageEntity.put("fileRemotePath", new TableInfo.Column("fileRemotePath", "TEXT", false, 0));
        _columnsMessageEntity.put("localMaskNumber", new TableInfo.Column("localMaskNumber", "TEXT", false, 0));
        _columnsMessageEntity.put("smsContent", new TableInfo.Column("smsContent", "TEXT", false, 0));
        _columnsMessageEntity.put("videoURL", new TableInfo.Column("videoURL", "TEXT", false, 0));
        _columnsMessageEntity.put("vidLocalPath", new TableInfo.Column("vidLocalPath", "TEXT", false, 0));
        _columnsMessageEntity.put("vidThumbURL", new TableInfo.Column("vidThumbURL", "TEXT", false, 0));
        _columnsMessageEntity.put("add_thumb", new TableInfo.Column("add_thumb", "BLOB", false, 0));
        _columnsMessageEntity.put("mmsContent", new TableInfo.Column("mmsContent", "BLOB", false, 0));
        _columnsMessageEntity.put("videoThumb", new TableInfo.Column("videoThumb", "BLOB", false, 0));
        _columnsMessageEntity.put("pdf_thumb", new TableInfo.Column("pdf_thumb", "BLOB", false, 0));
        _columnsMessageEntity.put("messageType", new TableInfo.Column("messageType", "INTEGER", true, 0));
        _columnsMessageEntity.put("paid", new TableInfo.Column("paid", "INTEGER", true, 0));
        _columnsMessageEntity.put("pdf_pageNumber", new TableInfo.Column("pdf_pageNumber", "INTEGER", true, 0));
        _columnsMessageEntity.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsMessageEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        // The type string must read REAL to match the created column. A migration that stored this
        // column as INTEGER would fail here.
        _columnsMessageEntity.put("videoDuration", new TableInfo.Column("videoDuration", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageEntity = new HashSet<TableInfo.ForeignKey>(0);
        // Three non-unique indices are expected, on time, smsContent and calleeNumber.
        final HashSet<TableInfo.Index> _indicesMessageEntity = new HashSet<TableInfo.Index>(3);
        _indicesMessageEntity.add(new TableInfo.Index("index_MessageEntity_time", false, Arrays.asList("time")));
        _indicesMessageEntity.add(new TableInfo.Index("index_MessageEntity_smsContent", false, Arrays.asList("smsContent")));
        _indicesMessageEntity.add(new TableInfo.Index("index_MessageEntity_calleeNumber", false, Arrays.asList("calleeNumber")));
        final TableInfo _infoMessageEntity = new TableInfo("MessageEntity", _columnsMessageEntity, _foreignKeysMessageEntity, _indicesMessageEntity);
        final TableInfo _existingMessageEntity = TableInfo.read(_db, "MessageEntity");
        if (! _infoMessageEntity.equals(_existingMessageEntity)) {
          throw new IllegalStateException("Migration didn't properly handle MessageEntity(com.renravio.call.NumberDatabase.MessageEntity).\n"
                  + " Expected:\n" + _infoMessageEntity + "\n"
                  + " Found:\n" + _existingMessageEntity);
        }
        // Nineteen entries. email is key position 1 and localMaskNumber is key position 2,
        // matching PRIMARY KEY(`email`, `localMaskNumber`).
        final HashMap<String, TableInfo.Column> _columnsNumberEntity = new HashMap<String, TableInfo.Column>(19);
        _columnsNumberEntity.put("email", new TableInfo.Column("email", "TEXT", true, 1));
        _columnsNumberEntity.put("localMaskNumber", new TableInfo.Column("localMaskNumber", "TEXT", true, 2));
        _columnsNumberEntity.put("memo", new TableInfo.Column("memo", "TEXT", false, 0));
        _columnsNumberEntity.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0));
        _columnsNumberEntity.put("numberFriendlyName", new TableInfo.Column("numberFriendlyName", "TEXT", false, 0));
        _columnsNumberEntity.put("subProductId", new TableInfo.Column("subProductId", "TEXT", false, 0));
        _columnsNumberEntity.put("greetingFile", new TableInfo.Column("greetingFile", "TEXT", false, 0));
        _columnsNumberEntity.put("daysCount", new TableInfo.Column("daysCount", "INTEGER", true, 0));
        _columnsNumberEntity.put("imagesCount", new TableInfo.Column("imagesCount", "INTEGER", true, 0));
        _columnsNumberEntity.put("leftDays", new TableInfo.Column("leftDays", "INTEGER", true, 0));
        _columnsNumberEntity.put("leftImages", new TableInfo.Column("leftImages", "INTEGER", true, 0));
        _columnsNumberEntity.put("leftMessages", new TableInfo.Column("leftMessages", "INTEGER", true, 0));
        _columnsNumberEntity.put("leftMins", new TableInfo.Column("leftMins", "INTEGER", true, 0));
        _columnsNumberEntity.put("messagesCount", new TableInfo.Column("messagesCount", "INTEGER", true, 0));
        _columnsNumberEntity.put("minsCount", new TableInfo.Column("minsCount", "INTEGER", true, 0));
        _columnsNumberEntity.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsNumberEntity.put("subscriptionGroupId", new TableInfo.Column("subscriptionGroupId", "INTEGER", true, 0));
        _columnsNumberEntity.put("voicemailTimeout", new TableInfo.Column("voicemailTimeout", "INTEGER", true, 0));
        _columnsNumberEntity.put("recording", new TableInfo.Column("recording", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNumberEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNumberEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNumberEntity = new TableInfo("NumberEntity", _columnsNumberEntity, _foreignKeysNumberEntity, _indicesNumberEntity);
        final TableInfo _existingNumberEntity = TableInfo.read(_db, "NumberEntity");
        if (! _infoNumberEntity.equals(_existingNumberEntity)) {
          throw new IllegalStateException("Migration didn't properly handle NumberEntity(com.renravio.call.NumberDatabase.NumberEntity).\n"
                  + " Expected:\n" + _infoNumberEntity + "\n"
                  + " Found:\n" + _existingNumberEntity);
        }
        // Only uid is NOT NULL. location and number accept NULL.
        final HashMap<String, TableInfo.Column> _columnsNumberLocationEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsNumberLocationEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsNumberLocationEntity.put("location", new TableInfo.Column("location", "TEXT", false, 0));
        _columnsNumberLocationEntity.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNumberLocationEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNumberLocationEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNumberLocationEntity = new TableInfo("NumberLocationEntity", _columnsNumberLocationEntity, _foreignKeysNumberLocationEntity, _indicesNumberLocationEntity);
        final TableInfo _existingNumberLocationEntity = TableInfo.read(_db, "NumberLocationEntity");
        if (! _infoNumberLocationEntity.equals(_existingNumberLocationEntity)) {
          throw new IllegalStateException("Migration didn't properly handle NumberLocationEntity(com.renravio.call.NumberDatabase.NumberLocationEntity).\n"
                  + " Expected:\n" + _infoNumberLocationEntity + "\n"
                  + " Found:\n" + _existingNumberLocationEntity);
        }
        // expireTime is the one NOT NULL column besides uid.
        final HashMap<String, TableInfo.Column> _columnsRenewableIAPEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsRenewableIAPEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsRenewableIAPEntity.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0));
        _columnsRenewableIAPEntity.put("number", new TableInfo.Column("number", "TEXT", false, 0));
        _columnsRenewableIAPEntity.put("productId", new TableInfo.Column("productId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRenewableIAPEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRenewableIAPEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRenewableIAPEntity = new TableInfo("RenewableIAPEntity", _columnsRenewableIAPEntity, _foreignKeysRenewableIAPEntity, _indicesRenewableIAPEntity);
        final TableInfo _existingRenewableIAPEntity = TableInfo.read(_db, "RenewableIAPEntity");
        if (! _infoRenewableIAPEntity.equals(_existingRenewableIAPEntity)) {
          throw new IllegalStateException("Migration didn't properly handle RenewableIAPEntity(com.renravio.call.NumberDatabase.RenewableIAPEntity).\n"
                  + " Expected:\n" + _infoRenewableIAPEntity + "\n"
                  + " Found:\n" + _existingRenewableIAPEntity);
        }
        // time and type are NOT NULL, while phoneNumber and reversedInfo are nullable.
        final HashMap<String, TableInfo.Column> _columnsReversedInfoEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsReversedInfoEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsReversedInfoEntity.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", false, 0));
        _columnsReversedInfoEntity.put("reversedInfo", new TableInfo.Column("reversedInfo", "TEXT", false, 0));
        _columnsReversedInfoEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsReversedInfoEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReversedInfoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReversedInfoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReversedInfoEntity = new TableInfo("ReversedInfoEntity", _columnsReversedInfoEntity, _foreignKeysReversedInfoEntity, _indicesReversedInfoEntity);
        final TableInfo _existingReversedInfoEntity = TableInfo.read(_db, "ReversedInfoEntity");
        if (! _infoReversedInfoEntity.equals(_existingReversedInfoEntity)) {
          throw new IllegalStateException("Migration didn't properly handle ReversedInfoEntity(com.renravio.call.NumberDatabase.ReversedInfoEntity).\n"
                  + " Expected:\n" + _infoReversedInfoEntity + "\n"
                  + " Found:\n" + _existingReversedInfoEntity);
        }
        // createTime and hisType are NOT NULL. objectId is nullable.
        final HashMap<String, TableInfo.Column> _columnsSearchHistoryEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsSearchHistoryEntity.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsSearchHistoryEntity.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0));
        _columnsSearchHistoryEntity.put("hisType", new TableInfo.Column("hisType", "INTEGER", true, 0));
        _columnsSearchHistoryEntity.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistoryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistoryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistoryEntity = new TableInfo("SearchHistoryEntity", _columnsSearchHistoryEntity, _foreignKeysSearchHistoryEntity, _indicesSearchHistoryEntity);
        final TableInfo _existingSearchHistoryEntity = TableInfo.read(_db, "SearchHistoryEntity");
        if (! _infoSearchHistoryEntity.equals(_existingSearchHistoryEntity)) {
          throw new IllegalStateException("Migration didn't properly handle SearchHistoryEntity(com.renravio.call.NumberDatabase.SearchHistoryEntity).\n"
                  + " Expected:\n" + _infoSearchHistoryEntity + "\n"
                  + " Found:\n" + _existingSearchHistoryEntity);
        }
        // email alone is the primary key at position 1. The four integer columns are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsUserAccountEntity = new HashMap<String, TableInfo.Column>(9);
        _columnsUserAccountEntity.put("email", new TableInfo.Column("email", "TEXT", true, 1));
        _columnsUserAccountEntity.put("maskNumber", new TableInfo.Column("maskNumber", "TEXT", false, 0));
        _columnsUserAccountEntity.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0));
        _columnsUserAccountEntity.put("photoUrl", new TableInfo.Column("photoUrl", "TEXT", false, 0));
        _columnsUserAccountEntity.put("socialName", new TableInfo.Column("socialName", "TEXT", false, 0));
        _columnsUserAccountEntity.put("age", new TableInfo.Column("age", "INTEGER", true, 0));
        _columnsUserAccountEntity.put("coins", new TableInfo.Column("coins", "INTEGER", true, 0));
        _columnsUserAccountEntity.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0));
        _columnsUserAccountEntity.put("randomMessaging", new TableInfo.Column("randomMessaging", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserAccountEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserAccountEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserAccountEntity = new TableInfo("UserAccountEntity", _columnsUserAccountEntity, _foreignKeysUserAccountEntity, _indicesUserAccountEntity);
        final TableInfo _existingUserAccountEntity = TableInfo.read(_db, "UserAccountEntity");
        if (! _infoUserAccountEntity.equals(_existingUserAccountEntity)) {
          // This is the last table checked. Reaching the end without throwing means all twelve
          // tables match.
          throw new IllegalStateException("Migration didn't properly handle UserAccountEntity(com.renravio.call.NumberDatabase.UserAccountEntity).\n"
                  + " Expected:\n" + _infoUserAccountEntity + "\n"
                  + " Found:\n" + _existingUserAccountEntity);
        }
      }
    }, "c9fc9afce5016542213c7d968fbf0347", "33241ceb6705aaf64157e9adb0f52ac7");
    // The helper configuration carries the context and file name from the Room configuration. The
    // open callback built above is attached, so every create, upgrade and open event reaches the
    // delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides which SQLite open helper implementation actually
    // opens the file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches exactly these twelve tables. Changes to a table missing from this list
  // would not reach observers registered for it.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "BlackNumberEntity","CallRecordEntity","ContactGroupEntity","ContactInAppEntity","FinishedIAPEntity","MessageEntity","NumberEntity","NumberLocationEntity","RenewableIAPEntity","ReversedInfoEntity","SearchHistoryEntity","UserAccountEntity");
  }

  // Deletes every row from all twelve tables in one transaction, then compacts the file.
  // assertNotMainThread makes the call fail when it is run on the main thread.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // Takes the writable connection from the open helper, opening the database if needed.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is opened through the RoomDatabase rather than directly on _db, so that
      // Room's own transaction handling applies. Either all twelve deletes commit or none do.
      super.beginTransaction();
      // The deletes run one table at a time in the order of createAllTables. No foreign keys are
      // declared, so the order does not affect the outcome.
      _db.execSQL("DELETE FROM `BlackNumberEntity`");
      _db.execSQL("DELETE FROM `CallRecordEntity`");
      _db.execSQL("DELETE FROM `ContactGroupEntity`");
      _db.execSQL("DELETE FROM `ContactInAppEntity`");
      _db.execSQL("DELETE FROM `FinishedIAPEntity`");
      _db.execSQL("DELETE FROM `MessageEntity`");
      _db.execSQL("DELETE FROM `NumberEntity`");
      _db.execSQL("DELETE FROM `NumberLocationEntity`");
      _db.execSQL("DELETE FROM `RenewableIAPEntity`");
      _db.execSQL("DELETE FROM `ReversedInfoEntity`");
      _db.execSQL("DELETE FROM `SearchHistoryEntity`");
      _db.execSQL("DELETE FROM `UserAccountEntity`");
      // Marks success only after every DELETE has run. If any statement throws, this line is
      // skipped and endTransaction rolls all of them back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is always closed before the cleanup
      // below.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // If the caller was already inside a transaction, the endTransaction above only closes the
      // inner level, and inTransaction is still true. SQLite refuses VACUUM inside a transaction,
      // so it is skipped in that case.
      if (!_db.inTransaction()) {
        // Rebuilds the database file, so the space freed by the deletes is given back instead of
        // staying as free pages.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Returns the single shared BlackNumberDao. The first check reads the volatile field without
  // locking, so calls after the first one skip the lock.
  @Override
  public BlackNumberDao blackNumberDao() {
    if (_blackNumberDao != null) {
      return _blackNumberDao;
    } else {
      // Locking on this serialises creation across all twelve getters, since they share the same
      // monitor.
      synchronized(this) {
        // The field is checked again inside the lock. Two threads that both saw null above would
        // otherwise each create an instance, and one caller would keep a DAO that is not the
        // cached one.
        if(_blackNumberDao == null) {
          _blackNumberDao = new BlackNumberDao_Impl(this);
        }
        // The return happens inside the lock. The value returned is whichever instance ended up
        // stored, whether this thread created it or another thread did.
        return _blackNumberDao;
      }
    }
  }

  // Same lazy, double-checked creation as blackNumberDao(), backed by _callRecordDao.
  @Override
  public CallRecordDao callRecordDao() {
    if (_callRecordDao != null) {
      return _callRecordDao;
    } else {
      synchronized(this) {
        if(_callRecordDao == null) {
          _callRecordDao = new CallRecordDao_Impl(this);
        }
        return _callRecordDao;
      }
    }
  }

  // Returns the one ContactGroupDao instance, creating it under the database lock on first use.
  @Override
  public ContactGroupDao contactGroupDao() {
    if (_contactGroupDao != null) {
      return _contactGroupDao;
    } else {
      synchronized(this) {
        if(_contactGroupDao == null) {
          _contactGroupDao = new ContactGroupDao_Impl(this);
        }
        return _contactGroupDao;
      }
    }
  }

  // Returns the one ContactInAppDao instance, creating it under the database lock on first use.
  @Override
  public ContactInAppDao contactInAppDao() {
    if (_contactInAppDao != null) {
      return _contactInAppDao;
    } else {
      synchronized(this) {
        if(_contactInAppDao == null) {
          _contactInAppDao = new ContactInAppDao_Impl(this);
        }
        return _contactInAppDao;
      }
    }
  }

  // Returns the one FinishedIAPDao instance, creating it under the database lock on first use.
  @Override
  public FinishedIAPDao finishedIAPDao() {
    if (_finishedIAPDao != null) {
      return _finishedIAPDao;
    } else {
      synchronized(this) {
        if(_finishedIAPDao == null) {
          _finishedIAPDao = new FinishedIAPDao_Impl(this);
        }
        return _finishedIAPDao;
      }
    }
  }

  // Returns the one MessageDao instance, creating it under the database lock on first use.
  @Override
  public MessageDao messageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  // Returns the one NumberDao instance, creating it under the database lock on first use.
  @Override
  public NumberDao numberDao() {
    if (_numberDao != null) {
      return _numberDao;
    } else {
      synchronized(this) {
        if(_numberDao == null) {
          _numberDao = new NumberDao_Impl(this);
        }
        return _numberDao;
      }
    }
  }

  // Returns the one NumberLocationDao instance, creating it under the database lock on first use.
  @Override
  public NumberLocationDao numberLocationDao() {
    if (_numberLocationDao != null) {
      return _numberLocationDao;
    } else {
      synchronized(this) {
        if(_numberLocationDao == null) {
          _numberLocationDao = new NumberLocationDao_Impl(this);
        }
        return _numberLocationDao;
      }
    }
  }

  // Returns the one RenewableIAPDao instance, creating it under the database lock on first use.
  @Override
  public RenewableIAPDao renewableIAPDao() {
    if (_renewableIAPDao != null) {
      return _renewableIAPDao;
    } else {
      synchronized(this) {
        if(_renewableIAPDao == null) {
          _renewableIAPDao = new RenewableIAPDao_Impl(this);
        }
        return _renewableIAPDao;
      }
    }
  }

  // Returns the one ReversedInfoDao instance, creating it under the database lock on first use.
  @Override
  public ReversedInfoDao reversedInfoDao() {
    if (_reversedInfoDao != null) {
      return _reversedInfoDao;
    } else {
      synchronized(this) {
        if(_reversedInfoDao == null) {
          _reversedInfoDao = new ReversedInfoDao_Impl(this);
        }
        return _reversedInfoDao;
      }
    }
  }

  // Returns the one SearchHistoryDao instance, creating it under the database lock on first use.
  @Override
  public SearchHistoryDao searchHistoryDao() {
    if (_searchHistoryDao != null) {
      return _searchHistoryDao;
    } else {
      synchronized(this) {
        if(_searchHistoryDao == null) {
          _searchHistoryDao = new SearchHistoryDao_Impl(this);
        }
        return _searchHistoryDao;
      }
    }
  }

  // Returns the one UserAccountDao instance. This is the last of the twelve getters, and it
  // follows the same double-checked locking on this as the others.
  @Override
  public UserAccountDao userAccountDao() {
    if (_userAccountDao != null) {
      return _userAccountDao;
    } else {
      synchronized(this) {
        if(_userAccountDao == null) {
          _userAccountDao = new UserAccountDao_Impl(this);
        }
        return _userAccountDao;
      }
    }
  }
}
