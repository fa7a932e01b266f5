package com.sydabex.livehelp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.sydabex.AppTestBase;
import com.sydabex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;

import javax.imageio.ImageIO;

import gatewaystub.GameLiveServices;

public class NewNetActivityTest extends AppTestBase {
	static final String AGENT = "8661";

	/** The device's media provider, as far as a camera intent needs it: scan_file gives a content URI that writes the file. */
	public static class MediaProvider extends ContentProvider {
		private int scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Uri uri = Uri.parse("content://media/external/images/media/" + (++scanned));
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
				try {
					return new FileOutputStream(arg);
				} catch (FileNotFoundException e) {
					throw new UncheckedIOException(e);
				}
			});
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void applyForBroadbandWithBothIdCardPhotos() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		signIn(AGENT, "123456");
		NewNetActivity form = Robolectric.buildActivity(NewNetActivity.class).setup().get();
		Spinner plans = (Spinner) form.findViewById(R.id.LiveHelp_NewNet_ProductList);
		waitFor(() -> plans.getAdapter() != null);
		assertEquals(3, plans.getAdapter().getCount());
		plans.setSelection(1);
		type(form, R.id.LiveHelp_NewNet_et_telephone, "13900002222");
		type(form, R.id.LiveHelp_NewNet_et_address, "幸福路8号3单元501");
		click(form, R.id.LiveHelp_NewNet_btn_confirm);
		assertEquals("操作失败,请先上传身份证正反面！", ShadowToast.getTextOfLatestToast());

		takeAndUpload(form, R.id.livehelp_numbersel_net_sp_idcardpositivebtn, R.id.livehelp_numbersel_net_sp_idcardpositiveuploadbtn);
		takeAndUpload(form, R.id.livehelp_numbersel_net_sp_idcardoppositebtn, R.id.livehelp_numbersel_net_sp_idcardoppositeuploadbtn);

		type(form, R.id.LiveHelp_NewNet_et_telephone, "");
		click(form, R.id.LiveHelp_NewNet_btn_confirm);
		assertEquals("操作失败,联系电话不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.LiveHelp_NewNet_et_telephone, "13900002222");
		type(form, R.id.LiveHelp_NewNet_et_address, " ");
		click(form, R.id.LiveHelp_NewNet_btn_confirm);
		assertEquals("操作失败,报装地址不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.LiveHelp_NewNet_et_address, "幸福路8号3单元501");

		int applications = GameLiveServices.applications(stub, AGENT).size();
		click(form, R.id.LiveHelp_NewNet_btn_confirm);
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
	}

	/** Plays the camera as the host would: writes a JPEG where the intent says and returns RESULT_OK; then uploads it. */
	private static void takeAndUpload(Activity form, int take, int upload) throws Exception {
		click(form, take);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream photo = form.getContentResolver().openOutputStream(out)) {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		}
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		click(form, upload);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}
}
