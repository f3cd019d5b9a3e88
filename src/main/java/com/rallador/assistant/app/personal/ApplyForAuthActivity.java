/*
 * Collects an applicant's real name, a certificate type and up to three photos, then posts them to
 * the server in one multipart request. picList drives the photo grid: picked images sit in front,
 * followed by one trailing add tile marked is_canDelete 0. Tapping the grid opens a
 * camera-or-gallery chooser, and onActivityResult inserts the result at the front and refreshes
 * the adapter. The confirm header text runs checkForm and then submit, which also reads bookType,
 * set by the certificate dialog.
 */
package com.rallador.assistant.app.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.AppContext;
import com.rallador.assistant.app.bean.ApplyForAddpic;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.rallador.assistant.app.util.DateTools;
import com.rallador.assistant.app.util.ImageUtils;
import com.rallador.assistant.app.util.ProgressBarDialog;
import com.rallador.assistant.app.util.UIHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请认证
 */
public class ApplyForAuthActivity extends PersonalBaseActivity implements View.OnClickListener {
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CODE_CAMERA = 2;
	private static final int REQUEST_CODE_GALLERY = 3;

	/**
	 * Evaluated once when the class loads; the grid click creates this directory before the
	 * chooser opens, and camera shots are written into it.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NutriAssistant/images/";
	private AppContext mAppContext;
	/**
	 * Set by startActionCamer just before the camera launches, and read back in the
	 * REQUEST_CODE_CAMERA branch to find the captured file.
	 */
	private File mImageFile;
	private EditText et_apply_for_name = null;
	private TextView tv_applyFor_bookClass = null;
	private GridView gridView_applyForAuth = null;
	private MyGridAdpter myGridAdpter = null;
	/**
	 * Zero means no certificate chosen; the dialog stores the list index plus one, so a real
	 * choice is never 0 and checkForm can reject 0.
	 */
	private int bookType = 0;
	private String[] nutriBookTypes;
	/**
	 * Holds at most three entries: picked images first, then the add tile while there is room for
	 * another image.
	 */
	private List<ApplyForAddpic> picList = new LinkedList<ApplyForAddpic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView must find the views before initData attaches the adapter and
		// initListener attaches click handlers.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_for_auth);
		initView();
		initVariable();
		initData();
		initListener();
	}

	private void initVariable() {
		mAppContext = (AppContext) getApplication();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// mTxtConfirm is not declared in this class, so it is inherited; assigning it here lets
		// initListener attach the submit click to it.
		mTxtConfirm = (TextView) findViewById(R.id.headview_bind);
		et_apply_for_name = (EditText) findViewById(R.id.et_apply_for_name);
		tv_applyFor_bookClass = (TextView) findViewById(R.id.tv_applyFor_bookClass);
		gridView_applyForAuth = (GridView) findViewById(R.id.gridView_applyForAuth);
		setHeadViewTitle("申请认证");
		setRightText("提交");
	}

	private void initData() {
		nutriBookTypes = this.getResources().getStringArray(R.array.applyfor_book_name_list);
		// Seeds the grid with the add tile alone, so the user sees one tile to tap before any
		// image exists.
		ApplyForAddpic applyAddpic = new ApplyForAddpic();
		applyAddpic.setIs_canDelete(0);
		picList.add(applyAddpic);
		myGridAdpter = new MyGridAdpter(ApplyForAuthActivity.this);
		gridView_applyForAuth.setAdapter(myGridAdpter);
	}

	/*
	 * 初始化监听器
	 */
	private void initListener() {
		mTxtConfirm.setOnClickListener(this);
		tv_applyFor_bookClass.setOnClickListener(this);

		gridView_applyForAuth.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Without the trailing add tile the grid already holds three images.
				if (picList.get(picList.size() - 1).getIs_canDelete() != 0) {
					UIHelper.toastMessage(getActivity(), "最多只能上传三张图片");
					return;
				}
				// 判断是否挂载了SD卡
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					File savedir = new File(FILE_SAVEPATH);
					if (!savedir.exists()) {
						savedir.mkdirs();
					}
					// While the grid has room, tapping any tile, not just the add tile, opens the picker.
					showTakePictureDialog();
				} else {
					UIHelper.toastMessage(getActivity(), "无法保存上传的图片，请检查SD卡是否挂载");
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled camera or gallery pick leaves picList unchanged.
		if (resultCode == RESULT_OK) {
			// 处理返回结果
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				// The camera writes to the EXTRA_OUTPUT file, so nothing is added unless that file
				// exists.
				if (mImageFile.exists()) {
					String SDCardImgPath = mImageFile.getPath();
					// A square thumbnail sized by auth_upload_img_width is kept for display, while
					// the full-size file is what submit uploads.
					Bitmap bitmap = ImageUtils.loadImgThumbnail(SDCardImgPath, (int) getResources().getDimension(R.dimen.auth_upload_img_width), (int) getResources()
							.getDimension(R.dimen.auth_upload_img_width));
				
					ApplyForAddpic applyForAddpic = new ApplyForAddpic();
					applyForAddpic.setBitmap(bitmap);
					applyForAddpic.setImageFile(new File(SDCardImgPath));
					applyForAddpic.setIs_canDelete(1);
					// Inserting at index 0 keeps the add tile last; e.g. [b, a, add] plus c gives
					// [c, b, a, add], size 4, so the add tile is removed, leaving [c, b, a].
					picList.add(0, applyForAddpic);
					if(picList.size()==4){
						picList.remove(picList.size()-1);
					}
					myGridAdpter.notifyDataSetChanged();
				}
				break;
			case REQUEST_CODE_GALLERY:
				Uri selectedImageUri = data.getData();
				// The gallery returns a content Uri, which is queried for its DATA column to get a
				// file path; if the cursor or path is null, nothing is added.
				Cursor cursor = getContentResolver().query(selectedImageUri, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String selectedImagePath = cursor.getString(columnIndex);
					cursor.close();

					if (selectedImagePath != null) {
						Bitmap bitmap = ImageUtils.loadImgThumbnail(selectedImagePath, (int) getResources().getDimension(R.dimen.auth_upload_img_width), (int) getResources()
								.getDimension(R.dimen.auth_upload_img_width));

						ApplyForAddpic applyForAddpic = new ApplyForAddpic();
						applyForAddpic.setBitmap(bitmap);
						applyForAddpic.setImageFile(new File(selectedImagePath));
						applyForAddpic.setIs_canDelete(1);
						picList.add(0, applyForAddpic);
						if(picList.size()==4){
							picList.remove(picList.size()-1);
						}
						myGridAdpter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Reads picList directly, so each change to the list must be followed by notifyDataSetChanged.
	 */
	class MyGridAdpter extends BaseAdapter {
		LayoutInflater layoutInf = null;
		private Context con;

		public MyGridAdpter(Context con) {
			this.con = con;
			layoutInf = LayoutInflater.from(con);
		}

		class ViewHolder {
			ImageView img;
			ImageView imgDelete;
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public ApplyForAddpic getItem(int arg0) {
			return picList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Captured so the delete listener removes the entry this tile showed when it was
			// built.
			final int sign = position;
			ViewHolder viewHolder = null;
			// 每次都重新创建条目视图
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInf.inflate(R.layout.adp_gridview_applyfor_pic, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img_applyFor_addPic);
				viewHolder.imgDelete = (ImageView) convertView.findViewById(R.id.img_applyFor_detele);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (position < picList.size()) {
				// For the add tile the bitmap is null; the next check replaces it with the
				// add_photos drawable.
				viewHolder.img.setImageBitmap(getItem(position).getBitmap());
			}
			// Hiding the delete icon on the add tile means only real images can be deleted, so
			// picList never loses its last tile.
			if(picList.get(position).getIs_canDelete()==0){
				viewHolder.img.setImageDrawable(getResources().getDrawable(R.drawable.add_photos));
				viewHolder.imgDelete.setVisibility(View.GONE);
			}
				
			viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After removal, if the last entry is an image, the list was full, so the add
					// tile comes back; e.g. deleting b from [c, b, a] gives [c, a, add], while [b,
					// a, add] minus a stays [b, add].
					picList.remove(sign);
					if (picList.size() < 4) {
						if(picList.get(picList.size()-1).getIs_canDelete()!=0){
							ApplyForAddpic applyAddpic = new ApplyForAddpic();
							applyAddpic.setIs_canDelete(0);
							picList.add(applyAddpic);
						}
					}

					myGridAdpter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/**
	 * 显示选择照片对话框
	 */
	private void showTakePictureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Item 0 launches the camera; any other item opens the gallery picker.
		builder.setItems(new String[] { "从相机拍照", "本地选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					startActionCamer();
				} else {
					startActionPhoto();
				}
			}
		}).setTitle("选择图片").setIcon(R.drawable.dialog_small_icon).show();
	}

	/**
	 * 拍摄照片
	 */
	private void startActionCamer() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The timestamp is second-precision, so two shots taken within the same second get the
		// same file name.
		String timpStamp = DateTools.getFormatDateTime(new Date(), "yyyyMMddHHmmss");
		String fileName = "micro_chat_" + timpStamp + ".jpg";
		String path = FILE_SAVEPATH + fileName;
		mImageFile = new File(path);
		// With EXTRA_OUTPUT the camera saves the full image to mImageFile instead of returning it
		// in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mImageFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/**
	 * 从图库中选择照片
	 */
	private void startActionPhoto() {
		Intent intent = new Intent();
		// 开启Pictures画面Type设定为image
		intent.setType("image/*");
		// 使用Intent.ACTION_GET_CONTENT这个Action
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// 取得相片后返回本画面
		startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	/**
	 * 检查表单
	 */
	private boolean checkForm() {
		// Checks run in order, and only the first failing one shows its toast before returning
		// false.
		if (TextUtils.isEmpty(et_apply_for_name.getText().toString().trim())) {
			UIHelper.toastMessage(this, "请填写你的真实姓名");
			return false;
		}
		if (bookType == 0) {
			UIHelper.toastMessage(this, "请选择证书类型");
			return false;
		}
		// The add tile has no image file, so this finds whether at least one real image was
		// picked.
		boolean is_ImageDataExist = false;
		for (int i = 0; i < picList.size(); i++) {
			if (picList.get(i).getImageFile() != null) {
				is_ImageDataExist = true;
				break;
			}
		}
		if (!is_ImageDataExist) {
			UIHelper.toastMessage(this, "请上传证书");
			return false;
		}
		return true;
	}

	private void submit() {
		ProgressBarDialog.start(this);

		RequestParams params = new RequestParams();
		// The text fields go in the query string; the images below are added as body parts, which
		// makes the POST multipart.
		params.addQueryStringParameter("user_id", AppConfig.getUserIdFromSharedPreferences(this.getActivity()) + "");
		params.addQueryStringParameter("name", et_apply_for_name.getText().toString().trim());
		params.addQueryStringParameter("cert_type", String.valueOf(bookType));
		params.addQueryStringParameter("device_type", "android");
		if (picList != null) {
			for (int i = 0; i < picList.size(); i++) {
				ApplyForAddpic addpic = picList.get(i);
				if (addpic.getImageFile() != null) {
					// Parts are named by list position plus one; since images always come before
					// the add tile, names run file1, file2 and so on without gaps, with file1
					// being the newest pick.
					params.addBodyParameter("file" + (i+1), addpic.getImageFile());
				}
			}
		}
		// 禁用缓存
		mAppContext.mHttpUtils.configCurrentHttpCacheExpiry(0);
		// Both callbacks stop the progress dialog started at the top, so it is closed whether the
		// request succeeds or fails.
		mAppContext.mHttpUtils.send(HttpRequest.HttpMethod.POST, ConstantsNetwork.getURL("api/user/apply_dietician"), params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressBarDialog.stop();
				UIHelper.toastMessage(getActivity(), R.string.error_connect);
				System.out.println("提交验证：" + arg1);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressBarDialog.stop();
				if (arg0.result == null) {
					UIHelper.toastMessage(getActivity(), R.string.error_connect);
				} else {
					Log.i("zj", "updateUserInfo success " + arg0.result);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(arg0.result);
						// Only a stacode of "1000" counts as success and closes the screen; any
						// other code shows the server's message, and a missing key or bad JSON
						// falls to the generic connection-error toast.
						if (jsonObject.getString("stacode").equals("1000")) {
							UIHelper.toastMessage(ApplyForAuthActivity.this, "提交成功");
							ApplyForAuthActivity.this.finish();
						} else {
							UIHelper.toastMessage(ApplyForAuthActivity.this, jsonObject.getString("message"));
						}

					} catch (JSONException e) {
						e.printStackTrace();
						UIHelper.toastMessage(getActivity(), R.string.error_connect);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headview_bind:
			if (checkForm()) {
				submit();
			}

			break;
		case R.id.tv_applyFor_bookClass:
			showNutriBooks();
			break;
		}
	}

	/*
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Decodes the whole file at full size and closes the stream in the finally block; a
		// missing file returns null and a close failure is only printed.
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 证书列表
	 */
	private void showNutriBooks() {
		AlertDialog.Builder listDia = new AlertDialog.Builder(ApplyForAuthActivity.this);
		listDia.setTitle("证书类型列表");
		listDia.setItems(nutriBookTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored as the index plus one, so the first listed type is sent as cert_type "1".
				bookType = which + 1;
				tv_applyFor_bookClass.setText(nutriBookTypes[which]);
				dialog.dismiss();
			}
		});

		listDia.create().show();
	}

}
