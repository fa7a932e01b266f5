/*
 * Checks the broadband application form. Plans load into a spinner, and both ID-card photos must
 * be taken with the camera and uploaded before anything else is accepted. Phone and address are
 * checked next. A confirmed submission finishes the form and stores an application in the gateway
 * stub with the chosen plan, the fields and both photos. The second test makes the plan list fail
 * to load and shows that the form still refuses to submit after the network returns.
 */
package com.sydabex.livehelp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Spinner;

import com.sydabex.AppTestBase;
import com.sydabex.Camera;
import com.sydabex.R;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.util.AppInfo;
import com.sydabex.util.Des3Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import gatewaystub.GameLiveServices;

public class NewNetActivityTest extends AppTestBase {
	static final String AGENT = "8661";

	@Test
	public void applyForBroadbandWithBothIdCardPhotos() throws Exception {
		Camera.install();
		signIn(AGENT, "123456");
		NewNetActivity form = Robolectric.buildActivity(NewNetActivity.class).setup().get();
		Spinner plans = (Spinner) form.findViewById(R.id.LiveHelp_NewNet_ProductList);
		// Plans load asynchronously, and the adapter is set only once they arrive.
		waitFor(() -> plans.getAdapter() != null);
		assertEquals(3, plans.getAdapter().getCount());
		// Position 1 is the plan whose name the stored application must carry later.
		plans.setSelection(1);
		type(form, R.id.LiveHelp_NewNet_et_telephone, "13900002222");
		type(form, R.id.LiveHelp_NewNet_et_address, "幸福路8号3单元501");
		// Phone and address are already filled, so this refusal comes from the missing photos
		// alone.
		click(form, R.id.LiveHelp_NewNet_btn_confirm);
		assertEquals("操作失败,请先上传身份证正反面！", ShadowToast.getTextOfLatestToast());

		takeAndUpload(form, R.id.livehelp_numbersel_net_sp_idcardpositivebtn, R.id.livehelp_numbersel_net_sp_idcardpositiveuploadbtn);
		takeAndUpload(form, R.id.livehelp_numbersel_net_sp_idcardoppositebtn, R.id.livehelp_numbersel_net_sp_idcardoppositeuploadbtn);

		type(form, R.id.LiveHelp_NewNet_et_telephone, "");
		click(form, R.id.LiveHelp_NewNet_btn_confirm);
		assertEquals("操作失败,联系电话不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.LiveHelp_NewNet_et_telephone, "13900002222");
		// An address of a single space is refused like an empty one.
		type(form, R.id.LiveHelp_NewNet_et_address, " ");
		click(form, R.id.LiveHelp_NewNet_btn_confirm);
		assertEquals("操作失败,报装地址不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.LiveHelp_NewNet_et_address, "幸福路8号3单元501");

		// Applications are counted before submitting so the new one is found at that index
		// afterwards.
		int applications = GameLiveServices.applications(stub, AGENT).size();
		click(form, R.id.LiveHelp_NewNet_btn_confirm);
		// Submitting opens a confirmation dialog; its positive button sends the application, and
		// the form finishes once the reply arrives.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(form::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("操作成功"));
		List<GameLiveServices.Application> all = GameLiveServices.applications(stub, AGENT);
		assertEquals(applications + 1, all.size());
		GameLiveServices.Application app = all.get(applications);
		assertEquals("20M宽带包年680元 13900002222 幸福路8号3单元501", app.product + " " + app.telephone + " " + app.address);
		// the photos arrive as JPEG files
		assertNotNull(ImageIO.read(new ByteArrayInputStream(app.idCardPositive)));
		assertNotNull(ImageIO.read(new ByteArrayInputStream(app.idCardOpposite)));

		// TrafficFineActivity only shows the same form
		Activity fine = Robolectric.buildActivity(TrafficFineActivity.class).setup().get();
		assertNotNull(fine.findViewById(R.id.LiveHelp_NewNet_btn_confirm));

		// an upload whose encrypted request text holds a '+' arrives whole
		String xml = "emptyempty";
		// Appends an increasing counter to the text until its Des3Util encoding under the app's
		// key holds a '+', trying emptyempty, then emptyempty0, emptyempty1 and so on.
		for (int i = 0; !Des3Util.encode(xml, AppInfo.getInstance().getDes3Key()).contains("+"); i++)
			xml = "emptyempty" + i;
		assertTrue(new GateWayRequest(form).uploadFile("livehelp.newNetIdCardUpload", new byte[] { 1 }, xml).isSuccess());
	}

	@Test
	public void withoutPlansNothingIsSubmitted() throws Exception {
		Camera.install();
		signIn(AGENT, "123456");
		// The network is off while the form is created, so loading the plan list fails with its
		// toast.
		network(false);
		NewNetActivity form = Robolectric.buildActivity(NewNetActivity.class).setup().get();
		waitFor(() -> "获取套餐列表错误".equals(ShadowToast.getTextOfLatestToast()));
		// Only the uploads run with the network back. The form never received plans, so confirming
		// shows the plan-list error again.
		network(true);
		takeAndUpload(form, R.id.livehelp_numbersel_net_sp_idcardpositivebtn, R.id.livehelp_numbersel_net_sp_idcardpositiveuploadbtn);
		takeAndUpload(form, R.id.livehelp_numbersel_net_sp_idcardoppositebtn, R.id.livehelp_numbersel_net_sp_idcardoppositeuploadbtn);
		type(form, R.id.LiveHelp_NewNet_et_telephone, "13900002222");
		type(form, R.id.LiveHelp_NewNet_et_address, "幸福路8号3单元501");
		click(form, R.id.LiveHelp_NewNet_btn_confirm);
		assertEquals("获取套餐列表错误", ShadowToast.getTextOfLatestToast());
	}

	/** Takes the photo with the camera (the file is gone once read), then uploads it. */
	private static void takeAndUpload(Activity form, int take, int upload) throws Exception {
		assertFalse(Camera.shoot(form, take).exists());
		click(form, upload);
		// The upload reply arrives asynchronously as a toast.
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the toasts so the next upload's wait cannot match this upload's success toast.
		ShadowToast.reset();
	}
}
