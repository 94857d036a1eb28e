/*
 * Shows one doctor article that arrives as JSON in the intent: its title, its HTML body in a
 * WebView, its tag keywords, its creation date, and the author's name and rounded avatar. The
 * header offers a back button that returns RESULT_CANCELED and a share button that builds a public
 * article URL from the article ID. Tapping the name or the avatar calls forwardDoctorClinic, which
 * fetches the doctor record by id and opens DoctorRoomActivity with it.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblerio.yixin.common.manager.SharedSdkManager;
import com.oblerio.yixin.core.HttpResponseHandler;
import com.oblerio.yixin.core.http.YixinClient;
import com.oblerio.yixin.core.model.ArticleTagsInfo;
import com.oblerio.yixin.core.model.DoctorArticleInfo;
import com.oblerio.yixin.core.model.DoctorClinicInfo;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.log.LogUtil;
import com.oblerio.yixinhealthy.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档详情界面
 */
public class DoctorDocumentActivity extends Activity {
    private static final String TAG = "DoctorDocumentActivity";
	private TextView tv_title ,tv_keywords, tv_time , tv_name;
	
    /**
     * 加载网页内容用
     */
    private WebView wv_content;

	private ImageView iv_image;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private DoctorArticleInfo mDoctorArticleInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_doctor_document);

		// The extra is read as a Serializable and cast to String. It must be Gson-parsable into
		// DoctorArticleInfo, and its create time must be present because the date line calls
		// getTime() on it.
		String str = (String) getIntent().getSerializableExtra("DoctorArticleInfoJsonStr");

		mDoctorArticleInfo = new Gson().fromJson(str, DoctorArticleInfo.class);

		View header = findViewById(R.id.in_header);

		// 标题栏设置
		TextView tv_left = (TextView) header.findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});

		TextView tv_center = (TextView) header.findViewById(R.id.tv_center);
		tv_center.setText(getString(R.string.title_activity_yuge_news_detail));

		TextView tv_right = (TextView) header.findViewById(R.id.tv_right);
		tv_right.setText("分享");
		tv_right.setTextSize(20);
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = mDoctorArticleInfo.getTitle();
				// The share link uses only the article ID; the title and image URL are passed to
				// the share dialog unchanged.
				String url = String.format(
						"http://www.health-portal.example/article/d/%s.htm",
						String.valueOf(mDoctorArticleInfo.getID()));
				String imageUrl = mDoctorArticleInfo.getShowImageUrl();
				 SharedSdkManager.showShare(DoctorDocumentActivity.this, title, url, imageUrl);
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		wv_content = (WebView) findViewById(R.id.wv_content);
		tv_keywords = (TextView) findViewById(R.id.tv_keywords);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		tv_name  = (TextView) findViewById(R.id.tv_doctor_name);

        // One placeholder serves for loading, for an empty URI and for a failed load.
        Drawable defaultImagePic = getResources().getDrawable(R.drawable.image_holder);

        this.options = new DisplayImageOptions.Builder()
         .showImageOnLoading(defaultImagePic)  // 默认图片 防止红叉。
         .showImageForEmptyUri(defaultImagePic) //设置为空的图片
         .showImageOnFail(defaultImagePic)//当加载失败时的图片
         .cacheInMemory(true)  //使用内存缓存
         .cacheOnDisc(true)  //使用磁盘缓存
         .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.doctor_document_activity_image_width)))//加入圆角
         .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
         .build();

        tv_title.setText(mDoctorArticleInfo.getTitle());

        final WebSettings webSettings = wv_content.getSettings(); //得到应用程序webview的设置
        // UTF-8 is set both as the default encoding and as the encoding passed to loadDataWithBaseURL, so
        // the article text is read as UTF-8.
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 禁用缩放
        webSettings.setSupportZoom(false);
        // A null base URL means relative links in the HTML have nothing to resolve against.
        wv_content.loadDataWithBaseURL(null, mDoctorArticleInfo.getContent(), "text/html", "UTF-8", null);

        String keywordsContent = "";
        // Tag names are joined with a trailing space, for example "a" and "b" give "a b ". An
        // empty list still shows the view with empty text; only a null list hides it.
        if (mDoctorArticleInfo.getArticleTagsList() != null) {
            for (ArticleTagsInfo info : mDoctorArticleInfo.getArticleTagsList()) {
                keywordsContent += info.getName() + " ";
            }
            tv_keywords.setVisibility(View.VISIBLE);
            tv_keywords.setText(keywordsContent);
        } else {
            tv_keywords.setVisibility(View.GONE);
        }



        tv_time.setText(DateFormat.format("yyyy-MM-dd", mDoctorArticleInfo.getCreateTime().getTime()));
		if (mDoctorArticleInfo.getDoctor() != null) {
			tv_name.setText(mDoctorArticleInfo.getDoctor().getName());
		}

		// The avatar is loaded only when a doctor with a non-empty image URL is present; otherwise
		// iv_image keeps what the layout gives it.
		if(mDoctorArticleInfo.getDoctor()!=null&&!TextUtils.isEmpty(mDoctorArticleInfo
				.getDoctor().getImage())){
			mImageLoader.displayImage(mDoctorArticleInfo.getDoctor().getImage(), iv_image, options,
					animateFirstListener);
		}

		// Both listeners are set even when getDoctor() is null, because forwardDoctorClinic only
		// uses getDoctorId().
		tv_name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardDoctorClinic();
			}
		});
		iv_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardDoctorClinic();
			}
		});
	}
	
	/**
	 * 跳转到医生信息界面
	 */
	private void forwardDoctorClinic(){
		// The request path is relative and completed by YixinClient. The reply must hold a
		// "doctor" field whose string value fastjson parses into DoctorClinicInfo; a missing field
		// raises JSONException, which is logged, and no screen opens.
		String url = "/app/code/getDoctorById/" + mDoctorArticleInfo.getDoctorId() + ".htm";
		YixinClient.get(url, new HttpResponseHandler(getApplicationContext()) {
			@Override
			public void onSuccess(String content) {
				// The base handler runs first, before this override parses the reply.
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					Intent intent = new Intent(DoctorDocumentActivity.this,DoctorRoomActivity.class);
					DoctorClinicInfo info = JSON.parseObject(obj.getString("doctor"), DoctorClinicInfo.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("DoctorClinicInfo", info);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

}
