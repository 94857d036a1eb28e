/*
 * Opens the app's SQLite database through OrmLite and owns its schema. onCreate creates one table
 * per entity class, and onUpgrade drops those same sixteen tables and then calls onCreate again,
 * so any version change discards all stored rows. Each get…Dao method builds its DAO on the first
 * call and returns the cached instance afterwards. close shuts the connection and clears every
 * cache, so the next getter call builds a new DAO.
 */
package com.oblerio.yixin.core.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also
 * usually provides the DAOs used by the other parts of your app.
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * File name of the database in the app's private storage; changing it makes the helper open a
	 * new, empty database rather than migrating the old file.
	 */
	private static final String DATABASE_NAME = "flyfish.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. A device holding version
	 * 5 that opens the helper with 6 gets onUpgrade(…, 5, 6), which here wipes and rebuilds every
	 * table; a fresh install gets onCreate instead.
	 */
	private static final int DATABASE_VERSION = 6;
	
	/**
	 * One cached DAO per entity, null until its getter first runs and again after close.
	 */
	private Dao<SimpleData, Integer> simpleDao = null;
	private Dao<Account, Integer> accountDao = null;
	private Dao<Sugar, Integer> sugarDao = null;
	private Dao<Pressure, Integer> pressureDao = null;
	private Dao<Weight, Integer> weightDao = null;
	private Dao<Temperature, Integer> temperatureDao = null;
	private Dao<File, Integer> fileDao = null;
	private Dao<NotificationLocal, Integer> notificationLocalDao = null;
	private Dao<ClinicUserNormalLocal, Integer> clinicUserNormalLocalDao = null;
	private Dao<ClinicUserVipLocal, Integer> clinicUserVipLocalDao = null;
	private Dao<ClinicInfoLocal, Integer> clinicInfoLocalDao = null;
	private Dao<FeedLocal, Integer> feedLocalDao = null;
	private Dao<CommentActionLocal, Integer> commentActionLocalDao = null;
	private Dao<Topic, Integer> topicDao = null;
	private Dao<ChatMessage, Integer> chatMessageDao = null;
	private Dao<ChatRoom, Integer> chatRoomDao = null;
	
	public DatabaseHelper(Context context) {
		// Null selects SQLite's default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Runs when the database file has no schema yet. Each createTable issues a plain CREATE TABLE
	 * built from the class's OrmLite annotations, so a table that already exists makes it throw.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, SimpleData.class);
			TableUtils.createTable(connectionSource, Account.class);
			TableUtils.createTable(connectionSource, Sugar.class);
			TableUtils.createTable(connectionSource, Pressure.class);
			TableUtils.createTable(connectionSource, Weight.class);
			TableUtils.createTable(connectionSource, Temperature.class);
			TableUtils.createTable(connectionSource, File.class);
			TableUtils.createTable(connectionSource, NotificationLocal.class);
			TableUtils.createTable(connectionSource, ClinicUserNormalLocal.class);
			TableUtils.createTable(connectionSource, ClinicUserVipLocal.class);
			TableUtils.createTable(connectionSource, ClinicInfoLocal.class);
			TableUtils.createTable(connectionSource, FeedLocal.class);
			TableUtils.createTable(connectionSource, CommentActionLocal.class); 
			TableUtils.createTable(connectionSource, Topic.class); 
			TableUtils.createTable(connectionSource, ChatMessage.class); 
			TableUtils.createTable(connectionSource, ChatRoom.class);
			
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// onCreate cannot declare SQLException, so the failure is rethrown unchecked.
			// SQLiteOpenHelper runs onCreate inside a transaction, so the tables created before
			// the failure are rolled back.
			throw new RuntimeException(e);
		}
	}

	/**
	 * oldVersion and newVersion are ignored: every upgrade, whatever the step, drops all tables
	 * and recreates them empty, so locally stored records do not survive a DATABASE_VERSION bump.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// The true flag tells dropTable to ignore errors, so a table missing from an older
			// schema does not stop the remaining drops.
			TableUtils.dropTable(connectionSource, SimpleData.class, true);
			TableUtils.dropTable(connectionSource, Account.class, true);
			TableUtils.dropTable(connectionSource, Sugar.class, true);
			TableUtils.dropTable(connectionSource, Pressure.class, true);
			TableUtils.dropTable(connectionSource, Weight.class, true);
			TableUtils.dropTable(connectionSource, Temperature.class, true);
			TableUtils.dropTable(connectionSource, File.class, true);
			TableUtils.dropTable(connectionSource, NotificationLocal.class, true);
			TableUtils.dropTable(connectionSource, ClinicUserNormalLocal.class, true);
			TableUtils.dropTable(connectionSource, ClinicUserVipLocal.class, true);
			TableUtils.dropTable(connectionSource, ClinicInfoLocal.class, true);
			TableUtils.dropTable(connectionSource, FeedLocal.class, true);
			TableUtils.dropTable(connectionSource, CommentActionLocal.class, true); 
			TableUtils.dropTable(connectionSource, Topic.class, true); 
			TableUtils.dropTable(connectionSource, ChatMessage.class, true);
			TableUtils.dropTable(connectionSource, ChatRoom.class, true);
			// Recreates the schema through the same code as a fresh install. Both lists must name
			// the same classes: a class created in onCreate but not dropped here would still exist
			// and make its createTable throw.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			// Rethrown unchecked as in onCreate; the upgrade transaction is then rolled back and
			// the old tables remain.
			throw new RuntimeException(e);
		}
	}

	/**
	 * getDao asks OrmLite for the DAO of the annotated class, and the result is kept in simpleDao
	 * so later calls skip that lookup. The getters below follow the same pattern for their own
	 * entity.
	 */
	public Dao<SimpleData, Integer> getSimpleDataDao() throws SQLException {
		if (simpleDao == null) {
			simpleDao = getDao(SimpleData.class);
		}
		return simpleDao;
	}

	public Dao<Account, Integer> getAccountDao() throws SQLException {
		if (accountDao == null) {
			accountDao = getDao(Account.class);
		}
		return accountDao;
	}
	
	public Dao<Sugar, Integer> getSugarDao() throws SQLException {
		if (sugarDao == null) {
			sugarDao = getDao(Sugar.class);
		}
		return sugarDao;
	}
	
	public Dao<Pressure, Integer> getPressureDao() throws SQLException {
		if (pressureDao == null) {
			pressureDao = getDao(Pressure.class);
		}
		return pressureDao;
	}
	
	public Dao<Weight, Integer> getWeightDao() throws SQLException {
		if (weightDao == null) {
			weightDao = getDao(Weight.class);
		}
		return weightDao;
	}
	
	public Dao<Temperature, Integer> getTemperatureDao() throws SQLException {
		if (temperatureDao == null) {
			temperatureDao = getDao(Temperature.class);
		}
		return temperatureDao;
	}
	
	public Dao<File, Integer> getFileDao() throws SQLException {
		if (fileDao == null) {
			fileDao = getDao(File.class);
		}
		return fileDao;
	}
	
	public Dao<NotificationLocal, Integer> getNotificationLocalDao() throws SQLException {
		if (notificationLocalDao == null) {
			notificationLocalDao = getDao(NotificationLocal.class);
		}
		return notificationLocalDao;
	}
	public Dao<ClinicUserNormalLocal, Integer> getClinicUserNormalLocalDao() throws SQLException {
		if (clinicUserNormalLocalDao == null) {
			clinicUserNormalLocalDao = getDao(ClinicUserNormalLocal.class);
		}
		return clinicUserNormalLocalDao;
	}
	public Dao<ClinicUserVipLocal, Integer> getClinicUserVipLocalDao() throws SQLException {
		if (clinicUserVipLocalDao == null) {
			clinicUserVipLocalDao = getDao(ClinicUserVipLocal.class);
		}
		return clinicUserVipLocalDao;
	}
	public Dao<ClinicInfoLocal, Integer> getClinicInfoLocalDao() throws SQLException {
		if (clinicInfoLocalDao == null) {
			clinicInfoLocalDao = getDao(ClinicInfoLocal.class);
		}
		return clinicInfoLocalDao;
	}
	public Dao<FeedLocal, Integer> getFeedLocalDao() throws SQLException {
		if (feedLocalDao == null) {
			feedLocalDao = getDao(FeedLocal.class);
		}
		return feedLocalDao;
	}
	public Dao<CommentActionLocal, Integer> getCommentActionLocalDao() throws SQLException {
		if (commentActionLocalDao == null) {
			commentActionLocalDao = getDao(CommentActionLocal.class);
		}
		return commentActionLocalDao;
	}
	public Dao<Topic, Integer> getTopicDao() throws SQLException {
		if (topicDao == null) {
			topicDao = getDao(Topic.class);
		}
		return topicDao;
	}
	public Dao<ChatMessage, Integer> getChatMessageDao() throws SQLException {
		if (chatMessageDao == null) {
			chatMessageDao = getDao(ChatMessage.class);
		}
		return chatMessageDao;
	}
	public Dao<ChatRoom, Integer> getChatRoomDao() throws SQLException {
		if (chatRoomDao == null) {
			chatRoomDao = getDao(ChatRoom.class);
		}
		return chatRoomDao;
	}
	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		// The connection is closed before the caches are cleared; after that, each getter sees
		// null and fetches a new DAO on its next call.
		super.close();
		simpleDao = null;
		accountDao = null;
		sugarDao = null;
		pressureDao = null;
		weightDao = null;
		temperatureDao = null;
		fileDao = null;
		notificationLocalDao = null;
		clinicUserNormalLocalDao = null;
		clinicUserVipLocalDao = null;
		clinicInfoLocalDao = null;
		feedLocalDao = null;
		commentActionLocalDao = null;
		topicDao = null;
		chatMessageDao = null;
		chatRoomDao = null;
	}
}
