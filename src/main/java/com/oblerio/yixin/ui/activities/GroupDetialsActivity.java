/*
 * Shows one group's details, taken from a serialized WrapGroupInfo in the "group_info" extra, and
 * offers join, quit, chat, posting, member list and photo upload actions depending on the user's
 * role string. onCreate builds the title bar, image options, header and then a five-page tab
 * pager. Join, apply and quit requests go through GroupManager and reply to groupHandler; photo
 * uploads go through BusinessLogic and reply to uploadPictureHandler. During an upload,
 * progressListener stores the byte count in a volatile field that UpdateThread polls to drive the
 * circular progress bar, until uploadPictureHandler clears isUploading.
 */
package com.oblerio.yixin.ui.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.ProgressListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.viewpagerindicator.TabPageIndicator;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.GroupManager;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.YixinHealthyApplication;
import com.oblerio.yixin.core.model.ChatRoomInfo;
import com.oblerio.yixin.core.model.WrapGroupInfo;
import com.oblerio.yixin.ui.fragment.GroupActivityFragment;
import com.oblerio.yixin.ui.fragment.GroupAlbumFragment;
import com.oblerio.yixin.ui.fragment.GroupArticleFragment;
import com.oblerio.yixin.ui.fragment.GroupExpertFragment;
import com.oblerio.yixin.ui.fragment.GroupLatestFragment;
import com.oblerio.yixin.ui.view.CircleProgressBar;
import com.oblerio.yixin.ui.view.ViewSelectImageDlg;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.DialogBuilder;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixin.utils.ResourceUtils;
import com.oblerio.yixin.utils.StorageUtil;
import com.oblerio.yixin.utils.RoundCornerUtils;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import java.io.File;

import org.json.JSONObject;

public class GroupDetialsActivity extends FragmentActivity implements
		View.OnClickListener, ProgressBarListener {

	/**
	 * Set from the intent extra in initGroupInfo and sent with every request and page this screen
	 * creates.
	 */
	private String groupId;
	/**
	 * Compared against "visitor", "civilian", "creator" and "manager" to decide which actions the
	 * user may take.
	 */
	private String userRole;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private GroupManager groupManager;

	/**
	 * The array length is also the adapter's page count, so the order here must match the cases in
	 * getItem.
	 */
	private final String[] TITLES = { "动态", "相册", "活动", "专家", "文章" };
	private ViewPager mPager;
	private TabPageIndicator mIndicator;

	private static final String TAG = "GroupDetialsActivity";

	public static final int REQ_CODE_PICK_PHOTO = 101;
	public static final int REQ_CODE_TAKE_PHOTO = 102;
	public static final int REQUEST_CODE_ADD_FEED = 1;

	private ProgressBar mProgressBar;
	/**
	 * Filled in from outside through setChatRoomInfo; the chat button reads its channel id, member
	 * number, name and creator.
	 */
	private ChatRoomInfo chatRoomInfo;

	/**
	 * Byte size of the file being uploaded, the divisor of the progress percentage; volatile
	 * because UpdateThread reads it off the UI thread.
	 */
	private volatile long uploadSize;
	private CircleProgressBar uploadProgressBar;
	/**
	 * Set on the UI thread when an upload starts and cleared by uploadPictureHandler, which ends
	 * UpdateThread's loop.
	 */
	private volatile boolean isUploading;
	/**
	 * Bytes sent so far, written by progressListener and read by UpdateThread.
	 */
	private volatile long tranferred;

	/**
	 * Only stores the count; the bar is updated by UpdateThread polling this value, not from this
	 * callback.
	 */
	ProgressListener progressListener = new ProgressListener() {
		@Override
		public void transferred(long num) {
			try {
				tranferred = num;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GroupDetialsActivity.this
				.setContentView(R.layout.activity_group_details);

		uploadProgressBar = (CircleProgressBar) this.findViewById(R.id.pb_large);

		groupManager = new GroupManager();

		initTitleBar();
		// Runs before initGroupInfo because the header icon is loaded with the options built here,
		// and initGroupInfo runs before initTabBar so groupId and userRole are set when pages are
		// created.
		initImageCache();
		initGroupInfo();
		initTabBar();
	}

	/**
	 * initGroupInfo reads the group back under the same "group_info" key, so both keys must stay
	 * in sync.
	 */
	public static void actionStart(Context context, WrapGroupInfo data) {
		Intent intent = new Intent(context, GroupDetialsActivity.class);
		intent.putExtra("group_info", data);
		context.startActivity(intent);
	}

	public String getGroupId() {
		return groupId;
	}

	/**
	 * Has to be called before the chat button is pressed, because onClick reads this object to
	 * fill the chat intent.
	 */
	public void setChatRoomInfo(ChatRoomInfo chatRoomInfo) {
		this.chatRoomInfo = chatRoomInfo;
	}

	/**
	 * mProgressBar exists only after initTitleBar has run in onCreate.
	 */
	@Override
	public void setProgressBarVisible(int visible) {
		mProgressBar.setVisibility(visible);
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.center_tv);
		title.setText(R.string.group_details_title);

		mProgressBar = (ProgressBar) findViewById(R.id.loading_progressBar);

		View btnBack = findViewById(R.id.left_tv);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initImageCache() {
		// The same rounded default head image is shown while loading, for an empty URI and when
		// loading fails.
		Drawable defaultImage = RoundCornerUtils.getRoundCornerDrawable(this,
				R.drawable.default_head_image, 2.1311652E09F);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	}

	private void initTabBar() {
		mPager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		// FragmentPagerAdapter calls getItem only when it has no cached fragment for a position,
		// so groupId and userRole are read at that moment.
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(fm) {

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}

			@Override
			public Fragment getItem(int position) {
				Fragment result = null;
				switch (position) {
				case 0:
					// Positions 0 to 4 follow the order of TITLES; any other position yields null.
					result = new GroupLatestFragment(groupId);
					break;
				case 1:
					result = new GroupAlbumFragment(2, groupId, userRole);
					break;
				case 2:
					result = new GroupActivityFragment();
					break;
				case 3:
					result = new GroupExpertFragment(groupId);
					break;
				case 4:
					result = new GroupArticleFragment();
					break;
				default:
					break;
				}
				return result;
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}
		};
		mPager.setAdapter(adapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void initGroupInfo() {
		ImageView groupIcon = (ImageView) findViewById(R.id.group_icon);
		TextView groupName = (TextView) findViewById(R.id.group_name);
		TextView action = (TextView) findViewById(R.id.group_action);
		TextView memberCount = (TextView) findViewById(R.id.member_count);
		TextView photoCout = (TextView) findViewById(R.id.photo_count);
		TextView activityCount = (TextView) findViewById(R.id.activity_count);
		TextView expertCount = (TextView) findViewById(R.id.expert_count);
		TextView createTime = (TextView) findViewById(R.id.create_time);
		TextView groupInfo = (TextView) findViewById(R.id.group_info);

		// Requires the extra set by actionStart; groupId, userRole and the whole header come from
		// this object.
		final WrapGroupInfo data = (WrapGroupInfo) getIntent()
				.getSerializableExtra("group_info");

		groupId = data.getGroupId();
		userRole = data.getUserRole();

		mImageLoader.displayImage(data.getGroupIcon(), groupIcon, options,
				animateFirstListener);
		groupName.setText(data.getGroupName());
		// Visitors get a join action, civilians a quit action, and any other role only sees its
		// role name with no click handler.
		if (userRole.equals("visitor")) {
			action.setText(R.string.join_group);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String groupPrivacy = data.getGroupPrivacy();
					String joinType = data.getGroupJoinType();

					String uuid = YixinHealthyApplication.getAppContext()
							.getUserGeneral().getUUID();

					// Open privacy with open join type joins at once (tag 1); open privacy with
					// "apply" asks for a message first (tag 2); every other combination only shows
					// a toast.
					if (groupPrivacy.equals("open")
							&& joinType.equals("open")) {
						groupManager.joinPublicGroup(new YHandler(
								groupHandler, 1),
								groupId, uuid);
					} else if (groupPrivacy
							.equals("open")
							&& joinType
									.equals("apply")) {
						showJoinGroupDialog(groupPrivacy);
					} else {
						ToastUtil.show2Bottom(getApplicationContext(),
								R.string.join_group_friend_invite);
					}
				}
			});
		} else if (userRole.equals("civilian")) {
			action.setText(R.string.quit_group);
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showQuitGroupDialog(groupId, userRole);
				}
			});
		} else {
			action.setText(ResourceUtils.getRoleName(data.getUserRole()));
		}
		memberCount.setText(String.valueOf(data.getGroupMemberCount()));
		photoCout.setText(String.valueOf(data.getGroupPhotoCount()));
		activityCount.setText(String.valueOf(data.getGroupEventCount()));
		expertCount.setText(String.valueOf(data.getGroupDoctorCount()));
		createTime.setText("创建于" + data.getGroupCreateTime());
		groupInfo.setText(data.getGroupDesc());

		Button btnChat = (Button) findViewById(R.id.btn_group_chat);
		Button btnWrite = (Button) findViewById(R.id.btn_write_latest);
		Button btnUpload = (Button) findViewById(R.id.btn_upload_photo);
		Button btnMember = (Button) findViewById(R.id.btn_view_memeber);

		// All four buttons share this activity's onClick, which dispatches on the view id.
		btnChat.setOnClickListener(this);
		btnWrite.setOnClickListener(this);
		btnUpload.setOnClickListener(this);
		btnMember.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_group_chat:
			// Visitors are refused chat, posting and the member list with the same toast, while
			// photo upload is limited to creators and managers.
			if (userRole.equals("visitor")) {
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.no_permission_view_member);
			} else {
				Intent intent = new Intent(this, ChatRoomActivity.class);
				intent.putExtra("channelId", chatRoomInfo.getChannelId());
				intent.putExtra("memberNumber", chatRoomInfo.getMemberNumber());
				intent.putExtra("chatRoomName", chatRoomInfo.getName());
				intent.putExtra("creatorId", chatRoomInfo.getCreatorId());
				intent.putExtra("ChatType", 1);
				startActivity(intent);
			}
			break;
		case R.id.btn_write_latest:
			if (userRole.equals("visitor")) {
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.no_permission_view_member);
			} else {
				AddFeedInLatestActivity.actionStart(this, groupId);
			}
			break;
		case R.id.btn_upload_photo:
			if (userRole.equals("creator")
					|| userRole.equals("manager")) {
				showSelectImageDlg();
			} else {
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.upload_photo_no_permision);
			}
			break;
		case R.id.btn_view_memeber:
			if (userRole.equals("visitor")) {
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.no_permission_view_member);
			} else {
				GroupMemberListActivity.actionStart(this, groupId);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_PICK_PHOTO:
			// When the picker returns no intent nothing happens, not even hiding the dialog;
			// otherwise the dialog is hidden and, on RESULT_OK, the content URI is resolved to a
			// file path.
			if (null != data) {
				ViewSelectImageDlg.getInstance(this).hide();
				if (resultCode == RESULT_OK) {
					ContentResolver cr = getContentResolver();
					Uri uri = data.getData();
					String path = ImageUtil.getPhotoPath(cr, uri);
					ImageView iv = new ImageView(this);
					BitmapFactory.Options option = new BitmapFactory.Options();
					// The file is decoded at a reduced size before extractThumbnail crops it to
					// 100x100, which keeps large photos from being decoded at full size.
					option.inSampleSize = 10;
					File file = new File(path);
					Bitmap thumb = ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(file.getAbsolutePath(),
									option), 100, 100);
					iv.setImageBitmap(thumb);
					try {
						// The upload file is named from the group id, e.g. group "g7" gives
						// "g7_default"; the returned temp file is what gets measured for
						// uploadSize.
						File tempfile = BusinessLogic.uploadGroupPicture(
								new YHandler(uploadPictureHandler, 0),
								file, groupId + "_default", groupId,
								progressListener);
						// If no temp file is there, uploadSize keeps whatever value it held
						// before.
						if (tempfile.isFile() && tempfile.exists()) {
							uploadSize = StorageUtil.getFileSizes(tempfile);
						}
						ToastUtil.show2Bottom(getApplicationContext(),
								R.string.uploading_picture_wait);
						// Upload state is set up before UpdateThread starts, and tranferred is
						// reset so polling starts from the new upload's count.
						isUploading = true;
						uploadProgressBar.setProgress(0);
						uploadProgressBar
								.setVisibility(ProgressBar.VISIBLE);
						tranferred = 0;
						new UpdateThread().start();
					} catch (Exception e) {
						// Any exception from starting the upload is only logged, and the lines
						// above it that show the bar are skipped.
						Log.e(TAG, e.getMessage());
					}
				}
			}
			break;
		case REQ_CODE_TAKE_PHOTO:

			// Unlike the pick branch, the dialog is hidden for every result, including a cancelled
			// capture.
			ViewSelectImageDlg.getInstance(this).hide();

			if (resultCode == RESULT_OK) {
				ContentResolver cr = getContentResolver();

				// The capture path is kept by the dialog instance; null is reported with the
				// send-failed toast and nothing is uploaded.
				String imagePath = ViewSelectImageDlg.getInstance(this)
						.getImagePath();
				if (imagePath == null) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.send_failed);
					break;
				}
				String imageName;
				String directory;
				// Splits at the last slash: "/sdcard/DCIM/a.jpg" gives name "a.jpg" and directory
				// "/sdcard/DCIM"; a path with no slash is used as both.
				int pos = imagePath.lastIndexOf("/");
				if (pos >= 0) {
					imageName = imagePath.substring(pos + 1);
					directory = imagePath.substring(0, pos);
				} else {
					imageName = directory = imagePath;
				}

				// Registers the captured photo through the content resolver; the returned URI is
				// passed to updateGallery below.
				Uri uri = ImageUtil.addImage(cr, imageName, imageName,
						System.currentTimeMillis(),
						null, 0, directory, imageName);

				ImageView iv = new ImageView(this);
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = 10;
				File file = new File(imagePath);
				Bitmap thumb = ThumbnailUtils.extractThumbnail(
						BitmapFactory.decodeFile(file.getAbsolutePath(),
								option), 100, 100);
				iv.setImageBitmap(thumb);
				ImageUtil.updateGallery(this, uri);
				// Same upload and progress sequence as the pick branch.
				try {
					File tempfile = BusinessLogic.uploadGroupPicture(
							new YHandler(uploadPictureHandler, 0),
							file, groupId + "_default", groupId,
							progressListener);

					if (tempfile.isFile() && tempfile.exists()) {
						uploadSize = StorageUtil.getFileSizes(tempfile);
					}

					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.uploading_picture_wait);
					isUploading = true;
					uploadProgressBar.setProgress(0);
					uploadProgressBar.setVisibility(ProgressBar.VISIBLE);
					tranferred = 0;
					new UpdateThread().start();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * On confirm, sends the quit request with tag 3 and the role passed in, which groupHandler
	 * answers.
	 */
	private void showQuitGroupDialog(final String groupId,
			final String groupRoleType) {
		AlertDialog dialog = DialogBuilder
				.buildInputDialog(this, R.string.sure_text,
						R.string.quit_group_tip, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								groupManager
										.quitGroup(
												new YHandler(
														groupHandler,
														3),
												groupId, groupRoleType);
							}
						});
		dialog.show();
	}

	/**
	 * Whatever is typed in editText is sent as the join application message with tag 2.
	 */
	private void showJoinGroupDialog(String groupPrivacy) {
		final EditText editText = new EditText(this);
		editText.setFocusable(true);
		AlertDialog alertDialog = DialogBuilder.buildInputDialog(this, 
				R.string.title_dialog_join_group,
				editText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String reqContent = editText.getText().toString();
						groupManager.joinApplyGroup(new YHandler(groupHandler,
								2),
								groupId, reqContent);
					}
				});
		alertDialog.show();
	}

	private void showSelectImageDlg() {
		ViewSelectImageDlg.getInstance(this).show();
	}

	/**
	 * The switch on arg1 uses the same numbers 1, 2 and 3 that the join, apply and quit requests
	 * pass to YHandler; arg2 of 1 means a JSON reply in obj, 2 a network error.
	 */
	private Handler groupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				int messageId = msg.arg1;
				int reqStatus = msg.arg2;
				if (reqStatus == 1) {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					int resultCode = jsonObject.getInt("resultCode");
					String resultMesage = jsonObject.getString("resultMessage");
					switch (messageId) {
					case 1:
						if (resultCode == 0) {
							ToastUtil.show2Bottom(getApplicationContext(),
									R.string.join_group_success);
						} else {
							ToastUtil.show2Bottom(getApplicationContext(),
									resultMesage);
						}
						break;
					case 2:
						if (resultCode == 0) {
							ToastUtil.show2Bottom(getApplicationContext(),
									R.string.join_group_req_send);
						} else {
							ToastUtil.show2Bottom(getApplicationContext(),
									resultMesage);
						}
						break;
					case 3:
						if (resultCode == 0) {
							ToastUtil.show2Bottom(getApplicationContext(),
									R.string.quit_group_success);
						} else {
							ToastUtil.show2Bottom(getApplicationContext(),
									resultMesage);
						}
						break;
					}
					// After any status-1 reply, success or not, the activity closes; after a
					// network error it stays open.
					finish();
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				// JSON parse errors and missing keys end up here and are only logged.
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};

	/**
	 * Created during construction on the main thread, so it runs on the main looper and may touch
	 * views.
	 */
	private Handler uploadPictureHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				int reqStatus = msg.arg2;
				// Cleared and hidden for every reply, network error included, before parsing, so
				// UpdateThread stops even if the JSON below throws.
				isUploading = false;
				uploadProgressBar.setVisibility(View.GONE);
				if (reqStatus == 1) {
					String rsp = (String) msg.obj;
					JSONObject json = new JSONObject(rsp);
					int resultCode = json.getInt("resultCode");
					if (resultCode == 0) {
						ToastUtil.show2Bottom(getApplicationContext(),
								R.string.upload_picture_success);
					} else {
						String resultMessage = json
								.getString("resultMessage");
						ToastUtil.show2Bottom(getApplicationContext(),
								resultMessage);
					}
				} else if (reqStatus == 2) {
					ToastUtil.show2Bottom(getApplicationContext(),
							R.string.network_error);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	};

	// Polls the transferred byte count and updates the upload progress bar
	class UpdateThread extends Thread {

		@Override
		public void run() {
			while (isUploading) {
				// Scaled to 90 rather than 100: 2000 of 4000 bytes gives 90.0 * 2000 / 4000 = 45,
				// and a finished transfer gives 90.
				final int percent = (int) (90.0 * tranferred / uploadSize % 101.0);

				// setProgress has to run on the UI thread; percent is final so each posted
				// runnable keeps this iteration's value.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploadProgressBar
								.setProgress(percent);
					}
				});

				try {
					// The loop ends once the count equals the file size or isUploading is cleared;
					// otherwise it polls every 300 ms.
					if (tranferred == uploadSize) {
						break;
					}
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Log.e(TAG,
							e.getMessage());
				}

			}

		}
	}
}
