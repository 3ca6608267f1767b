// Stands in for the back-end's database export: builds the app's SQLite database (XnappPresalesDB.s3db, which the
// start-of-day download delivers zipped as XnappPresales.zip) from the SQL files in stubs/backend/db: core.sql first,
// then the others by name, then the route's own file routes/<connection name>.sql (the connection name that the app
// sends with the download, SQLCONNECTIONNAME, picks the sample route: PreSales or VanSales; a variant "PreSales.V2"
// adds routes/PreSales.V2.sql after routes/PreSales.sql). Statements end with ';' at the end of a line; "-- " lines
// are comments; errors "already exists" and "duplicate column name" are skipped, so several files may create or
// extend one table; any other failing statement fails the build.
// "{{SERVER}}" / "{{PORT}}" in the SQL become the running server's base URL / port. Runs over
// android.database.sqlite (Robolectric, where the server and the tests run).
package backend;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DbBuilder {

	public static final String DB_NAME = "XnappPresalesDB.s3db";
	public static final String ZIP_NAME = "XnappPresales.zip";

	/** The folder of the SQL files (relative to the project root, where the build and the tests run). */
	public static File sqlDir = new File("stubs/backend/db");

	/** Replaces {{SERVER}} (and {{PORT}}, its port) in the SQL (URL settings such as the GPS upload URL point at the running SyncServer). */
	public static String serverUrl = "http://127.0.0.1:80";

	/** The SQL files in load order: core.sql first, then the others by name, then the route's files (those there are). */
	public static List<File> sqlFiles(String route) {
		File[] files = sqlDir.listFiles((dir, name) -> name.endsWith(".sql"));
		List<File> ordered = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
		ordered.sort((a, b) -> a.getName().equals("core.sql") ? -1 : b.getName().equals("core.sql") ? 1
				: a.getName().compareTo(b.getName()));
		// A variant "Route.Name" loads routes/Route.sql, then its own changes in routes/Route.Name.sql.
		String[] parts = route == null ? new String[0] : route.split("\\.");
		for (int i = 1; i <= parts.length; i++) {
			File routeFile = new File(new File(sqlDir, "routes"), String.join(".", Arrays.copyOf(parts, i)) + ".sql");
			if (routeFile.isFile()) {
				ordered.add(routeFile);
			}
		}
		return ordered;
	}

	/** Builds a new database file of the route at dbFile (an existing file is replaced) and returns it. */
	public static File build(File dbFile, String route) throws IOException {
		if (dbFile.getParentFile() != null) {
			dbFile.getParentFile().mkdirs();
		}
		dbFile.delete();
		new File(dbFile.getPath() + "-journal").delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		try {
			for (File file : sqlFiles(route)) {
				run(db, file);
			}
		} finally {
			db.close();
		}
		return dbFile;
	}

	/** Runs each statement of one SQL file. */
	public static void run(SQLiteDatabase db, File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{{SERVER}}", serverUrl)
				.replace("{{PORT}}", serverUrl.substring(serverUrl.lastIndexOf(':') + 1).replaceAll("\\D", ""));
		for (String statement : text.split(";[ \\t]*\\r?\\n")) {
			StringBuilder sql = new StringBuilder();
			for (String line : statement.split("\\r?\\n")) {
				if (!line.trim().startsWith("--")) {
					sql.append(line).append('\n');
				}
			}
			String s = sql.toString().trim();
			if (s.endsWith(";")) {
				s = s.substring(0, s.length() - 1);
			}
			if (s.isEmpty()) {
				continue;
			}
			try {
				db.execSQL(s);
			} catch (SQLException e) {
				String message = String.valueOf(e.getMessage());
				if (!message.contains("already exists") && !message.contains("duplicate column name")) {
					throw new IOException(file.getName() + ": " + message, e);
				}
			}
		}
	}

	/** Builds the route's database in dir and zips it there as XnappPresales.zip (one entry, XnappPresalesDB.s3db). */
	public static File buildZip(File dir, String route) throws IOException {
		File db = build(new File(dir, DB_NAME), route);
		File zip = new File(dir, ZIP_NAME);
		zip(db, DB_NAME, zip);
		return zip;
	}

	/** Writes file into a new zip as one entry named entryName. */
	public static void zip(File file, String entryName, File zip) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
			 InputStream in = new FileInputStream(file)) {
			out.putNextEntry(new ZipEntry(entryName));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.closeEntry();
		}
	}
}
