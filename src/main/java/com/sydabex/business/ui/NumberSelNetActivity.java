/*
 * Collects a subscriber's SIM number, name, ID card number and brand for the number passed in as
 * "info". It also captures front and back ID card photos with the camera, uploads each one, and
 * submits them along with the form. Every network step runs as a BackGround2Task keyed by one of
 * the MSG_/NET_ ids. doInBackground stores the reply in the shared callResult field and posts the
 * same id, and handleMessage sends it to the matching result method. The order is fixed: the brand
 * config loads on create, each photo is taken and then uploaded, and submitting is refused until
 * both uploads have returned a file path.
 */
package com.sydabex.business.ui;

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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.sydabex.R;
import com.sydabex.business.service.BusinessService;
import com.sydabex.business.service.NumberInfo;
import com.sydabex.business.service.NumberSelHelper;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.tel.base.BackGround2Task;
import com.sydabex.tel.base.BackGroundInterface;
import com.sydabex.tel.base.UpdateUI2Handler;
import com.sydabex.util.UIHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class NumberSelNetActivity extends Activity implements
		BackGroundInterface {
	private TextView tvTelephone;
	private EditText etSim;
	private EditText etName;
	private EditText etIDCard;
	private Spinner spBrand;
	private NumberInfo numberInfo;
	/**
	 * Task and message ids; doInBackground and handleMessage both branch on these same values.
	 */
	private final int MSG_SUBMIT = 1;
	private final int MSG_LOAD_CONFIG = 2;
	private final int NET_OPENCONNECTION_IDCARDPOSITIVE = 3;
	private final int NET_OPENCONNECTION_IDCARDOPPOSITE = 4;
	private UpdateUI2Handler handler;
	private NumberSelHelper helper;
	private GateWayCallResult callResult;
	/**
	 * Target photo size used to work out the downsampling factor in onActivityResult.
	 */
	private final int width = 640;
	private final int hight = 480;
	/**
	 * The camera writes both photos here under fixed names, and onActivityResult reads them back
	 * from the same files and then deletes them.
	 */
	private final File picturePath = Environment.getExternalStorageDirectory();
	private final String pictruePositiveName = "IdCardPositive.jpg";
	private final String pictrueOppositeName = "IdCardOpposite.jpg";
	private Bitmap bitmapPositive = null;
	private Bitmap bitmapOpposite = null;
	/**
	 * These stay empty until an upload succeeds, and SubmitOnClick refuses to submit while either
	 * one is empty.
	 */
	private String idCardPositivePath = "";
	private String idCardOppositePath = "";
	BackGround2Task task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_numbersel_net);
		tvTelephone = (TextView) super
				.findViewById(R.id.business_numbersel_net_tv_telephone);
		etSim = (EditText) super.findViewById(R.id.business_numbersel_net_et_sim);
		etName = (EditText) super
				.findViewById(R.id.business_numbersel_net_et_name);
		etIDCard = (EditText) super
				.findViewById(R.id.business_numbersel_net_et_idcard);
		this.spBrand = (Spinner) this.findViewById(R.id.business_numbersel_net_sp_brand2);
		handler = new UpdateUI2Handler(this);
		helper = NumberSelHelper.getInstance();
		numberInfo = (NumberInfo) getIntent().getSerializableExtra("info");
		if (numberInfo != null) {
			tvTelephone.setText(numberInfo.getTelephone());
		}
		// Loads the brand list for the spinner; loadConfig fills it when MSG_LOAD_CONFIG comes
		// back.
		new BackGround2Task(this).execute(MSG_LOAD_CONFIG);
	}

	public void SubmitOnClick(View paramView) {
		// Submitting needs both uploaded photo paths, not just the captured bitmaps.
		if(!"".equals(idCardPositivePath)&&!"".equals(idCardOppositePath)){
		// The spinner is empty when loadConfig got no brands.
		if(spBrand.getSelectedItem() == null){
			UIHelper.showToast(this, "加载配置失败");
			return;
		}
		// These values only build the confirmation text; doInBackground reads the fields again
		// when MSG_SUBMIT runs.
		final String sim = etSim.getText().toString();
		final String name = etName.getText().toString();
		final String idcard = etIDCard.getText().toString();
		final String brand = spBrand.getSelectedItem().toString();
		String msg = "请确认要提交的数据";
		msg += "\n号    码:" + numberInfo.getTelephone();
		msg += "\nsim号:" + sim;
		msg += "\n姓    名:" + name;
		msg += "\n身份证:" + idcard;
		msg += "\n品    牌:" + brand;
		// A new task is created on every click, and it only starts if the user confirms.
		task = new BackGround2Task(this);
		AlertDialog.Builder aDialog = new AlertDialog.Builder(this);
		aDialog.setTitle(R.string.dialog_title)
				.setCancelable(false)
				.setMessage(msg)
				.setPositiveButton(R.string.OK_label,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								task.execute(MSG_SUBMIT);
							}
						})
				.setNegativeButton(R.string.Cancel_label,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		aDialog.show();
		}else{
			 Toast.makeText(this, "请先上传身份证正反面照片！",Toast.LENGTH_SHORT).show(); 
		}
	}
	public void takePicturePositive(View paramView) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath,pictruePositiveName)));
	    // Request code 0 marks the front photo and 1 the back, and onActivityResult uses the code
	    // to pick the file and view.
	    startActivityForResult(intent, 0);
	}
	public void takePictureOpposite(View paramView) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath,pictrueOppositeName)));
	    startActivityForResult(intent, 1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// A cancelled capture or an unknown request code falls through to the reminder toast in
		// the else branch.
		if (requestCode == 0&&resultCode==RESULT_OK) {
			ImageView imageView = (ImageView) findViewById(R.id.business_numbersel_net_sp_idcardpositiveimageview);
			// Read the image size first to pick a downsampling factor
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();  
			factoryOptions.inJustDecodeBounds = true;  
			BitmapFactory.decodeFile(picturePath.toString() + "/"+pictruePositiveName, factoryOptions);    
			int imageWidth = factoryOptions.outWidth;  
			int imageHeight = factoryOptions.outHeight;  
			// Example: a 3264x2448 photo gives min(3264/640, 2448/480) = min(5, 5) = 5, which the
			// decoder rounds down to a power of two, 4. A photo smaller than 640x480 gives 0, and
			// the decoder treats that as 1.
			int scaleFactor = Math.min(imageWidth/width, imageHeight/hight);  
			factoryOptions.inJustDecodeBounds = false;  
			factoryOptions.inSampleSize = scaleFactor;  
			factoryOptions.inPurgeable = true;
			bitmapPositive = BitmapFactory
					.decodeFile(picturePath.toString()+ "/"+pictruePositiveName,factoryOptions);
			// The file is deleted once it has been decoded, so only the in-memory bitmap remains
			// for the upload.
			new File(picturePath, pictruePositiveName).delete();
			imageView.setImageBitmap(bitmapPositive);
		}
		else if (requestCode == 1&&resultCode==RESULT_OK) {
			ImageView imageView = (ImageView) findViewById(R.id.business_numbersel_net_sp_idcardoppositeimageview);
			BitmapFactory.Options factoryOptions = new BitmapFactory.Options();  
			factoryOptions.inJustDecodeBounds = true;  
			BitmapFactory.decodeFile(picturePath.toString() + "/"+pictrueOppositeName, factoryOptions);    
			int imageWidth = factoryOptions.outWidth;  
			int imageHeight = factoryOptions.outHeight;  
			int scaleFactor = Math.min(imageWidth/width, imageHeight/hight);  
			factoryOptions.inJustDecodeBounds = false;  
			factoryOptions.inSampleSize = scaleFactor;  
			factoryOptions.inPurgeable = true;
			bitmapOpposite = BitmapFactory
					.decodeFile(picturePath.toString()+ "/"+pictrueOppositeName,factoryOptions);
			new File(picturePath, pictrueOppositeName).delete();
			imageView.setImageBitmap(bitmapOpposite);
		}
		else
		{
			Toast.makeText(this, "请先拍摄身份证",Toast.LENGTH_LONG).show(); 
		}
	}
	public void takePicturePositiveUpload(View paramView) {
		// An upload needs a captured bitmap; its result is handled later by uploadIdCardPositive.
		if(bitmapPositive!=null){
		new BackGround2Task(this).execute(NET_OPENCONNECTION_IDCARDPOSITIVE);
		}
		else{
			Toast.makeText(this, "请先拍摄一张清晰完整的正面身份证！",2).show(); 
		}
	}
	public void takePictureOppositeUpload(View paramView) {
		if(bitmapOpposite!=null){
		new BackGround2Task(this).execute(NET_OPENCONNECTION_IDCARDOPPOSITE);
		}
		else{
			Toast.makeText(this, "请先拍摄一张清晰完整的反面身份证！",3).show(); 
		}
	}
	@Override
	public void doInBackground(Integer... params) {
		BusinessService service = new BusinessService(this);
		int msg_type = params[0];
		GateWayRequest gatewauRequest = new GateWayRequest(this);
		if (MSG_LOAD_CONFIG == msg_type) {
			callResult = service.numbersel_net_getConfig();
		} else if (MSG_SUBMIT == msg_type) {
			String sim = etSim.getText().toString();
			String name = etName.getText().toString();
			String idcard = etIDCard.getText().toString();
			// SubmitOnClick has already returned if nothing is selected, so the submit task only
			// starts with a brand chosen.
			String brand = spBrand.getSelectedItem().toString();
			callResult = service.numbersel_net_submit(numberInfo.getTelephone(), sim, name,
					idcard, brand,idCardPositivePath,idCardOppositePath);
		} else if (NET_OPENCONNECTION_IDCARDPOSITIVE == msg_type) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();  
			// The bitmap is re-encoded as JPEG at quality 70 in memory before the upload.
			bitmapPositive.compress(Bitmap.CompressFormat.JPEG, 70, os);
			byte[] imgBytes = os.toByteArray();
			callResult = gatewauRequest.uploadFile("business.numberSelNetIdCardUpload", imgBytes);			
		} else if (NET_OPENCONNECTION_IDCARDOPPOSITE == msg_type) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();  
			bitmapOpposite.compress(Bitmap.CompressFormat.JPEG, 70, os);
			byte[] imgBytes = os.toByteArray();
			// Both sides use the same upload method, and the handler that runs decides which path
			// field takes the returned filePath.
			callResult = gatewauRequest.uploadFile("business.numberSelNetIdCardUpload", imgBytes);
		}
		// The id is posted for every type, so the matching handleMessage branch runs even if the
		// call returned null.
		handler.sendEmptyMessage(msg_type);
	}
	@Override
	public void handleMessage(Message msg) {
		if (MSG_LOAD_CONFIG == msg.what) {
			loadConfig();
		} else if (MSG_SUBMIT == msg.what) {
			onSubmitLoaded();
		} else if(NET_OPENCONNECTION_IDCARDPOSITIVE == msg.what){
			uploadIdCardPositive();
		}else if(NET_OPENCONNECTION_IDCARDOPPOSITE == msg.what){
			uploadIdCardOpposite();
		}
	}

	private void uploadIdCardPositive() {
		if (callResult != null) {
			if (callResult.isSuccess()) {
				String content = callResult.getContent();
				// The reply content is expected to hold a "data" field that is itself a JSON
				// string carrying "filePath" and "msg".
				String resultData = JSON.parseObject(content).getString("data");
				idCardPositivePath = JSON.parseObject(resultData).getString("filePath");
				UIHelper.showToast(this,JSON.parseObject(resultData).getString("msg"));
			} else {
				UIHelper.showToast(this, callResult.getContent());
			}
		}
	}
	private void uploadIdCardOpposite() {
		if (callResult != null) {
			if (callResult.isSuccess()) {
				String content = callResult.getContent();
				String resultData = JSON.parseObject(content).getString("data");
				idCardOppositePath = JSON.parseObject(resultData).getString("filePath");
				UIHelper.showToast(this,JSON.parseObject(resultData).getString("msg"));
			} else {
				UIHelper.showToast(this, callResult.getContent());
			}
		}
	}
	
	private void loadConfig() {
		// A failed call or empty data leaves the spinner without items, and SubmitOnClick then
		// stops with the config-failure toast.
		if (callResult == null || callResult.getData() == null) {
			UIHelper.showToast(this, "加载配置失败");
		} else {
			@SuppressWarnings("unchecked")
			List<String> brandList = (List<String>) callResult.getData();
			// An empty brand list is reported as an error and no adapter is set.
			if (spBrand != null && brandList.size() > 0) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, brandList);
				adapter.setDropDownViewResource(R.drawable.spinner_dropdown_item);
				spBrand.setAdapter(adapter);
				spBrand.setPrompt(getString(R.string.selecte_bank));
			} else {
				UIHelper.showToast(this, "主资费列表错误");
			}
		}
	}

	private void onSubmitLoaded() {
		if (callResult != null) {
			UIHelper.showToast(this, callResult.getContent());
			// The screen closes only when the server text starts with the success prefix; any
			// other reply stays on the form after the toast.
			if (callResult.getContent().startsWith("操作成功")) {
				this.finish();
			}

		}
	}

}
