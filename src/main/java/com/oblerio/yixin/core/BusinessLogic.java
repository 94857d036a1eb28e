/*
 * Connects the app's screens to two back ends: the remote API, reached through ApiCommander and
 * YixinClient, and the local ORMLite database behind DatabaseHelper. Callers pass a YHandler. Many
 * methods just hand its stored response handler to one ApiCommander call. Others first install
 * their own AsyncHttpResponseHandler, which parses the JSON reply, mirrors it into local tables
 * and then posts a Message to the YHandler's system Handler: arg1 is the handler's message id,
 * arg2 a status code (1 for success, 2 or 0 for failure, 3 in the chat cache path) and obj the
 * payload. init must run before anything else, because it fills the static context and
 * databaseHelper that most methods read; release drops the helper again. Sugar, pressure, weight
 * and temperature readings are saved locally with a dirty flag, uploaded while dirty, and written
 * back with dirty 0 when they are downloaded from the server.
 */
package com.oblerio.yixin.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.ProgressListener;
import com.loopj.android.http.RequestParams;
import com.oblerio.yixin.common.push.PushHelper;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.asynctask.YAsyncTask;
import com.oblerio.yixin.core.http.ApiCommander;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.message.MsgMan;
import com.oblerio.yixin.core.model.AttributeModel;
import com.oblerio.yixin.core.model.ClinicUserExtendVo;
import com.oblerio.yixin.core.model.CommentAction;
import com.oblerio.yixin.core.model.Doctor;
import com.oblerio.yixin.core.model.EntityOneRecord;
import com.oblerio.yixin.core.model.Feed;
import com.oblerio.yixin.core.model.FileInfo;
import com.oblerio.yixin.core.model.HospitalDepartmentCatalog;
import com.oblerio.yixin.core.model.IdValueType;
import com.oblerio.yixin.core.model.MyfileDocConst;
import com.oblerio.yixin.core.model.NameValuePair;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.persistence.Account;
import com.oblerio.yixin.core.persistence.ChatMessage;
import com.oblerio.yixin.core.persistence.ChatRoom;
import com.oblerio.yixin.core.persistence.ClinicInfoLocal;
import com.oblerio.yixin.core.persistence.ClinicUserNormalLocal;
import com.oblerio.yixin.core.persistence.ClinicUserVipLocal;
import com.oblerio.yixin.core.persistence.CommentActionLocal;
import com.oblerio.yixin.core.persistence.DatabaseHelper;
import com.oblerio.yixin.core.persistence.FeedLocal;
import com.oblerio.yixin.core.persistence.File;
import com.oblerio.yixin.core.persistence.NotificationLocal;
import com.oblerio.yixin.core.persistence.Pressure;
import com.oblerio.yixin.core.persistence.Sugar;
import com.oblerio.yixin.core.persistence.Temperature;
import com.oblerio.yixin.core.persistence.Topic;
import com.oblerio.yixin.core.persistence.Weight;
import com.oblerio.yixin.ui.activities.ConsultContinueActivity;
import com.oblerio.yixin.utils.CacheMan;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.NetworkUtils;
import com.oblerio.yixin.utils.PictureUtil;
import com.oblerio.yixin.utils.StorageUtil;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so the class is never constructed and all callers share one
 * context and one database helper.
 */
public class BusinessLogic {
	
	/**
	 * Set by init and cleared by release. Any method that reaches a DAO dereferences it, so such a
	 * call made before init or after release throws NullPointerException.
	 */
	static DatabaseHelper databaseHelper = null;
	
	/**
	 * Captured by init and read later for string resources, network checks, the
	 * HttpResponseHandler constructors, toasts and the private file storage used by saveObject.
	 */
	private static Context context=null;
	
	/**
	 * Prepares the shared state in a fixed order: it stores the context, sets up the HTTP client,
	 * acquires the database helper, fixes the download directory and then registers the
	 * login-expiry listener. The listener's callback uses the helper, so the helper must exist
	 * before any event can arrive.
	 */
	public static void init(Context contextin){
		// Stored first because every later step, and the listener registered below, can reach the
		// context.
		context=contextin;
		
		// Runs before any request can be issued from this class, so the HTTP client is bound to
		// the context before ApiCommander uses it.
		YixinClient.PersistentCookieStore(context);
		
		// OpenHelperManager counts each getHelper call; release hands one of those references back
		// through releaseHelper.
		databaseHelper = OpenHelperManager.getHelper(context,DatabaseHelper.class);
		// The trailing "/" matters because downloadFile and fileExists append a bare file name
		// directly, e.g. "/data/files/" + "a.pdf" gives "/data/files/a.pdf" rather than
		// "/data/filesa.pdf".
		YixinHealthyConfig.localFilePath = context.getFilesDir().getAbsolutePath() + "/";
        // Whenever EVENT_LOGIN_EXPIRED is published (getTagAndTopic does so on resultCode "7"),
        // the stored auto-login account is logged in again without user action.
        MsgMan.getInstance().registerListener("EVENT_LOGIN_EXPIRED", new EventListener() {

			@Override
			public void onEvent(String event, Object myContext, Object data) {
				try {
					// autoLogin only reads the stored account and fires the login request; when no
					// account has auto_login, it sends nothing and returns false, which is ignored
					// here.
					autoLogin(new YHandler(new Handler(), 0));
				} catch (SQLException e) {
					// A SQLException from the account lookup is printed and dropped, so the
					// listener never throws back into whoever published the event.
					e.printStackTrace();
				}
			}
        	
        });
	}
	
	/**
	 * Gives back the helper reference taken in init. Because of the null check, a second call does
	 * nothing; DAO-based methods fail until init runs again.
	 */
	public static void release() {
		if(databaseHelper != null){
			// Decrements OpenHelperManager's usage count; the shared helper is closed only when
			// that count reaches zero.
			OpenHelperManager.releaseHelper();
			// Cleared so that later calls, including a repeat of release, see that no helper is
			// held.
			databaseHelper=null;
		}
	}

	/**
	 * Returns the account name only when the table holds exactly one account and it has
	 * auto_login set, and "" otherwise.
	 */
	public static String getCurrentEmail() throws SQLException {
		Dao<Account, Integer> accountDao = databaseHelper.getAccountDao();
		List<Account> locallist = accountDao.queryForAll();
		String email = "";
		if (locallist.size() == 1) {
			List<Account> accounts = accountDao.queryForEq("auto_login", true);
			if (!accounts.isEmpty()) {
				Account myAccount = accounts.get(0);
				email = myAccount.getName();
			}
		}
		return email;
	}

	/**
	 * Posts the same shape of message that the inline blocks throughout the class build by hand:
	 * arg1 is the YHandler's message id, arg2 the status and obj the payload. The message is
	 * queued on the system Handler's thread, so the receiver runs there rather than on the HTTP
	 * callback thread.
	 */
	private static void sendResult(YHandler handler, int arg2, Object obj) {
		// obtainMessage takes a Message from Android's pool and sets its target to this Handler;
		// what stays 0.
		Message msg = handler.getSysHandle().obtainMessage();
		msg.arg1 = handler.getMessageId();
		msg.arg2 = arg2;
		msg.obj = obj;
		handler.getSysHandle().sendMessage(msg);
	}

	//====start:ApiCommander==
    public static void downloadUserGeneral(YHandler handler) {
    	// Pass-through methods like this one install no response handler of their own, so the
    	// reply reaches whatever AsyncHttpResponseHandler the caller stored on the YHandler
    	// beforehand.
    	ApiCommander commander = new ApiCommander();
    	commander.getUserGeneral(handler.getAhrHandler());
	}

	public static void downloadUserInfo(YHandler handler) {
		ApiCommander commander = new ApiCommander();
		commander.getUserInfo(handler.getAhrHandler());
	}

	public static void getTips(YHandler handler) {
		ApiCommander commander = new ApiCommander();
		commander.getTips(handler.getAhrHandler());
	}

	public static void getNotifycationCount(YHandler handler) {
    	ApiCommander commander = new ApiCommander();
    	commander.getNotifycationCount(handler.getAhrHandler());
	}

	/**
	 * start, limit and flag are forwarded unchanged; their paging meaning is defined by
	 * ApiCommander and the server.
	 */
	public static void getAllNewsList(YHandler handler,int start,int limit,int flag) {
		ApiCommander commander = new ApiCommander();
		commander.getAllNewsList(handler.getAhrHandler(),start,limit,flag);
	}

	public static void getNewsDetail(YHandler handler,int id) {
		ApiCommander commander = new ApiCommander();
		commander.getNewsDetail(handler.getAhrHandler(),id);
	}

	public static void getWeatherInfo(YHandler handler ,int citycode) {
		ApiCommander commander = new ApiCommander();
		commander.getWeatherInfo(handler.getAhrHandler());
	}
    //=====end:ApiCommander==
	
	//====start:account==
	public static boolean addAccount(String name, String password, String type,boolean autoLogin)
			throws SQLException {
		// Upserts by account name and always returns true; failures surface only as SQLException.
		// For example, saving "alice" twice leaves one row, which holds the second password, type
		// and autoLogin value.
		boolean result = true;
		Dao<Account, Integer> accountDao = databaseHelper.getAccountDao();
		Account myAccount = new Account(name, password, type, autoLogin);
		// Name is the only match key, so two accounts with different types but the same name share
		// one row.
		List<Account> resultList = accountDao.queryForEq("name", name);
		if (resultList.size() == 0) {
			accountDao.create(myAccount);
		} else {
			// Copying the existing primary key makes update overwrite that row instead of ORMLite
			// inserting a second one.
			myAccount.setId(resultList.get(0).getId());
			accountDao.update(myAccount);
		}
		return result;
	}

	public static void updateCurrentAccount(String newPwd) throws SQLException {
		Dao<Account, Integer> accountDao = databaseHelper.getAccountDao();
		// Only the first auto_login row is changed; if no account has auto_login set, the method
		// returns without writing anything.
		List<Account> accounts = accountDao.queryForEq("auto_login", true);
		if(accounts.size()>0){
			Account myAccount=accounts.get(0);
			myAccount.setPassword(newPwd);
			accountDao.update(myAccount);
		}
	}
	
	/**
	 * Loads the whole accounts table and returns its row count; 0 when nothing is stored.
	 */
	public static int getAccountNum() throws SQLException {
		Dao<Account, Integer> accountDao = databaseHelper.getAccountDao();
		List<Account> locallist = accountDao.queryForAll();
		return locallist.size();
	}

	/**
	 * A true result means only that a stored auto_login account was found and a login request was
	 * sent. Whether the login succeeds arrives later through the YHandler's response handler.
	 */
	public static boolean autoLogin(YHandler handler) throws SQLException {
		boolean result=true;
		Dao<Account, Integer> accountDao = databaseHelper.getAccountDao();
		// When several rows have auto_login set, the first one returned by the query is used.
		List<Account> accounts = accountDao.queryForEq("auto_login", true);
		if(accounts.size()>0){
			Account myAccount=accounts.get(0);
			doLogin(handler, myAccount.getName(), myAccount.getPassword(),
					myAccount.getType());
		}else{
			// No stored account is marked for auto-login, so no request is made.
			result=false;
		}
		return result;
	}

	/**
	 * Only sends the login request; storing the credentials for later auto-login is left to
	 * addAccount.
	 */
	public static void doLogin(YHandler handler, String name, String password,
			String type) throws SQLException {
		ApiCommander commander = new ApiCommander();
		commander.login(handler.getAhrHandler(), name, password, type);
	}

	/**
	 * Empties every table that holds user data, then tears down push. Each raw delete runs only if
	 * its table exists, because deleting from a table that was never created would throw. If any
	 * delete throws, the statements after it, including destroyPush, do not run. The notification,
	 * topic and chat tables are not touched here.
	 */
	public static void logout() throws SQLException {
		Dao<Account, Integer> accountDao = databaseHelper.getAccountDao();
		if(accountDao.isTableExists()){
			// The raw table names must match the names the entity classes map to, since these
			// statements bypass ORMLite's mapping.
			accountDao.executeRawNoArgs("delete from accounts");
		}
		
		Dao<File, Integer> fileDao = databaseHelper.getFileDao();
		if(fileDao.isTableExists()){
			fileDao.executeRawNoArgs("delete from files");
		}

		Dao<ClinicInfoLocal, Integer> clinicInfoLocalDao = databaseHelper.getClinicInfoLocalDao();
		if(clinicInfoLocalDao.isTableExists()){
			clinicInfoLocalDao.executeRawNoArgs("delete from clinic_info_local");
		}
		
		Dao<ClinicUserNormalLocal, Integer> clinicUserNormalLocalDao = databaseHelper.getClinicUserNormalLocalDao();
		if(clinicUserNormalLocalDao.isTableExists()){
			clinicUserNormalLocalDao.executeRawNoArgs("delete from clinic_user_normal_local");
		}
		
		Dao<ClinicUserVipLocal, Integer> clinicUserVipLocalDao = databaseHelper.getClinicUserVipLocalDao();
		if(clinicUserVipLocalDao.isTableExists()){
			clinicUserVipLocalDao.executeRawNoArgs("delete from clinic_user_vip_local");
		}
		
		Dao<CommentActionLocal, Integer> commentActionLocalDao = databaseHelper.getCommentActionLocalDao();
		if(commentActionLocalDao.isTableExists()){
			commentActionLocalDao.executeRawNoArgs("delete from comment_action_local");
		}
				
		Dao<FeedLocal, Integer> feedLocalDao = databaseHelper.getFeedLocalDao();
		if(feedLocalDao.isTableExists()){
			feedLocalDao.executeRawNoArgs("delete from feed_local");
		}

		// The four health tables are emptied through their own clean methods, which perform the
		// same existence check.
		cleanSugarDatabase();
		cleanPressureDatabase();
		cleanWeightDatabase();
		cleanTemperatureDatabase();
		// Runs last, so push is destroyed only after all local deletes have succeeded.
		PushHelper.destroyPush(YixinHealthyApplication.getAppContext());
	}
	
	/**
	 * Empties only the accounts table and leaves the other user data in place, unlike logout.
	 */
	public static void cleanAccountDatabase() throws SQLException {
		Dao<Account, Integer> accountDao = databaseHelper.getAccountDao();
		if(accountDao.isTableExists()){
			accountDao.executeRawNoArgs("delete from accounts");
		}
	}
	//====end:account==
	
	//====start:myfile==
	public static void downloadFileList(final YHandler handler,
			int page_size, int page_index) {
		
		// Replaces the caller's response handler with one that rebuilds the files table from the
		// "fileInfo" array of the reply. On success the caller receives status 1 with the
		// List<FileInfo> that was stored; a JSON or database error gives status 2 with the
		// exception text; a transport failure gives status 2 as well.
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				List<FileInfo> list=new ArrayList<FileInfo>();
				try {
					JSONArray fileInfoList=new JSONObject(response).getJSONArray("fileInfo");
					Dao<File, Integer> fileDao = databaseHelper.getFileDao();
					// The whole table is wiped before the loop. Rows from earlier pages, and the
					// isDownload and savePath values set by updateLocalHealthFile, are removed
					// even when the reply turns out to be empty.
					if(fileDao.isTableExists()){
						fileDao.executeRawNoArgs("delete from files");
					}
					for(int i=0;i<fileInfoList.length();i++){
						JSONObject item=(JSONObject)fileInfoList.get(i);
						String itemJson=item.toString();
						// Each array element is reparsed from its own JSON text, and that same
						// text is kept in the row so the read methods can rebuild the FileInfo
						// later.
						FileInfo fileInfo=(new Gson()).fromJson(itemJson, FileInfo.class);
						
						// Entries without fileInformation are skipped entirely: they are neither
						// stored nor returned.
						if(fileInfo != null && fileInfo.getFileInformation() != null){
							File file = new File();
							file.setJson(itemJson);
							file.setType(fileInfo.getFileInformation().getFileInfoType());
							file.setName(fileInfo.getNode().getFileName());
							file.setFile_id(String.valueOf(fileInfo.getFileInformation().getID()));
							file.setUuid(fileInfo.getFileInformation().getUUID());
							// Owner id stays empty here. downloadClinicPermissionFileList sets the
							// real owner, which is what getFileListByUuidFromLocal filters on.
							file.setOnwer_id("");
							// After the wipe, this lookup finds only rows created earlier in this
							// same loop. A repeated file_id in one reply therefore updates a
							// single row: two entries with ID 7 leave one row holding the second
							// entry's JSON.
							List<File> resultList = fileDao.queryForEq("file_id",
									fileInfo.getFileInformation().getID());
							if (resultList.size() == 0) {
								fileDao.create(file);
							} else {
								file.setId(resultList.get(0).getId());
								fileDao.update(file);
							}
							// Only stored entries are returned, so the list and the table hold the
							// same files.
							list.add(fileInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Rows written before the failure stay in the table, and the list built so far
					// is discarded.
					sendResult(handler, 2, e.toString());
					return;
				} catch (SQLException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
					return;
				}
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 1;
				msg.obj = list;
				handler.getSysHandle().sendMessage(msg);
			}
			@Override
			public void onFinish() {
			}
			@Override
            public void onFailure(Throwable e) {
    			Message msg = handler.getSysHandle().obtainMessage();
    			msg.arg1 = handler.getMessageId();
    			msg.arg2 = 2;
    			msg.obj = e.toString();
    			handler.getSysHandle().sendMessage(msg);
            }
		};
		// Must come before the request so that ApiCommander receives this handler; any handler the
		// caller had set on the YHandler is replaced.
		handler.setAhrHandler(ahrHandler);
		
		ApiCommander commander = new ApiCommander();
		commander.downloadFileList(handler.getAhrHandler(), page_size,
				page_index);
	}

	/**
	 * type is a numeric string that MyfileDocConst.fileType translates into the stored type name;
	 * a non-numeric type makes Integer.valueOf throw NumberFormatException. Each matching row's
	 * stored JSON is reparsed into a FileInfo, in query order.
	 */
	public static List<FileInfo> getFileListByType(String type, int page_size,
			int page_index) throws SQLException {
		String name = MyfileDocConst.fileType.get(Integer.valueOf(type));
		Dao<File, Integer> fileDao = databaseHelper.getFileDao();
		List<File> fileList=fileDao.queryForEq("type", name);
		List<FileInfo> resultList=new ArrayList<FileInfo>();
		for(File item:fileList){
			FileInfo fileInfo=(new Gson()).fromJson(item.getJson(), FileInfo.class);
			resultList.add(fileInfo);
		}
		return resultList;
	}
	
	/**
	 * dirName matches the directory id that getHealthFileList writes into new rows. The stored
	 * JSON does not carry the local download state, so isDownload and savePath are copied from the
	 * row onto each parsed FileInfo.
	 */
	public static List<FileInfo> getFileListFromLocal(String dirName) throws SQLException{
		Dao<File, Integer> fileDao = databaseHelper.getFileDao();
		List<File> fileList=fileDao.queryForEq("dirName", dirName);
		List<FileInfo> resultList=new ArrayList<FileInfo>();
		for(File item:fileList){
			FileInfo fileInfo=(new Gson()).fromJson(item.getJson(), FileInfo.class);
			fileInfo.setDownload(item.isDownload());
			fileInfo.setSavePath(item.getSavePath());
			resultList.add(fileInfo);
		}
		return resultList;
	}

	/**
	 * Marks the first row with the given file_id as downloaded or not downloaded and records the
	 * local path. Returns false, without writing, when no row has that id.
	 */
	public static boolean updateLocalHealthFile(Integer fileID, String filePath, boolean isDownload) throws SQLException {
		Dao<File, Integer> fileDao = databaseHelper.getFileDao();
		List<File> fileList = fileDao.queryForEq("file_id", fileID);
		boolean result = false;
		if (!fileList.isEmpty()) {
			File file = fileList.get(0);
			file.setDownload(isDownload);
			file.setSavePath(filePath);
			fileDao.update(file);
			result = true;
		}
		return result;
	}

	/**
	 * Filters on the owner id that downloadClinicPermissionFileList stores. currentIndex is a row
	 * offset, not a page number: page_size 20 with currentIndex 40 returns rows 41 to 60.
	 */
	public static List<FileInfo> getFileListByUuidFromLocal(String onower_uuid,
			int page_size, int currentIndex) throws SQLException{
		Dao<File, Integer> fileDao = databaseHelper.getFileDao();
		
		QueryBuilder<File, Integer> qb = fileDao.queryBuilder();

		qb.where().eq("onwer_id", onower_uuid);
		qb.offset(Long.valueOf(currentIndex));
		qb.limit(Long.valueOf(page_size));
		List<File> locallist = qb.query();
		
		List<FileInfo> resultList=new ArrayList<FileInfo>();
		for(File item:locallist){
			FileInfo fileInfo=(new Gson()).fromJson(item.getJson(), FileInfo.class);
			resultList.add(fileInfo);
		}
		return resultList;
	}

	/**
	 * Finds the first row whose name equals the FileInfo node's file name and writes that row back
	 * through the DAO. The result is always true; a failure arrives only as SQLException.
	 */
	public static boolean updateFileInfoLocal(FileInfo fileInfo) throws SQLException {
		Dao<File, Integer> fileDao = databaseHelper.getFileDao();
		
		QueryBuilder<File, Integer> qb = fileDao.queryBuilder();
		qb.where().eq("name", fileInfo.getNode().getFileName()).queryForFirst();
		PreparedQuery<File> preparedQuery = qb.prepare();
		File file = fileDao.queryForFirst(preparedQuery);

		fileDao.update(file);
		return true;
	}
		
	/**
	 * Resolves the name against localFilePath, which init sets, so the check covers only files
	 * saved by the two-argument downloadFile.
	 */
	public static boolean fileExists(String filename) throws FileNotFoundException {
		java.io.File file = new java.io.File(YixinHealthyConfig.localFilePath + filename);
		return file.exists();
	}
	
	/**
	 * The path reported back in msg.obj becomes localFilePath + filename.
	 */
	public static void downloadFile(final YHandler handler, String url,
	        final String filename){
		//从后台获取filename没有携带目录信息，先在这里添加上
		downloadFile(handler, url, YixinHealthyConfig.localFilePath, filename);
		
	}

	/**
	 * Downloads binary content and writes it under path. Unlike most methods here, failure is
	 * reported with status 0, not 2. Success gives status 1 with path + filename as obj. That
	 * string is a plain concatenation, not the canonical path that was actually written.
	 */
	public static void downloadFile(final YHandler handler, String url, final String path,
			final String filename){
		// A response whose Content-Type is not exactly this string goes to onFailure instead of
		// onSuccess, and is reported as status 0.
		String[] allowedContentTypes = new String[] { "application/octet-stream; charset=utf-8" };
		BinaryHttpResponseHandler bhrHandler=new BinaryHttpResponseHandler(allowedContentTypes){
			@Override
			public void onSuccess(byte[] imageData) {
				try {
					// The target is validated before any stream is opened, so a rejected name
					// creates no file and arrives as an IOException with status 0.
					java.io.File target = resolveFileInside(path, filename);
					java.io.FileOutputStream fout = new java.io.FileOutputStream(target);
					try {
						fout.write(imageData);	//将接收到的相关数据保存在新文件当中
					} finally {
						// close runs even when write throws, so the descriptor is released; an
						// IOException from either call is reported as status 0.
						fout.close();
					}
				} catch (java.io.FileNotFoundException e) {
					e.printStackTrace();
					sendResult(handler, 0, e.toString());
					return;
				} catch (java.io.IOException e) {
					e.printStackTrace();
					sendResult(handler, 0, e.toString());
					return;
				}
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 1;
				msg.obj = path + filename;
				handler.getSysHandle().sendMessage(msg);
			}
			@Override
			public void onFailure(Throwable e,byte[] imageData){
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 0;
				msg.obj = e.toString();
				handler.getSysHandle().sendMessage(msg);
            }
		};
		ApiCommander commander = new ApiCommander();
		commander.downloadFile(bhrHandler, url);
	}
	
	/**
	 * Builds the file that path + filename names and refuses it, with an IOException, unless its
	 * canonical form lies inside the base directory of path. For example, path "/d/files/" with
	 * "a.pdf" passes as "/d/files/a.pdf", but "../x" resolves to "/d/x" and is rejected.
	 */
	private static java.io.File resolveFileInside(String path, String filename) throws java.io.IOException {
		// String.valueOf turns a null path into the text "null", so the checks below always
		// receive a string.
		String prefix = String.valueOf(path);
		java.io.File base;
		// With an empty prefix, the file name is resolved against the working directory.
		if (prefix.length() == 0) {
			base = new java.io.File(".");
		} else if (prefix.endsWith("/") || prefix.endsWith(java.io.File.separator)) {
			base = new java.io.File(prefix);
		} else {
			// Otherwise the last segment is a name prefix glued onto filename: path
			// "/d/files/img_" with "a.png" gives base "/d/files" and target "/d/files/img_a.png".
			base = new java.io.File(prefix).getAbsoluteFile().getParentFile();
		}
		// getParentFile returns null for a filesystem root, so the working directory serves as the
		// fallback base.
		if (base == null) {
			base = new java.io.File(".");
		}
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps "/d/files" from matching a sibling such as "/d/files2/x" in
		// the startsWith test below.
		if (!basePath.endsWith(java.io.File.separator)) {
			basePath = basePath + java.io.File.separator;
		}
		// getCanonicalFile folds "." and ".." segments and resolves links, so the test compares
		// the real location rather than the text that was passed in.
		java.io.File target = new java.io.File(prefix + filename).getCanonicalFile();
		if (!target.getPath().startsWith(basePath)) {
			throw new java.io.IOException("Invalid file name: " + filename);
		}
		return target;
	}

	/**
	 * Pass-through upload that sends a time value. The overload below takes a ProgressListener
	 * instead of a time.
	 */
	public static void uploadFile(final YHandler handler, java.io.File file,
			String name, String type, String description, String time)
			throws FileNotFoundException {
		
		ApiCommander commander = new ApiCommander();
		commander.uploadFile(handler.getAhrHandler(), file, name, type, description, time);
	}

	//add listener
	public static void uploadFile(final YHandler handler, java.io.File file,
			String name, String type, String description, ProgressListener progressListener)
			throws FileNotFoundException {

		// Same request as above, but progress callbacks go to progressListener and no time value
		// is sent.
		ApiCommander commander = new ApiCommander();
		commander.uploadFile(handler.getAhrHandler(), file, name, type, description, progressListener);
	}

	//====end:myfile==
	
	//====start:sugar==
	public static boolean cleanTemperatureDatabase() throws SQLException {
		// Returns true whenever it completes; a missing table is skipped. The other clean methods
		// follow the same pattern.
		Dao<Temperature, Integer> temperatureDao = databaseHelper.getTemperatureDao();
		if (temperatureDao.isTableExists()) {
			temperatureDao.executeRawNoArgs("delete from temperature");
		}
		return true;
	}
	
	public static boolean cleanSugarDatabase() throws SQLException {
		Dao<Sugar, Integer> sugarDao = databaseHelper.getSugarDao();
		if (sugarDao.isTableExists()) {
			sugarDao.executeRawNoArgs("delete from sugar");
		}
		return true;
	}

	public static boolean cleanPressureDatabase() throws SQLException {
		Dao<Pressure, Integer> pressureDao = databaseHelper.getPressureDao();
		if (pressureDao.isTableExists()) {
			pressureDao.executeRawNoArgs("delete from pressure");
		}
		return true;
	}

	public static boolean cleanWeightDatabase() throws SQLException {
		Dao<Weight, Integer> weightDao = databaseHelper.getWeightDao();
		if (weightDao.isTableExists()) {
			weightDao.executeRawNoArgs("delete from weight");
		}
		return true;
	}
	
	/**
	 * 保存通知
	 * @param inner_id 通知表id
	 * @param json 通知表内容
	 * @return
	 * @throws SQLException
	 */
	public static boolean saveNotificationLocal(String inner_id, String json)
			throws SQLException {
		// Always inserts a new row, so saving the same inner_id twice gives two rows. Returns true
		// when ORMLite reports exactly one row created.
		NotificationLocal notificationLocal = new NotificationLocal();
		notificationLocal.setInner_id(inner_id);
		notificationLocal.setJson(json);
		Dao<NotificationLocal, Integer> notificationLocalDao = databaseHelper.getNotificationLocalDao();
		return notificationLocalDao.create(notificationLocal) == 1;
	}
	
	/**
	 *  获取本地通知内容
	 * @return
	 * @throws SQLException
	 */
	public static List<Notification> getNotificationLocal()
			throws SQLException {
		// Reparses each row's stored JSON into a Notification, keeping queryForAll order; an empty
		// table gives an empty list.
		List<NotificationLocal> locallist = new ArrayList<NotificationLocal>();
		List<Notification> notificationList = new ArrayList<Notification>();
		Dao<NotificationLocal, Integer> notificationLocalDao = databaseHelper.getNotificationLocalDao();
		locallist = notificationLocalDao.queryForAll();
		Notification nItem;
		for(NotificationLocal nlItem:locallist){
			nItem = new Gson().fromJson(nlItem.getJson(), Notification.class);
			notificationList.add(nItem);
		}
		return notificationList;
	}
	
	/**
	 * Upserts one blood-sugar reading keyed on entity_id plus type_id, with a fixed name and unit.
	 * uuid is stored but is not part of the key, so the same pair saved for two users shares one
	 * row. Each save stamps the current time as creation date, including updates. Returns true
	 * only when exactly one row was written.
	 */
	public static boolean saveSugarLocal(String uuid, String entity_id,
			String type_id, String value, String remark, int dirty) throws SQLException {
		Sugar sugar = new Sugar();
		sugar.setCreatDate(new Date());
		sugar.setEntity_id(entity_id);
		sugar.setType_id(type_id);
		sugar.setValue(value);
		sugar.setName("血糖");
		sugar.setUnit("毫摩尔/升");
		sugar.setRemark(remark);
		// A null uuid is stored as "", the same substitution the read methods make, so readings
		// saved without a user can still be queried.
		sugar.setUuid((uuid == null ? "" : uuid));
		sugar.setDirty(dirty);
		
		Dao<Sugar, Integer> sugarDao = databaseHelper.getSugarDao();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("entity_id", entity_id);
		map.put("type_id", type_id);
		int execResult=0;
		// If two or more rows already match, neither branch runs, nothing is written and the
		// method returns false.
		List<Sugar> locallist = sugarDao.queryForFieldValuesArgs(map);
		if (locallist.size() == 1) {
			sugar.setId(locallist.get(0).getId());
			execResult=sugarDao.update(sugar);
		} else if (locallist.size() == 0) {
			execResult=sugarDao.create(sugar);
		}
		return execResult == 1;
	}

	/**
	 * Removes every row that matches both keys, across all users. The result is always true.
	 */
	public static boolean deleteSugarLocal(String entity_id, String type_id)
			throws SQLException {
		boolean result = true;
		Dao<Sugar, Integer> sugarDao = databaseHelper.getSugarDao();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("entity_id", entity_id);
		map.put("type_id", type_id);
		List<Sugar> locallist = sugarDao.queryForFieldValuesArgs(map);
		sugarDao.delete(locallist);
		return result;
	}

	/**
	 * BETWEEN is inclusive and compares entity_id as text, so start and end must use the same
	 * textual form as the stored ids. Results are sorted descending by entity_id and then by
	 * type_id.
	 */
	public static List<Sugar> getSugarLocal(String uuid, String start, String end) throws SQLException {
		Dao<Sugar, Integer> sugarDao = databaseHelper.getSugarDao();
		
		QueryBuilder<Sugar, Integer> qb = sugarDao.queryBuilder();

		uuid = (uuid == null ? "" : uuid);
		qb.where().between("entity_id", start, end).and().eq("uuid", uuid);
		qb.orderBy("entity_id", false);
		qb.orderBy("type_id", false);
		List<Sugar> locallist = qb.query();
		
		return locallist;
	}
	
	/**
	 * Returns up to count rows for the user, in the same descending order as getSugarLocal.
	 */
	public static List<Sugar> getSugarLocalLatest(String uuid, Long count) throws SQLException {
		Dao<Sugar, Integer> sugarDao = databaseHelper.getSugarDao();
		
		QueryBuilder<Sugar, Integer> qb = sugarDao.queryBuilder();
		uuid = (uuid == null ? "" : uuid);
		qb.where().eq("uuid", uuid);
		qb.orderBy("entity_id", false);
		qb.orderBy("type_id", false);
		qb.limit(count);
		List<Sugar> locallist = qb.query();
		
		return locallist;
	}
	
	/**
	 * Uploads rows with dirty = 1 as AttributeModel records through the caller's response handler.
	 * With nothing dirty, it posts status 1 at once, with no obj and no network call. Dirty flags
	 * are not changed here; downloadSugarData writes rows back with dirty 0.
	 */
	public static void uploadSugarData(final YHandler handler) throws SQLException, UnsupportedEncodingException {
		
		Dao<Sugar, Integer> sugarDao = databaseHelper.getSugarDao();
		
		QueryBuilder<Sugar, Integer> qb = sugarDao.queryBuilder();
		qb.where().eq("dirty", 1);

		List<Sugar> locallist = qb.query();
		if(locallist.size()==0){
			// The caller's handler sees the same success status as a real upload, so it must not
			// rely on obj in this case.
			Message msg = handler.getSysHandle().obtainMessage();
			msg.arg1 = handler.getMessageId();
			msg.arg2 = 1;//nothing to upload, so return success 
			handler.getSysHandle().sendMessage(msg);
		}else{
			List<AttributeModel> list = convertListSugarToAttributeModel(locallist);
			
			ApiCommander commander = new ApiCommander();
			commander.saveAttribureData(handler.getAhrHandler(), list);
		}
	}

	/**
	 * Downloads the user's sugar history and writes each "valueList" item through saveSugarLocal
	 * with dirty 0 and remark "". On success the caller gets status 1 with the raw response as
	 * obj; JSON or database errors give status 2.
	 */
	public static void downloadSugarData(final YHandler handler,
			final String targetUserUUID) {
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jb = new JSONObject(response);
					JSONArray valueList = jb.getJSONArray("valueList");
					List<AttributeModel> modelList = new ArrayList<AttributeModel>();
					for (int i = 0; i < valueList.length(); i++) {
						JSONObject record = (JSONObject) valueList.get(i);
						String itemJson=record.toString();
						AttributeModel newRecord = (new Gson())
								.fromJson(itemJson, AttributeModel.class);
						modelList.add(newRecord);
					}
					List<Sugar> sugarList=new ArrayList<Sugar>();
					for (AttributeModel item : modelList) {
						Sugar sugar=new Sugar();
						// creatDate from the server is epoch milliseconds.
						sugar.setCreatDate(new Date(item.getCreatDate()));
						sugar.setEntity_id(item.getEntityId());
						sugar.setName(item.getName());
						sugar.setType_id(item.getId());
						sugar.setUnit(item.getUnit());
						sugar.setValue(item.getValue());
						sugarList.add(sugar);
						
						// The row that reaches the database comes from saveSugarLocal, so it gets
						// that method's fixed name and unit and the current time as creation date.
						saveSugarLocal(targetUserUUID, item.getEntityId(), item.getId(),
								item.getValue(), "", 0);
					}
					Message msg = handler.getSysHandle().obtainMessage();
					msg.arg1 = handler.getMessageId();
					msg.arg2 = 1;
					msg.obj = response;
					handler.getSysHandle().sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// Items saved before the failure stay in the table.
					sendResult(handler, 2, e.toString());
				} catch (SQLException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 2;
				msg.obj = e.toString();
				handler.getSysHandle().sendMessage(msg);
			}
		};
		ApiCommander commander = new ApiCommander();
		// Must come before getSugarHistory so the request uses this handler; placing it after the
		// ApiCommander constructor has no effect on the outcome.
		handler.setAhrHandler(ahrHandler);
		commander.getSugarHistory(handler.getAhrHandler(), targetUserUUID);
	}

	//====end:sugar==
	
	//====start:pressure==
	public static boolean savePressureLocal(String uuid, String entity_id,
			String mood, String status, String high_pressure,
			String low_pressure, String heartbeat, String remark, int dirty) throws SQLException {
		// Upserts one blood-pressure reading keyed on entity_id alone, with a fixed name. As with
		// sugar, uuid is not part of the key, each save restamps the creation date, and two or
		// more existing matches leave the table unchanged and return false.
		Pressure pressure = new Pressure();
		pressure.setCreatDate(new Date());
		pressure.setEntity_id(entity_id);
		pressure.setName("血压");
		pressure.setMood(mood);
		pressure.setStatus(status);
		pressure.setRemark(remark);
		pressure.setHeartbeat(heartbeat);
		pressure.setHigh_pressure(high_pressure);
		pressure.setLow_pressure(low_pressure);
		pressure.setUuid((uuid == null ? "" : uuid));
		pressure.setDirty(dirty);
		
		Dao<Pressure, Integer> pressureDao = databaseHelper.getPressureDao();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("entity_id", entity_id);
		int execResult=0;
		List<Pressure> locallist = pressureDao.queryForFieldValuesArgs(map);
		if (locallist.size() == 1) {
			pressure.setId(locallist.get(0).getId());
			execResult=pressureDao.update(pressure);
		} else if (locallist.size() == 0) {
			execResult=pressureDao.create(pressure);
		}
		return execResult == 1;
	}

	/**
	 * Removes every row with this entity_id, across all users. The result is always true.
	 */
	public static boolean deletePressureLocal(String entity_id)
			throws SQLException {
		boolean result = true;
		Dao<Pressure, Integer> pressureDao = databaseHelper.getPressureDao();
		List<Pressure> locallist=pressureDao.queryForEq("entity_id", entity_id);
		pressureDao.delete(locallist);
		return result;
	}

	/**
	 * Inclusive text range on entity_id for one user, sorted descending by entity_id.
	 */
	public static List<Pressure> getPressureLocal(String uuid, String start, String end) throws SQLException {
		Dao<Pressure, Integer> pressureDao = databaseHelper.getPressureDao();
		
		QueryBuilder<Pressure, Integer> qb = pressureDao.queryBuilder();

		uuid = (uuid == null ? "" : uuid);
		qb.where().between("entity_id", start, end).and().eq("uuid", uuid);
		qb.orderBy("entity_id", false);
		List<Pressure> locallist = qb.query();
		
		return locallist;
	}
	
	/**
	 * Up to count rows for the user, newest entity_id first.
	 */
	public static List<Pressure> getPressureLocalLatest(String uuid, Long count) throws SQLException {
		Dao<Pressure, Integer> pressureDao = databaseHelper.getPressureDao();
		
		QueryBuilder<Pressure, Integer> qb = pressureDao.queryBuilder();
		uuid = (uuid == null ? "" : uuid);
		qb.where().eq("uuid", uuid);
		qb.orderBy("entity_id", false);
		qb.limit(count);
		List<Pressure> locallist = qb.query();
		
		return locallist;
	}
	
	/**
	 * Uploads dirty pressure rows; each becomes an AttributeModel with a three-entry valueSet
	 * built by convertPressureToAttributeModel. With nothing dirty, it posts status 1 at once and
	 * makes no request.
	 */
	public static void uploadPressureData(final YHandler handler) throws SQLException, UnsupportedEncodingException {
		
		Dao<Pressure, Integer> pressureDao = databaseHelper.getPressureDao();
		
		QueryBuilder<Pressure, Integer> qb = pressureDao.queryBuilder();
		
		qb.where().eq("dirty", 1);

		List<Pressure> locallist = qb.query();
		
		if(locallist.size()==0){
			Message msg = handler.getSysHandle().obtainMessage();
			msg.arg1 = handler.getMessageId();
			msg.arg2 = 1;//nothing to upload, so return success 
			handler.getSysHandle().sendMessage(msg);
		}else{
			List<AttributeModel> list = convertListPressureToAttributeModel(locallist);
			
			ApiCommander commander = new ApiCommander();
			commander.saveAttribureData(handler.getAhrHandler(), list);
		}
	}

	/**
	 * Downloads the pressure history and writes each item through savePressureLocal with dirty 0
	 * and remark "". The valueSet is read by position: 0 is high pressure, 1 low pressure and 2
	 * heartbeat. This is the order in which convertPressureToAttributeModel builds it, so each
	 * item needs at least three entries in that order.
	 */
	public static void downloadPressureData(final YHandler handler,final String targetUserUUID) {
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jb = new JSONObject(response);
					JSONArray valueList = jb.getJSONArray("valueList");
					List<AttributeModel> modelList = new ArrayList<AttributeModel>();
					for (int i = 0; i < valueList.length(); i++) {
						JSONObject record = (JSONObject) valueList.get(i);
						String itemJson=record.toString();
						AttributeModel newRecord = (new Gson())
								.fromJson(itemJson, AttributeModel.class);
						modelList.add(newRecord);
					}
					List<Pressure> pressureList=new ArrayList<Pressure>();
					for (AttributeModel item : modelList) {
						Pressure pressure=new Pressure();
						pressure.setCreatDate(new Date(item.getCreatDate()));
						pressure.setEntity_id(item.getEntityId());
						pressure.setName(item.getName());
						pressure.setHigh_pressure(item.getValueSet().get(0).getValue());
						pressure.setLow_pressure(item.getValueSet().get(1).getValue());
						pressure.setHeartbeat(item.getValueSet().get(2).getValue());
						pressureList.add(pressure);
						
						// Mood and status come from the server item; the name and the creation
						// date come from savePressureLocal.
						savePressureLocal(targetUserUUID, item.getEntityId(), item
								.getMood(), item.getStatus(), item
								.getValueSet().get(0).getValue(), item
								.getValueSet().get(1).getValue(), item
								.getValueSet().get(2).getValue(),
								"", 0);
					}
					Message msg = handler.getSysHandle().obtainMessage();
					msg.arg1 = handler.getMessageId();
					msg.arg2 = 1;
					msg.obj = response;
					handler.getSysHandle().sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
				} catch (SQLException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 2;
				msg.obj = e.toString();
				handler.getSysHandle().sendMessage(msg);
			}
		};
		ApiCommander commander = new ApiCommander();
		// Installed before getPressureHistory so that the reply reaches the parser above.
		handler.setAhrHandler(ahrHandler);
		commander.getPressureHistory(handler.getAhrHandler(), targetUserUUID);
	}
	//====end:pressure==
	
	//====start:weight==
	public static boolean saveWeightLocal(String uuid, String entity_id,
			String value, int dirty) throws SQLException {
		// Upserts a weight reading keyed on entity_id alone. The stored type_id is always "10002",
		// with a fixed name and unit. The key, restamping and false-on-duplicate rules match
		// savePressureLocal.
		Weight weight = new Weight();
		weight.setUuid((uuid==null?"":uuid));
		weight.setCreatDate(new Date());
		weight.setEntity_id(entity_id);
		weight.setName("体重");
		weight.setType_id("10002");
		weight.setUnit("公斤");
		weight.setValue(value);
		weight.setDirty(dirty);
		
		Dao<Weight, Integer> weightDao = databaseHelper.getWeightDao();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("entity_id", entity_id);
		int execResult=0;
		List<Weight> locallist = weightDao.queryForFieldValuesArgs(map);
		if (locallist.size() == 1) {
			weight.setId(locallist.get(0).getId());
			execResult=weightDao.update(weight);
		} else if (locallist.size() == 0) {
			execResult=weightDao.create(weight);
		}
		return execResult == 1;
	}

	/**
	 * Matches on uuid, entity_id and type_id together, with a null uuid treated as "". Because
	 * saveWeightLocal always stores type_id "10002", passing any other type_id deletes nothing;
	 * the result is true either way.
	 */
	public static boolean deleteWeightLocal(String uuid, String entity_id, String type_id)
			throws SQLException {
		boolean result = true;
		Dao<Weight, Integer> weightDao = databaseHelper.getWeightDao();
		Map<String, Object> map=new HashMap<String, Object>();
		uuid = (uuid == null ? "" : uuid);
		map.put("uuid", uuid);
		map.put("entity_id", entity_id);
		map.put("type_id", type_id);
		List<Weight> locallist = weightDao.queryForFieldValuesArgs(map);
		weightDao.delete(locallist);
		return result;
	}

	/**
	 * Inclusive text range on entity_id for one user, sorted descending by entity_id.
	 */
	public static List<Weight> getWeightLocal(String uuid, String start, String end) throws SQLException {
		Dao<Weight, Integer> weightDao = databaseHelper.getWeightDao();

		QueryBuilder<Weight, Integer> qb = weightDao.queryBuilder();
		
		uuid = (uuid == null ? "" : uuid);
		qb.where().between("entity_id", start, end).and().eq("uuid", uuid);
		qb.orderBy("entity_id", false);
		List<Weight> locallist = qb.query();
		
		return locallist;
	}
	
	/**
	 * Up to count rows for the user, newest entity_id first.
	 */
	public static List<Weight> getWeightLocalLatest(String uuid, Long count) throws SQLException {
		Dao<Weight, Integer> weightDao = databaseHelper.getWeightDao();
		
		QueryBuilder<Weight, Integer> qb = weightDao.queryBuilder();
		uuid = (uuid == null ? "" : uuid);
		qb.where().eq("uuid", uuid);
		qb.orderBy("entity_id", false);
		qb.limit(count);
		List<Weight> locallist = qb.query();
		
		return locallist;
	}
	
	/**
	 * Uploads dirty weight rows as AttributeModel records. With nothing dirty, it posts status 1
	 * at once and makes no request.
	 */
	public static void uploadWeightData(final YHandler handler) throws SQLException, UnsupportedEncodingException {
		
		Dao<Weight, Integer> weightDao = databaseHelper.getWeightDao();
		
		QueryBuilder<Weight, Integer> qb = weightDao.queryBuilder();
		
		qb.where().eq("dirty", 1);

		List<Weight> locallist = qb.query();
		if(locallist.size()==0){
			Message msg = handler.getSysHandle().obtainMessage();
			msg.arg1 = handler.getMessageId();
			msg.arg2 = 1;//nothing to upload, so return success 
			handler.getSysHandle().sendMessage(msg);
		}else{
			List<AttributeModel> list = convertListWeightToAttributeModel(locallist);
			
			ApiCommander commander = new ApiCommander();
			commander.saveAttribureData(handler.getAhrHandler(), list);
		}
	}

	/**
	 * Downloads the weight history and writes each "valueList" item with dirty 0. The caller gets
	 * status 1 with the raw response, or status 2 on a JSON or database error.
	 */
	public static void downloadWeightData(final YHandler handler,final String targetUserUUID) {
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jb = new JSONObject(response);
					JSONArray valueList = jb.getJSONArray("valueList");
					List<AttributeModel> modelList = new ArrayList<AttributeModel>();
					for (int i = 0; i < valueList.length(); i++) {
						JSONObject record = (JSONObject) valueList.get(i);
						String itemJson=record.toString();
						AttributeModel newRecord = (new Gson())
								.fromJson(itemJson, AttributeModel.class);
						modelList.add(newRecord);
					}
					List<Weight> weightList=new ArrayList<Weight>();
					for (AttributeModel item : modelList) {
						Weight weight=new Weight();
						weight.setCreatDate(new Date(item.getCreatDate()));
						weight.setEntity_id(item.getEntityId());
						weight.setName(item.getName());
						weight.setType_id(item.getId());
						weight.setUnit(item.getUnit());
						weight.setValue(item.getValue());
						weightList.add(weight);
						
						// The database row takes saveWeightLocal's fixed name, unit and type_id.
						saveWeightLocal(targetUserUUID, item.getEntityId(), item.getValue(), 0);
					}
					Message msg = handler.getSysHandle().obtainMessage();
					msg.arg1 = handler.getMessageId();
					msg.arg2 = 1;
					msg.obj = response;
					handler.getSysHandle().sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
				} catch (SQLException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 2;
				msg.obj = e.toString();
				handler.getSysHandle().sendMessage(msg);
			}
		};
		ApiCommander commander = new ApiCommander();
		// Installed before getWeightHistory so the reply is parsed here.
		handler.setAhrHandler(ahrHandler);
		commander.getWeightHistory(handler.getAhrHandler(), targetUserUUID);
	}
	//====end:weight==
	
	public static boolean saveTemperatureLocal(String uuid, String recordId, Date createTime, String date, String time, String temperature, String remark, int dirty) 
			throws SQLException {
		// Upserts a temperature reading keyed on the date and time strings. Neither recordId nor
		// uuid is part of the key, so a reading at the same date and time replaces the earlier one
		// whatever its record id. Unlike the other health saves, createTime is taken from the
		// caller. Two or more existing matches leave the table unchanged and return false.
		Temperature newTemperature = new Temperature();
		newTemperature.setCreateTime(createTime);
		newTemperature.setDate(date);
		newTemperature.setRecordId(recordId);
		newTemperature.setTemperature(temperature);
		newTemperature.setTime(time);
		newTemperature.setRemark(remark);
		newTemperature.setUuid((uuid == null ? "" : uuid));
		newTemperature.setDirty(dirty);
		
		Dao<Temperature, Integer> temperatureDao = databaseHelper.getTemperatureDao();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("date", date);
		map.put("time", time);
		int execResult=0;
		List<Temperature> locallist = temperatureDao.queryForFieldValuesArgs(map);
		if (locallist.size() == 1) {
			newTemperature.setId(locallist.get(0).getId());
			execResult=temperatureDao.update(newTemperature);
		} else if (locallist.size() == 0) {
			execResult=temperatureDao.create(newTemperature);
		}
		return execResult == 1;
	}
	
	/**
	 * Removes every row carrying recordId; returns true even when none match.
	 */
	public static boolean deleteTemperatureLocal(String recordId)
			throws SQLException {
		boolean result = true;
		Dao<Temperature, Integer> temperatureDao = databaseHelper.getTemperatureDao();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("recordId", recordId);
		List<Temperature> locallist = temperatureDao.queryForFieldValuesArgs(map);
		temperatureDao.delete(locallist);
		return result;
	}
	
	/**
	 * Inclusive text range on the date column, newest date first and then latest time within a
	 * date. The time strings must sort correctly as text for this order to hold.
	 */
	public static List<Temperature> getTemperatureLocal(String uuid, String start, String end) throws SQLException {
		Dao<Temperature, Integer> temperatureDao = databaseHelper.getTemperatureDao();
		
		QueryBuilder<Temperature, Integer> qb = temperatureDao.queryBuilder();

		uuid = (uuid == null ? "" : uuid);
		qb.where().between("date", start, end).and().eq("uuid", uuid);
		qb.orderBy("date", false);
		qb.orderBy("time", false);
		List<Temperature> locallist = qb.query();
		
		return locallist;
	}
	
	/**
	 * Up to count rows for the user, sorted like getTemperatureLocal.
	 */
	public static List<Temperature> getTemperatureLocalLatest(String uuid, Long count) throws SQLException {
		Dao<Temperature, Integer> temperatureDao = databaseHelper.getTemperatureDao();
		
		QueryBuilder<Temperature, Integer> qb = temperatureDao.queryBuilder();
		uuid = (uuid == null ? "" : uuid);
		qb.where().eq("uuid", uuid);
		qb.orderBy("date", false);
		qb.orderBy("time", false);
		qb.limit(count);
		List<Temperature> locallist = qb.query();
		
		return locallist;
	}
	
	/**
	 * Dirty temperature rows go up as EntityOneRecord objects through addRecords rather than
	 * saveAttribureData. With nothing dirty, it posts status 1 at once and makes no request.
	 */
	public static void uploadTemperatureData(final YHandler handler) throws SQLException, UnsupportedEncodingException {
		
		Dao<Temperature, Integer> temperatureDao = databaseHelper.getTemperatureDao();
		
		QueryBuilder<Temperature, Integer> qb = temperatureDao.queryBuilder();
		
		qb.where().eq("dirty", 1);

		List<Temperature> locallist = qb.query();
		
		if(locallist.size()==0){
			Message msg = handler.getSysHandle().obtainMessage();
			msg.arg1 = handler.getMessageId();
			msg.arg2 = 1;//nothing to upload, so return success 
			handler.getSysHandle().sendMessage(msg);
		}else{
			List<EntityOneRecord> list = convertListTemperatureToEntityOneRecord(locallist);
			
			ApiCommander commander = new ApiCommander();
			commander.addRecords(handler.getAhrHandler(), list, "10004");
		}
	}
	
	/**
	 * Downloads temperature records from "recordList". Each record's name/value pairs are read
	 * into date, time, temperature and remark, and the record is saved with the server's recordId
	 * and createTime and dirty 0. The caller gets status 1 with the raw response, or status 2 on a
	 * JSON or database error.
	 */
	public static void downloadTemperatureData(final YHandler handler, final String targetUserUUID) {
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject ret = new JSONObject(response);
					JSONArray recordList = ret.getJSONArray("recordList");
					
					List<EntityOneRecord> modelList = new ArrayList<EntityOneRecord>();
					for (int i = 0; i < recordList.length(); i++) {
						JSONObject record = (JSONObject) recordList.get(i);
						EntityOneRecord newRecord = (new Gson()).fromJson(record.toString(), EntityOneRecord.class);
						modelList.add(newRecord);
					}
					for (EntityOneRecord item : modelList) {
						String dateValue = "";
						String timeValue = "";
						String temperatureValue = "";
						String remarkValue = "";
						// Pairs are matched by exact, case-sensitive name and unknown names are
						// ignored. A missing pair leaves its field "". For example, pairs date
						// "d", time "t" and temperature "36.5" save a row with remark "". If a
						// name repeats, the later value wins.
						for(NameValuePair pair : item.getNameValuePairList()) {
							if (pair.getName().equals("date")) {
								dateValue = pair.getValue();
							}
							else if (pair.getName().equals("time")) {
								timeValue = pair.getValue();
							}
							else if (pair.getName().equals("temperature")) {
								temperatureValue = pair.getValue();
							}
							else if (pair.getName().equals("remark")) {
								remarkValue = pair.getValue();
							}
						}
						// createTime arrives as a string of epoch milliseconds and is parsed with
						// Long.parseLong.
						saveTemperatureLocal(targetUserUUID, item.getRecordId(), new Date(Long.parseLong(item.getCreateTime())), dateValue, timeValue, temperatureValue,
								remarkValue, 0);
					}
					Message msg = handler.getSysHandle().obtainMessage();
					msg.arg1 = handler.getMessageId();
					msg.arg2 = 1;
					msg.obj = response;
					handler.getSysHandle().sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
				} catch (SQLException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 2;
				msg.obj = e.toString();
				handler.getSysHandle().sendMessage(msg);
			}
		};
		ApiCommander commander = new ApiCommander();
		handler.setAhrHandler(ahrHandler);
		commander.getTemperatureHistory(handler.getAhrHandler(), targetUserUUID);
	}
	//======================================Assistant Function
	public static List<AttributeModel> convertListSugarToAttributeModel(List<Sugar> listSugar){
		// Converts item by item, keeping input order; an empty list gives an empty list.
		List<AttributeModel> result=new ArrayList<AttributeModel>();
		for(Sugar item:listSugar){
			AttributeModel am=convertSugarToAttributeModel(item);
			result.add(am);
		}
		return result;
	}

	/**
	 * Maps a stored sugar row onto the upload model. The stored type_id becomes the model id, and
	 * the creation date is sent as epoch milliseconds.
	 */
	public static AttributeModel convertSugarToAttributeModel(Sugar sugar) {
		AttributeModel am = new AttributeModel();

		am.setCreatDate(sugar.getCreatDate().getTime());
		am.setEntityId(sugar.getEntity_id());
		am.setId(sugar.getType_id());
		am.setName(sugar.getName());
		am.setTemplate("glycemia-template");
		am.setUnit(sugar.getUnit());
		am.setValue(sugar.getValue());

		return am;
	}
	
	/**
	 * Keeps the order of the input list, as the other list converters do.
	 */
	public static List<AttributeModel> convertListPressureToAttributeModel(List<Pressure> listPressure){
		List<AttributeModel> result=new ArrayList<AttributeModel>();
		for(Pressure item:listPressure){
			AttributeModel am=convertPressureToAttributeModel(item);
			result.add(am);
		}
		return result;
	}

	/**
	 * Builds the pressure upload model with an empty top-level value; the readings travel in
	 * valueSet. The three entries are added as high pressure, low pressure and heartbeat, the
	 * positions that downloadPressureData reads back as 0, 1 and 2, so this order must stay in
	 * step with that method.
	 */
	public static AttributeModel convertPressureToAttributeModel(Pressure pressure) {
		AttributeModel am = new AttributeModel();

		am.setCreatDate(pressure.getCreatDate().getTime());
		am.setEntityId(pressure.getEntity_id());
		am.setId("10001");
		am.setName(pressure.getName());
		am.setMood(pressure.getMood());
		am.setStatus(pressure.getStatus());
		am.setTemplate("bloodPressure-template");
		am.setUnit("毫米汞柱");
		am.setValue("");
		
		List<IdValueType> valueSet = new ArrayList<IdValueType>();
		
		IdValueType high_pressure = new IdValueType();
		high_pressure.setId("10008");
		high_pressure.setName("高压");
		high_pressure.setUnit("毫米汞柱");
		high_pressure.setValue(pressure.getHigh_pressure());
		
		valueSet.add(high_pressure);
		
		IdValueType low_pressure = new IdValueType();
		low_pressure.setId("10009");
		low_pressure.setName("低压");
		low_pressure.setUnit("毫米汞柱");
		low_pressure.setValue(pressure.getLow_pressure());
		
		valueSet.add(low_pressure);
		
		IdValueType heartbeat = new IdValueType();
		heartbeat.setId("10018");
		heartbeat.setName("心率");
		heartbeat.setUnit("次/分");
		heartbeat.setValue(pressure.getHeartbeat());
		
		valueSet.add(heartbeat);
		
		am.setValueSet(valueSet);

		return am;
	}
	
	public static List<AttributeModel> convertListWeightToAttributeModel(List<Weight> listWeight){
		List<AttributeModel> result=new ArrayList<AttributeModel>();
		for(Weight item:listWeight){
			AttributeModel am=convertWeightToAttributeModel(item);
			result.add(am);
		}
		return result;
	}

	/**
	 * Same mapping as the sugar converter, with a weight template; type_id is the "10002" that
	 * saveWeightLocal stores.
	 */
	public static AttributeModel convertWeightToAttributeModel(Weight weight) {
		AttributeModel am = new AttributeModel();

		am.setCreatDate(weight.getCreatDate().getTime());
		am.setEntityId(weight.getEntity_id());
		am.setId(weight.getType_id());
		am.setName(weight.getName());
		am.setTemplate("weight-template");
		am.setUnit(weight.getUnit());
		am.setValue(weight.getValue());

		return am;
	}

	/**
	 * Converts in list order for addRecords.
	 */
	private static List<EntityOneRecord> convertListTemperatureToEntityOneRecord(List<Temperature> locallist) {
		List<EntityOneRecord> list = new ArrayList<EntityOneRecord>();
		for(Temperature item:locallist){
			EntityOneRecord am=convertTemperatureToEntityOneRecord(item);
			list.add(am);
		}
		return list;
	}

	/**
	 * Encodes a temperature row as four name/value pairs named "date", "time", "temperature" and
	 * "remark". These are exactly the names downloadTemperatureData looks for, so a record
	 * uploaded here reads back into the same fields. createTime is sent as a string of epoch
	 * milliseconds, matching the Long.parseLong on the download side.
	 */
	private static EntityOneRecord convertTemperatureToEntityOneRecord(Temperature temperature) {
		EntityOneRecord record = new EntityOneRecord();
		record.setCreateTime(Long.toString(temperature.getCreateTime().getTime()));
		record.setRecordId(temperature.getRecordId());
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair date = new NameValuePair();
		NameValuePair time = new NameValuePair();
		NameValuePair temperatureNVP = new NameValuePair();
		NameValuePair remark = new NameValuePair();
		
		date.setId(2);
		date.setName("date");
		date.setDisplayName("日期");
		date.setValue(temperature.getDate());
		
		time.setId(4);
		time.setName("time");
		time.setDisplayName("时间");
		time.setValue(temperature.getTime());
		
		temperatureNVP.setId(3);
		temperatureNVP.setName("temperature");
		temperatureNVP.setDisplayName("体温");
		temperatureNVP.setValue(temperature.getTemperature());
		
		remark.setId(6);
		remark.setName("remark");
		remark.setDisplayName("备注");
		remark.setValue(temperature.getRemark());
		
		list.add(date);
		list.add(time);
		list.add(temperatureNVP);
		list.add(remark);
		
		record.setNameValuePairList(list);
		return record;
	}
	//====start:doctor====
	public static void downloadDoctor(final YHandler handler) {
		// Downloads the user's doctor and stores the whole response as the single ClinicInfoLocal
		// row, replacing the first existing row if there is one. getDoctor and getDoctorImgUrl
		// later read the "doctor" field from that stored JSON. Success posts status 1 with the raw
		// response; a JSON or database error is printed and no message is sent.
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject=new JSONObject(response);
					String doctor = jsonObject.getString("doctor");
					if (doctor==null) 
					{
						Message msg = handler.getSysHandle().obtainMessage();
						msg.arg1 = handler.getMessageId();
						msg.arg2 = 2;
						msg.obj =  context.getString(R.string.data_error);
						handler.getSysHandle().sendMessage(msg);
						return;
					}
					Doctor doc = new Doctor();
					doc = new Gson().fromJson(doctor, Doctor.class);
					
					Dao<ClinicInfoLocal, Integer> clinicInfoLocalDao = databaseHelper.getClinicInfoLocalDao();
					
					ClinicInfoLocal clinicInfo = new ClinicInfoLocal();
					// The whole response is kept, not just the doctor, so later readers can pull
					// other fields from the same JSON.
					clinicInfo.setJson(response);
					List<ClinicInfoLocal> resultList = clinicInfoLocalDao.queryForAll();
					if (resultList.size() == 0) {
						clinicInfoLocalDao.create(clinicInfo);
					}
					else {
						clinicInfo.setId(resultList.get(0).getId());
						clinicInfoLocalDao.update(clinicInfo);
					}
					
					Message msg = handler.getSysHandle().obtainMessage();
					msg.arg1 = handler.getMessageId();
					msg.arg2 = 1;
					msg.obj = response;
					handler.getSysHandle().sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 2;
				msg.obj = e.toString();
				handler.getSysHandle().sendMessage(msg);
			}
		};
		ApiCommander commander = new ApiCommander();
		handler.setAhrHandler(ahrHandler);
		commander.downloadDoctor(handler.getAhrHandler());
	}
	
	/**
	 * Reparses the "doctor" field of the first stored clinic row; returns null when downloadDoctor
	 * has never stored anything.
	 */
	public static Doctor getDoctor() throws JSONException, SQLException {
		Dao<ClinicInfoLocal, Integer> clinicInfoLocalDao = databaseHelper.getClinicInfoLocalDao();
		List<ClinicInfoLocal> locallist = clinicInfoLocalDao.queryForAll();
		Doctor doctor = null;
		if (locallist.size() > 0) {
			String json = locallist.get(0).getJson();
			String doctorStr = new JSONObject(json).getString("doctor");
			doctor =(new Gson()).fromJson(doctorStr, Doctor.class);
		}
		return doctor;
	}

	/**
	 * Same lookup as getDoctor, returning only the image URL, or null when nothing is stored.
	 */
	public static String getDoctorImgUrl() throws JSONException, SQLException {
		Dao<ClinicInfoLocal, Integer> clinicInfoLocalDao = databaseHelper.getClinicInfoLocalDao();
		List<ClinicInfoLocal> locallist = clinicInfoLocalDao.queryForAll();
		String imgUrl = null;
		Doctor doctor = null;
		if (locallist.size() > 0) {
			String json = locallist.get(0).getJson();
			String doctorStr = new JSONObject(json).getString("doctor");
			doctor = (new Gson()).fromJson(doctorStr, Doctor.class);
			imgUrl = doctor.getImage();
		}
		return imgUrl;
	}
	//====end:doctor====
	
	//====start:clinic=================================================
	public static void downloadClinicVipUserList(final YHandler handler,
			int fuid, int page_index, int page_size) {

		// Downloads one page of VIP clinic users and stores each "clinicUserVos" element through
		// saveClinicVipUser. A reply without that key gives status 2 with the localized data_error
		// string. Success gives status 1 with jb.toString(), a re-serialization of the reply
		// rather than its raw text. JSON or database errors are printed and no message is sent.
		ApiCommander commander = new ApiCommander();
		
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				try {

					JSONObject jb = new JSONObject(response);
					
					if(!jb.has("clinicUserVos")){
						Message msg = handler.getSysHandle().obtainMessage();
						msg.arg1 = handler.getMessageId();
						msg.arg2 = 2;
						msg.obj = context.getString(R.string.data_error);
						handler.getSysHandle().sendMessage(msg);
						return;
					}
					
					JSONArray recordList = jb.getJSONArray("clinicUserVos");

					for (int i=0;i<recordList.length();i++) {
						JSONObject item = (JSONObject) recordList.get(i);
						saveClinicVipUser(item.toString());
					}

					Message msg = handler.getSysHandle().obtainMessage();
					msg.arg1 = handler.getMessageId();
					msg.arg2 = 1;
					msg.obj = jb.toString();
					handler.getSysHandle().sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 2;
				msg.obj = e.toString();
				handler.getSysHandle().sendMessage(msg);
			}

		};
		handler.setAhrHandler(ahrHandler);
		commander.downloadClinicVipUserList(
				handler.getAhrHandler(), fuid, page_index, page_size);
	}

	/**
	 * Reads stored VIP users by position: start is the row offset and offset the maximum row
	 * count, so (0, 10) returns the first ten rows. Each row's JSON is reparsed into a
	 * ClinicUserExtendVo.
	 */
	public static List<ClinicUserExtendVo> getClinicVipUserList(int start, int offset) throws SQLException {
		Dao<ClinicUserVipLocal, Integer> dao = databaseHelper.getClinicUserVipLocalDao();
		
		QueryBuilder<ClinicUserVipLocal, Integer> qb = dao.queryBuilder();
		
		qb.offset(Long.valueOf(start));
		qb.limit(Long.valueOf(offset));
		List<ClinicUserVipLocal> locallist = qb.query();
		
		List<ClinicUserExtendVo> result = new ArrayList<ClinicUserExtendVo>();
		for (ClinicUserVipLocal item : locallist) {
			ClinicUserExtendVo temp = new ClinicUserExtendVo();
			temp = new Gson().fromJson(item.getJson(), ClinicUserExtendVo.class);
			result.add(temp);
		}
		
		return result;
	}

	
	/**
	 * Deduplicates by exact JSON text. Saving an identical element again rewrites its own row,
	 * while any changed field yields a new row. If the text already appears in two rows, nothing
	 * is written and false is returned.
	 */
	static boolean saveClinicVipUser(String json) throws SQLException {
		ClinicUserVipLocal clinicUserVipLocal = new ClinicUserVipLocal();
		clinicUserVipLocal.setJson(json);

		Dao<ClinicUserVipLocal, Integer> dao = databaseHelper.getClinicUserVipLocalDao();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("json", json);
		
		int execResult=0;

		List<ClinicUserVipLocal> locallist = dao.queryForFieldValuesArgs(map);
		if (locallist.size() == 1) {
			clinicUserVipLocal.setId(locallist.get(0).getId());
			execResult=dao.update(clinicUserVipLocal);
		} else if (locallist.size() == 0) {
			execResult=dao.create(clinicUserVipLocal);
		}
		
		return execResult == 1;
	}
	//====end:clinic=================================================
	
	//====start:feed=================================================
	public static void uploadPrivateFeed(final YHandler handler,
	        String service_id, String insomnia_content,
	        String target_user_uuid) {

		// Posts a private feed entry. The reply's resultCode decides the outcome: 0 gives status 1
		// with no obj, any other value gives status 2 with the raw response, and unparseable JSON
		// gives status 2 with the exception text.
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				JSONObject jb = null;
				try {
					jb = new JSONObject(response);
					int resultCode=jb.getInt("resultCode");
					if (resultCode != 0) {
						sendResult(handler, 2, response);
						return;
					}
					
					Message msg = handler.getSysHandle().obtainMessage();
					msg.arg1 = handler.getMessageId();
					msg.arg2 = 1;
					handler.getSysHandle().sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
            public void onFailure(Throwable e) {
    			Message msg = handler.getSysHandle().obtainMessage();
    			msg.arg1 = handler.getMessageId();
    			msg.arg2 = 2;
    			msg.obj = e.toString();
    			handler.getSysHandle().sendMessage(msg);
    		}
		};

		ApiCommander commander = new ApiCommander();
		handler.setAhrHandler(ahrHandler);
		
		commander.uploadPrivateFeed(handler.getAhrHandler(), service_id, insomnia_content, true, target_user_uuid);
	}

	/**
	 * The reply is passed through untouched as status 1; parsing is left to the caller.
	 */
	public static void downloadPrivateFeed(final YHandler handler,
	        int page_size, int page_index, int clinic_id,
			String target_user_uuid) {
		
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 1;
				msg.obj = response;
				handler.getSysHandle().sendMessage(msg);
			}

			@Override
			public void onFinish() {
			}

			@Override
            public void onFailure(Throwable e) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 2;
				msg.obj = e.toString();
				handler.getSysHandle().sendMessage(msg);
            }		
		};
		ApiCommander commander = new ApiCommander();
		handler.setAhrHandler(ahrHandler);

		commander.downloadPrivateFeed(handler.getAhrHandler(), page_size, page_index, clinic_id, true, target_user_uuid);
	}

	/**
	 * Reports status 1 as soon as the reply parses and has a resultCode field. A reply without one
	 * is printed and produces no message; a transport failure gives status 2.
	 */
	public static void uploadPublicFeed(final YHandler handler,
	        String news_content, String news_title, String picture_title,
	        int news_pictures, boolean anonymous) {

		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				JSONObject jb = null;
				try {
					jb = new JSONObject(response);
					int resultCode=jb.getInt("resultCode");

					Message msg = handler.getSysHandle().obtainMessage();
					msg.arg1 = handler.getMessageId();
					msg.arg2 = 1;
					handler.getSysHandle().sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
            public void onFailure(Throwable e) {
    			Message msg = handler.getSysHandle().obtainMessage();
    			msg.arg1 = handler.getMessageId();
    			msg.arg2 = 2;
    			msg.obj = e.toString();
    			handler.getSysHandle().sendMessage(msg);
            }
		};
		
		ApiCommander commander = new ApiCommander();
		handler.setAhrHandler(ahrHandler);
		commander.uploadPublicFeed(handler.getAhrHandler(), news_content, news_title, picture_title, news_pictures, anonymous);
	}

	/**
	 * Parsing and reporting are handled by PublicFeedListResponseHandler, which receives the
	 * YHandler to post its result to.
	 */
	public static void downloadPublicFeed(final YHandler handler,
	        int clinicId, int start, int limit) {
		
		AsyncHttpResponseHandler ahrHandler = new PublicFeedListResponseHandler(handler);
		
		ApiCommander commander = new ApiCommander();
		handler.setAhrHandler(ahrHandler);
		commander.downloadPublicFeed(handler.getAhrHandler(), clinicId, start, limit);
	}
	
	//For feed local
	static boolean saveFeedLocal(String json, String type, String inner_id) throws SQLException {
		// Deduplicates by exact JSON text, like saveClinicVipUser. type and inner_id are stored
		// alongside for the type and id lookups below.
		FeedLocal feedLocal = new FeedLocal();
		feedLocal.setJson(json);
		feedLocal.setType(type);
		feedLocal.setInner_id(inner_id);

		Dao<FeedLocal, Integer> feedLocalDao = databaseHelper.getFeedLocalDao();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("json", json);
		
		int execResult=0;

		List<FeedLocal> locallist = feedLocalDao.queryForFieldValuesArgs(map);
		if (locallist.size() == 1) {
			feedLocal.setId(locallist.get(0).getId());
			execResult=feedLocalDao.update(feedLocal);
		} else if (locallist.size() == 0) {
			execResult=feedLocalDao.create(feedLocal);
		}
		
		return execResult == 1;
	}
	
	
	/**
	 * Returns -1 when no clinic row exists; a stored id that is not numeric makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public static int getClinicId() throws SQLException {
		int result = -1;
		Dao<ClinicInfoLocal, Integer> clinicInfoLocalDao = databaseHelper.getClinicInfoLocalDao();
		List<ClinicInfoLocal> locallist = clinicInfoLocalDao.queryForAll();
		if (locallist.size() > 0) {
			result=Integer.valueOf(locallist.get(0).getInner_clinic_id());
		}
		return result;
	}

	/**
	 * Every stored feed of the given type, in the database's natural order.
	 */
	public static List<Feed> getFeedLocal(String type) throws SQLException {
		Dao<FeedLocal, Integer> feedLocalDao = databaseHelper
				.getFeedLocalDao();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);

		List<FeedLocal> list = feedLocalDao.queryForFieldValuesArgs(map);
		List<Feed> result = new ArrayList<Feed>();
		for (FeedLocal item : list) {
			Feed feed = convertFeedLocalToFeed(item);
			result.add(feed);
		}
		
		return result;
	}
	
	/**
	 * Sorted by id ascending, so count 5 returns the five rows of that type with the lowest ids,
	 * i.e. the earliest inserted.
	 */
	public static List<Feed> getFeedLatestLocal(String type, Long count) throws SQLException {
		Dao<FeedLocal, Integer> feedLocalDao = databaseHelper.getFeedLocalDao();
		QueryBuilder<FeedLocal, Integer> qb = feedLocalDao.queryBuilder();
		
		qb.where().eq("type", type);
		qb.orderBy("id", true);
		qb.limit(count);
		List<FeedLocal> list = qb.query();
		
		List<Feed> result = new ArrayList<Feed>();
		for (FeedLocal item : list) {
			Feed feed = convertFeedLocalToFeed(item);
			result.add(feed);
		}
		return result;
	}

	/**
	 * Blocks the calling thread until a feed row with this inner_id exists; an interrupt is
	 * printed and the polling continues. The prepared query is built once and reused on each pass.
	 */
	public static Feed getFeedByIdLocal(String id) throws SQLException {
		Dao<FeedLocal, Integer> feedLocalDao = databaseHelper.getFeedLocalDao();
		
		QueryBuilder<FeedLocal, Integer> qb = feedLocalDao.queryBuilder();
		
		qb.where().eq("inner_id", id).queryForFirst();
		
		PreparedQuery<FeedLocal> preparedQuery = qb.prepare();
		FeedLocal feedLocal = feedLocalDao.queryForFirst(preparedQuery);

		//本地还没有该feed时，每500ms重新查询一次
		while(feedLocal == null) {
		       try {
	               Thread.sleep(500);
	               feedLocal = feedLocalDao.queryForFirst(preparedQuery);
	           } catch (InterruptedException e) {
	               e.printStackTrace();
	           }
		}
		
		Feed feed = convertFeedLocalToFeed(feedLocal);
		return feed;
	}
	
    /**
     * Rebuilds a Feed from the row's stored JSON.
     */
    private static Feed convertFeedLocalToFeed(FeedLocal feedLocal) {
    	String json = feedLocal.getJson();
    	Feed feed = new Gson().fromJson(json, Feed.class);
		return feed;
	}
	//====end:feed=================================================
	
	//====start:comment=================================================
	public static void uploadComment(final YHandler handler,
	        String content, String entity_id, String parent_id,
	        boolean allow_spread) {

		// Posts a comment. On success the raw reply is handed to YAsyncTask instead of being
		// parsed here, and the task's success and failure callbacks report to the same YHandler. A
		// transport failure gives status 2 at once.
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				// CommentSaveTask stores the reply's comment and hands the CommentAction on.
				Map<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("param", response);
				paramMap.put("do", new CommentSaveTask());
				paramMap.put("onSuccess", new AsyncTaskOnSuccess(null, handler));
				paramMap.put("onFailure", new AsyncTaskOnFailure(null, handler));
				// The map keys "param", "do", "onSuccess" and "onFailure" are the contract
				// YAsyncTask reads, so renaming one breaks the hand-off.
				new YAsyncTask().execute(paramMap);
			}

			@Override
			public void onFinish() {
			}

			@Override
            public void onFailure(Throwable e) {
    			Message msg = handler.getSysHandle().obtainMessage();
    			msg.arg1 = handler.getMessageId();
    			msg.arg2 = 2;
    			msg.obj = e.toString();
    			handler.getSysHandle().sendMessage(msg);
            }
		};
		
		ApiCommander commander = new ApiCommander();
		handler.setAhrHandler(ahrHandler);
		commander.uploadComment(handler.getAhrHandler(), content, entity_id, parent_id, allow_spread);
	}
	
	//For commentAction local
	static boolean saveCommentLocal(String json, CommentAction commentAction) throws SQLException {
		// Stores a comment keyed by its exact JSON text, keeping the comment id and its entity id
		// in their own columns. The upsert rules match saveFeedLocal.
		CommentActionLocal commentActionLocal = new CommentActionLocal();
		commentActionLocal.setJson(json);
		commentActionLocal.setInner_comment_id(commentAction.getCommentId());
		commentActionLocal.setInner_feed_id(commentAction.getEntityId());

		Dao<CommentActionLocal, Integer> commentActionLocalDao = databaseHelper.getCommentActionLocalDao();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("json", json);
		
		int execResult=0;

		List<CommentActionLocal> locallist = commentActionLocalDao.queryForFieldValuesArgs(map);
		if (locallist.size() == 1) {
			commentActionLocal.setId(locallist.get(0).getId());
			execResult=commentActionLocalDao.update(commentActionLocal);
		} else if (locallist.size() == 0) {
			execResult=commentActionLocalDao.create(commentActionLocal);
		}
		
		return execResult == 1;
	}
	//====end:comment=================================================
	
    public static void updateUserinfo(final YHandler handler, String user_id, String user_name,
			String user_address) {
		// Pass-through; the user id, name and address are sent as given.
		ApiCommander commander = new ApiCommander();
		commander.updateUserinfo(handler.getAhrHandler(), user_id, user_name, user_address);
	}

	public static void addClinicAnnouncement(final YHandler handler, int fuid, String content) {

		ApiCommander commander = new ApiCommander();
		commander.addClinicAnnouncement(handler.getAhrHandler(), fuid, content);
	}

	public static void downloadClinicAnnouncement(final YHandler handler, int fuid) {
		
		ApiCommander commander = new ApiCommander();
		commander.downloadClinicAnnouncement(handler.getAhrHandler(), fuid);
	}

	public static void setFollowUpMessage(final YHandler handler, int fuid, String content, String name) {
		
		ApiCommander commander = new ApiCommander();
		commander.setFollowUpMessage(handler.getAhrHandler(), fuid, content, name);
	}

	public static void downloadFollowUpMessage(final YHandler handler,
	        int fuid, int page_index, int page_size, String UUID) {
		ApiCommander commander = new ApiCommander();
		commander.getFollowUpMessage(handler.getAhrHandler(), fuid, page_index, page_size, UUID);
	}

	public static void commitRemark(final YHandler handler, String uuid,
	        String fuid, String minusCountNum) {
		ApiCommander commander = new ApiCommander();
		commander.commitRemark(handler.getAhrHandler(), uuid, fuid, minusCountNum);
	}

	public static void getClinicUserDetail(final YHandler handler,
			String UUID) {
		ApiCommander commander = new ApiCommander();
		commander.getClinicUserDetail(handler.getAhrHandler(), UUID);
	}

	public static void doctorApplySubmit(final YHandler handler, String area,
	        String city_id, String hospital_name, String zldw_id,
	        String first_level_catalog, String second_level_catalog,
	        String doctor_name, String cardId, String good_at) {
		ApiCommander commander = new ApiCommander();
		// The nine profile fields are forwarded in the order that ApiCommander.doctorApplySubmit
		// declares.
		commander.doctorApplySubmit(handler.getAhrHandler(), area, city_id, hospital_name, zldw_id, first_level_catalog,
				second_level_catalog, doctor_name, cardId, good_at);
	}

	public static void sendSmsCode(final YHandler handler, String mobileNum) {
		ApiCommander commander = new ApiCommander();
		// The fixed literal is sent as the second argument on every call; phoneRegister takes its
		// randomKey from its own caller instead.
		commander.sendSmsCode(handler.getAhrHandler(), mobileNum, "RANDOMKEY");
	}

	public static void phoneRegister(final YHandler handler, String randomKey, String mobileNum, String password) {
		ApiCommander commander = new ApiCommander();
		commander.phoneRegister(handler.getAhrHandler(), randomKey, mobileNum, password);
	}

	/**
	 * Like downloadFileList, it empties the files table and refills it. Here the source is the
	 * "List" array and each row records its owner's user id, which getFileListByUuidFromLocal
	 * filters on. Rows written earlier by downloadFileList or getHealthFileList are removed by
	 * this call.
	 */
	public static void downloadClinicPermissionFileList(final YHandler handler,int clinicId,
			String uuid) {
		
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				List<FileInfo> list=new ArrayList<FileInfo>();
				try {
					JSONArray fileInfoList=new JSONObject(response).getJSONArray("List");
					Dao<File, Integer> fileDao = databaseHelper.getFileDao();
					if(fileDao.isTableExists()){
						fileDao.executeRawNoArgs("delete from files");
					}
					for(int i=0;i<fileInfoList.length();i++){
						JSONObject item=(JSONObject)fileInfoList.get(i);
						String itemJson=item.toString();
						FileInfo fileInfo=(new Gson()).fromJson(itemJson, FileInfo.class);
						
						if(fileInfo != null && fileInfo.getFileInformation() != null){
							File file = new File();
							file.setJson(itemJson);
							file.setType(fileInfo.getFileInformation().getFileInfoType());
							file.setName(fileInfo.getNode().getFileName());
							file.setFile_id(String.valueOf(fileInfo.getFileInformation().getID()));
							file.setUuid(fileInfo.getFileInformation().getUUID());
							// Unlike downloadFileList, the owner is filled in, so these rows can
							// be paged per user later.
							file.setOnwer_id(fileInfo.getNode().getUserId());
							List<File> resultList = fileDao.queryForEq("file_id",
									fileInfo.getFileInformation().getID());
							if (resultList.size() == 0) {
								fileDao.create(file);
							} else {
								file.setId(resultList.get(0).getId());
								fileDao.update(file);
							}
							list.add(fileInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
					return;
				} catch (SQLException e) {
					e.printStackTrace();
					sendResult(handler, 2, e.toString());
					return;
				}
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 1;
				msg.obj = list;
				handler.getSysHandle().sendMessage(msg);
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Throwable e) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 2;
				msg.obj = e.toString();
				handler.getSysHandle().sendMessage(msg);
			}
		};
		handler.setAhrHandler(ahrHandler);
		
		ApiCommander commander = new ApiCommander();
		commander.getClinicPermissionFileList(handler.getAhrHandler(), clinicId, uuid);
	}

	public static void downloadDoctorList(final YHandler handler, int fuid,
			int page_size) {
		ApiCommander commander = new ApiCommander();
		commander.downloadDoctorList(handler.getAhrHandler(), fuid, page_size);
	}

	/**
	 * A reply without "data" gives status 2 with data_error. Any other reply, whether its array is
	 * empty or not and even one that fails to parse, gives status 1 with the raw response. A
	 * transport failure sends no message.
	 */
	public static void downloadLatestList(final YHandler handler, String levelcode) {
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String response) {
				try {
					
					JSONObject jb = new JSONObject(response);
					
					if(!jb.has("data")){
						Message msg = handler.getSysHandle().obtainMessage();
						msg.arg1 = handler.getMessageId();
						msg.arg2 = 2;
						msg.obj =  context.getString(R.string.data_error);
						handler.getSysHandle().sendMessage(msg);
						return;
					}
					
					JSONArray jsonArray = jb.getJSONArray("data");
					int length = jsonArray.length();
					
					if (length == 0) {
						Message msg = handler.getSysHandle().obtainMessage();
						msg.arg1 = handler.getMessageId();
						msg.arg2 = 1;
						msg.obj = response;
						handler.getSysHandle().sendMessage(msg);
						return;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 1;
				msg.obj = response;
				handler.getSysHandle().sendMessage(msg);
				return;
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable e) {
			}

		};
		handler.setAhrHandler(ahrHandler);
		
		ApiCommander commander = new ApiCommander();
		commander.downloadLatestList(handler.getAhrHandler(), levelcode);
	}

	// 对指定名字的医生进行搜索
	public static void searchDoctorByName(final YHandler handler, String UUID,
			String name, String offset) {
		
		// Result parsing and reporting are handled by DoctorSearchResponseHandler, which is bound
		// to this YHandler.
		AsyncHttpResponseHandler ahrHandler = new DoctorSearchResponseHandler(handler);
		handler.setAhrHandler(ahrHandler);
		
		ApiCommander commander = new ApiCommander();
		commander.searchDoctorByName(handler.getAhrHandler(), UUID, name, offset);
	}

	public static void downloadLatestFeedCommentAction(final YHandler handler,
	        String entityType, String entityName, String feedId, String ownerId,
			String start, String limit) {
		
		// CommentActionListResponseHandler parses the reply and reports to the YHandler.
		AsyncHttpResponseHandler ahrHandler = new CommentActionListResponseHandler(handler);
		handler.setAhrHandler(ahrHandler);
		
		ApiCommander commander = new ApiCommander();
		commander.downloadLatestFeedCommentAction(handler.getAhrHandler(), entityType, entityName, feedId, ownerId,
				start, limit);
	}

	public static void downloadLatestFeedGeneralComment(final YHandler handler, String entityName,
			String feedId, String entityId, String start, String limit) {
		
		// GeneralCommentListResponseHandler parses the reply and reports to the YHandler.
		AsyncHttpResponseHandler ahrHandler = new GeneralCommentListResponseHandler(handler);
		handler.setAhrHandler(ahrHandler);
		
		ApiCommander commander = new ApiCommander();
		commander.downloadLatestFeedGeneralComment(handler.getAhrHandler(), entityName, feedId, entityId, start,
				limit);
	}

	public static void addFeedInLatest(final YHandler handler, String imgeUrl,
			String feedcontent, String isTransforma) {
		ApiCommander commander = new ApiCommander();
		commander.addFeedInLatest(handler.getAhrHandler(), imgeUrl, feedcontent, isTransforma);
	}
	
	public static void groupAddFeedInLatest(final YHandler handler, String content, String groupId) {
		ApiCommander commander = new ApiCommander();
		commander.groupAddFeedInLatest(handler.getAhrHandler(), content, groupId);
	}

	public static void downloadCommonLogHistory(final YHandler handler) {
		ApiCommander commander = new ApiCommander();
		// The second argument is always null from this method.
		commander.downloadCommonLogHistory(handler.getAhrHandler(), null);
	}

	public static void uploadCommonLog(final YHandler handler, String contentUrl) {
		ApiCommander commander = new ApiCommander();
		commander.uploadCommonLog(handler.getAhrHandler(), contentUrl);
	}

	public static void downloadDoctorAmount(final YHandler handler) {
		ApiCommander commander = new ApiCommander();
		commander.downloadDoctorAmount(handler.getAhrHandler());
	}
	
	public static void downloadFeedAmount(final YHandler handler) {
		ApiCommander commander = new ApiCommander();
		commander.downloadFeedAmount(handler.getAhrHandler());
	}
	
	public static void downloadHealthLogAmount(final YHandler handler) {
		ApiCommander commander = new ApiCommander();
		commander.downloadHealthLogAmount(handler.getAhrHandler());
	}
	public static void uploadLikeOld(final YHandler handler,
	        String entityGid, String lastPostId, String postId)  {
		ApiCommander commander = new ApiCommander();
		commander.uploadLikeOld(handler.getAhrHandler(), entityGid, lastPostId, postId);
	}
    public static void uploadLikeFeed(final YHandler handler,
        String entityGid, String lastPostId, String postId)  {
    	ApiCommander commander = new ApiCommander();
    	commander.uploadLikeFeed(handler.getAhrHandler(), entityGid, lastPostId, postId);
    }
    public static void uploadForward(final YHandler handler,
            String entityGid, String entityId, String lastPostId, String postId, String entityName, String uuid) {
        ApiCommander commander = new ApiCommander();
        commander.uploadForward(handler.getAhrHandler(), entityGid, entityId, lastPostId, postId, entityName, uuid);
    }
    
    public static void uploadCommentNew(final YHandler handler,
            String lastPostId, String content, String entityGid, String postId, String entityId)  {
        ApiCommander commander = new ApiCommander();
        commander.uploadCommentNew(handler.getAhrHandler(), lastPostId, content, entityGid, postId, entityId);
    }
    public static void uploadCommentOld(final YHandler handler,
            String lastPostId, String entityGidInt, String entityIdInt, String content, String entityId, String entityName)  {
        ApiCommander commander = new ApiCommander();
        commander.uploadCommentOld(handler.getAhrHandler(), lastPostId, entityGidInt, entityIdInt, content, entityId, entityName);
    }
    public static void requestJoinClinic(final YHandler handler, String clinic_id) {
        new ApiCommander().requestJoinClinic(handler.getAhrHandler(), clinic_id);
    }
    public static void getUserLikeClinicState(final YHandler handler, String clinic_id) {
        new ApiCommander().getUserLikeClinicState(handler.getAhrHandler(), clinic_id);
    }
    public static void quitClinic(final YHandler handler, String clinic_id) {
        new ApiCommander().quitClinic(handler.getAhrHandler(), clinic_id);
    }
	/**
	 * Uploads a re-encoded copy of the picture rather than the original. The copy is decoded
	 * small, rotated by the degree read from the original, saved as "temp" plus the original name
	 * in the external cache root (or the internal one when that is null), and then sent. The copy
	 * is returned so the caller can remove it after the upload; only a JSONException is caught
	 * here.
	 */
	public static java.io.File uploadPicture(final YHandler handler, final java.io.File file, String albumName, int maxSize, ProgressListener progressListener) throws Exception {
	    java.io.File photoFile = null;
        try {
            String savedPath = CacheMan.getInstance().getExtCacheRoot();
            if (savedPath == null) {
                savedPath = CacheMan.getInstance().getCacheRoot();
            }
            long orginalSize = StorageUtil.getFileSizes(file);
            Bitmap temp = PictureUtil.getSmallBitmap(file.getPath());
            int degree = PictureUtil.readPictureDegree(file.getPath());
            temp = PictureUtil.rotateBitmap(temp, degree);
            // The size argument is the smaller of the original file size and 100: 50 stays 50,
            // 2048 becomes 100. This method uses 70 for the last argument where the other two
            // picture uploads use 30.
            ImageUtil.savePhotoDetail(temp, savedPath, "temp" + file.getName(), (orginalSize > 100L? 100L: orginalSize), 70);
            photoFile = new java.io.File(savedPath, "temp" + file.getName());

            ApiCommander commander = new ApiCommander();
            commander.uploadPicture(handler.getAhrHandler(), photoFile, albumName, maxSize, progressListener);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return photoFile;
	}
	
	/**
	 * Same preparation as uploadPicture, with 30 as the last save argument, uploaded to a group
	 * album. Every exception is caught and printed, so the method returns null when the copy was
	 * never made and never throws.
	 */
	public static java.io.File uploadGroupPicture(final YHandler handler, java.io.File file, String albumId, String clinic_group_id, ProgressListener progressListener) {
	    java.io.File photoFile = null;
	    try {
            String savedPath = CacheMan.getInstance().getExtCacheRoot();
            if (savedPath == null) {
                savedPath = CacheMan.getInstance().getCacheRoot();
            }
            long orginalSize = StorageUtil.getFileSizes(file);
            Bitmap temp = PictureUtil.getSmallBitmap(file.getPath());
            int degree = PictureUtil.readPictureDegree(file.getPath());
            temp = PictureUtil.rotateBitmap(temp, degree);
            ImageUtil.savePhotoDetail(temp, savedPath, "temp" + file.getName(), (orginalSize > 100L? 100L: orginalSize), 30);
            photoFile = new java.io.File(savedPath, "temp" + file.getName());
            
            ApiCommander commander = new ApiCommander();
            commander.uploadGroupPicture(handler.getAhrHandler(), photoFile, albumId, clinic_group_id, progressListener);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return photoFile;
    }

	/**
	 * Prepares the picture like uploadPicture but sends the copy through the plain file-upload
	 * call with name, type and description.
	 */
	public static java.io.File uploadPicture2(final YHandler handler, final java.io.File file,
			String name, String type, String description, ProgressListener progressListener)
			throws Exception {
	    java.io.File photoFile = null;
		try {
			String savedPath = CacheMan.getInstance().getExtCacheRoot();
			if (savedPath == null) {
				savedPath = CacheMan.getInstance().getCacheRoot();
			}
			long orginalSize = StorageUtil.getFileSizes(file);
            Bitmap temp = PictureUtil.getSmallBitmap(file.getPath());
            int degree = PictureUtil.readPictureDegree(file.getPath());
            temp = PictureUtil.rotateBitmap(temp, degree);
            ImageUtil.savePhotoDetail(temp, savedPath, "temp" + file.getName(), (orginalSize > 100L? 100L: orginalSize), 30);
            photoFile = new java.io.File(savedPath, "temp" + file.getName());
            
			ApiCommander commander = new ApiCommander();
			commander.uploadFile(handler.getAhrHandler(), photoFile, name, type, description, progressListener);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return photoFile;
	}
	
	//============friend
	public static void getFriendList(final YHandler handler){
		// Passes the raw friend-list reply through as status 1, or reports status 2 with the
		// exception text on failure.
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				try {

					Message msg = handler.getSysHandle().obtainMessage();
					msg.arg1 = handler.getMessageId();
					msg.arg2 = 1;
					msg.obj = response;
					handler.getSysHandle().sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Throwable e) {
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 2;
				msg.obj = e.toString();
				handler.getSysHandle().sendMessage(msg);
			}
		};
		handler.setAhrHandler(ahrHandler);
		
        new ApiCommander().getFriendList(handler.getAhrHandler());
	}
	
	//================more editor for emr
	public static void updateUserGeneral(final YHandler handler,
			String nick_name, String name, String birthday, String address,
			int age) {
		// Pass-through; age is sent alongside the text fields.
		ApiCommander commander = new ApiCommander();
		commander.updateUserGeneral(handler.getAhrHandler(), nick_name, name, birthday, address, age);
	}
	
    /** 保存对象 */  
    public static boolean saveObject(Serializable ser, String file) {  
        // Writes one object with Java serialization to an app-private file named file, replacing
        // any earlier content. Returns true only when writeObject and flush both complete. Each
        // close is wrapped separately, so a stream left null because openFileOutput failed is
        // skipped without masking the original error.
        boolean result = false;  
        FileOutputStream fos = null;  
        ObjectOutputStream oos = null;  
        try {  
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);  
            oos = new ObjectOutputStream(fos);  
            oos.writeObject(ser);  
            oos.flush();  
            result = true;  
        } catch (Exception e) {  
            e.printStackTrace();  
        } finally {  
            try {  
                oos.close();  
            } catch (Exception e) {  
            }  
            try {  
                fos.close();  
            } catch (Exception e) {  
            }  
        }  
        return result;  
    }  
  
    // 判断缓存数据是否存在  
    private static boolean isExistDataCache(String cachefile) {  
        // Looks in getFileStreamPath, the same private directory that saveObject's openFileOutput
        // writes to, so the two agree on where a cache file lives.
        boolean exist = false;  
        java.io.File data = context.getFileStreamPath(cachefile);  
        if (data.exists())  
            exist = true;  
        return exist;  
    }	
    
    /*
     * 获取优享健康服务列表
     */
	public static void getServiceForClinic(final YHandler handler, String clinicId) {
		ApiCommander commander = new ApiCommander();
		commander.getServiceForClinic(handler.getAhrHandler(), clinicId);
	}
	
    /*
     * 获取用户已有套餐列表
     */
	public static void queryUserServiceList(final YHandler handler, String clinicId) {
		ApiCommander commander = new ApiCommander();
		commander.queryServiceList(handler.getAhrHandler(), clinicId);
	}
	
	/**
     * 根据科室查询医生列表
     * @param departmentId
     */
	public static void queryDoctorsListbyDepartment(final YHandler handler, String departmentId) {
		ApiCommander commander = new ApiCommander();
		commander.queryDoctorsListbyDepartment(handler.getAhrHandler(), departmentId);
	}
	
	/**
     * 查询职称列表
     */
	public static void queryPositionList(final YHandler handler) {
		ApiCommander commander = new ApiCommander();
		commander.queryPositionList(handler.getAhrHandler());
	}
	
	/**
     * 查询设置科室列表
     */
	public static void queryDepartmentList(final YHandler handler, String country) {
		ApiCommander commander = new ApiCommander();
		commander.queryDepartmentList(handler.getAhrHandler(), country);
	}
	 
	/**
     * 查询医生列表
     */
	public static void queryDoctorsList(final YHandler handler, String zljb, String kslb, int fuid) {
		ApiCommander commander = new ApiCommander();
		commander.queryDoctorsList(handler.getAhrHandler(), zljb, kslb, fuid);
	}

	/**
	 * 查询全部在用科室
	 */
	public static void downloadDepartmentList(final YHandler handler) {
		// FindDoctorActivity 读取 List<HospitalDepartmentCatalog>; 出错时交出原文 (arg2 = 0)
		handler.setAhrHandler(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// obtainMessage(what, arg1, arg2) sets what 0, the YHandler's id as arg1 and 1 as
				// arg2; the catch below lowers arg2 when parsing fails.
				Message msg = handler.getSysHandle().obtainMessage(0, handler.getMessageId(), 1);
				try {
					// departmentList holds the array as a string, which Gson decodes into an
					// array; Arrays.asList wraps it in a fixed-size list.
					msg.obj = Arrays.asList(new Gson().fromJson(new JSONObject(response).getString("departmentList"),
							HospitalDepartmentCatalog[].class));
				} catch (JSONException e) {
					msg.arg2 = 0;
					msg.obj = response;
				}
				handler.getSysHandle().sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable e) {
				// Transport failure: status 2 with the exception text.
				handler.getSysHandle().sendMessage(handler.getSysHandle().obtainMessage(0, handler.getMessageId(), 2, e.toString()));
			}
		});
		// Called only after setAhrHandler above, so the reply reaches the parser.
		new ApiCommander().downloadAllActiveDepartment(handler.getAhrHandler());
	}

	/**
	 * 按科室查询医生
	 */
	public static void searchDoctorByCfg(final YHandler handler, String keyword, int departmentId, int start, int pageSize) {
		// Calls YixinClient directly with the department id in the path, e.g. 12 gives
		// "/clinic/queryDoctorsListByDep/12.do", and start and pageSize as string parameters. The
		// reply goes to the caller's stored handler.
		RequestParams rp = new RequestParams();
		rp.put("start", String.valueOf(start));
		rp.put("pageSize", String.valueOf(pageSize));
		YixinClient.get("/clinic/queryDoctorsListByDep/" + departmentId + ".do", rp, handler.getAhrHandler());
	}

	public static void addFriendRequest(final YHandler handler, String uuid) {
		// Delegates to a new ChatManager, which receives the whole YHandler.
		new ChatManager().addFriendRequest(handler, uuid);
	}
    
    /*
     * 整理我的联系人信息
     */
	public static void getFriendsList(final YHandler handler, String userId) {
		// Pass-through; userId is forwarded unchanged.
		ApiCommander commander = new ApiCommander();
		commander.getFriendsList(handler.getAhrHandler(), userId);
	}
	
	/**
     * 查询群聊中成员信息
     */
	public static void getGroupMemberList(final YHandler handler, String user) {
		ApiCommander commander = new ApiCommander();
		commander.getGroupMemberList(handler.getAhrHandler(), user);
	}
	
	 /*
     * 搜索联系人
     */
	public static void searchFriendsList(final YHandler handler, String UUID, int level, int type) {
		ApiCommander commander = new ApiCommander();
		commander.searchFriendsList(handler.getAhrHandler(), UUID, level, type);
	}
	
	/*
	 * 获取相册列表
	 */
	public static void getAlbumList(final YHandler handler) {
	    ApiCommander commander = new ApiCommander();
	    commander.getAlbumList(handler.getAhrHandler());
	}
	
	/*
	 * 获得群相册列表
	 */
	public static void getGroupAlbumList(final YHandler handler, String clinic_group_id) {
		ApiCommander commander = new ApiCommander();
		commander.getGroupAlbumList(handler.getAhrHandler(), clinic_group_id);
	}
	
	/*
	 * 获得公共号相册列表
	 */
	public static void getPublicPageAlbumList(final YHandler handler, String pageId) {
		ApiCommander commander = new ApiCommander();
		commander.getPublicPageAlbumList(handler.getAhrHandler(), pageId);
	}
	
	/*
	 * 获取用户相册
	 */
	public static void getUserAlbumList(final YHandler handler, String userId) {
		ApiCommander commander = new ApiCommander();
		commander.getUserAlbumList(handler.getAhrHandler(), userId);
	}
	
	/*
	 * 获得相片列表
	 */
	public static void getPhotoList(final YHandler handler, String albumId)	{
	    ApiCommander commander = new ApiCommander();
	    commander.getPhotoList(handler.getAhrHandler(), albumId);
	}
	
	/*
	 * 获得群相片列表
	 */
	public static void getGroupPhotoList(final YHandler handler, String albumName ,String clinicGroupId)	{
		ApiCommander commander = new ApiCommander();
		commander.getGroupPhotoList(handler.getAhrHandler(), albumName, clinicGroupId);
	}
    
	/*
	 * 获得公共号相片列表
	 */
	public static void getPublicPhotoList(final YHandler handler, String subscribeName, String pageId) {
		ApiCommander commander = new ApiCommander();
		commander.getPublicPhotoList(handler.getAhrHandler(), subscribeName, pageId);
	}
	
	/*
	 * 获得相片详细
	 */
	public static void getPhotoDetail(final YHandler handler, String imageName,	String albumName) {
		ApiCommander commander = new ApiCommander();
		commander.getPhotoDetail(handler.getAhrHandler(), imageName, albumName);
	}
	
	/*
	 * 创建相册
	 */
	public static void addAlbum(final YHandler handler, String albumNameTitle,	String albumDescription, String flag) {
		ApiCommander commander = new ApiCommander();
		commander.addAlbum(handler.getAhrHandler(), albumNameTitle, albumDescription, flag);
	}
	
	/*
	 * 删除相册
	 */
	public static void deleteAlbum(final YHandler handler, String albumId) {
		ApiCommander commander = new ApiCommander();
		commander.deleteAlbum(handler.getAhrHandler(), albumId);
	}
	
	/*
	 * 删除相片
	 */
	public static void deletePhoto(final YHandler handler, String photoId, String albumId)	{
		ApiCommander commander = new ApiCommander();
		commander.deletePhoto(handler.getAhrHandler(), photoId, albumId);
	}
	/**
	 * 保存图文信息
	 */
	public static void saveClinicCase(final YHandler handler, List<Map<String,String>> questions, String sid, String caseId, String caseMode, String caseContent, boolean addReg, List<String> nodes) {
		ApiCommander commander = new ApiCommander();
		commander.saveClinicCase(handler.getAhrHandler(), questions, sid, caseId, caseMode, caseContent, addReg, nodes);
	}
	/**
	 * 添加病历
	 * @param uploadlist
	 */
    public static void saveClinicCaseFile(final YHandler handler, String clinicCaseId, String clinicId, List<String> uploadlist) {
    	// Pass-through; the uploaded file list is forwarded unchanged.
    	ApiCommander commander = new ApiCommander();
    	commander.saveClinicCaseFile(handler.getAhrHandler(), clinicCaseId, clinicId, uploadlist);
    }
    
    /**
     * 绑定医生
     * @param productInstId
     * @param doctorId
     */
    public static void bindDoctor(final YHandler handler, String productInstId, String doctorId) {
    	ApiCommander commander = new ApiCommander();
    	commander.bindDoctor(handler.getAhrHandler(), productInstId, doctorId);
    }
    
    /**
     * 预下单接口
     * @param clinicId
     * @param productInstId
     */
    public static void beginPayment(final YHandler handler, String clinicId, String productInstId) {
    	ApiCommander commander = new ApiCommander();
    	commander.beginPayment(handler.getAhrHandler(), clinicId, productInstId);
    }
    
    /**
     * 支付
     * @param returnUrl
     */
    public static void doPayment(final YHandler handler, String returnUrl) {
    	ApiCommander commander = new ApiCommander();
    	commander.doPayment(handler.getAhrHandler(), returnUrl);
    }
    /**
     * 获取帐户余额
     */
    public static void getYuMoney(final YHandler handler) {
        ApiCommander commander = new ApiCommander();
        commander.getYuMoney(handler.getAhrHandler());
    }
    
    /**
     * 获取追踪服务报价
     */
    public static void doPaymentTrace(final YHandler handler, String clinic_id, String trap_id) {
    	ApiCommander commander = new ApiCommander();
    	commander.doPaymentTrace(handler.getAhrHandler(), clinic_id, trap_id);
    }
    
    /**
     * 启动追踪服务
     */
    public static void startServiceTrace(final YHandler handler, String clinicId, String productIntId) {
        ApiCommander commander = new ApiCommander();
        commander.startServiceTrace(handler.getAhrHandler(), clinicId, productIntId);
    }
    /**
     * 上传选中的追踪文件
     */
    public static void chooseTraceFile(final YHandler handler, String fid, ArrayList<String> fileList) {
        ApiCommander commander = new ApiCommander();
        commander.chooseTraceFile(handler.getAhrHandler(), fid, fileList);
    }
    /**
     * 结束追踪服务
     */
    public static void endServiceTrace(final YHandler handler, String clinicId, String productInstId) {
        ApiCommander commander = new ApiCommander();
        commander.endServiceTrace(handler.getAhrHandler(), clinicId, productInstId);
    }
	/**
	 * 获取用户与好友关系
	 */
    
    public static void getFriendStatus(final YHandler handler, String targetId) {
    	ApiCommander commander = new ApiCommander();
    	commander.getFriendStatus(handler.getAhrHandler(), targetId);
    }
    
    /**
     * 查询医生简历（我的医生详细页）
     */
    public static void queryDoctorResume(final YHandler handler, String doctor_id) {
    	ApiCommander commander = new ApiCommander();
    	commander.queryDoctorResume(handler.getAhrHandler(), doctor_id);
    }
	/**
	 * 获取服务案例详细
	 */
    public static void getCaseDetail(final YHandler handler, String productInstId, String isClinic) {
    	ApiCommander commander = new ApiCommander();
    	commander.getCaseDetail(handler.getAhrHandler(), productInstId, isClinic);
    }
    /**
     * 获取追踪聊天记录
     */
    public static void getTraceChat(final YHandler handler, int inreplayTo, int count, String fid) {
        ApiCommander commander = new ApiCommander();
        commander.getTraceChat(handler.getAhrHandler(), inreplayTo, count, fid);
    }
    /**
     * 发送追踪聊天
     */
    public static void uploadTraceChat(final YHandler handler, String message, String caseId) {
        ApiCommander commander = new ApiCommander();
        commander.uploadTraceChat(handler.getAhrHandler(), message, caseId);
    }
    /**
     * 续问加时
     */
    public static void continueConsult(final YHandler handler, String productInstId, List<ConsultContinueActivity.AddonQuestion> questionList) {
    	// The follow-up question list is the inner type from ConsultContinueActivity and is
    	// forwarded unchanged.
    	ApiCommander commander = new ApiCommander();
    	commander.continueConsult(handler.getAhrHandler(), productInstId, questionList);
    }
	
	public static void getFeedCount(final YHandler handler, String req) {
		ApiCommander commander = new ApiCommander();
		commander.getFeedCount(handler.getAhrHandler(), req);
	}
	
	public static void getFriendCount(final YHandler handler, String req) {
		ApiCommander commander = new ApiCommander();
		commander.getFriendCount(handler.getAhrHandler(), req);
	}
	
	public static void getFriendRequestList(final YHandler handler) {
		ApiCommander commander = new ApiCommander();
		commander.getFriendRequestList(handler.getAhrHandler());
	}
	
	public static void acceptFriendRequest(final YHandler handler, String requestItemId) {
		ApiCommander commander = new ApiCommander();
		// Accept and decline share one request and differ only in the action string, "ACCEPT" or
		// "DECLINE".
		commander.friendRequest(handler.getAhrHandler(), requestItemId, "ACCEPT");
	}
	public static void declineFriendRequest(final YHandler handler, String requestItemId) {
		ApiCommander commander = new ApiCommander();
		commander.friendRequest(handler.getAhrHandler(), requestItemId, "DECLINE");
	}
	
	public static void getNotificationItems(final YHandler handler, String beginItemId, int pageSize, String type) {
		ApiCommander commander = new ApiCommander();
		commander.getNotificationItems(handler.getAhrHandler(), beginItemId, pageSize, type);
	}
	
	public static void getNotificationAll(final YHandler handler, String beginItemId, int pageSize) {
		ApiCommander commander = new ApiCommander();
		commander.getNotificationAll(handler.getAhrHandler(), beginItemId, pageSize);
	}
	
	public static void getMessageList(final YHandler handler, String metaData, int start, int count) {
		ApiCommander commander = new ApiCommander();
		commander.getMessageList(handler.getAhrHandler(), metaData, start, count);
	}
	
	public static void addMailMessage(final YHandler handler, String metaData, String message) {
		ApiCommander commander = new ApiCommander();
		commander.addMailMessage(handler.getAhrHandler(), metaData, message);
	}
	
	public static void cleanLatestMessageNumberList(final YHandler handler, String idList) {
		ApiCommander commander = new ApiCommander();
		commander.cleanLatestMessageNumberList(handler.getAhrHandler(), idList);
	}
	
	public static void getProfileFeed(final YHandler handler, String uuid, int start, int count){
		ApiCommander commander = new ApiCommander();
		commander.getProfileFeed(handler.getAhrHandler(), uuid, start, count);
	}

	/**
	 * Keeps the chat-room list readable offline through a single cached ChatRoom row. Offline, it
	 * posts the cached JSON as status 1, or shows a network-error toast when nothing is cached.
	 * Online, it requests the list and refreshes the cache when resultCode is 0. The raw reply is
	 * then posted as status 1 whatever its resultCode.
	 */
	public static void getChatRooms(final YHandler handler) {
		if (!NetworkUtils.isNetworkConnected(context)) {
            try {
                Dao<ChatRoom, Integer> chatRoomDao = databaseHelper.getChatRoomDao();
                List<ChatRoom> chatList = chatRoomDao.queryForAll();
                if (chatList != null && !chatList.isEmpty()) {
                    String chatRooms = chatList.get(0).getChatRoom();
                    Message msg = handler.getSysHandle().obtainMessage();
                    msg.arg1 = handler.getMessageId();
                    msg.arg2 = 1;
                    msg.obj = chatRooms;
                    handler.getSysHandle().sendMessage(msg);
                } else {
                    // No message reaches the YHandler in this case; the toast is the only
                    // feedback.
                    ToastUtil.show2Bottom(context, R.string.network_error);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            ApiCommander commander = new ApiCommander();
            handler.setAhrHandler(new HttpResponseHandler(context) {
                @Override
                public void onSuccess(String chatRooms) {
                    super.onSuccess(chatRooms);
                    try {
                        Dao<ChatRoom, Integer> chatRoomDao = databaseHelper.getChatRoomDao();
                        JSONObject jo = new JSONObject(chatRooms);
                        int code = jo.getInt("resultCode");
                        // Only a reply with resultCode 0 replaces the cache, so an error reply
                        // never overwrites the last good list.
                        if (code == 0) {
                            List<ChatRoom> chatList = chatRoomDao.queryForAll();
                            if (chatList != null && !chatList.isEmpty()) {
                                ChatRoom chatRoom = chatList.get(0);
                                chatRoom.setChatRoom(chatRooms);
                                chatRoomDao.update(chatRoom);
                            } else {
                                ChatRoom msg = new ChatRoom();
                                msg.setChatRoom(chatRooms);
                                chatRoomDao.create(msg);
                            }
                        }
                    } catch (Exception e) {
                        // Cache errors are only logged; the reply is still delivered below.
                        LogUtil.e(BusinessLogic.class.getSimpleName(), e.getMessage(), e);
                    }
                    Message msg = handler.getSysHandle().obtainMessage();
                    msg.arg1 = handler.getMessageId();
                    msg.arg2 = 1;
                    msg.obj = chatRooms;
                    handler.getSysHandle().sendMessage(msg);
                }

                @Override
                public void onFailure(Throwable e, String chatRooms) {
                    // On a transport failure the cached list stands in as status 1. With no cache,
                    // nothing is posted; status 2 is sent only when reading the cache throws.
                    try {
                        Dao<ChatRoom, Integer> chatRoomDao = databaseHelper.getChatRoomDao();
                        List<ChatRoom> chatList = chatRoomDao.queryForAll();
                        if (chatList != null && !chatList.isEmpty()) {
                            String chatRoom = chatList.get(0).getChatRoom();
                            Message msg = handler.getSysHandle().obtainMessage();
                            msg.arg1 = handler.getMessageId();
                            msg.arg2 = 1;
                            msg.obj = chatRoom;
                            handler.getSysHandle().sendMessage(msg);
                        }
                    } catch (Exception e1) {
                        Message msg = handler.getSysHandle().obtainMessage();
                        msg.arg1 = handler.getMessageId();
                        msg.arg2 = 2;
                        msg.obj = e.toString();
                        handler.getSysHandle().sendMessage(msg);
                    }
                }
            });
            commander.getChatRooms(handler.getAhrHandler());
        }
	}
	
	/**
	 * Only the first page (lastPostId null and start 0) gets a caching handler that stores the
	 * reply per channelId. Later pages use whatever handler the caller set. Status 3 marks a parse
	 * or database error on this path.
	 */
	public static void getChatMessages(final YHandler handler, final String channelId, String lastPostId, int start, int count) {
	    if (lastPostId == null && start == 0) {
	        handler.setAhrHandler(new HttpResponseHandler(context) {

                @Override
                public void onSuccess(String chatMessage) {
                    super.onSuccess(chatMessage);
                    try {
                        Dao<ChatMessage, Integer> chatMessageDao = databaseHelper.getChatMessageDao();
                        JSONObject jo = new JSONObject(chatMessage);
                        int code = jo.getInt("resultCode");
                        if (code == 0) {
                            // One cached row per channel: an existing row is overwritten,
                            // otherwise a new one is created with the channel id.
                            List<ChatMessage> chatList = chatMessageDao.queryForEq("channelId", channelId);
                            if (chatList != null && !chatList.isEmpty()) {
                                ChatMessage msg = chatList.get(0);
                                msg.setChatMessage(chatMessage);
                                chatMessageDao.update(msg);
                            } else {
                                ChatMessage msg = new ChatMessage();
                                msg.setChatMessage(chatMessage);
                                msg.setChannelId(channelId);
                                chatMessageDao.create(msg);
                            }
                            Message msg = handler.getSysHandle().obtainMessage();
                            msg.arg1 = handler.getMessageId();
                            msg.arg2 = 1;
                            msg.obj = chatMessage;
                            handler.getSysHandle().sendMessage(msg);
                        } else {
                            // A non-zero resultCode is still reported as status 1 with the raw
                            // reply, but the cache is left unchanged.
                            sendResult(handler, 1, chatMessage);
                        }
                    } catch (Exception e) {
                        LogUtil.e(BusinessLogic.class.getSimpleName(), e.getMessage(), e);
                        
                        Message msg = handler.getSysHandle().obtainMessage();
                        msg.arg1 = handler.getMessageId();
                        msg.arg2 = 3;
                        msg.obj = chatMessage;
                        handler.getSysHandle().sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(Throwable e, String chatRooms) {
                    try {
                        Dao<ChatMessage, Integer> chatMessageDao = databaseHelper.getChatMessageDao();
                        List<ChatMessage> chatList = chatMessageDao.queryForEq("channelId", channelId);
                        // On failure the channel's cached messages are posted as status 1; with
                        // none cached, nothing is sent.
                        if (chatList != null && !chatList.isEmpty()) {
                            String chatMessage = chatList.get(0).getChatMessage();
                            Message msg = handler.getSysHandle().obtainMessage();
                            msg.arg1 = handler.getMessageId();
                            msg.arg2 = 1;
                            msg.obj = chatMessage;
                            handler.getSysHandle().sendMessage(msg);
                        }
                    } catch (Exception e1) {
                        Message msg = handler.getSysHandle().obtainMessage();
                        msg.arg1 = handler.getMessageId();
                        msg.arg2 = 3;
                        msg.obj = e.toString();
                        handler.getSysHandle().sendMessage(msg);
                    }
                }
            });
	    }
	    ApiCommander commander = new ApiCommander();
        commander.getChatMessages(handler.getAhrHandler(), channelId, lastPostId, start, count);
	}
	
	public static void removeActor(final YHandler handler, String metaData, Set<String> people) {
		ApiCommander commander = new ApiCommander();
		commander.removeActor(handler.getAhrHandler(), metaData, people);
	}
	
	public static void chatRoomInvite(final YHandler handler, String metaData, Set<String> remove) {
		ApiCommander commander = new ApiCommander();
		commander.chatRoomInvite(handler.getAhrHandler(), metaData, remove);
	}
	
	public static void updateVtime(final YHandler handler, String channelIdList) {
		ApiCommander commander = new ApiCommander();
		commander.updateVtime(handler.getAhrHandler(), channelIdList);
	}
	
	public static void updateChatRoomName(final YHandler handler, String metaData, String newName) {
		ApiCommander commander = new ApiCommander();
		commander.updateChatRoomName(handler.getAhrHandler(), metaData, newName);
	}
	
	public static void downloadLatestListNew(final YHandler handler, String levelcode) {
		ApiCommander commander = new ApiCommander();
		commander.downloadLatestList(handler.getAhrHandler(), levelcode);
	}
	
	public static void downloadGroupLatestList(final YHandler handler, String levelcode, String clinic_group_id) {
		ApiCommander commander = new ApiCommander();
		commander.downloadGroupLatestList(handler.getAhrHandler(), levelcode, clinic_group_id);
	}

	public static void doJoinActivity(final YHandler handler, String clinicInfoId) {
		ApiCommander commander = new ApiCommander();
		commander.doJoinActivity(handler.getAhrHandler(), clinicInfoId);
	}

	public static void refuseJoinActivity(final YHandler handler, String clinicInfoId, String memo) {
		ApiCommander commander = new ApiCommander();
		commander.refuseJoinActivity(handler.getAhrHandler(), clinicInfoId, memo);
	}
	
	public static void searchGroup(final YHandler handler, String inputQuery) {
		ApiCommander commander = new ApiCommander();
		commander.searchGroup(handler.getAhrHandler(), inputQuery);
	}
	
	public static void downloadPublicDetails(final YHandler handler, String clinic_group_id, String public_account_id) {
	    ApiCommander commander = new ApiCommander();
        commander.downloadPublicLatestList(handler.getAhrHandler(), clinic_group_id, public_account_id);
	}

	public static void searchPublicPage(final YHandler handler, String inputQeury, String pageIndex, String pageSize) {
		ApiCommander commander = new ApiCommander();
		commander.searchPublicPage(handler.getAhrHandler(), inputQeury, pageIndex, pageSize);
	}
	
	public static void getQuestionList(final YHandler handler, String filter, String mode) {
	   ApiCommander commander = new ApiCommander(); 
	   commander.getQuestionList(handler.getAhrHandler(), filter, mode);
	}
	
	public static void searchQestion(final YHandler handler, String UUID, String likeName) {
		ApiCommander commander = new ApiCommander();
		commander.searchQestion(handler.getAhrHandler(), UUID, likeName);
	}
	
	public static void getQuestionDetails(final YHandler handler, String qaId, String isToDetail) {
		ApiCommander commander = new ApiCommander();
		commander.getQuestionDetails(handler.getAhrHandler(), qaId, isToDetail);
	}
	
	/**
	 * Fetches tags and topics. A reply with resultCode "7" publishes EVENT_LOGIN_EXPIRED, which
	 * triggers init's auto-login listener, and the caller receives no message. getString turns a
	 * numeric 7 into "7", so either JSON form matches.
	 */
	public static void getTagAndTopic(final YHandler handler) {
	    ApiCommander commander = new ApiCommander();
	    AsyncHttpResponseHandler filterHandler = new AsyncHttpResponseHandler() {
	        
	        @Override
	        public void onSuccess(String response) {
	            try {
	                JSONObject jo = new JSONObject(response);
                    String resultCode = jo.getString("resultCode");
                    if ("7".equals(resultCode)) {
                        MsgMan.getInstance().publish("EVENT_LOGIN_EXPIRED", response);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
	            // Every other response, even one that failed to parse above, is stored in the
	            // first row queryForAll returns, which is the row getTopicsJson reads.
	            try {
	                Dao<Topic, Integer> topicDao = databaseHelper.getTopicDao();
	                List<Topic> topics = topicDao.queryForAll();
	                Topic topic = topics.isEmpty() ? new Topic() : topics.get(0);
	                topic.setTagsJson(response);
	                if (topics.isEmpty()) {
	                    topicDao.create(topic);
	                } else {
	                    topicDao.update(topic);
	                }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
	            // Status 1 carries the raw reply, even when the topic cache could not be written.
	            Message msg = handler.getSysHandle().obtainMessage();
                msg.arg1 = handler.getMessageId();
                msg.arg2 = 1;
                msg.obj = response;
                handler.getSysHandle().sendMessage(msg);
	        }

	        @Override
	        public void onFinish() {
	        }

	        @Override
	        public void onFailure(Throwable e) {
	            // Transport failure: status 2 with the exception text; the cached topics stay as
	            // they were.
	            Message msg = handler.getSysHandle().obtainMessage();
                msg.arg1 = handler.getMessageId();
                msg.arg2 = 2;
                msg.obj = e.toString();
                handler.getSysHandle().sendMessage(msg);
	        }
	    };
	    handler.setAhrHandler(filterHandler);
	    commander.getTagAndTopic(handler.getAhrHandler());
	}
	
	public static void followQuestion(final YHandler handler, String inner_question_id) {
	    ApiCommander commander = new ApiCommander();
	    commander.followQuestion(handler.getAhrHandler(), inner_question_id);
	}
	
	public static void cancelFollowQuestion(final YHandler handler, String inner_question_id) {
	    ApiCommander commander = new ApiCommander();
        commander.cancelFollowQuestion(handler.getAhrHandler(), inner_question_id);
	}
	
	/**
	 * Returns the JSON stored by getTagAndTopic, or null when it has never succeeded.
	 */
	public static String getTopicsJson() throws SQLException {
	    Dao<Topic, Integer> topicDao = databaseHelper.getTopicDao();
	    List<Topic> topic = topicDao.queryForAll();
	    return topic.isEmpty() ? null : topic.get(0).getTagsJson();
	}
	
	public static void createQuestion(final YHandler handler, String userId, ArrayList<String> tagList, String questionContent) {
	    ApiCommander commander = new ApiCommander();
	    commander.createQuestion(handler.getAhrHandler(), userId, tagList, questionContent);
	}
	
	public static void replyQuestion(final YHandler handler, String parentId, String content) {
	    ApiCommander commander = new ApiCommander();
	    commander.replyQuestion(handler.getAhrHandler(), parentId, content);
	}
	
	public static void getTitleNumbers(final YHandler handler) {
	    ApiCommander commander = new ApiCommander();
	    commander.getTitleNumbers(handler.getAhrHandler());
	}
	
	public static void uploadHeadPortrait(final YHandler handler, ProgressListener progressListener, java.io.File portrait)	throws FileNotFoundException, UnsupportedEncodingException {
		ApiCommander commander = new ApiCommander();
		commander.uploadHeadPortrait(handler.getAhrHandler(), progressListener, portrait);
	}
	
	public static void getYugeUrl(final YHandler handler, String url, String command) {
	    ApiCommander commander = new ApiCommander();
	    commander.getYugeUrl(handler.getAhrHandler(), url, command);
	}
	
	public static void deleteNotification(final YHandler handler, String metaData) {
	    ApiCommander commander = new ApiCommander();
	    commander.deleteNotification(handler.getAhrHandler(), metaData);
	}

	public static void getUserFileDir(final YHandler handler) {
		ApiCommander commander = new ApiCommander();
		commander.getUserFileDir(handler.getAhrHandler());
	}
	/**
	 * Merges one page of health files into the local table without clearing it. New file ids are
	 * inserted, tagged with dirID so getFileListFromLocal can find them. For ids already stored,
	 * the row is left as it is and its download state is copied onto the returned FileInfo. JSON
	 * or database errors are printed, and the list built so far is still reported as status 1.
	 */
	public static void getHealthFileList(final YHandler handler,  int page_size, int page_index, final String dirID, String uuid) {
		AsyncHttpResponseHandler ahrHandler=new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				List<FileInfo> list=new ArrayList<FileInfo>();
				try {
					JSONArray fileInfoList=new JSONObject(response).getJSONArray("fileList");
                    Dao<File, Integer> fileDao = databaseHelper.getFileDao();
					for(int i=0;i<fileInfoList.length();i++){
						JSONObject item=(JSONObject)fileInfoList.get(i);
						String itemJson=item.toString();
						FileInfo fileInfo=(new Gson()).fromJson(itemJson, FileInfo.class);
						
						if(fileInfo != null && fileInfo.getFileInformation() != null){
						    List<File> resultList = fileDao.queryForEq("file_id", fileInfo.getFileInformation().getID());
						    File file = new File();
						    // Only unseen ids are written, so the stored JSON of a known file is
						    // not refreshed from this reply.
						    if(resultList.size() == 0) {
	                            file.setJson(itemJson);
	                            file.setType(fileInfo.getFileInformation().getFileInfoType());
	                            // expand1 from the file information is kept as the type id.
	                            file.setTypeId(fileInfo.getFileInformation().getExpand1());
	                            file.setName(fileInfo.getNode().getFileName());
	                            file.setFile_id(String.valueOf(fileInfo.getFileInformation().getID()));
	                            file.setUuid(fileInfo.getFileInformation().getUUID());
	                            file.setOnwer_id("");
	                            file.setDirName(dirID);
	                            fileDao.create(file);
	                        } else {
	                            // Carrying isDownload and savePath onto the result lets the screen
	                            // show local availability without a second query.
	                            fileInfo.setDownload(resultList.get(0).isDownload());
	                            fileInfo.setSavePath(resultList.get(0).getSavePath());
	                        }
							list.add(fileInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLException e) {
				    e.printStackTrace();
				}
				// Reached after a caught error as well, so a partial or empty list still arrives
				// with status 1.
				Message msg = handler.getSysHandle().obtainMessage();
				msg.arg1 = handler.getMessageId();
				msg.arg2 = 1;
				msg.obj = list;
				handler.getSysHandle().sendMessage(msg);
			}
			@Override
			public void onFinish() {
			}
			@Override
            public void onFailure(Throwable e) {
    			Message msg = handler.getSysHandle().obtainMessage();
    			msg.arg1 = handler.getMessageId();
    			msg.arg2 = 2;
    			msg.obj = e.toString();
    			handler.getSysHandle().sendMessage(msg);
            }
		};
		handler.setAhrHandler(ahrHandler);
		
		ApiCommander commander = new ApiCommander();
		commander.getHealthFileList(handler.getAhrHandler(), page_size, page_index, dirID, uuid);
	}

	public static void createHealthFileFolder(final YHandler handler,
			String dirName) {
		ApiCommander commander = new ApiCommander();
		commander.createHealthFileFolder(handler.getAhrHandler(), dirName);
	}
	
	/**
	 * 上传崩溃日志
	 * @param crashLog
	 */
    public static void uploadCrashLog(final YHandler handler, String crashLog) {
        ApiCommander commander = new ApiCommander();
        // Pass-through; the crash text is sent as given.
        commander.uploadCrashLog(handler.getAhrHandler(), crashLog);
    }
    
    public static void uploadFeedback(final YHandler handler, String detail, String contact_phone, String contact_information){
    	ApiCommander commander = new ApiCommander();
    	commander.uploadFeedback(handler.getAhrHandler(), detail, contact_phone, contact_information);
    }

    public static void commitConsult(final YHandler handler, String mainSymptom,
            List<String> uploadedFiles, int selectedServiceId, int clinicId) {
        ApiCommander commander = new ApiCommander();
        // The uploaded file references, service id and clinic id are forwarded unchanged.
        commander.commitConsult(handler.getAhrHandler(), mainSymptom, uploadedFiles, selectedServiceId, clinicId);
    }

    public static void getConsultDetail(final YHandler handler, int consultServiceId) {
        ApiCommander commander = new ApiCommander();
        commander.getConsultDetail(handler.getAhrHandler(), consultServiceId);
    }

    public static void getFileListForConsultDetail(final YHandler handler, int userCaseId) {
        ApiCommander commander = new ApiCommander();
        commander.getFileListForConsultDetail(handler.getAhrHandler(), userCaseId);
    }

	public static void openMedicalRecordDirForConsultDetail(final YHandler handler,
			String dirName, int userCaseId) {
		ApiCommander commander = new ApiCommander();
		commander.openMedicalRecordDirForConsultDetail(handler.getAhrHandler(), dirName, userCaseId);
	}

	public static void closeMedicalRecordDirForConsultDetail(final YHandler handler,
			String dirName, int userCaseId) {
		ApiCommander commander = new ApiCommander();
		commander.closeMedicalRecordDirForConsultDetail(handler.getAhrHandler(), dirName, userCaseId);
	}

	public static void changeLoginPwd(final YHandler handler, String currPassword,
			String newPassword) {
		ApiCommander commander = new ApiCommander();
		commander.changeLoginPwd(handler.getAhrHandler(), currPassword, newPassword);
	}
}
