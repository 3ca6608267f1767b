package app.util;

import static org.junit.Assert.assertEquals;

import app.data.AppSettings;

import com.evdenor.xnapppresales.TestBackend;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class S3UploaderTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void fileIsPutToTheBucketAndItsPublicUrlReturned() throws Exception {
		XnappPreSalesMain app = TestBackend.start();
		AppSettings.store.load(app, 1);
		File photo = new File(app.getFilesDir(), "photo.jpg");
		Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));

		String url = new S3Uploader().uploadImage(photo.getPath(), "R001/photo.jpg");

		assertEquals(TestBackend.server.getBaseUrl() + "/files/s3/xnapp-images/R001/photo.jpg", url);
		assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(TestBackend.server.s3Dir, "xnapp-images/R001/photo.jpg").toPath()),
				StandardCharsets.UTF_8));
	}
}
