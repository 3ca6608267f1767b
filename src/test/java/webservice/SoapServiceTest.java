package webservice;

import static org.junit.Assert.assertEquals;

import com.evdenor.xnapppresales.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import service.ServiceParam;
import soap.SoapProperty;
import tasks.WebServiceClient;

@RunWith(RobolectricTestRunner.class)
public class SoapServiceTest {

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	private static String validate(SoapService service, long offsetMs) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		SoapProperty[] props = {new SoapProperty()};
		props[0].setName("DeviceGMTTime");
		props[0].setValue(f.format(new Date(System.currentTimeMillis() + offsetMs)));
		return service.call("ValidateDeviceTime", props);
	}

	@Test
	public void deviceTimeCheckAndVersionReportGetTheServiceResults() throws Exception {
		TestBackend.start();
		String url = TestBackend.server.getServiceUrl();
		SoapService service = new SoapService("http://tempuri.org/", "http://tempuri.org/", url);
		assertEquals("1", validate(service, 0));
		assertEquals("0", validate(service, 3600 * 1000L));

		ServiceParam[] params = {new ServiceParam()};
		params[0].setName("CurrentAppVersion");
		params[0].setValue("1.0");
		assertEquals("SUCCESS", new WebServiceClient(url, "http://tempuri.org/", "").invoke("XnappUpdateHHTAppAndConfigVersion", params));
	}
}
