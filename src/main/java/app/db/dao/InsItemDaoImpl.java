/*
 * Stores, updates, deletes and reads InsItem records in a Room database, turning each object into
 * fourteen bound statement arguments and each result row back into an object. The constructor
 * builds one insertion adapter, one update adapter and two reusable delete statements around the
 * same RoomDatabase, and every later method works through that database. Write methods run on the
 * caller's thread inside a transaction, and getByItemUrl and queryByInsUrl also query on the
 * caller's thread. The four Single-returning methods bind their arguments at call time but run the
 * query only when the Single executes its callable. Every SQL text and column name is fetched from
 * StringDecoder.decode at the point of use.
 */
package app.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ellevan.saver.db.entity.InsItem;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.strings.StringDecoder;

/**
 * Implements InsItemDao on top of Room's adapter and statement helpers. The fields below are
 * created once in the constructor and never reassigned, so one instance serves repeated calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InsItemDaoImpl implements InsItemDao {
  // The database that every adapter, shared statement and query in this class is bound to. The
  // static getDatabase accessor also hands it out.
  public final RoomDatabase __db;

  // Writes a whole InsItem through the SQL it returns from createQuery, binding arguments 1 to 14
  // in the order fixed in its bind method.
  public final EntityInsertionAdapter<InsItem> __insertionAdapterOfInsItem;

  // Binds the same fourteen values as the insertion adapter, then the item URL again as argument
  // 15. In this class it is driven only by updateItem.
  public final EntityDeletionOrUpdateAdapter<InsItem> __deletionOrUpdateAdapterOfInsItem;

  // Reusable compiled statement for deleteByItemUrl. Callers must acquire it, bind argument 1 and
  // release it afterwards so the next call can reuse it.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByItemUrl;

  // Follows the same acquire, bind and release contract as the item URL statement, and is used
  // only by deleteByInsUrl.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByInsUrl;

  // Only wires helpers to the database and runs no SQL. Room's adapters and shared statements ask
  // createQuery for their text only when they first compile a statement.
  public InsItemDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInsItem = new EntityInsertionAdapter<InsItem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The statement text comes from StringDecoder.decode. Its placeholders must line up with
        // the fourteen positions bound below, or values land in the wrong columns.
        return StringDecoder.decode("","");
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final InsItem entity) {
        // Each nullable String field is bound as SQL NULL when it is absent rather than passed to
        // bindString, which on Android does not accept null. So a missing itemUrl, thumbUrl,
        // content and so on is stored as NULL.
        if (entity.getItemUrl() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getItemUrl());
        }
        if (entity.getThumbUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getThumbUrl());
        }
        if (entity.getContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getContent());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUserId());
        }
        if (entity.getUserName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUserName());
        }
        if (entity.getProfileUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getProfileUrl());
        }
        final int _tmp;
        // SQLite has no boolean type, so isVideo is stored as 1 for true and 0 for false. The
        // readers below turn any nonzero value back into true.
        _tmp = entity.isVideo() ? 1 : 0;
        statement.bindLong(7, _tmp);
        // index, strongParse, createTime and updateTime go straight to bindLong with no null
        // branch, so they are never stored as NULL by this adapter.
        statement.bindLong(8, entity.getIndex());
        if (entity.getFilePath() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getFilePath());
        }
        if (entity.getInsUrl() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getInsUrl());
        }
        if (entity.getShortCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getShortCode());
        }
        statement.bindLong(12, entity.getStrongParse());
        statement.bindLong(13, entity.getCreateTime());
        statement.bindLong(14, entity.getUpdateTime());
      }
    };
    this.__deletionOrUpdateAdapterOfInsItem = new EntityDeletionOrUpdateAdapter<InsItem>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // As with the insert text, the decoded SQL must expect fifteen arguments in the order
        // bound below.
        return StringDecoder.decode("","");
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final InsItem entity) {
        // Positions 1 to 14 repeat the insertion binding exactly. A column added to one adapter
        // has to be added to the other at the same position.
        if (entity.getItemUrl() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getItemUrl());
        }
        if (entity.getThumbUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getThumbUrl());
        }
        if (entity.getContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getContent());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getUserId());
        }
        if (entity.getUserName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUserName());
        }
        if (entity.getProfileUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getProfileUrl());
        }
        final int _tmp;
        _tmp = entity.isVideo() ? 1 : 0;
        statement.bindLong(7, _tmp);
        statement.bindLong(8, entity.getIndex());
        if (entity.getFilePath() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getFilePath());
        }
        if (entity.getInsUrl() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getInsUrl());
        }
        if (entity.getShortCode() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getShortCode());
        }
        statement.bindLong(12, entity.getStrongParse());
        statement.bindLong(13, entity.getCreateTime());
        statement.bindLong(14, entity.getUpdateTime());
        // key of the row to update
        if (entity.getItemUrl() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getItemUrl());
        }
      }
    };
    // The delete statement for one item URL. createQuery runs when the statement is first
    // compiled, and the compiled form is kept for later acquire calls while no other caller holds
    // it.
    this.__preparedStmtOfDeleteByItemUrl = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        StringDecoder.decode("","");
        final String _query = StringDecoder.decode("","");
        return _query;
      }
    };
    // Built the same way as the item URL delete, with its own decoded SQL and its own cached
    // compiled statement.
    this.__preparedStmtOfDeleteByInsUrl = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        StringDecoder.decode("","");
        final String _query = StringDecoder.decode("","");
        return _query;
      }
    };
  }

  // Returns the same RoomDatabase that was passed to the constructor. It does no null check, so a
  // null dao throws NullPointerException.
  public static RoomDatabase getDatabase(final InsItemDaoImpl dao) {
    return dao.__db;
  }

  @Override
  public void insert(final InsItem item) {
    // Room's check that this blocking call is not made from inside a suspending transaction. It
    // runs before any work, so nothing is left half done if it throws.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction, or joins one the caller already opened, so a failure
    // inside the adapter rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfInsItem.insert(item);
      // Success is marked only after insert returns. An exception skips this line, and
      // endTransaction then rolls back instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed, whether the insert
      // succeeded or threw.
      __db.endTransaction();
    }
  }

  @Override
  public void updateItem(final InsItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the item through the update adapter and executes it. The affected-row count
      // it returns is dropped, so updateItem reports nothing about how many rows changed.
      __deletionOrUpdateAdapterOfInsItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByItemUrl(final String itemUrl) {
    __db.assertNotSuspendingTransaction();
    // Acquiring the shared statement reuses its compiled form when no other caller holds it. It
    // must be given back through release in the finally block below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByItemUrl.acquire();
    int _argIndex = 1;
    // A null itemUrl is bound as SQL NULL instead of being rejected, so the statement still runs.
    if (itemUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, itemUrl);
    }
    // Binding happens before the transaction opens. Only the execution itself is covered by the
    // begin, success and end sequence.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement returns to its shared slot even when the
      // delete threw.
      __preparedStmtOfDeleteByItemUrl.release(_stmt);
    }
  }

  @Override
  public void deleteByInsUrl(final String url) {
    __db.assertNotSuspendingTransaction();
    // Mirrors deleteByItemUrl with the other shared statement: bind argument 1, execute inside a
    // transaction, release in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByInsUrl.acquire();
    int _argIndex = 1;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows were affected. The count is discarded, so
      // callers cannot tell zero deletions from many.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByInsUrl.release(_stmt);
    }
  }

  @Override
  public void deleteByInsUrls(final List<String> urls) {
    __db.assertNotSuspendingTransaction();
    // The SQL depends on the list length. It is assembled on each call from a decoded prefix, one
    // placeholder per URL and a decoded suffix, so it cannot be a shared statement.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(StringDecoder.decode("",""));
    // urls must not be null. size() is read unguarded, so a null list throws NullPointerException
    // before any statement is compiled.
    final int _inputSize = urls.size();
    // appendPlaceholders writes comma-separated question marks; for example, three URLs give ?,?,?
    // between the two decoded pieces, which fixes the argument count at urls.size().
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(StringDecoder.decode("",""));
    final String _sql = _stringBuilder.toString();
    // A fresh statement is compiled on every call because the text changes with the list length.
    // Unlike the shared statements, there is no acquire and release step here.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binding walks the list in order, so the nth URL fills placeholder n; for example, the third
    // URL goes to argument 3. Null entries are bound as NULL and still use up a position.
    for (String _item : urls) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The delete runs in a transaction with the same success-then-end pattern as the other write
    // methods.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<InsItem> queryByInsUrl(final String url) {
    StringDecoder.decode("","");
    // The query text is decoded on every call rather than cached.
    final String _sql = StringDecoder.decode("","");
    // acquire takes a query object from Room's pool, sized for exactly one argument. It must be
    // released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    // The blocking query runs on the caller's thread, so the same suspending-transaction check as
    // the write methods is made before the cursor opens.
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the bound query with no cancellation signal and returns a cursor that must
    // be closed, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the result lacks any of the fourteen names, so a schema mismatch fails before any row
      // is read.
      final int _cursorIndexOfItemUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfInsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfStrongParse = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      // The list is presized from getCount, which only sets its capacity. An empty result gives an
      // empty list, never null.
      final List<InsItem> _result = new ArrayList<InsItem>(_cursor.getCount());
      // Each row becomes a new InsItem, so two rows with equal values still yield two distinct
      // objects, kept in cursor order.
      while (_cursor.moveToNext()) {
        final InsItem _item;
        _item = new InsItem();
        final String _tmpItemUrl;
        // Nullable text columns are checked with isNull first, so SQL NULL maps explicitly to a
        // null Java field.
        if (_cursor.isNull(_cursorIndexOfItemUrl)) {
          _tmpItemUrl = null;
        } else {
          _tmpItemUrl = _cursor.getString(_cursorIndexOfItemUrl);
        }
        _item.setItemUrl(_tmpItemUrl);
        final String _tmpThumbUrl;
        if (_cursor.isNull(_cursorIndexOfThumbUrl)) {
          _tmpThumbUrl = null;
        } else {
          _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        }
        _item.setThumbUrl(_tmpThumbUrl);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmpContent);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _item.setUserName(_tmpUserName);
        final String _tmpProfileUrl;
        if (_cursor.isNull(_cursorIndexOfProfileUrl)) {
          _tmpProfileUrl = null;
        } else {
          _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
        }
        _item.setProfileUrl(_tmpProfileUrl);
        final boolean _tmpIsVideo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
        // Any nonzero stored value counts as true; for example, 1 gives true and 0 gives false,
        // matching the 1 or 0 the adapters write.
        _tmpIsVideo = _tmp != 0;
        _item.setVideo(_tmpIsVideo);
        final int _tmpIndex;
        // index, strongParse, createTime and updateTime are read without a null check. The first
        // two use getInt and the timestamps use getLong, so large timestamps keep their full
        // 64-bit value.
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _item.setIndex(_tmpIndex);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        _item.setFilePath(_tmpFilePath);
        final String _tmpInsUrl;
        if (_cursor.isNull(_cursorIndexOfInsUrl)) {
          _tmpInsUrl = null;
        } else {
          _tmpInsUrl = _cursor.getString(_cursorIndexOfInsUrl);
        }
        _item.setInsUrl(_tmpInsUrl);
        final String _tmpShortCode;
        if (_cursor.isNull(_cursorIndexOfShortCode)) {
          _tmpShortCode = null;
        } else {
          _tmpShortCode = _cursor.getString(_cursorIndexOfShortCode);
        }
        _item.setShortCode(_tmpShortCode);
        final int _tmpStrongParse;
        _tmpStrongParse = _cursor.getInt(_cursorIndexOfStrongParse);
        _item.setStrongParse(_tmpStrongParse);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        _result.add(_item);
      }
      // Rows come back in the order the cursor yields them, and this method adds no sorting of its
      // own.
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen even if mapping
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<InsItem>> getItemsByInsUrls(final List<String> insUrls) {
    // As in deleteByInsUrls, the SQL is assembled from a decoded prefix, one placeholder per URL
    // and a decoded suffix. insUrls must not be null, since size() is read unguarded.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append(StringDecoder.decode("",""));
    final int _inputSize = insUrls.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(StringDecoder.decode("",""));
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the list, so the argument count is just the list size; for
    // example, four URLs give four arguments.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // All URLs are bound now, on the calling thread. The database is not queried until the Single
    // runs the callable below.
    for (String _item : insUrls) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // RxRoom.createSingle wraps the callable, so the query and the row mapping run when the Single
    // is subscribed, not when this method returns.
    return RxRoom.createSingle(new Callable<List<InsItem>>() {
      @Override
      public List<InsItem> call() throws Exception {
        // The callable reads the statement bound above on each run and does not release it. The
        // cursor is the only resource it closes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column lookups happen inside the callable, so a missing column surfaces as an error
          // from the Single rather than as an exception from this method.
          final int _cursorIndexOfItemUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfInsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfStrongParse = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          // Uses the same fourteen-column mapping as queryByInsUrl: NULL text becomes null, a
          // nonzero isVideo becomes true, and an empty result yields an empty list.
          final List<InsItem> _result = new ArrayList<InsItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InsItem _item_1;
            _item_1 = new InsItem();
            final String _tmpItemUrl;
            if (_cursor.isNull(_cursorIndexOfItemUrl)) {
              _tmpItemUrl = null;
            } else {
              _tmpItemUrl = _cursor.getString(_cursorIndexOfItemUrl);
            }
            _item_1.setItemUrl(_tmpItemUrl);
            final String _tmpThumbUrl;
            if (_cursor.isNull(_cursorIndexOfThumbUrl)) {
              _tmpThumbUrl = null;
            } else {
              _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
            }
            _item_1.setThumbUrl(_tmpThumbUrl);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            _item_1.setContent(_tmpContent);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item_1.setUserId(_tmpUserId);
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            _item_1.setUserName(_tmpUserName);
            final String _tmpProfileUrl;
            if (_cursor.isNull(_cursorIndexOfProfileUrl)) {
              _tmpProfileUrl = null;
            } else {
              _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
            }
            _item_1.setProfileUrl(_tmpProfileUrl);
            final boolean _tmpIsVideo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
            _tmpIsVideo = _tmp != 0;
            _item_1.setVideo(_tmpIsVideo);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            _item_1.setIndex(_tmpIndex);
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            _item_1.setFilePath(_tmpFilePath);
            final String _tmpInsUrl;
            if (_cursor.isNull(_cursorIndexOfInsUrl)) {
              _tmpInsUrl = null;
            } else {
              _tmpInsUrl = _cursor.getString(_cursorIndexOfInsUrl);
            }
            _item_1.setInsUrl(_tmpInsUrl);
            final String _tmpShortCode;
            if (_cursor.isNull(_cursorIndexOfShortCode)) {
              _tmpShortCode = null;
            } else {
              _tmpShortCode = _cursor.getString(_cursorIndexOfShortCode);
            }
            _item_1.setShortCode(_tmpShortCode);
            final int _tmpStrongParse;
            _tmpStrongParse = _cursor.getInt(_cursorIndexOfStrongParse);
            _item_1.setStrongParse(_tmpStrongParse);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item_1.setCreateTime(_tmpCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item_1.setUpdateTime(_tmpUpdateTime);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable object is finalized. It cannot be
      // released in finally, because the Single may run the callable after getItemsByInsUrls has
      // returned.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<InsItem>> getItemsByUsername(final String username, final int limit,
      final int offset) {
    StringDecoder.decode("","");
    final String _sql = StringDecoder.decode("","");
    // Three arguments are bound in a fixed order: username at position 1, limit at 2 and offset at
    // 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null username is bound as NULL rather than rejected.
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    _argIndex = 2;
    // limit and offset are bound as longs with no range check, so whatever the caller passes,
    // including negative values, reaches SQLite unchanged.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    // As in getItemsByInsUrls, the query runs only when the Single executes, using the arguments
    // bound above.
    return RxRoom.createSingle(new Callable<List<InsItem>>() {
      @Override
      public List<InsItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfItemUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfInsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfStrongParse = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          // This fifteenth lookup uses its own decoded name and must also exist in the result, or
          // the whole query fails before any row is read.
          final int _cursorIndexOfItemUrl_1 = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final List<InsItem> _result = new ArrayList<InsItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InsItem _item;
            _item = new InsItem();
            final String _tmpItemUrl;
            if (_cursor.isNull(_cursorIndexOfItemUrl)) {
              _tmpItemUrl = null;
            } else {
              _tmpItemUrl = _cursor.getString(_cursorIndexOfItemUrl);
            }
            _item.setItemUrl(_tmpItemUrl);
            final String _tmpThumbUrl;
            if (_cursor.isNull(_cursorIndexOfThumbUrl)) {
              _tmpThumbUrl = null;
            } else {
              _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
            }
            _item.setThumbUrl(_tmpThumbUrl);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            _item.setContent(_tmpContent);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            _item.setUserName(_tmpUserName);
            final String _tmpProfileUrl;
            if (_cursor.isNull(_cursorIndexOfProfileUrl)) {
              _tmpProfileUrl = null;
            } else {
              _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
            }
            _item.setProfileUrl(_tmpProfileUrl);
            final boolean _tmpIsVideo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
            _tmpIsVideo = _tmp != 0;
            _item.setVideo(_tmpIsVideo);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            _item.setIndex(_tmpIndex);
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            _item.setFilePath(_tmpFilePath);
            final String _tmpInsUrl;
            if (_cursor.isNull(_cursorIndexOfInsUrl)) {
              _tmpInsUrl = null;
            } else {
              _tmpInsUrl = _cursor.getString(_cursorIndexOfInsUrl);
            }
            _item.setInsUrl(_tmpInsUrl);
            final String _tmpShortCode;
            if (_cursor.isNull(_cursorIndexOfShortCode)) {
              _tmpShortCode = null;
            } else {
              _tmpShortCode = _cursor.getString(_cursorIndexOfShortCode);
            }
            _item.setShortCode(_tmpShortCode);
            final int _tmpStrongParse;
            _tmpStrongParse = _cursor.getInt(_cursorIndexOfStrongParse);
            _item.setStrongParse(_tmpStrongParse);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            // a second item url column overrides the first one
            final String _tmpItemUrl_1;
            if (_cursor.isNull(_cursorIndexOfItemUrl_1)) {
              _tmpItemUrl_1 = null;
            } else {
              _tmpItemUrl_1 = _cursor.getString(_cursorIndexOfItemUrl_1);
            }
            _item.setItemUrl(_tmpItemUrl_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The pooled query waits for finalize below.
          _cursor.close();
        }
      }

      // The query is released at finalization, as in the other deferred queries.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<String>> getInsUrlPage(final int pageSize, final int offset) {
    StringDecoder.decode("","");
    final String _sql = StringDecoder.decode("","");
    // Two numeric arguments are bound, pageSize at position 1 and offset at 2. No text argument is
    // bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pageSize);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    return RxRoom.createSingle(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Values are read by column position 0, not by name, so only the first column of each
          // row is used, whatever its name.
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // A NULL in that column is kept as a null element, so the list may contain nulls and
            // its size always equals the row count.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<InsItem>> getUsernamePage(final int limit, final int offset) {
    StringDecoder.decode("","");
    final String _sql = StringDecoder.decode("","");
    // limit is bound at position 1 and offset at 2, both as longs with no range check.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    // Deferred like the other Single methods. The fourteen columns are resolved and mapped inside
    // the callable exactly as in queryByInsUrl.
    return RxRoom.createSingle(new Callable<List<InsItem>>() {
      @Override
      public List<InsItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfItemUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfInsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfStrongParse = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
          // An empty result gives an empty list rather than null or an error from this mapping
          // code.
          final List<InsItem> _result = new ArrayList<InsItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InsItem _item;
            _item = new InsItem();
            final String _tmpItemUrl;
            if (_cursor.isNull(_cursorIndexOfItemUrl)) {
              _tmpItemUrl = null;
            } else {
              _tmpItemUrl = _cursor.getString(_cursorIndexOfItemUrl);
            }
            _item.setItemUrl(_tmpItemUrl);
            final String _tmpThumbUrl;
            if (_cursor.isNull(_cursorIndexOfThumbUrl)) {
              _tmpThumbUrl = null;
            } else {
              _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
            }
            _item.setThumbUrl(_tmpThumbUrl);
            final String _tmpContent;
            if (_cursor.isNull(_cursorIndexOfContent)) {
              _tmpContent = null;
            } else {
              _tmpContent = _cursor.getString(_cursorIndexOfContent);
            }
            _item.setContent(_tmpContent);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            _item.setUserName(_tmpUserName);
            final String _tmpProfileUrl;
            if (_cursor.isNull(_cursorIndexOfProfileUrl)) {
              _tmpProfileUrl = null;
            } else {
              _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
            }
            _item.setProfileUrl(_tmpProfileUrl);
            final boolean _tmpIsVideo;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
            _tmpIsVideo = _tmp != 0;
            _item.setVideo(_tmpIsVideo);
            final int _tmpIndex;
            _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            _item.setIndex(_tmpIndex);
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            _item.setFilePath(_tmpFilePath);
            final String _tmpInsUrl;
            if (_cursor.isNull(_cursorIndexOfInsUrl)) {
              _tmpInsUrl = null;
            } else {
              _tmpInsUrl = _cursor.getString(_cursorIndexOfInsUrl);
            }
            _item.setInsUrl(_tmpInsUrl);
            final String _tmpShortCode;
            if (_cursor.isNull(_cursorIndexOfShortCode)) {
              _tmpShortCode = null;
            } else {
              _tmpShortCode = _cursor.getString(_cursorIndexOfShortCode);
            }
            _item.setShortCode(_tmpShortCode);
            final int _tmpStrongParse;
            _tmpStrongParse = _cursor.getInt(_cursorIndexOfStrongParse);
            _item.setStrongParse(_tmpStrongParse);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The pooled query is released when the callable is finalized, after any run of the Single
        // has finished with it.
        _statement.release();
      }
    });
  }

  @Override
  public InsItem getByItemUrl(final String itemUrl) {
    StringDecoder.decode("","");
    final String _sql = StringDecoder.decode("","");
    // One argument, the item URL, is bound; a null value is bound as NULL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (itemUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemUrl);
    }
    // A blocking lookup on the caller's thread, guarded by the same suspending-transaction check
    // as the other synchronous methods.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfItemUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfThumbUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfIsVideo = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfInsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfShortCode = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfStrongParse = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, StringDecoder.decode("",""));
      final InsItem _result;
      // Only the first row is read. If the query returns several rows the rest are ignored, and if
      // it returns none the method returns null rather than throwing.
      if (_cursor.moveToFirst()) {
        _result = new InsItem();
        final String _tmpItemUrl;
        if (_cursor.isNull(_cursorIndexOfItemUrl)) {
          _tmpItemUrl = null;
        } else {
          _tmpItemUrl = _cursor.getString(_cursorIndexOfItemUrl);
        }
        _result.setItemUrl(_tmpItemUrl);
        final String _tmpThumbUrl;
        if (_cursor.isNull(_cursorIndexOfThumbUrl)) {
          _tmpThumbUrl = null;
        } else {
          _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
        }
        _result.setThumbUrl(_tmpThumbUrl);
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmpContent);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        _result.setUserName(_tmpUserName);
        final String _tmpProfileUrl;
        if (_cursor.isNull(_cursorIndexOfProfileUrl)) {
          _tmpProfileUrl = null;
        } else {
          _tmpProfileUrl = _cursor.getString(_cursorIndexOfProfileUrl);
        }
        _result.setProfileUrl(_tmpProfileUrl);
        final boolean _tmpIsVideo;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsVideo);
        _tmpIsVideo = _tmp != 0;
        _result.setVideo(_tmpIsVideo);
        final int _tmpIndex;
        _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
        _result.setIndex(_tmpIndex);
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        _result.setFilePath(_tmpFilePath);
        final String _tmpInsUrl;
        if (_cursor.isNull(_cursorIndexOfInsUrl)) {
          _tmpInsUrl = null;
        } else {
          _tmpInsUrl = _cursor.getString(_cursorIndexOfInsUrl);
        }
        _result.setInsUrl(_tmpInsUrl);
        final String _tmpShortCode;
        if (_cursor.isNull(_cursorIndexOfShortCode)) {
          _tmpShortCode = null;
        } else {
          _tmpShortCode = _cursor.getString(_cursorIndexOfShortCode);
        }
        _result.setShortCode(_tmpShortCode);
        final int _tmpStrongParse;
        _tmpStrongParse = _cursor.getInt(_cursorIndexOfStrongParse);
        _result.setStrongParse(_tmpStrongParse);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.setUpdateTime(_tmpUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing run in finally, so a failure while mapping still returns the pooled
      // query.
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this DAO relies on no type converters. Every field is read and written as text,
  // an integer, a long, or a boolean stored as 0 or 1.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
