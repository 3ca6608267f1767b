/*
 * Gathers diagnostic files (a decrypted main database, logs, backup and repair databases, images
 * and print text files) into a shared list, zips them, and then either returns the zip path or
 * hands the zip to LogSender. uploadLogs drives the run: it applies flags and day limits, resets
 * the list, and calls collectFiles once per source directory before zipping. collectFiles and
 * addFileIfExists only append to that list. Errors are logged through ErrorLogger and swallowed,
 * so the result can be empty or partial.
 */
package app.util;

import android.content.Context;

import app.data.AppSettings;
import app.data.DatabaseHelper;
import app.data.RepairDbAdapter;
import app.data.RouteInfo;
import app.sync.LogSender;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class LogUploader {
	public Context context;

	public ArrayList<UploadFile> files;
	/**
	 * These values persist on the instance, and uploadLogs replaces them only when it receives the
	 * matching array, so a call with null arrays reuses earlier values.
	 */
	public boolean backupEnabled = false, logsEnabled = false, podBackupEnabled = false;
	public int backupDays = 2, logDays = 2, podBackupDays = 2;

	public LogUploader(Context context) {
		try {
			this.context = context;
		} catch (Exception e) {
			ErrorLogger.log("UploadLogs", e, LogUploader.class.getSimpleName());
		}
	}

	public static long daysSince(long timestamp) {
		long days = -1;
		try {
			Calendar fileDate = Calendar.getInstance();
			fileDate.setTimeInMillis(timestamp);
			Calendar now = Calendar.getInstance();
			days = AppUtils.daysBetween(fileDate, now);
		} catch (Exception e) {
			ErrorLogger.log("getDateDifferenceOfFile", e, "MainMenu.java");
		}
		return days;
	}

	public String uploadLogs(int output, boolean[] backups, int[] days) {
		String uploadPath = "";
		String[] fileString;
		int counter = 0;
		// Index 0 is backups, 1 is logs and 2 is images. These reads sit outside the try, so an
		// array with fewer than three entries throws to the caller.
		if (backups != null) {
			backupEnabled = backups[0];
			logsEnabled = backups[1];
			podBackupEnabled = backups[2];
		}
		if(days != null) {
			backupDays = days[0];
			logDays = days[1];
			podBackupDays = days[2];
		}

		try {
			// A new list for each call keeps entries from an earlier run out of this zip.
			files = new ArrayList<>();
			files.clear();

			String baseNoDirPath = AppConstants.baseDir + "/UploadLogs";
			File baseNoDirPathFile = new File(AppConstants.baseDir + "/UploadLogs");
			if (!baseNoDirPathFile.isDirectory()) {
				if (!baseNoDirPathFile.exists()) {
					baseNoDirPathFile.mkdirs();
				}
			}

			DatabaseHelper dbh = new DatabaseHelper(context);
			try {
				// The helper is closed even if decryption throws, and the returned path is listed
				// only when a file exists there.
				String orderdbfile = dbh.decryptDb(AppConstants.baseDir + "/UploadLogs/XnappPresalesDB.s3db");
				File orderdbfileFile = new File(orderdbfile);
				if (orderdbfileFile.exists()) {
					UploadFile uploadFile = new UploadFile();
					uploadFile.directory = AppConstants.baseDir + "/UploadLogs/";
					uploadFile.name = orderdbfileFile.getName();
					long lastModified = orderdbfileFile.lastModified();
					files.add(uploadFile);
				}
			} finally {
				dbh.close();
			}

			// retrieve files
			String logsDir = AppConstants.baseDir + "/Logs/";
			if (output == 1 || logsEnabled) {
				collectFiles(logsDir, 2, logDays, baseNoDirPath);
			}

			String backupDir = AppConstants.baseDir + "/Backup/";

			if (backupEnabled)
				collectFiles(backupDir, 1, backupDays, baseNoDirPath);

			String podBackupDir = AppConstants.baseDir + "/PODBackup/";

			if (podBackupEnabled)
				collectFiles(podBackupDir, 3, podBackupDays, baseNoDirPath);

			String repairBackupDir = AppConstants.baseDir + "/Repair/";
			// Repair databases are always gathered, and their branch does no age check, so the 0
			// limit does not filter them.
			collectFiles(repairBackupDir, 4, 0, baseNoDirPath);

			if (output == 1) {
				addFileIfExists(AppConstants.baseDir + "/OrderPrint.txt");
				addFileIfExists(AppConstants.baseDir + "/InvoicePrint.txt");
				addFileIfExists(AppConstants.baseDir + "/CollectionPrint.txt");
			}

			fileString = new String[files.size()];

			for (UploadFile file : files) {
				fileString[counter] = file.directory + file.name;
				counter++;
			}

			File tmpDir = new File(AppConstants.baseDir + "/xnapppresales/tmpXnappLogs");
			if (!tmpDir.isDirectory()) {
				if (!tmpDir.exists()) {
					tmpDir.mkdirs();
				}
			}

			String zipName = "XnappLogs_" + AppSettings.getUserId() + "_" + RouteInfo.getRouteCode() + "_"
					+ AppUtils.getDeviceId() + "_" + AppUtils.formatTimestamp("ddMMyyyHHmmss") + ".zip";

			String outPutFile = AppConstants.baseDir + "/xnapppresales/tmpXnappLogs/" + zipName;

			// A failed zip is only logged; the code still returns or sends outPutFile.
			try {
				ZipArchiver zipArchiver = new ZipArchiver(fileString, outPutFile);
				zipArchiver.zip();
			} catch (IOException e) {
				ErrorLogger.log("uploadLog->IOException", e, LogUploader.class.getSimpleName());
			}

			// Mode 1 returns the zip path; any other mode sends the zip and returns whatever
			// LogSender.send gives back.
			if (output == 1) {
				uploadPath = outPutFile;
			} else {
				File upFile = new File(outPutFile);
				LogSender logSender = new LogSender(context, AppConfig.endpoint, AppConfig.user, AppConfig.token);
				uploadPath = logSender.send(upFile, zipName, outPutFile);
			}
		} catch (Exception e) {
			ErrorLogger.log("uploadLog", e, LogUploader.class.getSimpleName());
		}
		return uploadPath;
	}
	
	/**
	 * fileKind selects the file kind: 1 backup DBs, 2 logs, 3 images, 4 repair DBs, and -1
	 * takes any matching name with no age check. A logDays of -1 lifts the age limit.
	 */
	public final void collectFiles(String logsDir, int fileKind, int logDays, String baseNoDirPath) {

		String path;
		try {
			// A trailing slash is stripped so children can be joined with path + "/". An empty
			// logsDir makes substring throw, which the catch logs.
			if (logsDir.substring(logsDir.length() - 1).equals("/")) {
				path = logsDir.substring(0, logsDir.length() - 1);
			} else {
				path = logsDir;
			}

			File f = new File(path);
			File directory = new File(f + "/");

			if (directory.isDirectory()) {
				if (directory.exists()) {
					File[] children = f.listFiles();
					// Children run newest first, which is what lets the final else stop the scan
					// early.
					Arrays.sort(children, new Comparator<File>() {
						@Override
						public int compare(File f1, File f2) {
							return Long.valueOf(f2.lastModified()).compareTo(Long.valueOf(f1.lastModified()));
						}
					});
					for (int i = 0; i < children.length; i++) {
						UploadFile uploadFile = new UploadFile();
						uploadFile.directory = baseNoDirPath + "/";
						uploadFile.name = children[i].getName();
						long lastModified = children[i].lastModified();

						// The daysSince result is negated before each age check. For example, with
						// logDays 2 a value of 1 passes and 3 fails, and logDays -1 passes
						// everything.
						long yesterdayDays = daysSince(children[i].lastModified()) * -1;

						String fileName = children[i].getName();

						if (fileKind != -1) {
							if (fileName.contains("XnappPresalesDB") && fileKind == 1) {
								if (yesterdayDays <= logDays || logDays == -1) {
									DatabaseHelper dbh = new DatabaseHelper(context);
									String nameofDb = fileName;
									String loadPath = path + "/" + nameofDb;

									String dbDecryptPath = AppConstants.baseDir + "/UploadLogs/" + nameofDb;

									// Each matching backup is decrypted into UploadLogs under its
									// own name, and the decrypted copy, not the source file, is
									// listed.
									String tmpDbfile = dbh.decryptTo(dbDecryptPath, loadPath);
									File tmpDbfileFile = new File(tmpDbfile);
									if (tmpDbfileFile.exists()) {
										UploadFile dbFile = new UploadFile();
										dbFile.directory = AppConstants.baseDir + "/UploadLogs/";
										dbFile.name = tmpDbfileFile.getName();
										long lastModifydbFile = tmpDbfileFile.lastModified();
										files.add(dbFile);
									}
									dbh.close();
								}
							} else if (fileName.contains("XnappLogs") || (fileName.contains("DBLog") && fileKind == 2)) {
								if (yesterdayDays <= logDays || logDays == -1) {
									uploadFile.name = ErrorLogger.copyFile(path, uploadFile.name, baseNoDirPath);
									long lastModifiedLog = children[i].lastModified();
									files.add(uploadFile);
								}
							} else if ((fileName.contains("jpg") || fileName.contains("jpeg") || fileName.contains("png")) && fileKind == 3) {
								if (yesterdayDays <= logDays || logDays == -1) {
									// Images are listed where they are rather than copied, so the
									// entry points back at the source directory.
									uploadFile.directory = path + "/";
									files.add(uploadFile);
								}
							} else if (fileName.contains("XnappPresalesDB_Repair") && fileKind == 4) {
								// The decrypt target depends only on whether the name is the _bk
								// file; every other repair name uses the plain
								// XnappPresalesDB_Repair file.
								RepairDbAdapter repairDb = new RepairDbAdapter(context);
								String repairDecryptDbPath = AppConstants.baseDir + "/UploadLogs" + "/Repair/";

								String repairDbFile;
								if (fileName.contains("XnappPresalesDB_Repair_bk.s3db")) {
									repairDbFile = repairDecryptDbPath + "XnappPresalesDB_Repair_bk" + ".s3db";
								} else {
									repairDbFile = repairDecryptDbPath + "XnappPresalesDB_Repair" + ".s3db";
								}

								String tmpFile = repairDb.decryptToFile(repairDbFile);
								File tmpFileObj = new File(tmpFile);
								if (tmpFileObj.exists()) {
									UploadFile tmp = new UploadFile();
									tmp.directory = AppConstants.baseDir + "/UploadLogs/Repair/";
									tmp.name = tmpFileObj.getName();
									long lastModifiedRepair = tmpFileObj.lastModified();
									files.add(tmp);
								}
								repairDb.close();
							} else if (logDays == -1 || yesterdayDays <= fileKind) {
								// other files are skipped; the scan goes on
							} else {
								break;
							}
						} else {
							// && binds first, so XnappLogs names must also contain logFilter,
							// while XnappPresalesDB and DBLog names need nothing more. Matches are
							// listed under baseNoDirPath without being copied.
							if (fileName.contains("XnappPresalesDB") || fileName.contains("XnappLogs") && fileName.contains(AppConstants.logFilter) || fileName.contains("DBLog")) {
								files.add(uploadFile);
							}
						}
					} // for loop closing
				}
			}
		} catch (Exception e) {
			ErrorLogger.log("listFilesofDir", e, "MainMenu.java");
		}
	}

	/**
	 * Print files sit directly in baseDir, which is why that directory is used. The files list
	 * must already exist, since uploadLogs is what creates it.
	 */
	public final void addFileIfExists(String path) {
		File file = new File(path);
		if (file.exists()) {
			UploadFile printFile = new UploadFile();
			printFile.directory = AppConstants.baseDir + "/";
			printFile.name = file.getName();
			file.lastModified();
			files.add(printFile);
		}
	}

	/**
	 * directory keeps its trailing slash so that directory + name is the full path given to the
	 * zip.
	 */
	public static class UploadFile {
		public String directory = "", name = "";
	}
}
