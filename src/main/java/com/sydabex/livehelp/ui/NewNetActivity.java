/*
 * Lets a user order a new network installation by picking a product, filling in contact details,
 * photographing both sides of an identity card, uploading each photo and then submitting
 * everything. Each network step runs as a BackGround2Task given a message code. doInBackground
 * makes the call for that code, stores the outcome in a field and sends the same code to the
 * handler. handleMessage then updates the screen for that code. Submission needs both uploaded
 * file paths, so the order is: photograph, upload each side, then submit.
 */
package com.sydabex.livehelp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sydabex.R;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.livehelp.service.LiveHelpService;
import com.sydabex.tel.base.BackGround2Task;
import com.sydabex.tel.base.BackGroundInterface;
import com.sydabex.tel.base.UpdateUI2Handler;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/**
 * Implements BackGroundInterface so that BackGround2Task and UpdateUI2Handler, both built with
 * this activity, can call back into doInBackground and handleMessage.
 */
public class NewNetActivity extends Activity implements
		BackGroundInterface {
	
	/**
	 * These codes serve as both the task parameter and the handler's message what, so each value
	 * picks matching cases in doInBackground and handleMessage.
	 */
	private static final int MSG_GetProduct = 1; 
	//submit information
	private static final int MSG_Submit = 2;
	//upload idCardPositive picture
	private final int NET_OPENCONNECTION_IDCARDPOSITIVE = 3;
	//upload idCardOpposite picture
	private final int NET_OPENCONNECTION_IDCARDOPPOSITE = 4;
	//for camera and pictures 
	/** The width. */
	private final int width = 640;
	/** The hight. */
	private final int hight = 480;
	/**
	 * The camera writes each photo to one of these two fixed names under external storage, and
	 * onActivityResult reads the file back from there.
	 */
	private final File picturePath = Environment
			.getExternalStorageDirectory();
	private final String pictruePositiveName = "IdCardPositive.jpg";
	private final String pictrueOppositeName = "IdCardOpposite.jpg";

	/**
	 * Null until a photo has been decoded; the upload buttons refuse to start while their bitmap
	 * is null.
	 */
	private Bitmap bitmapPositive = null;
	private Bitmap bitmapOpposite = null;
	/**
	 * Empty until an upload response supplies a filePath; submitOnClick stops while either one is
	 * still empty.
	 */
	private String idCardPositivePath = "";
	private String idCardOppositePath = "";

	/**
	 * Filled by the MSG_GetProduct task and read by initSpinner; it stays null if the service
	 * returns no data.
	 */
	private List<String> productList = null;

	private Spinner productList_spinner;
	private EditText name_editText;
	private EditText idcard_editText;
	private EditText telephone_editText;
	private EditText address_editText;
	private EditText remark_editText;

	private UpdateUI2Handler handler;
	/**
	 * Written by doInBackground and read by handleMessage. callResult is shared by both upload
	 * kinds, so each handler case reads whatever the latest upload stored.
	 */
	private String result;
	private GateWayCallResult callResult;
	/**
	 * Created in submitOnClick before the dialog is shown, so the OK listener has an instance to
	 * execute.
	 */
	BackGround2Task task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livehelp_newnet);
		name_editText = (EditText) this
				.findViewById(R.id.LiveHelp_NewNet_et_name);// 联系人
		idcard_editText = (EditText) this
				.findViewById(R.id.LiveHelp_NewNet_et_idcard);// 身份证号
		telephone_editText = (EditText) this
				.findViewById(R.id.LiveHelp_NewNet_et_telephone);// 联系电话
		address_editText = (EditText) this
				.findViewById(R.id.LiveHelp_NewNet_et_address);// 地址
		remark_editText = (EditText) this
				.findViewById(R.id.LiveHelp_NewNet_et_remark);
		productList_spinner = (Spinner) this
				.findViewById(R.id.LiveHelp_NewNet_ProductList);

		// The handler must exist before any task runs, because doInBackground ends by posting to
		// it.
		handler = new UpdateUI2Handler(this);
		new BackGround2Task(this).execute(MSG_GetProduct);
	}

	public void submitOnClick(View v) {

		// This check runs first because the server-side file paths come only from the two uploads,
		// not from the photos themselves.
		if ("".equals(idCardPositivePath) || "".equals(idCardOppositePath)) {
			UIHelper.showToast(this, "操作失败,请先上传身份证正反面！");
			return;
		}
		String name = name_editText.getText().toString();
		String idcard = idcard_editText.getText().toString();
		String telephone = telephone_editText.getText().toString();
		String address = address_editText.getText().toString();
		String remark = remark_editText.getText().toString();

		// Only telephone, address and product are required; name, ID number and remark may be
		// blank.
		if (StringHelper.isBlank(telephone)) {
			UIHelper.showToast(this, "操作失败,联系电话不能为空");
		} else if (StringHelper.isBlank(address)) {
			UIHelper.showToast(this, "操作失败,报装地址不能为空");
		} else if (productList_spinner.getSelectedItem() == null) {
			UIHelper.showToast(this, "获取套餐列表错误");
		} else {
			// The dialog shows the values read at this moment, but the MSG_Submit case reads the
			// fields again when it runs.
			String msg = "请确认以下数据\n套餐：" + productList_spinner.getSelectedItem();
			msg += ("\n联系人: " + name);
			msg += ("\n身份证号:" + idcard);
			msg += ("\n联系电话:" + telephone);
			msg += ("\n装机地址:" + address);
			msg += ("\n备         注:" + remark);

			task = new BackGround2Task(this);

			AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
			aDialog.setTitle(R.string.dialog_title)

			.setCancelable(false).setMessage(msg)
					.setPositiveButton(R.string.OK_label,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							task.execute(MSG_Submit);
						}

					})
					.setNegativeButton(R.string.Cancel_label,

					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}

					});

			aDialog.show();
		}
	}

	/**
	 * Runs after MSG_GetProduct completes, and binds the fetched product names to the spinner.
	 */
	private void initSpinner() {

		// A null list leaves the spinner empty, and submit then stops for want of a product.
		if (productList != null) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, productList);
			adapter.setDropDownViewResource(R.drawable.spinner_dropdown_item);
			productList_spinner.setAdapter(adapter);
			productList_spinner.setPrompt(this
					.getString(R.string.LiveHelp_NewNet_spinnerLabel));
		} else {
			UIHelper.showToast(this, "获取套餐列表错误");
		}
	}

	@Override
	public void doInBackground(Integer... params) {
		LiveHelpService service = new LiveHelpService(this);
		// The first parameter is the message code, and the same value is posted back at the end.
		int type = params[0];
		GateWayRequest gatewayRequest = new GateWayRequest(this);

		switch (type) {
		case MSG_GetProduct: {
			productList = (List<String>) service.newNet_getProducts().getData();

			break;
		}
		case MSG_Submit: {

			String name = name_editText.getText().toString();
			String idcard = idcard_editText.getText().toString();
			String telephone = telephone_editText.getText().toString();
			String address = address_editText.getText().toString();
			// Non-null here because submitOnClick only builds the confirmation dialog once a
			// product is selected.
			String product = productList_spinner.getSelectedItem().toString();
			String remark = remark_editText.getText().toString();

			// Only the response content is kept. handleMessage shows it as a toast and checks its
			// prefix for success.
			result = service
					.newNet_submit(product, name, idcard, telephone, address,
							remark, this.idCardPositivePath,
							this.idCardOppositePath).getContent();

			break;
		}
		case NET_OPENCONNECTION_IDCARDPOSITIVE: {

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The downscaled bitmap, not the original camera file, is compressed to JPEG at
			// quality 70 and sent as bytes.
			this.bitmapPositive.compress(Bitmap.CompressFormat.JPEG, 70, os);
			byte[] imgBytes = os.toByteArray();

			// Both sides use the same gateway method. The code that started the task decides which
			// path field the handler fills.
			callResult = gatewayRequest.uploadFile(
					"livehelp.newNetIdCardUpload", imgBytes);

			break;
		}
		case NET_OPENCONNECTION_IDCARDOPPOSITE: {

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			this.bitmapOpposite.compress(Bitmap.CompressFormat.JPEG, 70, os);
			byte[] imgBytes = os.toByteArray();

			callResult = gatewayRequest.uploadFile(
					"livehelp.newNetIdCardUpload", imgBytes);

			break;
		}
		}

		// Hands the code back so that handleMessage can update the screen for the task that just
		// finished.
		handler.sendEmptyMessage(type);
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case MSG_GetProduct: {

			initSpinner();
			break;
		}
		case MSG_Submit: {
			UIHelper.showToast(this, result);
			// The activity closes only when the server text begins with the success prefix. Any
			// other reply leaves the form open for another try.
			if (result.startsWith("操作成功"))
				this.finish();
			break;
		}

		case NET_OPENCONNECTION_IDCARDPOSITIVE: {
			uploadIdCardPositive();
			break;
		}

		case NET_OPENCONNECTION_IDCARDOPPOSITE: {
			uploadIdCardOpposite();
			break;
		}
		}
	}

	public void takePicturePositive(View paramView) {
		// 指定开启系统相机的Action
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		// The camera writes the full-size photo to this fixed file in external storage;
		// onActivityResult deletes it once decoded, and the upload sends the decoded bitmap.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				picturePath, this.pictruePositiveName)));

		// Request code 0 marks the front side in onActivityResult.
		startActivityForResult(intent, 0);
	}

	public void takePictureOpposite(View paramView) {
		// 指定开启系统相机的Action
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				picturePath, this.pictrueOppositeName)));

		// Request code 1 marks the back side in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or any other request code falls through to the reminder toast at the
		// end.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			ImageView imageView = (ImageView) this
					.findViewById(R.id.livehelp_numbersel_net_sp_idcardpositiveimageview);
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			// The first decode reads only the image dimensions, without allocating pixels.
			factoryOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath.toString() + "/"
					+ this.pictruePositiveName, factoryOptions);
			int imageWidth = factoryOptions.outWidth;
			int imageHeight = factoryOptions.outHeight;
			// Integer division picks the smaller of the two ratios. A 3264x2448 photo gives min(5,
			// 5) = 5. A photo smaller than 640x480 gives 0, which BitmapFactory treats like 1, so
			// it decodes at full size.
			int scaleFactor = Math.min(imageWidth / width, imageHeight / hight);
			// Set bitmap options to scale the image decode target
			factoryOptions.inJustDecodeBounds = false;
			factoryOptions.inSampleSize = scaleFactor;
			factoryOptions.inPurgeable = true;
			// Decode the JPEG file into a Bitmap
			bitmapPositive = BitmapFactory.decodeFile(picturePath.toString()
					+ "/" + this.pictruePositiveName, factoryOptions);
			// The file is removed once decoded, and the bitmap in memory is what gets uploaded
			// later.
			new File(picturePath, this.pictruePositiveName).delete();
			imageView.setImageBitmap(bitmapPositive);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			ImageView imageView = (ImageView) this
					.findViewById(R.id.livehelp_numbersel_net_sp_idcardoppositeimageview);
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			factoryOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath.toString() + "/"
					+ pictrueOppositeName, factoryOptions);
			int imageWidth = factoryOptions.outWidth;
			int imageHeight = factoryOptions.outHeight;
			// Same sizing as the front side, e.g. a 2592x1944 photo gives min(4, 4) = 4.
			int scaleFactor = Math.min(imageWidth / width, imageHeight / hight);
			// Set bitmap options to scale the image decode target
			factoryOptions.inJustDecodeBounds = false;
			factoryOptions.inSampleSize = scaleFactor;
			factoryOptions.inPurgeable = true;
			// Decode the JPEG file into a Bitmap
			bitmapOpposite = BitmapFactory.decodeFile(picturePath.toString()
					+ "/" + this.pictrueOppositeName, factoryOptions);
			// As with the front side, only the decoded bitmap remains after this.
			new File(picturePath, this.pictrueOppositeName).delete();
			imageView.setImageBitmap(bitmapOpposite);
		} else {
			// 显示Toast提示
			Toast.makeText(this, "请先拍摄身份证", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Starts the front-side upload only once a photo has been decoded.
	 */
	public void takePicturePositiveUpload(android.view.View V){
		if (bitmapPositive != null) {
			new BackGround2Task(this).execute(NET_OPENCONNECTION_IDCARDPOSITIVE);
		} else
			Toast.makeText(this, "请先拍摄一张清晰完整的正面身份证！",
					2).show();
		
	}
	/**
	 * Back-side counterpart of takePicturePositiveUpload.
	 */
	public void takePictureOppositeUpload(android.view.View V){
		if (bitmapOpposite != null){
			new BackGround2Task(this).execute(NET_OPENCONNECTION_IDCARDOPPOSITE);
		} else
			Toast.makeText(this, "请先拍摄一张清晰完整的反面身份证！",
					3).show();
	}
	
	/**
	 * Expects content whose "data" member is itself a JSON string holding "filePath" and "msg".
	 * The file path is saved for submission, and msg is shown to the user.
	 */
	private void uploadIdCardPositive() {

		if (callResult != null) {
			if (callResult.isSuccess()) {
				String content = callResult.getContent();
				// Parsed in two steps because "data" is read as a string, not as an object.
				String resultData = JSON.parseObject(content).getString("data");
				this.idCardPositivePath = JSON.parseObject(resultData)
						.getString("filePath");
				UIHelper.showToast(this, JSON.parseObject(resultData).getString("msg"));
			} else {
				UIHelper.showToast(this, callResult.getContent());
			}
		}
	}

	/**
	 * Mirrors uploadIdCardPositive but fills idCardOppositePath.
	 */
	private void uploadIdCardOpposite() {

		if (callResult != null) {
			if (callResult.isSuccess()) {
				String content = callResult.getContent();
				String resultData = JSON.parseObject(content).getString("data");
				this.idCardOppositePath = JSON.parseObject(resultData)
						.getString("filePath");
				UIHelper.showToast(this,
						JSON.parseObject(resultData).getString("msg"));
			} else {
				UIHelper.showToast(this, callResult.getContent());
			}
		}
	}

}
