/*
 * Gives the app a single OrmLite helper over the meetin5.db SQLite file, with one cached DAO for
 * each of the Friends, Message, Session and Config tables. Callers get the helper from getInstance
 * and then ask it for the DAO they need. Each DAO is built on its first request and reused after
 * that. setDataBaseHelperNull drops the cached helper, so the next getInstance opens a new one.
 * Errors while creating tables or DAOs are logged or printed and never rethrown to the caller.
 */
package com.zenbetra.armeetin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenbetra.armeetin.MeetInApplication;
import com.zenbetra.armeetin.MeetInSharedPreferences;
import com.zenbetra.armeetin.database.model.ConfigModel;
import com.zenbetra.armeetin.database.model.FriendsModel;
import com.zenbetra.armeetin.database.model.MessageModel;
import com.zenbetra.armeetin.database.model.SessionModel;
import com.zenbetra.armeetin.util.CommonMethod;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String dbName = "meetin5.db";

	/**
	 * Passed to the open helper, which calls onCreate for a new file and onUpgrade when the stored
	 * file has a lower version than this.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The DAO fields start null and are filled by their getters. A failed getDao leaves a field
	 * null, so the next call to that getter tries again.
	 */
	private Dao<ConfigModel, String> daoConfigModel;
	private Dao<FriendsModel, String> daoFriendsModel;
	private Dao<MessageModel, Long> daoMessageModel;
	private Dao<SessionModel, String> daoSessionModel;
	private static volatile DataBaseHelper dataBaseHelper = null;

	/**
	 * Double-checked lazy init; the volatile field makes another thread see the helper only once it
	 * is fully built. The lock only guards creation.
	 */
	public static DataBaseHelper getInstance() {
		if (dataBaseHelper == null) {
			synchronized (DataBaseHelper.class) {
				if (dataBaseHelper == null) {
					dataBaseHelper = new DataBaseHelper(
							MeetInApplication.getContext(), dbName);
				}
			}
		}
		return dataBaseHelper;
	}

	/**
	 * Only clears the cached reference; the next getInstance builds a fresh helper. Closing the
	 * old one is left to whoever still holds it.
	 */
	public static void setDataBaseHelperNull() {
		DataBaseHelper.dataBaseHelper = null;
	}

	private DataBaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource) {
		// Tables are created one at a time in this order. If one throws, the tables after it are
		// skipped and the error is only logged, so onCreate still returns normally.
		try {
			TableUtils.createTable(connectionSource, FriendsModel.class);
			TableUtils.createTable(connectionSource, MessageModel.class);
			TableUtils.createTable(connectionSource, SessionModel.class);
			TableUtils.createTable(connectionSource, ConfigModel.class);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(DataBaseHelper.class.getName(),
					"Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		Log.d("DataBaseHelper", "alert table");
		// Only an upgrade that starts from version 1 adds the Config table; any other starting
		// version changes nothing.
		if (oldVersion == 1) {
			try {
				TableUtils.createTable(connectionSource, ConfigModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(DataBaseHelper.class.getName(),
						"Unable to create datbases", e);
			}
		}
	}

	/**
	 * Fills in the missing sortKey of each stored friend on a new background thread, so the caller
	 * is not blocked by the query or the updates.
	 */
	private void updateFriendsModelData() {

		Log.d("DataBaseHelper", "updateFriendsModelData");

		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d("DataBaseHelper", "updateFriendsModelData RUN");
				Dao<FriendsModel, String> friendsDao = getFriendsDao();
				List<FriendsModel> listFriends = null;
				try {
					listFriends = friendsDao.queryForAll();
				} catch (SQLException e) {
					e.printStackTrace();
				}

				if ((listFriends != null) && (listFriends.size() > 0)) {
					Log.d("DataBaseHelper", "listFriends");
					int i = 0;
					try {
						for (FriendsModel model : listFriends) {
							Log.d("DataBaseHelper", "list:" + i++);
							Log.d("DataBaseHelper",
									"model.getSortKey():" + model.getSortKey());
							// Rows that already have a non-empty key are left as they are, so a
							// second run only touches friends saved without one.
							if (model.getSortKey() == null
									|| "".equals(model.getSortKey())) {
								// The key is the CommonMethod.getStringPinYin result for the
								// nickname followed by the nickname itself, with blanks removed by
								// replaceBlank.
								String sortKey = CommonMethod
										.getStringPinYin(model.getNickName())
										+ model.getNickName();
								sortKey = CommonMethod.replaceBlank(sortKey);
								// Locale.ENGLISH makes the upper-casing the same on every device;
								// a default locale such as Turkish maps the letter i differently.
								sortKey = sortKey
										.toUpperCase(Locale.ENGLISH);
								Log.d("DataBaseHelper", "sortKey:" + sortKey);
								model.setSortKey(sortKey);
								// Each row is saved as soon as its key is set, so an SQLException
								// ends the loop but keeps the rows already updated.
								friendsDao.update(model);
							}
						}
						Log.d("DataBaseHelper", "updateFriendsModelData success");
					} catch (SQLException e) {
						e.printStackTrace();
						Log.d("DataBaseHelper",
								"updateFriendsModelData error" + e.getMessage());
					}
				}
			}
		}).start();
	}

	/**
	 * Drops the Friends, Message and Session tables, ignoring any that are missing, and rebuilds
	 * them through onCreate. It then clears the data version held in MeetInSharedPreferences. The
	 * Config table is not dropped.
	 */
	private final void dropTableAndReCreate(SQLiteDatabase db,
			ConnectionSource connectionSource) {
		try {
			TableUtils
					.dropTable(connectionSource, FriendsModel.class, true);
			TableUtils
					.dropTable(connectionSource, MessageModel.class, true);
			TableUtils
					.dropTable(connectionSource, SessionModel.class, true);
			onCreate(db, connectionSource);
			MeetInSharedPreferences.clearDataVersion(MeetInApplication
					.getContext());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All four getters follow the same pattern: build the DAO once through getDao, cache it, and
	 * return null if that build throws.
	 */
	public Dao<FriendsModel, String> getFriendsDao() {
		if (null == daoFriendsModel) {
			try {
				daoFriendsModel = getDao(FriendsModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return daoFriendsModel;
	}

	public Dao<MessageModel, Long> getMessageDao() {
		if (null == daoMessageModel) {
			try {
				daoMessageModel = getDao(MessageModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return daoMessageModel;
	}

	public Dao<SessionModel, String> getSessionDao() {
		if (null == daoSessionModel) {
			try {
				daoSessionModel = getDao(SessionModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return daoSessionModel;
	}

	public Dao<ConfigModel, String> getConfigDao() {
		if (null == daoConfigModel) {
			try {
				daoConfigModel = getDao(ConfigModel.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return daoConfigModel;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}
}
