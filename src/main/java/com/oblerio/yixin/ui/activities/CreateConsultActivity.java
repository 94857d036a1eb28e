/*
 * Collects a symptom description plus case images and submits them as a consult request for one
 * clinic service. onCreate reads the service JSON and clinic id from the intent. The add button
 * opens an image-source chooser, and onActivityResult handles codes 101, 102 and 5000: each adds a
 * thumbnail to ll_pics and starts an upload. uploadPictureHandler appends each returned URL to
 * imageList, and the submit button sends whatever imageList holds at that moment, so only uploads
 * that have already succeeded are included; createConsultHandler then closes the spinner and
 * navigates.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.oblerio.sharedPref.ConfigValueTag;
import com.oblerio.sharedPref.SharedPreferencesHelper;
import com.oblerio.yixin.common.utils.DensityUtil;
import com.oblerio.yixin.common.utils.LogUtil;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.ClinicProductWrap;
import com.oblerio.yixin.ui.view.ViewSelectImageDlg;
import com.oblerio.yixin.utils.GalleryMan;
import com.oblerio.yixin.utils.IDlgCancelListener;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixinhealthy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请服务页面
 */
public class CreateConsultActivity extends Activity implements OnClickListener {

	// 发病时间及主要症状
	private EditText et_mainsymptom = null;

	// 图片地址
	private LinearLayout ll_pics = null;

	/**
	 * Add-image button; it is hidden once ll_pics reaches five children, and nothing in this class
	 * shows it again.
	 */
	private ImageView iv_addpic = null;

	private RelativeLayout rl_createConsult = null;

	// 显示申请的医院信息
	private ClinicProductWrap mService;
	/**
	 * Copied from mService in onCreate and sent with the consult.
	 */
	private int serviceId;
	/**
	 * Kept as the raw intent string; it must be a decimal integer, because submission passes it to
	 * Integer.parseInt.
	 */
	private String clinicId;

	// 从拍照设置上传图片
	private File file;

	// 已上传图片的地址列表
	private ArrayList<String> imageList = new ArrayList<String>();

	/**
	 * Created anew on each submit and not cancelable, so it stays up until createConsultHandler
	 * dismisses it.
	 */
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Used only by getBitmap to open the camera image twice.
	 */
	private ContentResolver mContentResolver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_createconsult);

		View header = findViewById(R.id.in_header);

		et_mainsymptom = (EditText) findViewById(R.id.et_mainsymptom);
		ll_pics = (LinearLayout) findViewById(R.id.ll_mypic);
		iv_addpic = (ImageView) findViewById(R.id.iv_addpic);
		rl_createConsult = (RelativeLayout) findViewById(R.id.rl_commit);
		iv_addpic.setOnClickListener(this);
		rl_createConsult.setOnClickListener(this);
		mContentResolver = this.getContentResolver(); 
		
		// 标题栏设置
		TextView tv_left = (TextView) header.findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView tv_center = (TextView) header.findViewById(R.id.tv_center);
		tv_center.setText("申请服务");

		 // The intent must carry JSONObjectString with a clinic service inside, because its
		 // serviceId is read right away.
		 String str = getIntent().getStringExtra("JSONObjectString");
		 
		 Gson jsonResolver = new Gson();
		 mService = jsonResolver.fromJson(str, ClinicProductWrap.class);
		 serviceId = mService.getClinicService().getServiceId();
		 clinicId = getIntent().getStringExtra("clinicId");
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加图片
		case R.id.iv_addpic:

			// 判断目前是否有5个图片了
			if (ll_pics.getChildCount() >= 5) {
				// The count covers every child of ll_pics, including the last child that thumbnail
				// inserts keep at the end.
				ToastUtil.show2Bottom(getApplicationContext(), "最多上传四张病例图片");
				break;
			}
			
			// On Samsung devices a plain list dialog is shown: item 0 starts UseCameraActivity for
			// request 5000 and item 1 opens the gallery for request 101. Every other device uses
			// ViewSelectImageDlg, which onActivityResult hides on codes 101 and 102.
			if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
				
				new AlertDialog.Builder(this)
				.setTitle(R.string.chose_operation)
				.setItems(R.array.picture_opertions,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									if (Build.MANUFACTURER
											.equalsIgnoreCase("samsung")) {
										Intent intent = new Intent(
												CreateConsultActivity.this,
												UseCameraActivity.class);

										// The code 5000 must match the camera branch in
										// onActivityResult, which reads the image_path extra.
										startActivityForResult(intent, 5000);
									}
									break;
								case 1:
									GalleryMan.getInstance()
											.openGallery(
													CreateConsultActivity.this,
													101);
									break;
									default:
										break;
								}
							}
						}).setNegativeButton("取消", null)
				.show();
			} else {
				ViewSelectImageDlg
						.getInstance(CreateConsultActivity.this)
						.setCancelCallback(new IDlgCancelListener() {
							@Override
							public void onCancel(AlertDialog dialog) {
							}
						}).show();
			}

			break;
		case R.id.rl_commit:
			// 点击申请、先获得表单信息、再提交
			String mainSymptom = et_mainsymptom.getText().toString();
			// Only an exactly empty string is rejected, so text made only of spaces still submits.
			if ("".equals(mainSymptom)) {
				ToastUtil.show2Bottom(getApplicationContext(), "请填写发病时间及主要症状");
				break;
			}
			// imageList is sent as it stands now, so an upload that is still running when the user
			// taps submit is not part of this request.
			BusinessLogic.commitConsult(new YHandler(createConsultHandler,
					0), mainSymptom, imageList, serviceId,
					Integer.parseInt(this.clinicId));
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("申请中...");
			mProgressDialog.show();
			break;
		default:
			break;
		}
	}

	final int IMAGE_MAX_SIZE = 1024;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three result branches upload into the same album id, built from the stored UUID plus
		// "_default".
		String albumId_default = SharedPreferencesHelper.getInstance()
				.getStringValue(ConfigValueTag.UUID) + "_default";
		
		if (requestCode == 101) {
			// 隐藏选择图片方式的对话框
			ViewSelectImageDlg.getInstance(CreateConsultActivity.this).hide();
			String path;
			if (resultCode == RESULT_OK) {
				
				ContentResolver cr = getContentResolver();
				Uri uri = data.getData();
				path = ImageUtil.getPhotoPath(cr, uri);
				
				// file always holds the most recently picked image; uploadPictureHandler uses it
				// to name the temp file it deletes.
				file = new File(path);
				try {
					int num = ll_pics.getChildCount();
					// Inserting at count-1 keeps the last existing child at the end; for example,
					// with two children the new thumbnail goes in at index 1.
					ll_pics.addView(getAddedImageView(path, null),
							num - 1, getLayoutParams());

					// 判断目前是否有5个图片了
					if (ll_pics.getChildCount() >= 5) {
						iv_addpic.setVisibility(View.GONE);
					}

					// 上传照片
					BusinessLogic.uploadPicture(new YHandler(uploadPictureHandler,
														0), 
															file, albumId_default, -1, null);
					// If any step above throws, the exception is only printed, and a thumbnail
					// already added stays without a matching URL.
					ToastUtil.show2Bottom(getApplicationContext(),"正在上传图片,请等待...");				
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch(UnsupportedEncodingException e){
					e.printStackTrace();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
			}
		} else if (requestCode == 102) {
			// 隐藏选择图片方式的对话框
			ViewSelectImageDlg.getInstance(CreateConsultActivity.this).hide();
			if (resultCode == RESULT_OK) {
				ContentResolver cr = getContentResolver();
				String imagePath = ViewSelectImageDlg.getInstance(
						CreateConsultActivity.this).getImagePath();
				
				if(imagePath==null)
				{
					ToastUtil.show2Bottom(getApplicationContext(),"发送失败，请重新操作。");
				}else{
					String imageName;
					{
						// Splits the path into folder and file name, for example
						// "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM" and "a.jpg"; a path without a
						// slash is used whole for both.
						int pos = imagePath.lastIndexOf("/");
						String path;
						if (pos >= 0) {
							imageName = imagePath.substring(pos + 1);
							path = imagePath.substring(0, pos);
						} else {
							path = imagePath;
							imageName = imagePath;
						}
						// Registers the captured file through the content resolver, and
						// updateGallery below is given the returned Uri.
						Uri uri = ImageUtil.addImage(cr, imageName, imageName,
								System.currentTimeMillis(), null, 0, path, imageName);

						try {
							int num = ll_pics.getChildCount();
							// 上传图片
							file = new File(imagePath);
							ImageUtil.updateGallery(this, uri);
							ll_pics.addView(getAddedImageView(imagePath, null),
									num - 1, getLayoutParams());

							// 判断目前是否有5个图片了
							if (ll_pics.getChildCount() >= 5) {
								iv_addpic.setVisibility(View.GONE);
							}

							BusinessLogic.uploadPicture(new YHandler(uploadPictureHandler,
																0), 
																	file, albumId_default, -1, null);
							ToastUtil.show2Bottom(getApplicationContext(),"正在上传图片,请等待...");				
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}catch(UnsupportedEncodingException e){
							e.printStackTrace();
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}else if(requestCode == 5000 && resultCode == RESULT_OK && data != null){//拍摄图片的requestcode
			String imagePath = data.getStringExtra("image_path");
			Log.i("123", imagePath);
            int num = ll_pics.getChildCount();
            
            file = new File(imagePath);
            Bitmap b = getBitmap(imagePath);
            // This branch passes no LayoutParams, so unlike the other two branches the thumbnail
            // gets no 8dp right margin.
            ll_pics.addView(getAddedImageView(this.file.getAbsolutePath(), b), num - 1);
            
            ImageUtil.updateGallery(this, getImageUri(imagePath));

            // 判断目前是否有5个图片了
            if (ll_pics.getChildCount() >= 5) {
                iv_addpic.setVisibility(View.GONE);
            }
            
    		//上传照片
			try {
				BusinessLogic.uploadPicture(new YHandler(uploadPictureHandler,
													0), 
														file, albumId_default, -1, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ToastUtil.show2Bottom(getApplicationContext(),"正在上传图片,请等待...");	
		}
	}
	
	
	private Uri getImageUri(String path) {
		return Uri.fromFile(new File(path));
	}
	/**
	 * Decodes an image in two passes so that its longest side stays near IMAGE_MAX_SIZE; it
	 * returns null if the file cannot be opened or read.
	 */
	private Bitmap getBitmap(String imagePath) {
	   Uri uri = getImageUri(imagePath);
	   InputStream in = null;
	   try {
	       in = mContentResolver.openInputStream(uri);
	   
	       //Decode image size
	       BitmapFactory.Options o = new BitmapFactory.Options();
	       // The first pass reads only the dimensions; the stream it consumes is then closed and
	       // reopened for the real decode.
	       o.inJustDecodeBounds = true;
	   
	       BitmapFactory.decodeStream(in, null, o);
	       in.close();
	   
	   
           int scale = 1;
           if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
            // Picks the power of two nearest to longest side / 1024. For a 3000x4000 image,
            // log(1024/4000)/log(0.5) ≈ 1.97 rounds to 2, so scale = 4 and the result is about
            // 750x1000. Images with both sides at or under 1024 keep scale 1.
            scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
               (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
           }
           BitmapFactory.Options o2 = new BitmapFactory.Options();
           o2.inSampleSize = scale;
           in = mContentResolver.openInputStream(uri);
           Bitmap b = BitmapFactory.decodeStream(in, null, o2);
           in.close();
           
           return b;
       } catch (FileNotFoundException e) {
       LogUtil.e("CreatePeerConsultActivity", "file " + imagePath + " not found");
       } catch (IOException e) {
           LogUtil.e("CreatePeerConsultActivity", "file " + imagePath + " not found");
       }
       return null;
	}

	/**
	 * 获取显示已添加图片的视图
	 */
	private View getAddedImageView(final String path, Bitmap b) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.view_add_picture_image, null);

		ImageView iv = (ImageView) view.findViewById(R.id.view_add_picture_iv);
		
		//设置图片
		if (b!=null) {
			iv.setImageBitmap(b);
		} else {
			// Used when no pre-decoded bitmap is given. BitmapFactory rounds an inSampleSize of 10
			// down to a power of two, so each side is shrunk by 8.
			final BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
			bitmapFactoryOptions.inSampleSize = 10;
			iv.setImageBitmap(BitmapFactory.decodeFile(path,
					bitmapFactoryOptions));
		}
		// 前去详情界面
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 大分辨率加载
				Intent intent = new Intent(CreateConsultActivity.this,
						ImageViewActivity.class);
				intent.putExtra("path_str", "file://" + path);
				startActivity(intent);

			}
		});

		return view;
	}

	private LinearLayout.LayoutParams getLayoutParams() {
		LinearLayout.LayoutParams tempLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 8dp right margin is converted to pixels for the current screen density.
		tempLP.rightMargin = DensityUtil.dip2px(getApplicationContext(), 8);
		return tempLP;
	}

	private Handler createConsultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The spinner is dismissed before the reply is parsed, so it closes even when parsing
			// fails.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// arg2 set to 1 carries a JSON string in obj; 2 shows a network error; any other value
			// does nothing.
			int reqStatus = msg.arg2;
			if (reqStatus == 1) {
				String rsp = (String) msg.obj;

				try {
					JSONObject json = new JSONObject(rsp);
					int resultCode = json.getInt("resultCode");
					// resultCode -1 shows the server message and then falls through to finish();
					// any code other than -1 or 0 finishes without a message.
					if (resultCode == -1) {
						String resultMessage = json.getString("resultMessage");
						ToastUtil.show2Bottom(getApplicationContext(),
								resultMessage);
					} else if (resultCode == 0) {
						ToastUtil.show2Bottom(getApplicationContext(), "创建成功");

						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(CreateConsultActivity.this,
								HomeActivity.class);
						// Returns before the finish() call below, so this branch leaves the
						// activity to the NEW_TASK | CLEAR_TOP flags.
						intent.putExtra("index", 4);
						startActivity(intent);

						return;
					}
					CreateConsultActivity.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.network_error);
			}
		}

	};

	/**
	 * Bound to the looper of the thread that builds the activity, so its replies run on that
	 * thread.
	 */
	private Handler uploadPictureHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			int reqStatus = msg.arg2;
			if (reqStatus == 1) {
				String rsp = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(rsp);
					int resultCode = json.getInt("resultCode");

					if (resultCode == 0) {
						ToastUtil.show2Bottom(getApplicationContext(),
								"图片上传成功");
						// optString gives an empty string when imageUrl is missing, and that empty
						// string is still added to the list.
						String imageUrl = json.optString("imageUrl");// 获取图片地址
						imageList.add(imageUrl);
						
						//删除临时文件
						File tempfile = new File("temp"+file.getName());
						if(tempfile.isFile() && tempfile.exists()){
							tempfile.delete();
						}
						
					} else {
						// On a failed upload the thumbnail stays in ll_pics, but no URL is added
						// for it.
						String resultMessage = json.getString("resultMessage");
						ToastUtil.show2Bottom(getApplicationContext(),
								resultMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (reqStatus == 2) {
				ToastUtil.show2Bottom(getApplicationContext(),
						R.string.network_error);
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Confirmation is asked when the trimmed text is not empty or at least one upload has
		// succeeded; thumbnails whose upload failed do not count.
		if (!"".equals(et_mainsymptom.getText().toString().trim())
				|| (imageList != null && imageList.size() > 0)) {
			new AlertDialog.Builder(this)
					.setTitle("取消此次申请?")
					.setPositiveButton(R.string.confirm_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setNegativeButton(R.string.text_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (dialog != null) {
										dialog.dismiss();
									}
								}
							}).show();
		} else {
			super.onBackPressed();

		}
	}
}
