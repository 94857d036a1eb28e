/*
 * Shows a pull-to-refresh list of photo albums, either the current user's (no "uuid" extra) or
 * another user's, with a hint when the list is empty. Requests go through BusinessLogic, and their
 * replies land in getAlbumHandler, which refills mDataList in place so that the adapter built on
 * that same list redraws. Tapping an album opens its gallery; a long press offers deletion, and a
 * successful delete reply in deleteHandler triggers a reload. Returning from the new-album screen
 * with RESULT_OK also reloads.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.WrapAlbumDetail;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixinhealthy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumListActivity extends Activity {

	private PullToRefreshListView mListView;

	private TextView tv_hint;

	private AlbumAdapter mAlbumAdapter;
	/**
	 * Backing list handed to AlbumAdapter; the ArrayAdapter keeps a reference to this exact list.
	 */
	private List<WrapAlbumDetail> mDataList = new ArrayList<WrapAlbumDetail>();

	/**
	 * Null means the user's own albums: the new-album action is shown, long-press deletion is
	 * always allowed, and getAlbumList is used instead of getUserAlbumList.
	 */
	private String uuid = null;
	/**
	 * Forwarded to the gallery; for another user's albums it also decides whether long-press
	 * deletion is offered.
	 */
	private boolean canEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album);
		
		uuid = getIntent().getStringExtra("uuid");
		canEdit = getIntent().getBooleanExtra("canEdit", false);

		View header = findViewById(R.id.in_header);
		TextView tv_left = (TextView) header.findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		tv_left.setText(getResources()
				.getString(R.string.text_return));
		TextView tv_center = (TextView) header.findViewById(R.id.tv_center);
		tv_center.setText(getResources().getString(
				R.string.title_activity_album_list));

		TextView tv_right = (TextView) header.findViewById(R.id.tv_right);
		// Only the own-album view gets the new-album action; otherwise tv_right gets no text or
		// listener here.
		if (uuid == null) {
			tv_right.setText(getResources().getString(
					R.string.text_new));
			tv_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AlbumListActivity.this,
							AlbumNewActivity.class);
					// onActivityResult does not check request code 0; any RESULT_OK return reloads
					// the list.
					startActivityForResult(intent, 0);
				}
			});
		}

		tv_hint = (TextView) findViewById(R.id.tv_hint);

		mListView = (PullToRefreshListView) findViewById(R.id.lv_content);

		mAlbumAdapter = new AlbumAdapter(this, 0, mDataList);
		mListView.setAdapter(mAlbumAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AlbumListActivity.this,
						PhotoGalleryActivity.class);
				WrapAlbumDetail item = (WrapAlbumDetail) parent
						.getItemAtPosition(position);
				intent.putExtra("albumId", item.getAlbumId());
				intent.putExtra("canEdit", canEdit);
				startActivity(intent);
			}
		});

		// The long-press listener goes on the inner list view; returning false when editing is not
		// allowed lets the press pass without a dialog.
		mListView.getRefreshableView().setOnItemLongClickListener(
				new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						if (uuid != null && !canEdit) {
							return false;
						}
						WrapAlbumDetail item = (WrapAlbumDetail) parent.getItemAtPosition(position);
						final String albumId = item.getAlbumId();
						// albumId is captured as final so the dialog callback can use it after the
						// long press returns; the delete reply goes to deleteHandler.
						new AlertDialog.Builder(AlbumListActivity.this)
							.setTitle(R.string.chose_operation)
							.setItems(R.array.album_opertions, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The 'which' argument contains the index position
									// of the selected item
									// 只执行删除操作
									BusinessLogic.deleteAlbum(new YHandler(deleteHandler, 0), albumId);
								}
							}).show();
						return true;
					}
				});

		// Initial load; the same choice between getAlbumList and getUserAlbumList is repeated in
		// onActivityResult and deleteHandler.
		if (uuid == null) {
			BusinessLogic.getAlbumList(new YHandler(getAlbumHandler, 0));
		} else {
			BusinessLogic.getUserAlbumList(new YHandler(getAlbumHandler, 0), uuid);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code reloads on RESULT_OK; a canceled return leaves the list as it is.
		if (resultCode == RESULT_OK) {
			if (uuid == null) {
				BusinessLogic.getAlbumList(new YHandler(getAlbumHandler, 0));
			} else {
				BusinessLogic.getUserAlbumList(new YHandler(getAlbumHandler, 0), uuid);
			}
		}
	}

	/**
	 * Bound to the looper of the thread that creates the activity, so replies run where the views
	 * may be touched; arg2 1 means a reply body in obj, 2 a network failure.
	 */
	private Handler getAlbumHandler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message msg) {
					try {
						int reqStatus = msg.arg2;
						if (reqStatus == 1) {
							String rsp = (String) msg.obj;
							try {
								JSONObject jsonObject = new JSONObject(rsp);
								int resultCode = jsonObject.getInt("resultCode");
								// resultCode 0 is success; any other value shows the server's
								// resultMessage and keeps the current list.
								if (resultCode == 0) {
									List<WrapAlbumDetail> tempList = new ArrayList<WrapAlbumDetail>();
									if (jsonObject.has("albumList")) {
										tempList = new Gson()
												.fromJson(
														jsonObject.getString("albumList"),
														new TypeToken<List<WrapAlbumDetail>>() {
														}.getType());
									}
									// A reply without an albumList key counts as an empty list.
									if (tempList.size() == 0) {
										tv_hint.setVisibility(View.VISIBLE);
									} else {
										tv_hint.setVisibility(View.GONE);
									}

									// Refills in place instead of assigning a new list, so the
									// adapter sees the new rows after notifyDataSetChanged.
									mDataList.clear();
									mDataList.addAll(tempList);
									mAlbumAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.show2Bottom(
                                            getApplicationContext(),
                                            jsonObject
                                                    .getString("resultMessage"));
                                }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (reqStatus == 2) {
							ToastUtil.show2Bottom(getApplicationContext(),
									R.string.network_error);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};
			
			/**
			 * Handles the delete reply the same way: on resultCode 0 it toasts and requests a
			 * fresh list, whose reply goes to getAlbumHandler, so the deleted row stays on screen
			 * until that reply arrives.
			 */
			private Handler deleteHandler = new Handler(Looper.myLooper()) {
				@Override
				public void handleMessage(Message msg) {
					try {
						int reqStatus = msg.arg2;
						if (reqStatus == 1) {
							String rsp = (String) msg.obj;
							try {
								JSONObject jsonObject = new JSONObject(rsp);
								int resultCode = jsonObject.getInt("resultCode");
								if (resultCode == 0) {
									ToastUtil.show2Bottom(getApplicationContext(), "删除相册成功");
									
									if (uuid == null) {
										BusinessLogic.getAlbumList(new YHandler(getAlbumHandler, 0));
									} else {
										BusinessLogic.getUserAlbumList(new YHandler(getAlbumHandler, 0), uuid);
									}
                                } else {
                                    ToastUtil.show2Bottom(
                                            getApplicationContext(),
                                            jsonObject
                                                    .getString("resultMessage"));
                                }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (reqStatus == 2) {
							ToastUtil.show2Bottom(getApplicationContext(),
									R.string.network_error);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			};

	/**
	 * Row adapter for albums; the resource id 0 passed to the ArrayAdapter constructor goes unused
	 * because getView inflates its own layout.
	 */
	private class AlbumAdapter extends ArrayAdapter<WrapAlbumDetail> {

		private ImageLoader mImageLoader = ImageLoader.getInstance();

		private DisplayImageOptions options;

		public AlbumAdapter(Context context, int textViewResourceId,
				List<WrapAlbumDetail> objects) {
			super(context, textViewResourceId, objects);

			Drawable defaultImage = AlbumListActivity.this.getResources().getDrawable(R.drawable.image_holder_120);
            // One placeholder image is shown while loading, for an empty URL and on failure;
            // images are cached in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultImage)
                    .showImageForEmptyUri(defaultImage)
                    .showImageOnFail(defaultImage)
                    .cacheInMemory(true).cacheOnDisc(true).build();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumHolder holder = null;
			// Recycled rows reuse the AlbumHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.listview_item_album, null);
				holder = new AlbumHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (AlbumHolder) convertView.getTag();
			}
			WrapAlbumDetail item = getItem(position);
			holder.populateFrom(item);

			// Alternates backgrounds by position: 0, 2, 4 white and 1, 3 gray; set on every bind
			// because recycled rows keep their old color.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getContext().getResources()
						.getColor(R.color.listview_bg_white));
			} else {
				convertView.setBackgroundColor(getContext().getResources()
						.getColor(R.color.listview_bg_gray));
			}
			return convertView;
		}

		class AlbumHolder {
			private ImageView iv_image = null;
			private TextView tv_name = null;
			private TextView tv_number = null;
			private TextView tv_secret = null;

			AlbumHolder(View row) {
				iv_image = (ImageView) row.findViewById(R.id.iv_image);
				tv_name = (TextView) row.findViewById(R.id.tv_name);
				tv_number = (TextView) row.findViewById(R.id.tv_number);
				tv_secret = (TextView) row.findViewById(R.id.tv_secret);
			}

			void populateFrom(WrapAlbumDetail item) {
				mImageLoader.displayImage(item.getCoverImageUrl(),
						iv_image, options,
						new AnimateFirstDisplayListener());
				tv_name.setText(item.getAlbumName());
				// Image count shown in parentheses, e.g. 12 images gives "(12)".
				tv_number.setText("(" + String.valueOf(item.getImagesCount())
						+ ")");
				// Only an access type of exactly "PUBLIC" shows 公开; any other value shows 私密.
				tv_secret.setText(item.getAccessType().equals("PUBLIC") ? "公开" : "私密");
			}
		}
	}
}
