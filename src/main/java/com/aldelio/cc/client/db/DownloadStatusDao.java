package com.aldelio.cc.client.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.DownloadStatus;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.NonNullCounter;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps DownloadStatus to download_status rows. The column order in both selects must match the
 * index reads that follow them.
 */
public class DownloadStatusDao {

	private final DatabaseHelper helper;

	public DownloadStatusDao(DatabaseHelper paramDatabaseHelper) {
		this.helper = paramDatabaseHelper;
	}

	public void insert(DownloadStatus paramDownloadStatus) {
		// Placeholders are bound by position 1 to 14 in the listed column order. file_path, reason
		// and compleate_date are the nullable columns and get bindNull.
		SQLiteStatement statement = helper.getWritableDatabase().compileStatement(
				"insert into download_status (user_id, book_id, caption, extension, url, file_path, hash, size, downloaded_size, "
						+ "retry_count, result, reason, start_date, compleate_date) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		try {
			statement.bindLong(1, paramDownloadStatus.getUserId());
			statement.bindLong(2, paramDownloadStatus.getBookId().getValue());
			statement.bindString(3, paramDownloadStatus.getCaption());
			statement.bindString(4, paramDownloadStatus.getExtension());
			statement.bindString(5, paramDownloadStatus.getUrl().toString());
			if (paramDownloadStatus.getFilePath() == null) {
				statement.bindNull(6);
			} else {
				statement.bindString(6, paramDownloadStatus.getFilePath().getAbsolutePath());
			}
			statement.bindString(7, paramDownloadStatus.getHash());
			statement.bindLong(8, paramDownloadStatus.getSize());
			statement.bindLong(9, paramDownloadStatus.getDownloadedSize());
			statement.bindLong(10, paramDownloadStatus.getRetryCount());
			statement.bindLong(11, paramDownloadStatus.getResult().getId());
			if (paramDownloadStatus.getReason() == null) {
				statement.bindNull(12);
			} else {
				statement.bindString(12, paramDownloadStatus.getReason());
			}
			statement.bindLong(13, paramDownloadStatus.getStartDate());
			if (paramDownloadStatus.getCompleateDate() == null) {
				statement.bindNull(14);
			} else {
				statement.bindLong(14, paramDownloadStatus.getCompleateDate());
			}
			// The generated row id is written back to the object so later update and delete calls can
			// find the row.
			paramDownloadStatus.setId(statement.executeInsert());
		} finally {
			statement.close();
		}
	}

	/**
	 * Writes only the fields that change during a download. User, book, caption, extension, url,
	 * hash, size and start date keep their inserted values.
	 */
	public int update(DownloadStatus paramDownloadStatus) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		// The count of non-null values is only a capacity hint for the map.
		ContentValues contentValues = new ContentValues(NonNullCounter.countNonNull(
				new Object[] { paramDownloadStatus.getFilePath(), paramDownloadStatus.getResult(),
						paramDownloadStatus.getReason(), paramDownloadStatus.getRetryCount(),
						paramDownloadStatus.getDownloadedSize(), paramDownloadStatus.getCompleateDate() }));
		// A null file path, reason or completion date leaves the stored column as it is rather
		// than clearing it.
		if (paramDownloadStatus.getFilePath() != null) {
			contentValues.put("file_path", paramDownloadStatus.getFilePath().getAbsolutePath());
		}
		// Result is always written, so the status must carry one.
		contentValues.put("result", paramDownloadStatus.getResult().getId());
		if (paramDownloadStatus.getReason() != null) {
			contentValues.put("reason", paramDownloadStatus.getReason());
		}
		contentValues.put("retry_count", paramDownloadStatus.getRetryCount());
		contentValues.put("downloaded_size", paramDownloadStatus.getDownloadedSize());
		if (paramDownloadStatus.getCompleateDate() != null) {
			contentValues.put("compleate_date", paramDownloadStatus.getCompleateDate());
		}
		// Returns the number of rows changed, which is 0 when the id no longer exists.
		return database.update("download_status", contentValues, "_id = ?", new String[] { String.valueOf(paramDownloadStatus.getId()) });
	}

	/**
	 * Removes the user's completed, failed and cancelled rows. Rows with any other result stay.
	 * Returns the count deleted.
	 */
	public int deleteFinished(long userId) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		return database.delete("download_status",
				"user_id = ? and (result = ? or result = ? or result = ?)",
				new String[] { String.valueOf(userId),
						String.valueOf(DownloadStatus.DownloadResult.COMPLETED.getId()),
						String.valueOf(DownloadStatus.DownloadResult.FAILED.getId()),
						String.valueOf(DownloadStatus.DownloadResult.CANCEL.getId()), });
	}

	public int delete(DownloadStatus paramDownloadStatus) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		return database.delete("download_status", "_id = ?", new String[] { String.valueOf(paramDownloadStatus.getId()) });
	}

	public DownloadStatus findById(long id) {
		SQLiteDatabase database = this.helper.getReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"select _id, user_id, book_id, caption, extension, url, file_path, hash, size, downloaded_size, retry_count, result, reason, start_date, compleate_date from download_status where _id = ?;",
						new String[] { String.valueOf(id) });
		try {
			// Only the first row is read, since _id is the primary key.
			if (cursor.moveToFirst()) {
				DownloadStatus localDownloadStatus2 = new DownloadStatus();
				localDownloadStatus2.setId(cursor.getLong(0));
				localDownloadStatus2.setUserId(cursor.getLong(1));
				localDownloadStatus2.setBookId(new BookID(cursor.getLong(2)));
				localDownloadStatus2.setCaption(cursor.getString(3));
				localDownloadStatus2.setExtension(cursor.getString(4));
				localDownloadStatus2.setUrl(new URL(cursor.getString(5)));
				localDownloadStatus2
						.setFilePath(cursor.isNull(6) ? null : new File(cursor.getString(6)));
				localDownloadStatus2.setHash(cursor.getString(7));
				localDownloadStatus2.setSize(cursor.getLong(8));
				localDownloadStatus2.setDownloadedSize(cursor.getLong(9));
				localDownloadStatus2.setRetryCount(cursor.getInt(10));
				localDownloadStatus2.setResult(DownloadStatus.DownloadResult.valueOf(cursor
						.getInt(11)));
				localDownloadStatus2.setReason(cursor.isNull(11) ? null : cursor.getString(12));
				localDownloadStatus2.setStartDate(cursor.getLong(13));
				localDownloadStatus2
						.setCompleateDate(cursor.isNull(14) ? null : Long.valueOf(cursor.getLong(14)));
				return localDownloadStatus2;
			}
		} catch (Exception localException) {
			DebugLog.error("failed to query", localException);
		} finally {
			cursor.close();
		}
		return null;
	}

	public List<DownloadStatus> findByUserId(long userId) {
		SQLiteDatabase database = this.helper.getReadableDatabase();
		// SQLite ranks NULL lowest, so with descending order rows without a completion date come
		// after completed ones, newest start first.
		Cursor cursor = database
				.rawQuery(
						"select _id, user_id, book_id, caption, extension, url, file_path, hash, size, downloaded_size, retry_count, result, reason, start_date, compleate_date from download_status where user_id = ? order by compleate_date desc, start_date desc;",
						new String[] { String.valueOf(userId) });
		try {
			ArrayList<DownloadStatus> localArrayList = new ArrayList<DownloadStatus>();
			// No rows give an empty list. An exception instead returns null and discards the rows
			// already read.
			for (boolean moveToNext = cursor.moveToFirst(); moveToNext; moveToNext = cursor.moveToNext()) {
				DownloadStatus localDownloadStatus = new DownloadStatus();
				localDownloadStatus.setId(cursor.getLong(0));
				localDownloadStatus.setUserId(cursor.getLong(1));
				localDownloadStatus.setBookId(new BookID(cursor.getLong(2)));
				localDownloadStatus.setCaption(cursor.getString(3));
				localDownloadStatus.setExtension(cursor.getString(4));
				localDownloadStatus.setUrl(new URL(cursor.getString(5)));
				localDownloadStatus
						.setFilePath(cursor.isNull(6) ? null : new File(cursor.getString(6)));
				localDownloadStatus.setHash(cursor.getString(7));
				localDownloadStatus.setSize(cursor.getLong(8));
				localDownloadStatus.setDownloadedSize(cursor.getLong(9));
				localDownloadStatus.setRetryCount(cursor.getInt(10));
				localDownloadStatus.setResult(DownloadStatus.DownloadResult.valueOf(cursor
						.getInt(11)));
				localDownloadStatus.setReason(cursor.isNull(11) ? null : cursor.getString(12));
				localDownloadStatus.setStartDate(cursor.getLong(13));
				localDownloadStatus
						.setCompleateDate(cursor.isNull(14) ? null : Long.valueOf(cursor.getLong(14)));
				localArrayList.add(localDownloadStatus);
			}
			return localArrayList;
		} catch (Exception localException) {
			DebugLog.error("failed to query", localException);
		} finally {
			// The cursor is closed on every path, including after an exception.
			cursor.close();
		}
		return null;
	}
}
