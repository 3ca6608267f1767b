package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evdenor.xnapppresales.structures.XMLData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @After
    public void tearDown() {
        // saveAll sets every LANGUAGE field; later classes expect the defaults
        AppConfig.language = AppConfig.languageCode = AppConfig.languageName = AppConfig.deviceLanguage = "";
    }

    @Test
    public void settingsAreKeptInPreferencesAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // the state a past licence check leaves
        context.getSharedPreferences("AppConfig", 0).edit()
                .putString("WEBSERVICEURL", "http://127.0.0.1:8090/XnappSyncService/XnappSyncService.asmx")
                .putString("SQLCONNECTIONNAME", "Sample").putString("DEVICEID", "DEV-1").putInt("APPTHEME", 2).commit();
        XMLData language = new XMLData();
        language.key = "LANGUAGE";
        language.value = "English";
        AppConfig.saveAll(new XMLData[]{language}, context);

        assertEquals("http://127.0.0.1:8090/XnappSyncService/XnappSyncService.asmx", AppConfig.webServiceUrl);
        assertEquals("Sample", AppConfig.sqlConnection);
        assertEquals("DEV-1", AppConfig.deviceId);
        assertEquals(2, AppConfig.appTheme);
        assertEquals("English", AppConfig.language);
    }
}
