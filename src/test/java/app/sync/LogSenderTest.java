package app.sync;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

/**
 * The sync client's error replies, which the sync screen stops on (the calls that succeed run in every download):
 * a status other than 200 gives "Error: HTTP status", a service that cannot be reached gives "-1".
 */
@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {

    @Test
    public void refusedOrUnreachableServiceGivesTheErrorReply() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Svc.asmx", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Svc.asmx";
        LogSender sender = new LogSender(RuntimeEnvironment.getApplication(), "u", "p", url);
        try {
            assertEquals("Error: HTTP 404", sender.getMidDayStatus("TK42"));
        } finally {
            server.stop(0);
        }
        assertEquals("-1", sender.requestAuthKey());
    }
}
