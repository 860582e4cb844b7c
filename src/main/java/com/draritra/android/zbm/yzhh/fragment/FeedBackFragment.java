/*
 * Collects feedback text, a phone number and up to five optional images, then submits them through
 * FeedBackJob. Each of the five image views gets an UpLoadListener that offers album or camera and
 * starts an activity with a request code that encodes the slot and the source. onActivityResult
 * decodes that code, previews the picture, shrinks large files, and stores a base64 string and a
 * generated id for the slot. The confirm button validates the input and asks for confirmation. It
 * then hands the text, phone and all ten slot strings to FeedBackJob, whose replies arrive at
 * feedBackHandler keyed by msg.what.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHPopWindow.EnterOnclickListener;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.job.FeedBackJob;
import com.draritra.android.zbm.yzhh.util.FileUtil;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.ValidateUtil;

import java.io.File;
import java.util.Map;

/**
 * 意见反馈
 */

public class FeedBackFragment extends QHFragment {

	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Image slots in order; picking into a slot sets the next slot to the add-image placeholder
	 * and makes it visible.
	 */
	private ImageView img_1, img_2, img_3, img_4, img_5;
	/**
	 * A single camera output file is shared by all five slots; each capture overwrites it, so its
	 * content is read into a base64 string right away in onActivityResult.
	 */
	private File file;
	private TextView tv_homeTitle;
	private RelativeLayout img_back_btn;
	private EditText et_feedback, et_phone;
	private Button btn_confirm;
	/**
	 * opinion and phone are captured when confirm is tapped; imgidN and resN stay null for slots
	 * the user never filled and are passed to the job as they are.
	 */
	private String opinion, phone, imgid1, imgid2, imgid3, imgid4, imgid5,
			res1, res2, res3, res4, res5;// 提交意见反馈的数据
	private FeedBackJob feedbackJob;

	/**
	 * Album request codes follow slot*10+1 and camera codes slot*10+2, which onActivityResult
	 * splits back apart; its switch only handles slots 1 to 5.
	 */
	private final int TAG_1_PHOTO = 11;
	private final int TAG_2_PHOTO = 21;
	private final int TAG_3_PHOTO = 31;
	private final int TAG_4_PHOTO = 41;
	private final int TAG_5_PHOTO = 51;

	private final int TAG_1_CAMERA = 12;
	private final int TAG_2_CAMERA = 22;
	private final int TAG_3_CAMERA = 32;
	private final int TAG_4_CAMERA = 42;
	private final int TAG_5_CAMERA = 52;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_feedback, null);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		img_back_btn = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		et_feedback = (EditText) rootView.findViewById(R.id.et_feedback);
		et_phone = (EditText) rootView.findViewById(R.id.et_phone);
		btn_confirm = (Button) rootView.findViewById(R.id.btn_confirm);
		img_1 = (ImageView) rootView.findViewById(R.id.image_add1);
		img_2 = (ImageView) rootView.findViewById(R.id.image_add2);
		img_3 = (ImageView) rootView.findViewById(R.id.image_add3);
		img_4 = (ImageView) rootView.findViewById(R.id.image_add4);
		img_5 = (ImageView) rootView.findViewById(R.id.image_add5);
		// Each listener carries its slot's album and camera codes, so slot 3 launches with 31 or
		// 32.
		img_1.setOnClickListener(new UpLoadListener(TAG_1_PHOTO, TAG_1_CAMERA));
		img_2.setOnClickListener(new UpLoadListener(TAG_2_PHOTO, TAG_2_CAMERA));
		img_3.setOnClickListener(new UpLoadListener(TAG_3_PHOTO, TAG_3_CAMERA));
		img_4.setOnClickListener(new UpLoadListener(TAG_4_PHOTO, TAG_4_CAMERA));
		img_5.setOnClickListener(new UpLoadListener(TAG_5_PHOTO, TAG_5_CAMERA));
		String fileName = "feddback.jpg";

		// Camera output target in the project cache image directory; it must be set before any
		// listener can fire, since the camera intent reads this field.
		file = new File(DAO.getProjectCacheImageDir(), fileName);

		// initView wires the title and buttons and relies on the views found above.
		initView();
		return rootView;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		tv_homeTitle.setText("意见反馈");
		img_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				opinion = et_feedback.getText().toString();
				phone = et_phone.getText().toString();

				// Empty text is refused first and only then is the phone checked, so at most one
				// error shows per tap.
				if (opinion.length() == 0) {
					QHToast.show(getActivity(), "请输入您的意见", 1,
							2000);
				} else if (!ValidateUtil.IsPhone(et_phone.getText().toString())) {
					et_phone.setError("请输入正确的手机号！");
					et_phone.requestFocus();
				} else {
					// The job starts only if the user confirms in the popup; opinion and phone
					// keep the values read on this tap.
					QHPopWindow.initPopuptWindow("确认要提交吗？", getActivity(),
							new EnterOnclickListener() {

								@Override
								public void enteronclick() {
									startfeedBackJob();
								}
							});
				}
			}
		});
	}

	private void startfeedBackJob() {
		// Each slot is passed as its base64 data followed by its id, for slots 1 to 5 in order.
		feedbackJob = new FeedBackJob(getActivity(), opinion, phone, res1,
				imgid1, res2, imgid2, res3, imgid3, res4, imgid4, res5,
				imgid5, feedBackHandler);
		feedbackJob.startJob();

	}

	/**
	 * Receives job results on the looper of the thread that created the fragment; what 1 is
	 * success, 0 carries a server error message, 504, 500 and 502 are network failures, and any
	 * other code is ignored.
	 */
	private Handler feedBackHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The reply may arrive after the fragment is detached; without this check the toast
			// and finish calls would get a null activity.
			if (getActivity() == null) return;
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				@SuppressWarnings("rawtypes")
				Map infordata = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				QHToast.show(getActivity(), "提交成功！感谢您的反馈！",
						2, 2000);
				String s = "" + infordata.get("QTSFEEDBACKID");
				// Closing the host activity ends the feedback screen after a successful submit.
				getActivity().finish();
			} else if (msg.what == 0) {
				QHFragment.errorPick(getActivity(),
						dataBundle.getString("ERRORMSG"));
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);

			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG,
						2000);

			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);

			}
		}
	};

	private class UpLoadListener implements OnClickListener {
		private int photo_code;
		private int camera_code;
		private static final String IMAGE_UNSPECIFIED = "image/*";

		public UpLoadListener(int photo_code, int camera_code) {
			this.camera_code = camera_code;
			this.photo_code = photo_code;
		}

		@Override
		public void onClick(View v) {
			// Index 0 is the album option and index 1 the camera, matching the which check below.
			String[] mItems = { "从相册选择", "拍照" };
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("图片来源").setItems(mItems,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							Bundle bundle = new Bundle();
							bundle.putInt("witch", photo_code);

							if (which == 0) {
								Intent intent = new Intent("android.intent.action.PICK", null);
								intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
								// The picked image comes back as a content Uri in the result data,
								// which onActivityResult turns into a file path.
								startActivityForResult(intent, photo_code, bundle);

							} else {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes the full image to the shared file instead of
								// returning it in data, which is why the camera branch of
								// onActivityResult reads file rather than data.
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								intent.putExtra(
										MediaStore.EXTRA_VIDEO_QUALITY, 100);
								startActivityForResult(intent, camera_code,bundle);
							}
						}
					});

			builder.create().show();
		}

	}

	@SuppressWarnings("static-access")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; cancelled or failed picks leave every slot unchanged.
		if (resultCode == -1) {
			// request code: tens digit = image slot, ones digit 1 = album, 2 = camera
			int ten = requestCode / 10;
			int one = requestCode % 10;
			String path_mini;
			String path1;
			StringUtil
					.parseInt(getResources().getStringArray(
							R.array.IMAGE_QA_STAND)[0], 3);
			// Album results resolve the returned Uri to a file path, while camera results use the
			// shared capture file, so path_mini and path1 always name the same image.
			if (one == 1) {
				path_mini = ImageTool.uriToImagPath(getContext(),
						data.getData());
				path1 = ImageTool
						.uriToImagPath(getContext(), data.getData());
			} else {
				path_mini = file.getAbsolutePath();
				path1 = file.getPath();
			}

			// Example: requestCode 42 gives ten 4 and one 2, so slot 4 is filled from the camera
			// file; a tens digit outside 1 to 5 falls through to default and changes nothing.
			switch (ten) {
			case 1:
				img_1.setImageBitmap(BitmapFactory.decodeFile(path_mini));
				imgid1 = StringUtil.getGUID32() + "";
				File minifrontFile = new File(DAO.getProjectCacheImageDir(),
						imgid1);
				File frontSrcFile = new File(path_mini);
				int ca1 = ImageTool.getCompressQuality(frontSrcFile.length());
				// Files over 204800 bytes are recompressed with a quality chosen from their size
				// and saved to a cache file named by the new id, which is then encoded; smaller
				// files are encoded straight from the source path.
				if (frontSrcFile.length() > 1024 * 200) {
					Bitmap compressbitmap_mini = ImageTool
							.compressImageAuto(path_mini);
					ImageTool.saveImageToGallery(minifrontFile,
							compressbitmap_mini, ca1);
					res1 = FileUtil.fileToBase64(minifrontFile.getPath());
				} else {
					res1 = FileUtil.fileToBase64(path1);
				}

				// Once this slot shows an image, the next slot becomes visible with the add-image
				// placeholder so the user can add another.
				if (img_1.getDrawable() != null) {
					img_2.setImageResource(R.drawable.img_addimage);
					img_2.setVisibility(View.VISIBLE);
				}
				break;
			case 2:

				img_2.setImageBitmap(BitmapFactory.decodeFile(path_mini));
				imgid2 = StringUtil.getGUID32() + "";
				File minibackFile = new File(DAO.getProjectCacheImageDir(),
						imgid2);
				File backSrcFile = new File(path_mini);
				// Same 204800-byte rule as slot 1, with the quality computed only when compression
				// is needed.
				if (backSrcFile.length() > 1024 * 200) {
					int ca2 = ImageTool.getCompressQuality(backSrcFile.length());
					Bitmap compressbitmap_mini = ImageTool
							.compressImageAuto(path_mini);
					ImageTool.saveImageToGallery(minibackFile,
							compressbitmap_mini, ca2);
					res2 = FileUtil.fileToBase64(minibackFile.getPath());
				} else {
					res2 = FileUtil.fileToBase64(path1);
				}

				if (img_2.getDrawable() != null) {
					img_3.setImageResource(R.drawable.img_addimage);
					img_3.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				img_3.setImageBitmap(BitmapFactory.decodeFile(path_mini));
				imgid3 = StringUtil.getGUID32() + "";
				File minieduFile = new File(DAO.getProjectCacheImageDir(),
						imgid3);
				File eduSrcFile = new File(path_mini);
				if (eduSrcFile.length() > 1024 * 200) {
					int ca3 = ImageTool.getCompressQuality(eduSrcFile.length());
					Bitmap compressbitmap_mini = ImageTool
							.compressImageAuto(path_mini);
					ImageTool.saveImageToGallery(minieduFile,
							compressbitmap_mini, ca3);
					res3 = FileUtil.fileToBase64(minieduFile.getPath());
				} else {
					res3 = FileUtil.fileToBase64(path1);
				}
				if (img_3.getDrawable() != null) {
					img_4.setImageResource(R.drawable.img_addimage);
					img_4.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				img_4.setImageBitmap(BitmapFactory.decodeFile(path_mini));
				imgid4 = StringUtil.getGUID32() + "";
				File minivetFile = new File(DAO.getProjectCacheImageDir(),
						imgid4);
				File vetSrcFile = new File(path_mini);
				if (vetSrcFile.length() > 1024 * 200) {
					int ca4 = ImageTool.getCompressQuality(vetSrcFile.length());
					Bitmap compressbitmap_mini = ImageTool
							.compressImageAuto(path_mini);
					ImageTool.saveImageToGallery(minivetFile,
							compressbitmap_mini, ca4);
					res4 = FileUtil.fileToBase64(minivetFile.getPath());
				} else {
					res4 = FileUtil.fileToBase64(path1);
				}
				if (img_4.getDrawable() != null) {
					img_5.setImageResource(R.drawable.img_addimage);
					img_5.setVisibility(View.VISIBLE);
				}

				break;
			case 5:
				// Slot 5 is the last, so unlike the other cases it reveals no further slot.
				img_5.setImageBitmap(BitmapFactory.decodeFile(path_mini));
				imgid5 = StringUtil.getGUID32() + "";
				File minirankFile = new File(DAO.getProjectCacheImageDir(),
						imgid5);
				File rankSrcFile = new File(path_mini);
				if (rankSrcFile.length() > 1024 * 200) {
					int ca5 = ImageTool
							.getCompressQuality(rankSrcFile.length());
					Bitmap compressbitmap_mini = ImageTool
							.compressImageAuto(path_mini);
					ImageTool.saveImageToGallery(minirankFile,
							compressbitmap_mini, ca5);
					res5 = FileUtil.fileToBase64(minirankFile.getPath());
				} else {
					res5 = FileUtil.fileToBase64(path1);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获取图片路径
	 */
	private String getPath(Uri uri) {
		// Reads the DATA column of the first row for the Uri; the query must return a cursor with
		// at least one row for getString to succeed.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(uri,
				projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
