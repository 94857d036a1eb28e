/*
 * Shows one album's photos in a grid, loaded from one of three sources chosen by the galleryType
 * extra, and lets callers with edit rights upload or delete photos. onCreate reads the launch
 * extras, wires the header buttons and the grid listeners, then calls loadData; the reply lands in
 * photoHandler, which parses it through handleResponse into mDataList and refreshes PhotoAdapter.
 * Taps open an image viewer, and for type 1 the image URL is first fetched through detailHandler.
 * Long presses delete a photo through deleteHandler, which then reloads the list. Uploads start in
 * onActivityResult, and their replies reach the static uploadPictureHandler, which finds the live
 * screen through the static mPointer and pb_large fields that onDestroy clears.
 */
package com.oblerio.yixin.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblerio.yixin.common.utils.ToastUtil;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YHandler;
import com.oblerio.yixin.core.model.GeneralPhoto;
import com.oblerio.yixin.core.model.WrapPhotoDetail;
import com.oblerio.yixin.ui.view.ViewSelectImageDlg;
import com.oblerio.yixin.utils.AnimateFirstDisplayListener;
import com.oblerio.yixin.utils.ImageUtil;
import com.oblerio.yixinhealthy.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryActivity extends Activity {

    /**
     * Backing list that PhotoAdapter holds by reference, so photoHandler clears and refills it in
     * place instead of assigning a new list.
     */
    private List<WrapPhotoDetail> mDataList = new ArrayList<WrapPhotoDetail>();
    private PhotoAdapter mPhotoAdapter;
    private GridView gv_photo;
    /**
     * Static so the static uploadPictureHandler can hide it; onDestroy resets it only from the
     * instance held in mPointer.
     */
    private static ProgressBar pb_large;
    private String albumId, memberType, groupId;
    /**
     * Image chosen for the latest upload; it is saved in onSaveInstanceState and restored in
     * onCreate so it survives recreation, and uploadPictureHandler reads its name.
     */
    private File file;
    /**
     * Most recently created instance, through which the static upload handler reaches the UI; it
     * is null once that instance is destroyed.
     */
    private static PhotoGalleryActivity mPointer;
    private int galleryType;    //1-家庭图片库，2-群组图片库，3-公共图片库
    //是否正在上传图片
    private static volatile boolean isUploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_gallery);

        // A non-null bundle means the activity is being recreated, so the pending upload file is
        // taken back from the key written in onSaveInstanceState.
        if (savedInstanceState != null) {

            file = (File) savedInstanceState.getSerializable("File");
        }
        // Set before any request is sent, so that replies reaching the static handler find this
        // instance.
        mPointer = this;
        albumId = getIntent().getStringExtra("albumId");
        // A missing galleryType extra falls back to 1, and a missing canEdit falls back to false,
        // which keeps the edit controls hidden.
        galleryType = getIntent().getIntExtra("galleryType", 1);
        groupId = getIntent().getStringExtra("groupId");
        boolean canEdit = getIntent().getBooleanExtra("canEdit", false);

        View header = findViewById(R.id.in_header);
        TextView tv_left = (TextView) header.findViewById(R.id.tv_left);
        tv_left.setOnClickListener(new View.OnClickListener() {//返回按钮
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                // Back always reports RESULT_CANCELED with an empty Intent.
                PhotoGalleryActivity.this.setResult(RESULT_CANCELED, intent);
                PhotoGalleryActivity.this.finish();
            }
        });
        tv_left.setText(this.getResources().getString(R.string.text_return));
        TextView tv_center = (TextView) header.findViewById(R.id.tv_center);
        tv_center.setText(getResources().getString(R.string.title_activity_album_list));
        TextView tv_right = (TextView) header.findViewById(R.id.tv_right);
        tv_right.setText(this.getResources().getString(R.string.text_add));
        // The add button gets a click listener only for types 1 and 2 with canEdit; types 1 and 2
        // without canEdit hide it.
        if (galleryType == 1 || galleryType == 2) {  //家庭和群组图片库才可以上传图片
            if (!canEdit) {
                tv_right.setVisibility(View.GONE);
            } else {
                tv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ViewSelectImageDlg.getInstance(PhotoGalleryActivity.this).show();
                    }
                });
            }
        }

        pb_large = (ProgressBar) findViewById(R.id.pb_large);
        // Because the flag is static, a screen created while an earlier instance's upload is still
        // pending shows this notice; the progress bar is not shown again here.
        if (isUploading) {
            ToastUtil.show2Bottom(mPointer, "正在上传...");
        }

        gv_photo = (GridView) findViewById(R.id.gv_photo);
        mPhotoAdapter = new PhotoAdapter(this, 0, mDataList);
        gv_photo.setAdapter(mPhotoAdapter);
        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Type 1 items need a detail request to get a viewable URL, while types 2 and 3
                // open the item's own imageUrl directly.
                switch (galleryType) {
                    case 1:
                        String imageId = ((WrapPhotoDetail) adapterView.getItemAtPosition(i)).getImageId();
                        // The reply goes to detailHandler, which starts ImageViewActivity.
                        BusinessLogic.getPhotoDetail(new YHandler(detailHandler, 0), albumId, imageId);
                        break;
                    case 2:
                        String imageUrl = ((WrapPhotoDetail) adapterView.getItemAtPosition(i)).getImageUrl();
                        Intent intent = new Intent(PhotoGalleryActivity.this, ImageViewActivity.class);
                        intent.putExtra("path_str", imageUrl);
                        startActivity(intent);
                        break;
                    case 3:
                        String imageUrl1 = ((WrapPhotoDetail) adapterView.getItemAtPosition(i)).getImageUrl();
                        Intent sIntent = new Intent(PhotoGalleryActivity.this, ImageViewActivity.class);
                        sIntent.putExtra("path_str", imageUrl1);
                        startActivity(sIntent);
                        break;
                    default:
                        break;
                }
            }
        });
        // Deleting is offered only for type 1 galleries opened with canEdit.
        if (galleryType == 1) {
            if (canEdit) {
                gv_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                        final String PhotoId = ((WrapPhotoDetail) adapterView.getItemAtPosition(i)).getImageId();
                        new AlertDialog.Builder(PhotoGalleryActivity.this).setTitle(R.string.chose_operation)
                                .setItems(R.array.photo_opertions, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        BusinessLogic.deletePhoto(new YHandler(deleteHandler, 0), albumId, PhotoId);
                                    }
                                }).show();
                        // Returning true consumes the long press so the item click does not also
                        // fire.
                        return true;
                    }
                });
            }
        }
        loadData();
    }

    /**
     * Picks the list request that matches galleryType, and every reply goes to photoHandler; an
     * unknown type sends nothing. uploadPictureHandler also calls this to refresh the grid after a
     * successful upload.
     */
    private void loadData() {

        switch (galleryType) {
            case 1:
                BusinessLogic.getPhotoList(new YHandler(photoHandler, 0), albumId);
                break;
            case 2:
                BusinessLogic.getGroupPhotoList(new YHandler(photoHandler, 0), albumId, groupId);
                break;

            case 3:
                BusinessLogic.getPublicPhotoList(new YHandler(photoHandler, 0), albumId, groupId);
                break;
            default:
                break;
        }
    }

    /**
     * Replies carry the connection status in arg2 (1 connected, 2 not) and the JSON text in obj,
     * and resultCode 0 means success.
     */
    private Handler photoHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int reqStatus = msg.arg2;//1--已连接，2--未连接
                if (reqStatus == 1) {//已连接
                    String rsp = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(rsp);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            List<WrapPhotoDetail> tempList = null;
                            // The server puts the items under imageList or under photoList.
                            if (jsonObject.has("imageList")) {
                                String imageList = jsonObject.getString("imageList");
                                tempList = handleResponse(imageList);

                                if (jsonObject.has("currentUser")) {

                                }
                            } else if (jsonObject.has("photoList")) {
                                String photoList = jsonObject.getString("photoList");
                                tempList = handleResponse(photoList);
                            }


                            // If neither key is present, tempList stays null, so addAll throws
                            // after clear; the outer catch logs it and the list is left empty.
                            mDataList.clear();
                            mDataList.addAll(tempList);
                            mPhotoAdapter.notifyDataSetChanged();

                        } else {
                            String resultMessage = jsonObject.getString("resultMessage");
                            ToastUtil.show2Bottom(mPointer, resultMessage);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (reqStatus == 2) {//未连接
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    //根据不同相册类型解析数据
    private List<WrapPhotoDetail> handleResponse(String content) {

        // Types 1 and 2 deserialize straight into WrapPhotoDetail. Type 3 items arrive as
        // GeneralPhoto and are copied field by field: photoId to imageId, url to imageUrl,
        // displayName to imageName and formatDate to imageUpdateTime. Any other type returns null.
        List<WrapPhotoDetail> resultList = null;
        WrapPhotoDetail object;
        switch (galleryType) {
            case 1:
            case 2:
                resultList = new Gson().fromJson(content, new TypeToken<List<WrapPhotoDetail>>() {
                }.getType());
                break;
            case 3:
                resultList = new ArrayList<WrapPhotoDetail>();
                List<GeneralPhoto> tempList = new Gson().fromJson(content, new TypeToken<List<GeneralPhoto>>() {
                }.getType());
                for (GeneralPhoto photo : tempList) {
                    object = new WrapPhotoDetail();
                    object.setImageId(photo.getPhotoId());
                    object.setImageUrl(photo.getUrl());
                    object.setImageName(photo.getDisplayName());
                    object.setImageUpdateTime(photo.getFormatDate());
                    resultList.add(object);
                }
                break;
            default:
                break;
        }
        return resultList;
    }

    /**
     * On success, the data field holds the image URL, which is opened in ImageViewActivity; a
     * reply without data does nothing.
     */
    private Handler detailHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {

            try {
                int reqStatus = msg.arg2;    //1--已连接，2--未连接
                if (reqStatus == 1) {    //已连接
                    String rsp = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(rsp);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            if (jsonObject.has("data")) {
                                String url = jsonObject.getString("data");
                                Intent intent = new Intent(PhotoGalleryActivity.this, ImageViewActivity.class);
                                intent.putExtra("path_str", url);
                                startActivity(intent);

                            }
                        } else {
                            String resultMessage = jsonObject.getString("resultMessage");
                            ToastUtil.show2Bottom(mPointer, resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (reqStatus == 2) {//未连接
                    ToastUtil.show2Bottom(mPointer, R.string.network_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * Handles delete replies for type 1 galleries only.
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
                            ToastUtil.show2Bottom(mPointer, "删除相片成功");
                            // Reloads with getPhotoList rather than loadData, which is valid
                            // because deleting is only offered when galleryType is 1.
                            BusinessLogic.getPhotoList(new YHandler(photoHandler, 0), albumId);
                        } else {
                            String resultMessage = jsonObject.getString("resultMessage");
                            ToastUtil.show2Bottom(mPointer, resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (reqStatus == 2) {
                    ToastUtil.show2Bottom(getApplicationContext(), R.string.network_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Static, so an upload reply can still be handled after the activity that started it is gone;
     * all UI work goes through mPointer.
     */
    private static Handler uploadPictureHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {

            int reqStatus = msg.arg2;//1--已连接，2--未连接
            // The flag is cleared before the null check, so it resets even when no screen is alive
            // to show the result.
            isUploading = false;
            if (mPointer == null) {
                return;
            }

            // Hides the same progress bar both by lookup and through the static field.
            mPointer.findViewById(R.id.pb_large).setVisibility(View.INVISIBLE);
            pb_large.setVisibility(View.INVISIBLE);
            if (reqStatus == 1) {//已连接
                String rsp = (String) msg.obj;
                try {
                    JSONObject json = new JSONObject(rsp);
                    int resultCode = json.getInt("resultCode");
                    if (resultCode == 0) {

                        ToastUtil.show2Bottom(mPointer, "图片上传成功");
                        mPointer.loadData();
                        if (mPointer.file != null) {
                            // Removes a file named "temp" followed by the uploaded file's name, if
                            // such a file exists.
                            File tempfile = new File("temp" + mPointer.file.getName());
                            if (tempfile.isFile() && tempfile.exists()) {
                                tempfile.delete();
                            }
                        }
                    } else {
                        String resultMessage = json.getString("resultMessage");
                        ToastUtil.show2Bottom(mPointer, resultMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (reqStatus == 2) {//未连接
                ToastUtil.show2Bottom(mPointer, R.string.network_error);

            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 takes the image from the content URI in data. Request 102 instead reads the
        // path kept by ViewSelectImageDlg. Both hide the dialog and upload to albumId.
        if (requestCode == 101) {

            ViewSelectImageDlg.getInstance(this).hide();
            if (resultCode == Activity.RESULT_OK) {

                ContentResolver cr = this.getContentResolver();
                Uri uri = data.getData();
                String path = ImageUtil.getPhotoPath(cr, uri);
                this.file = new File(path);

                try {
                    // isUploading and the progress bar are set only after uploadPicture returns
                    // without throwing; on an exception only the stack trace is logged.
                    BusinessLogic.uploadPicture(new YHandler(uploadPictureHandler, 0),
                            this.file, albumId, -1, null);

                    ToastUtil.show2Bottom(mPointer, "正在上传图片,请等待...");
                    isUploading = true;
                    pb_large.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == 102) {

            ViewSelectImageDlg.getInstance(this).hide();
            if (resultCode == Activity.RESULT_OK) {

                ContentResolver cr = this.getContentResolver();
                String imagePath = ViewSelectImageDlg.getInstance(this).getImagePath();

                //插入媒体库并更新图库
                String name = "";
                String fileDirectory = "";
                String description = "";
                // Splits at the last slash, so "/sdcard/DCIM/a.jpg" gives name "a.jpg" and
                // directory "/sdcard/DCIM". A path without a slash puts the whole path into name,
                // directory and description.
                int p = imagePath.lastIndexOf("/");
                if (p >= 0) {
                    name = imagePath.substring(p + 1);
                    fileDirectory = imagePath.substring(0, p);
                    description = name;
                } else {
                    fileDirectory = name = description = imagePath;
                }
                // Registers the image in the media store and refreshes the gallery before
                // uploading.
                Uri uri = ImageUtil.addImage(cr, name, description, System.currentTimeMillis(), null, 0, fileDirectory, name);
                this.file = new File(imagePath);
                ImageUtil.updateGallery(this, uri);

                try {
                    BusinessLogic.uploadPicture(new YHandler(uploadPictureHandler, 0),
                            this.file, albumId, -1, null);
                    ToastUtil.show2Bottom(mPointer, "正在上传图片,请等待...");
                    isUploading = true;
                    pb_large.setVisibility(View.VISIBLE);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the chosen file across recreation; onCreate reads it back under the same "File"
        // key.
        outState.putSerializable("File", this.file);

    }

    @Override
    protected void onDestroy() {
        // Only the instance still held in mPointer clears the statics, so an older instance
        // destroyed after a newer one starts leaves the newer one's references intact.
        if (mPointer == this) {
            mPointer = null;
            pb_large = null;
        }
        super.onDestroy();
    }

    /**
     * Grid adapter over mDataList that builds its own cells, so the resource id passed in is 0.
     */
    private class PhotoAdapter extends ArrayAdapter<WrapPhotoDetail> {

        private ImageLoader mImageLoader;
        private DisplayImageOptions options;

        public PhotoAdapter(Context context, int textViewResourceId, List<WrapPhotoDetail> objects) {

            super(context, textViewResourceId, objects);
            mImageLoader = ImageLoader.getInstance();
            //设置图片加载显示配置
            Drawable defaultImage = getResources().getDrawable(R.drawable.image_holder_180);
            // One placeholder serves for loading, an empty URI and a failure, and images are
            // cached in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultImage)
                    .showImageForEmptyUri(defaultImage)
                    .showImageOnFail(defaultImage)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            AlbumHolder holder;
            // New cells are ImageViews of fixed dimension-resource size; recycled cells reuse the
            // AlbumHolder stored in their tag.
            if (null == convertView) {

                ImageView iv = new ImageView(getContext());
                int width = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_image_width);
                int height = getContext().getResources().getDimensionPixelSize(R.dimen.gallery_image_height);
                iv.setLayoutParams(new AbsListView.LayoutParams(width, height));
                iv.setAdjustViewBounds(true);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);

                convertView = iv;
                holder = new AlbumHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AlbumHolder) convertView.getTag();
            }

            WrapPhotoDetail photo = getItem(position);

            holder.populate(photo);

            // Backgrounds alternate by position parity: positions 0 and 2 are white, and 1 and 3
            // are gray.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.listview_bg_white));
            } else {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.listview_bg_gray));
            }
            return convertView;
        }

        /**
         * Holds the ImageView that makes up the whole cell.
         */
        class AlbumHolder {

            private ImageView iv_image = null;

            AlbumHolder(View view) {

                iv_image = (ImageView) view;
            }

            void populate(WrapPhotoDetail item) {

                // Loads the item's URL with the shared options and a new
                // AnimateFirstDisplayListener on each bind.
                mImageLoader.displayImage(item.getImageUrl(), iv_image, options, new AnimateFirstDisplayListener());
            }
        }
    }

    //在activity中定义一个静态方法，方便其他activity启动
    public static void actionStart(Context context, String albumId, int galleryType, String groupId, boolean canEdit) {
        // Sets the same extra keys that onCreate reads.
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("galleryType", galleryType);
        intent.putExtra("groupId", groupId);
        intent.putExtra("canEdit", canEdit);
        context.startActivity(intent);
    }
}
