/*
 * Reads and writes download_status rows for DownloadStatus objects through the shared
 * DatabaseHelper. insert binds each field by position and stores the generated row id back into
 * the object, and update and delete then match _id against it. The two finders map columns 0 to 14
 * of the same select list onto a new DownloadStatus; a row that fails to map, such as one with a
 * malformed url, is logged and the finder returns null. deleteFinished clears a user's rows whose
 * result is completed, failed or cancelled.
 */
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

public class DownloadStatusDao {

	private final DatabaseHelper helper;

	public DownloadStatusDao(DatabaseHelper helper) {
		this.helper = helper;
	}

	public void insert(DownloadStatus status) {
		// The statement is compiled on each call and closed in finally, even when a bind throws.
		// Positions 1 to 14 follow the column list order.
		SQLiteStatement statement = helper.getWritableDatabase().compileStatement(
				"insert into download_status (user_id, book_id, caption, extension, url, file_path, hash, size, downloaded_size, "
						+ "retry_count, result, reason, start_date, compleate_date) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		try {
			statement.bindLong(1, status.getUserId());
			statement.bindLong(2, status.getBookId().getValue());
			statement.bindString(3, status.getCaption());
			statement.bindString(4, status.getExtension());
			statement.bindString(5, status.getUrl().toString());
			// file_path, reason and compleate_date are the nullable columns, so each gets bindNull
			// when absent. The other binds need non-null values, since bindString rejects null.
			if (status.getFilePath() == null) {
				statement.bindNull(6);
			} else {
				statement.bindString(6, status.getFilePath().getAbsolutePath());
			}
			statement.bindString(7, status.getHash());
			statement.bindLong(8, status.getSize());
			statement.bindLong(9, status.getDownloadedSize());
			statement.bindLong(10, status.getRetryCount());
			// The result is stored as its numeric id, which the finders turn back into the enum
			// with DownloadResult.valueOf(int).
			statement.bindLong(11, status.getResult().getId());
			if (status.getReason() == null) {
				statement.bindNull(12);
			} else {
				statement.bindString(12, status.getReason());
			}
			statement.bindLong(13, status.getStartDate());
			if (status.getCompleateDate() == null) {
				statement.bindNull(14);
			} else {
				statement.bindLong(14, status.getCompleateDate());
			}
			// executeInsert returns the new row id, or -1 on failure, and that becomes the id
			// later update and delete calls match on.
			status.setId(statement.executeInsert());
		} finally {
			statement.close();
		}
	}

	/**
	 * Writes only the progress fields; user, book, url, hash, size and start date stay as
	 * inserted. A null file path, reason or completion date leaves the stored value unchanged
	 * rather than clearing it. Returns the number of rows changed, which is 0 when no row has this
	 * id.
	 */
	public int update(DownloadStatus status) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		// Initial capacity is the number of non-null values among the six fields this method may
		// write.
		ContentValues contentValues = new ContentValues(NonNullCounter.countNonNull(
				new Object[] { status.getFilePath(), status.getResult(),
						status.getReason(), status.getRetryCount(),
						status.getDownloadedSize(), status.getCompleateDate() }));
		if (status.getFilePath() != null) {
			contentValues.put("file_path", status.getFilePath().getAbsolutePath());
		}
		contentValues.put("result", status.getResult().getId());
		if (status.getReason() != null) {
			contentValues.put("reason", status.getReason());
		}
		contentValues.put("retry_count", status.getRetryCount());
		contentValues.put("downloaded_size", status.getDownloadedSize());
		if (status.getCompleateDate() != null) {
			contentValues.put("compleate_date", status.getCompleateDate());
		}
		return database.update("download_status", contentValues, "_id = ?", new String[] { String.valueOf(status.getId()) });
	}

	/**
	 * Rows with any other result id are kept. Returns the number of rows deleted.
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

	public int delete(DownloadStatus status) {
		SQLiteDatabase database = this.helper.getWritableDatabase();
		return database.delete("download_status", "_id = ?", new String[] { String.valueOf(status.getId()) });
	}

	/**
	 * Returns null both when no row has this id and when mapping the row fails.
	 */
	public DownloadStatus findById(long id) {
		SQLiteDatabase database = this.helper.getReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"select _id, user_id, book_id, caption, extension, url, file_path, hash, size, downloaded_size, retry_count, result, reason, start_date, compleate_date from download_status where _id = ?;",
						new String[] { String.valueOf(id) });
		try {
			// _id is the primary key, so at most one row is read.
			if (cursor.moveToFirst()) {
				DownloadStatus status = new DownloadStatus();
				// Indices follow the select list, from 0 for _id to 14 for compleate_date.
				status.setId(cursor.getLong(0));
				status.setUserId(cursor.getLong(1));
				status.setBookId(new BookID(cursor.getLong(2)));
				status.setCaption(cursor.getString(3));
				status.setExtension(cursor.getString(4));
				// new URL throws MalformedURLException for a bad stored string, and the catch
				// below turns that into a null result.
				status.setUrl(new URL(cursor.getString(5)));
				status
						.setFilePath(cursor.isNull(6) ? null : new File(cursor.getString(6)));
				status.setHash(cursor.getString(7));
				status.setSize(cursor.getLong(8));
				status.setDownloadedSize(cursor.getLong(9));
				status.setRetryCount(cursor.getInt(10));
				status.setResult(DownloadStatus.DownloadResult.valueOf(cursor
						.getInt(11)));
				status.setReason(cursor.isNull(11) ? null : cursor.getString(12));
				status.setStartDate(cursor.getLong(13));
				// isNull keeps a missing completion date as null instead of the 0 that getLong
				// would give.
				status
						.setCompleateDate(cursor.isNull(14) ? null : Long.valueOf(cursor.getLong(14)));
				return status;
			}
		} catch (Exception e) {
			DebugLog.error("failed to query", e);
		} finally {
			// Closed in finally, so the cursor is released on every path, including the early
			// return.
			cursor.close();
		}
		return null;
	}

	public List<DownloadStatus> findByUserId(long userId) {
		SQLiteDatabase database = this.helper.getReadableDatabase();
		// Newest completion comes first, then newest start. SQLite sorts NULL as the smallest
		// value, so with desc the rows whose compleate_date is null come after those that have
		// one.
		Cursor cursor = database
				.rawQuery(
						"select _id, user_id, book_id, caption, extension, url, file_path, hash, size, downloaded_size, retry_count, result, reason, start_date, compleate_date from download_status where user_id = ? order by compleate_date desc, start_date desc;",
						new String[] { String.valueOf(userId) });
		try {
			ArrayList<DownloadStatus> statuses = new ArrayList<DownloadStatus>();
			// When moveToFirst finds no rows the loop never runs, giving an empty list for a user
			// without downloads.
			for (boolean moveToNext = cursor.moveToFirst(); moveToNext; moveToNext = cursor.moveToNext()) {
				DownloadStatus status = new DownloadStatus();
				status.setId(cursor.getLong(0));
				status.setUserId(cursor.getLong(1));
				status.setBookId(new BookID(cursor.getLong(2)));
				status.setCaption(cursor.getString(3));
				status.setExtension(cursor.getString(4));
				status.setUrl(new URL(cursor.getString(5)));
				status
						.setFilePath(cursor.isNull(6) ? null : new File(cursor.getString(6)));
				status.setHash(cursor.getString(7));
				status.setSize(cursor.getLong(8));
				status.setDownloadedSize(cursor.getLong(9));
				status.setRetryCount(cursor.getInt(10));
				status.setResult(DownloadStatus.DownloadResult.valueOf(cursor
						.getInt(11)));
				status.setReason(cursor.isNull(11) ? null : cursor.getString(12));
				status.setStartDate(cursor.getLong(13));
				status
						.setCompleateDate(cursor.isNull(14) ? null : Long.valueOf(cursor.getLong(14)));
				statuses.add(status);
			}
			return statuses;
		} catch (Exception e) {
			DebugLog.error("failed to query", e);
		} finally {
			cursor.close();
		}
		// Reached only after an exception: one row that fails to map discards the whole list, so
		// callers must handle null as well as an empty list.
		return null;
	}
}
