/*
 * Collects an ID number, a telephone and photos of both sides of an ID card, then submits them.
 * Each takePicture method sends the camera to a fixed file. onActivityResult decodes that file at
 * reduced size into a Bitmap and then deletes it. The upload buttons run a background task that
 * compresses the Bitmap to JPEG and uploads it. When the upload finishes, handleMessage reads the
 * returned "filePath" into idCardPositivePath or idCardOppositePath. submitOnClick goes ahead only
 * when both paths are non-empty, asks for confirmation, and runs MSG_Submit; its response text
 * lands in result. Uploads share the callResult field.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sydabex.R;
import com.sydabex.business.service.BusinessService;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.tel.base.BackGround2Task;
import com.sydabex.tel.base.BackGroundInterface;
import com.sydabex.tel.base.UpdateUI2Handler;
import com.sydabex.util.StringHelper;
import com.sydabex.util.UIHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class NumberSelDataAddActivity extends Activity implements BackGroundInterface {
	
	/**
	 * These codes are passed to the task, echoed as Message.what, and switched on in both
	 * doInBackground and handleMessage.
	 */
	private final static int MSG_Submit = 2;
	private final int NET_OPENCONNECTION_IDCARDPOSITIVE = 3;
	private final int NET_OPENCONNECTION_IDCARDOPPOSITE = 4;
	private GateWayCallResult callResult; 
	private UpdateUI2Handler handler ;
	private EditText idcard_editText;
	private EditText telephone_editText;
	/**
	 * Content of the last submit response, shown by handleMessage.
	 */
	private String result;
	BackGround2Task task;
	/**
	 * Target size used to work out the decode sample size in onActivityResult.
	 */
	private final int width = 640;
	private final int hight = 480;
	/**
	 * Photos are written to fixed names in the external storage root. Each is deleted once
	 * onActivityResult has decoded it.
	 */
	private final File picturePath = Environment.getExternalStorageDirectory();
	private final String pictruePositiveName = "IdCardPositive.jpg";
	private final String pictrueOppositeName = "IdCardOpposite.jpg";
	private Bitmap bitmapPositive = null;
	private Bitmap bitmapOpposite = null;
	
	/**
	 * An empty string means the side has not been uploaded; submitOnClick checks both.
	 */
	private String idCardPositivePath= "";
	private String idCardOppositePath = "";
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.business_numbersel_dataadd);
    	idcard_editText = (EditText) super.findViewById(R.id.Business_AddOpenCardInfo_et_idcard);
    	telephone_editText = (EditText) super.findViewById(R.id.Business_AddOpenCardInfo_et_telephone);
    	this.handler = new UpdateUI2Handler(this);
    	}    
    	
	public void submitOnClick(View v)
	{
		// Submission is gated on both sides' paths.
		if (!"".equals(idCardPositivePath) && !"".equals(idCardOppositePath))
		{
			String idcard = idcard_editText.getText().toString();
			String telephone = telephone_editText.getText().toString();
			// Only the telephone is checked for blank; an empty ID number can still be submitted.
			if (StringHelper.isBlank(telephone)) {
				UIHelper.showToast(this,"操作失败,电话号码不能为空");
				return;
			}
			String msg = "请确认以下数据" ;
			msg += "\n身份证号:"+idcard;
			msg += "\n电话:"+telephone;
			// The task is created before the dialog but runs only if OK is pressed; Cancel just
			// dismisses, and the next tap makes a new task.
			task = new BackGround2Task(this);
			AlertDialog.Builder aDialog =new AlertDialog.Builder(this);  
			aDialog.setTitle(R.string.dialog_title)
			.setCancelable(false)  
			.setMessage(msg)  
			.setPositiveButton(R.string.OK_label, new android.content.DialogInterface.OnClickListener(){  
			@Override  
	         public void onClick(DialogInterface dialog, int which) {  
	          	task.execute(MSG_Submit);
			}  
			})  
			.setNegativeButton(R.string.Cancel_label, new android.content.DialogInterface.OnClickListener() {               
				@Override               
				public void onClick(DialogInterface dialog, int which) {  
					dialog.dismiss(); }  
				}).show();
		}else
		{
			UIHelper.showToast(this,"操作失败,请先上传身份证正反面！");
		}
	}
	
	@Override
	public void doInBackground(Integer... integers) {
		BusinessService service = new BusinessService(this);
		int msg_type = integers[0];
		// Used only by the two upload cases.
		GateWayRequest gateWayRequest = new GateWayRequest(this);
		switch(msg_type){
			case MSG_Submit:
				// The fields are read again here. The non-cancelable dialog is already gone by
				// then, so these are the values that were confirmed.
				String idcard = idcard_editText.getText().toString();
				String telephone = telephone_editText.getText().toString();
				GateWayCallResult callresult = service.addOpenCardInfo_submit(idcard, telephone, idCardPositivePath, idCardOppositePath);
				// Only the content text is kept; callResult is not touched by a submit.
				result = callresult.getContent();
				break;
			case NET_OPENCONNECTION_IDCARDPOSITIVE:
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				// The in-memory, already downsampled Bitmap is re-encoded as JPEG at quality 70.
				// Both sides go to the same service name; which path field gets filled depends
				// only on the message type.
				bitmapPositive.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
				byte[] bytesBitmap = outputStream.toByteArray();
				callResult = gateWayRequest.uploadFile("business.addOpenCardInfoIdCardUpload", bytesBitmap);
				break;
			case NET_OPENCONNECTION_IDCARDOPPOSITE:
				
				outputStream = new ByteArrayOutputStream();
				bitmapOpposite.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
				bytesBitmap = outputStream.toByteArray();
				callResult = gateWayRequest.uploadFile("business.addOpenCardInfoIdCardUpload", bytesBitmap);
				break;
			default:
				break;
		}

		// Sent for every type, including unknown ones, which handleMessage also ignores.
		handler.sendEmptyMessage(msg_type);
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
			case MSG_Submit:
				UIHelper.showToast(this,result);
				// The screen closes only when the response starts with this fixed prefix;
				// otherwise it stays open so the user can retry.
				if (result.startsWith("操作成功")) {
					finish();
				}
				break;
			case NET_OPENCONNECTION_IDCARDPOSITIVE:
				uploadIdCardPositive();
				break;
			case NET_OPENCONNECTION_IDCARDOPPOSITE:
				uploadIdCardOpposite();
				break;
			default:
				break;
		}
	}
	
	//拍摄身份证正反面
		public void takePicturePositive(View view) {
			// Request code 0 marks the front side and 1 the back side; onActivityResult keys off
			// these. EXTRA_OUTPUT makes the camera write the full image to the given file.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(picturePath, pictruePositiveName)));
			startActivityForResult(intent, 0);
		}
		
		public void takePictureOpposite(View view) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(picturePath, pictrueOppositeName)));
			startActivityForResult(intent, 1);
		}
		
		// 获取身份证正反面
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
				// 把SD卡上的图片加到ImageView上
				// 1.找到显示图片的imageView空间
				ImageView imageView = (ImageView) findViewById(R.id.Business_AddOpenCardInfo_sp_idcardpositiveimageview);// 图片
				// 2.读入希望显示的图片，对ImageView进行配置
				BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
				// This first pass reads only the image dimensions, without allocating pixels.
				factoryOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturePath.toString() + "/"+ pictruePositiveName, factoryOptions);

				int imageWidth = factoryOptions.outWidth;
				int imageHeight = factoryOptions.outHeight;

				// Integer division: a 3264×2448 photo gives min(5, 5) = 5. A photo narrower than
				// 640 gives 0, which the decoder treats as no scaling.
				int scaleFactor = Math.min(imageWidth / width, imageHeight/ hight);

				factoryOptions.inJustDecodeBounds = false;
				factoryOptions.inSampleSize = scaleFactor;
				factoryOptions.inPurgeable = true;

				bitmapPositive = BitmapFactory.decodeFile(picturePath.toString()+ "/" + pictruePositiveName, factoryOptions);
				// The photo file is removed once decoded; only the Bitmap remains.
				new File(picturePath, pictruePositiveName).delete();
				imageView.setImageBitmap(bitmapPositive);
				
			} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				// 把SD卡上的图片加到ImageView上
				// 1.找到显示图片的imageView空间
				ImageView imageView = (ImageView) findViewById(R.id.Business_AddOpenCardInfo_sp_idcardoppositeimageview);// 图片
				// 2.读入希望显示的图片，对ImageView进行配置
				BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
				factoryOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picturePath.toString() + "/"+ pictrueOppositeName, factoryOptions);
				int imageWidth = factoryOptions.outWidth;
				int imageHeight = factoryOptions.outHeight;
				// Same sampling rule as the front side.
				int scaleFactor = Math.min(imageWidth / width, imageHeight/ hight);
				factoryOptions.inJustDecodeBounds = false;
				factoryOptions.inSampleSize = scaleFactor;
				factoryOptions.inPurgeable = true;
				bitmapOpposite = BitmapFactory.decodeFile(picturePath.toString()+ "/" + pictrueOppositeName, factoryOptions);
				new File(picturePath, pictrueOppositeName).delete();
				imageView.setImageBitmap(bitmapOpposite);
			}else{
				// Reached for a cancelled capture of either side, or for any other request code.
				Toast.makeText(this, "请先拍摄身份证", Toast.LENGTH_LONG).show();
			}
		}
		
		//上传身份证正面图片
		public void takePicturePositiveUpload(View V){
			// Upload is only possible after onActivityResult has produced a Bitmap for this side.
			if (bitmapPositive!=null) {
				new BackGround2Task(this).execute(NET_OPENCONNECTION_IDCARDPOSITIVE);
			}else {
				Toast.makeText(this, "请先拍摄一张清晰完整的正面身份证！", 2).show();
			}
		}
		
		public void takePictureOppositeUpload(View V){
			if (bitmapOpposite!=null) {
				new BackGround2Task(this).execute(NET_OPENCONNECTION_IDCARDOPPOSITE);
			}else {
				Toast.makeText(this, "请先拍摄一张清晰完整的反面身份证！", 3).show();
			}
		}
		
		/**
		 * On success the content is JSON whose "data" member holds an object with "filePath" and
		 * "msg". The path is kept for submitOnClick and the message is shown. On failure the raw
		 * content is shown and the old path is left unchanged.
		 */
		private void uploadIdCardPositive(){
			if(callResult != null){
				if(callResult.isSuccess()){
					String msg = callResult.getContent();		
					JSONObject jsonObject = JSON.parseObject(msg);
					String data = jsonObject.getString("data");
					idCardPositivePath = JSON.parseObject(data).getString("filePath");
					UIHelper.showToast(this, JSON.parseObject(data).getString("msg"));
				}else {
					UIHelper.showToast(this, callResult.getContent());
				}
				
			}
		}
		
		/**
		 * Mirrors uploadIdCardPositive for the back side, filling idCardOppositePath.
		 */
		private void uploadIdCardOpposite(){
			if(callResult != null){
				if(callResult.isSuccess()){
					String msg = callResult.getContent();		
					JSONObject jsonObject = JSON.parseObject(msg);
					String data = jsonObject.getString("data");
					idCardOppositePath = JSON.parseObject(data).getString("filePath");
					UIHelper.showToast(this, JSON.parseObject(data).getString("msg"));
				}else {
					UIHelper.showToast(this, callResult.getContent());
				}
				
			}
		}
}
