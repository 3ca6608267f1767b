package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evdenor.xnappsales.ulth.R;
import com.sun.net.httpserver.HttpServer;

import network.ConnectionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {

    @Test
    public void callsArePostsToTheMethodPathAndTheReplyIsTheBody() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String[] seen = new String[2];
        server.createContext("/Svc.asmx", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
            }
            seen[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            seen[1] = body.toString("UTF-8");
            byte[] reply = "TK42".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("/GetTransactionKey") ? 200 : 404, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Svc.asmx";
            LogSender sender = new LogSender(context, "u1", "p1", url);

            assertEquals("TK42", sender.requestTransactionKey("DTK", "Sample", "dev", 1));
            assertEquals("POST /Svc.asmx/GetTransactionKey", seen[0]);
            assertTrue(seen[1].contains("user=u1") && seen[1].contains("deviceTimeSyncKey=DTK") && seen[1].contains("type=1"));
            assertEquals("Error: HTTP 404", sender.getMidDayStatus("TK42"));
            assertEquals(context.getString(R.string.LblText_InternetPassed), ConnectionChecker.checkWebService(url, context));
        } finally {
            server.stop(0);
        }
        assertEquals("-1", new LogSender(RuntimeEnvironment.getApplication(), "u", "p", "http://127.0.0.1:1/x").requestAuthKey());
    }
}
