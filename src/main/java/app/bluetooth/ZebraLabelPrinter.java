/*
 * Prints a job on a Bluetooth CPCL printer at the configured address on a background thread. It
 * checks that Bluetooth exists and that some device is bonded, then opens the connection. It can
 * copy an asset image to storage and print it, then sends a text header and the text bytes, both
 * chosen by client code, print language and route print type. Arabic and Thai text are first
 * reshaped byte by byte through hex strings and hexToBytes. The outcome is kept in the shared
 * status field, which the finally block passes to AppUtils.handlePrintStatus together with the
 * caller's cmd.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import app.data.AppSettings;
import app.data.RouteInfo;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppUtils;

import com.zebra.android.comm.BluetoothPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnection;
import com.zebra.android.comm.ZebraPrinterConnectionException;
import com.zebra.android.printer.PrinterLanguage;
import com.zebra.android.printer.ZebraPrinter;
import com.zebra.android.printer.ZebraPrinterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public class ZebraLabelPrinter {
	/**
	 * Set only on the image path, or for an inline image in a split receipt; code that uses it
	 * later checks fileName first.
	 */
	public ZebraPrinter printer;

	public Context context;

	/**
	 * Copied from printLabel's assetName so the worker thread can read it; blank means no image.
	 */
	public String fileName;
	public BluetoothAdapter bluetoothAdapter;

	public ZebraLabelPrinter(Context context) {
		this.context = context;
	}

	/**
	 * Result code written by the worker thread: 4 no Bluetooth adapter, 5 no bonded devices, 2
	 * success, 0 connection or interrupt failure, 1 any other exception.
	 */
	public int status;

	/**
	 * Parses pairs of hex digits into bytes, high digit first, so the input needs an even number
	 * of digits; for example "0a1F" gives {0x0a, 0x1f}.
	 */
	public static byte[] hexToBytes(String input) {

		int len = input.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(input.charAt(i), 16) << 4) + Character
					.digit(input.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Returns at once and does all the work on a new thread, so the caller learns the result only
	 * through status and handlePrintStatus.
	 */
	public void printLabel(final String data, String assetName, final String cmd) {
		this.fileName = assetName;
		new Thread(new Runnable() {
			public void run() {
				ZebraPrinterConnection connection = null;
				try{
					bluetoothAdapter= BluetoothAdapter.getDefaultAdapter();

					// Early returns with status 4 or 5 still run the finally block, so
					// handlePrintStatus is told about them while connection is still null.
					if(bluetoothAdapter==null){
						status=4;
						return; // Device does not support Bluetooth
					}else
					{
						Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
						if(pairedDevices.size()==0){
							status=5;
							return;
						}
					}
					// The bonded set is only checked for being non-empty; the connection goes to
					// the address held in AppConfig.
					connection = new BluetoothPrinterConnection(AppConfig.printerAddress);
					Looper.prepare();
					connection.open();

					/**
					 * To send a CPCL Line print image to the printer
					 */

					if(! fileName.trim().equals("")) {
						// The asset is copied to STORAGE_DIR because printImage takes a file path;
						// any older copy with the same name is deleted first.
						InputStream ims = context.getAssets().open(fileName);
						File img = new File(AppConstants.STORAGE_DIR + "/" + fileName);
						if(img.exists()){
							img.delete();
						}
						try (InputStream in = ims; OutputStream output = new FileOutputStream(img)) {
							byte[] buffer=new byte[1024];
							int len;
							while((len=in.read(buffer))>0) {
								output.write(buffer,0,len);
							}
						}

						printer = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, connection);

						// The split receipt branch sends the same two setup commands before its
						// inline image.
						printer.getToolsUtil().sendCommand("! U1 JOURNAL\r\n! U1 SETFF 50 2\r\n");

						printer.getToolsUtil().sendCommand("! U1 setvar \"media.feed_length\" \"1\"");
						// Client code, and for one client also branch code, picks the image's x
						// offset and its width and height; y is always 0. For example,
						// CLIENT_BRANCH_LOGOS with branch 7107 prints at x 100 with a size of 350
						// by 176, and an unmatched client gets x 190 with 200 by 203.
						if (AppSettings.getClientCode().equalsIgnoreCase("GULF_INTERNATIONAL")) {
							printer.getGraphicsUtil().printImage(AppConstants.STORAGE_DIR + "/" + fileName, 300, 0, 250, 210, false);
						} else if (AppSettings.getClientCode().equalsIgnoreCase("DITRA")) {
							printer.getGraphicsUtil().printImage(AppConstants.STORAGE_DIR + "/" + fileName, 300, 0, 250, 210, false);

						} else if (AppSettings.getClientCode().equalsIgnoreCase("IBFI")) {
							printer.getGraphicsUtil().printImage(AppConstants.STORAGE_DIR + "/" + fileName, 150, 0, 561, 203, false);

						} else if (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_BRANCH_LOGOS) && AppSettings.getBranchCode().equalsIgnoreCase("7107")){
							printer.getGraphicsUtil().printImage(AppConstants.STORAGE_DIR + "/" + fileName, 100, 0, 350, 176, false);
						}else if (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_BRANCH_LOGOS) && AppSettings.getBranchCode().equalsIgnoreCase("3211")){
							printer.getGraphicsUtil().printImage(AppConstants.STORAGE_DIR + "/" + fileName, 100, 0, 350, 168, false);
						}else if  ( AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_SPLIT_RECEIPT) ) {
							printer.getGraphicsUtil().printImage(AppConstants.STORAGE_DIR + "/" +  fileName, 70, 0, 450, 360, false);
						} else {
							printer.getGraphicsUtil().printImage(AppConstants.STORAGE_DIR + "/" + fileName, 190, 0, 200, 203, false);
						}

					}

					/**
					 * to send a CPCL text line print to the printer
					 */

					byte[] cpclData;
					byte[] header ;
					byte[] Pdata ;


					// Split receipts always send the same fixed header before each text part and
					// ignore print language.
					if (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_SPLIT_RECEIPT)) {
						String HEADER = "! U1 SETLP 0 2 17 ! U1 SETSP 2 ! U1 LMARGIN 20 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ";
						header = HEADER.getBytes();

						// text, image path and text separated by "~"
						if (data.contains("~")) {
							String regex = "~";
							// The split needs at least three parts: text, image path, text; parts
							// after the third are ignored. For "A~img.png~B" it writes header, A,
							// the image, header, B.
							String[] sampleData = data.split(regex);
							String SI = sampleData[0];
							String PIMG = sampleData[1];
							String LI = sampleData[2];

							Pdata = SI.getBytes();
							connection.write(header);
							connection.write(Pdata);
							// A blank middle part skips the image, so the two texts are printed
							// back to back, each after its own header.
							if (PIMG != null )  {
								if(!   PIMG.trim().equals("")){
									printer = ZebraPrinterFactory.getInstance(PrinterLanguage.CPCL, connection);
									printer.getToolsUtil().sendCommand("! U1 JOURNAL\r\n! U1 SETFF 50 2\r\n");
									printer.getToolsUtil().sendCommand("! U1 setvar \"media.feed_length\" \"1\"");
									printer.getGraphicsUtil().printImage(PIMG, 100, 0, 100, 100, false);

								}
							}
							cpclData = LI.getBytes();
							connection.write(header);
							connection.write(cpclData);
						} else {
							// Send the data to printer
							cpclData = data.getBytes();
							connection.write(header);
							connection.write(cpclData);
						}

					}else {
						String SET_LP_SP_LM_HEADER ;
						// Arabic and Thai select a font-file header and reshape the text; every
						// other language sends the default-encoded bytes.
						if (AppSettings.getPrintLanguage().equalsIgnoreCase("Arabic")) {
							SET_LP_SP_LM_HEADER = "! U1 SETLP MAlt12PT.cpf 0 10 \r\n";
							cpclData = convertArabic(data);

						} else if (AppSettings.getPrintLanguage().equalsIgnoreCase("Thai")){
							SET_LP_SP_LM_HEADER = "! U1 SETLP Ang12pt.cpf 0 30 \r\n";
							cpclData = convertThai(data);
						}
						else {
							cpclData = data.getBytes();
							SET_LP_SP_LM_HEADER = "! U1 SETLP 0 2 17 ! U1 SETSP 2 ! U1 LMARGIN 20 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ";
							// Only non-Arabic, non-Thai text lets the client code, sometimes with
							// the route print type, replace the default header.
							if (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_SMALL_FONT)) {
								SET_LP_SP_LM_HEADER = "! U1 SETLP 7 0 12  ! U1 SETSP 2 ! U1 LMARGIN 20 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ";
							} else if (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_NARROW_FONT) && RouteInfo.getPrintType() == 13) {
								SET_LP_SP_LM_HEADER = "! U1 SETLP 2 2 12  ! U1 SETSP 2 ! U1 LMARGIN 20 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ";
							} else if ((AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_WIDE_MARGIN) || AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_WIDE_MARGIN_ALT)) && RouteInfo.getPrintType() == 16 ) {
								SET_LP_SP_LM_HEADER = "! U1 SETLP 0 2 17  ! U1 SETSP 2 ! U1 LMARGIN 40 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ";
							}else if (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_BRANCH_LOGOS) && RouteInfo.getPrintType() != 15) {
								SET_LP_SP_LM_HEADER = "! U1 SETLP 2 2 17 ! U1 SETSP 2 ! U1 LMARGIN 20 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ";
							}else if (AppSettings.getClientCode().equalsIgnoreCase("IBFI")|| AppSettings.getClientCode().equalsIgnoreCase("DITRA") ) {
								SET_LP_SP_LM_HEADER = "! U1 SETLP 0 2 17 ! U1 SETSP 2 ! U1 LMARGIN 10 ! U1 SETBOLD 1 ! U1 PH 1015 \r\n ";
							}
						}
						byte[] sublp = SET_LP_SP_LM_HEADER.getBytes();

						// The header is sent here unless the client is in this list. Excluded
						// clients can still get it through the next check, which matches client
						// code together with route print type.
						if (!AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_NARROW_FONT) && !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_SKIP_HEADER)
								&& !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_SKIP_HEADER_ALT) && !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_BRANCH_LOGOS)
								&&!AppSettings.getClientCode().contains(AppConstants.CLIENT_CLOUD_TAG) && !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_TYPE18_HEADER)		&& !AppSettings.getClientCode().equalsIgnoreCase("IBFI")
								&& !AppSettings.getClientCode().equalsIgnoreCase("GULF_INTERNATIONAL")
								&& !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_TYPE15_HEADER) ) {
							connection.write(sublp); // Send the data to printer
						}

						if ((     AppSettings.getClientCode().contains(AppConstants.CLIENT_CLOUD_TAG) && (RouteInfo.getPrintType() == 17 || RouteInfo.getPrintType() == 7))
								|| ((AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_BRANCH_LOGOS) ||AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_TYPE15_HEADER))&& RouteInfo.getPrintType() == 15)
								|| AppSettings.getClientCode().equalsIgnoreCase("IBFI")|| AppSettings.getClientCode().equalsIgnoreCase("GULF_INTERNATIONAL")
								|| (AppSettings.getClientCode().contains(AppConstants.CLIENT_GROUP_TAG) && !AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_TYPE18_HEADER))
								|| (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_TYPE18_HEADER) && RouteInfo.getPrintType() != 18)
								|| (AppSettings.getClientCode().equalsIgnoreCase("DITRA") )
						) {
							connection.write(sublp); // Send the data to printer
						}

						// The text body is always written last, after any header.
						connection.write(cpclData); // Send the data to printer
					}


					// The wait grows with the payload, one millisecond per byte, so 2500 bytes
					// wait 2.5 s; other clients wait a flat second.
					if(cpclData!=null && (AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_WIDE_MARGIN) || AppSettings.getClientCode().equalsIgnoreCase(AppConstants.CLIENT_WIDE_MARGIN_ALT))) {
						Thread.sleep(cpclData.length);
					}else if(cpclData!=null && (AppSettings.getClientCode().equalsIgnoreCase("IBFI")  || AppSettings.getClientCode().equalsIgnoreCase("DITRA"))){
						Thread.sleep(cpclData.length);
						// The reset needs the printer object, which exists only when an image was
						// printed.
						if(!  fileName.trim().equals("")) {
							printer.getToolsUtil().reset();
						}
					}
					else {
						Thread.sleep(1000);                        // Give some time for data to be print
					}
					// Status is set before close, so a connection exception from close turns it to
					// 0.
					status=2;
					connection.close();

					Looper.myLooper().quit();
				} catch (ZebraPrinterConnectionException e) {
					// Connection and interrupt failures report 0; any other exception reports 1.
					status=0;
					e.printStackTrace();
				} catch (InterruptedException e) {
					status=0;
					e.printStackTrace();
				} catch (Exception e) {
					status=1;
					e.printStackTrace();
				}
				finally {
					// Runs after the close on success as well; errors from this close are only
					// logged.
					if (connection != null) {
						try {
							connection.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				    AppUtils.handlePrintStatus(context, status, cmd);
				}

			}
		}).start();
	}

	/**
	 * Reshapes and reorders text for the printer. Each byte of the default encoding becomes a
	 * two-digit hex string. A two-byte sequence starting with one of four listed lead values is
	 * passed to ArabicShaper with a position form, plain bytes below 0x80 are copied, and other
	 * single bytes are dropped. Each run of shaped characters is emitted in reverse order, with
	 * its trailing spaces after it, and the joined hex is turned back into bytes.
	 */
	public final byte[] convertArabic(String data) {

		byte[] inputBytes = data.getBytes();
		String[] hexString = new String[inputBytes.length];
		String[] temp_data_for_shaping = new String[inputBytes.length];

		ArabicShaper as = new ArabicShaper();

		int i = 0;
		String shapedData = "";
		for (byte b : inputBytes) {
			// Bytes are signed, so negative ones sign-extend: byte -40 gives "ffffffd8", which the
			// loop trims to its last two digits, "d8"; byte 5 gives "5", padded to "05".
			hexString[i++] = Integer.toHexString(b);

		}

		String[] final_hexString = new String[hexString.length];

		boolean arabicSegmentStart = false;
		int space = 0;// number of spaces in temp_data_for_shaping array
		boolean wordStart = true;

		int j = 0;
		int k = 0;
		int t = 0;
		i = 0;
		while (i < hexString.length) {
			String temp_hex_string = hexString[i];
			if (temp_hex_string.length() > 2) {
				temp_hex_string = temp_hex_string.substring(temp_hex_string
						.length() - 2);
			} else if (temp_hex_string.length() == 2) {
			} else if (temp_hex_string.length() == 1) {
				temp_hex_string = "0" + temp_hex_string;
			} else {
				temp_hex_string = "";
			}
			if ((temp_hex_string.equalsIgnoreCase("d8"))
					|| (temp_hex_string.equalsIgnoreCase("d9"))
					|| (temp_hex_string.equalsIgnoreCase("c0"))
					|| (temp_hex_string.equalsIgnoreCase("da"))) {

				// The lead byte and the one after it form one character, so i moves past both.
				String temp_hex_string1 = hexString[i + 1];
				temp_hex_string1 = temp_hex_string1
						.substring(temp_hex_string1.length() - 2);
				i = i + 2;

				int p = 0;
				boolean endOfArabicWord = true;

				// Peeks at the following byte; the word ends unless that byte is another listed
				// lead value, and at the end of input the word always ends.
				if (hexString.length != i) {


					String temp_hex_string2 = hexString[i];

					if (temp_hex_string2.length() >= 2) {
						temp_hex_string2 = temp_hex_string2
								.substring(temp_hex_string2.length() - 2);
					}

					p = Integer.parseInt(temp_hex_string2, 16);

					// the word goes on while the next character is Arabic
					if ((p != 32) && (p != 13) && ((temp_hex_string2.equals("d8")) || (temp_hex_string2
							.equals("d9"))
							|| (temp_hex_string2
							.equalsIgnoreCase("c0"))
							|| (temp_hex_string2
							.equalsIgnoreCase("da")))) {
						endOfArabicWord = false;
					}
				}

				// Form choice: first and last gives ISOLATED, first only INITIAL, last only FINAL,
				// otherwise MEDIAL.
				if (wordStart && endOfArabicWord) {
					shapedData = as.shape(temp_hex_string + temp_hex_string1, ArabicShaper.ISOLATED);
				} else if (wordStart) {
					shapedData = as.shape(temp_hex_string + temp_hex_string1, ArabicShaper.INITIAL);
				} else if (endOfArabicWord) {
					shapedData = as.shape(temp_hex_string + temp_hex_string1, ArabicShaper.FINAL);
				} else {
					shapedData = as.shape(temp_hex_string + temp_hex_string1, ArabicShaper.MEDIAL);
				}

				// An empty shaping result adds nothing to the run.
				if (!shapedData.equals("")) {
					temp_data_for_shaping[j] = shapedData;
					j = j + 1;
				}

				// A new Arabic character resets the space count, so only spaces after the run's
				// last Arabic character are counted as trailing.
				arabicSegmentStart = true;
				space = 0;
				wordStart = false;

			} else {
				int p = Integer.parseInt(temp_hex_string, 16);

				// Single bytes at or above 0x80 are not copied to the output.
				if (p < 0x80) {
					// Spaces inside an Arabic run stay in the buffer and mark the next character
					// as a word start.
					if (p == 32) {

						// code to add space as it is in the arabic text start
						if (arabicSegmentStart == true) {
							space ++;
							temp_data_for_shaping[j] = temp_hex_string;
							j = j + 1;
						} else {
							final_hexString[k++] = temp_hex_string;
						}
						wordStart = true;
					} else {
						// code to insert n number of space before arabic text
						// start
						if (arabicSegmentStart) {
							// Pieces at indexes 0 to j - 1 - space are copied backwards, and the
							// counted spaces follow as "20". For example, a buffer [a1, a2, "20"]
							// with one trailing space, followed by "x", gives a2 a1 20 x.
							j = j - 1;
							t = j - space;

							// the Arabic segment is written in reverse order
							while (t >= 0) {
								final_hexString[k] = temp_data_for_shaping[t];
								k = k + 1;
								t--;
							}
							while (space > 0)
							{
								final_hexString[k] = "20";
								space--;
								k = k + 1;
							}
							j = 0;
						}
						final_hexString[k] = temp_hex_string;
						arabicSegmentStart = false;
						wordStart = true;

						k = k + 1;

					}
				}
				i++;

			}
		}

		// the last Arabic run is written in reverse order, then its trailing spaces
		if (arabicSegmentStart) {
			j = j - 1;
			t = j - space;
			while (t >= 0) {
				final_hexString[k] = temp_data_for_shaping[t];
				k = k + 1;
				t--;
			}
			while (space > 0) {
				final_hexString[k] = "20";
				space--;
				k = k + 1;
			}
		}

		// Every piece is a hex string, so joining them gives the input that hexToBytes parses.
		shapedData = "";
		int z = 0;
		while (z < k) {
			shapedData = shapedData + final_hexString[z];
			z++;
		}

		return hexToBytes(shapedData);

	}

	// Shape Thai text and convert it to a byte array
	public final byte[] convertThai(String data) {

		// Unlike convertArabic, this keeps the input order and copies every non-Thai byte,
		// including those at or above 0x80. Each three-byte group starting with e0 and then b8 or
		// b9 is replaced by ThaiShaper's result in DEFAULT_MODE.
		byte[] inputBytes = data.getBytes();
		String[] hexString = new String[inputBytes.length];

		String[] final_hexString = new String[hexString.length];
		ThaiShaper ts = new ThaiShaper();

		int i = 0;
		String shapedData = "";
		for (byte b : inputBytes) { // Load hex string into array...
			hexString[i++] = Integer.toHexString(b);
		}

		int k = 0;
		i = 0;
		int mode = ThaiShaper.DEFAULT_MODE;
		while (i < hexString.length) {
			String temp_hex_string = hexString[i];

			if (temp_hex_string.length() > 2) {
				temp_hex_string = temp_hex_string.substring(temp_hex_string
						.length() - 2);
			} else if (temp_hex_string.length() == 2) {
			} else if (temp_hex_string.length() == 1) {
				temp_hex_string = "0" + temp_hex_string;
			} else {
				temp_hex_string = "";
			}

			if (temp_hex_string.equalsIgnoreCase("e0")) {
				// Thai
				String temp_hex_string1 = hexString[i + 1];
				temp_hex_string1 = temp_hex_string1
						.substring(temp_hex_string1.length() - 2);

				if ((temp_hex_string1.equalsIgnoreCase("b8"))
						|| (temp_hex_string1.equalsIgnoreCase("b9"))) {
					String temp_hex_string2 = hexString[i + 2];
					temp_hex_string2 = temp_hex_string2
							.substring(temp_hex_string2.length() - 2);

					shapedData = ts.shape(temp_hex_string + temp_hex_string1
							+ temp_hex_string2, mode);
					i=i+3;
					if (!shapedData.equals("")) {
						final_hexString[k++] = shapedData;
					}
				} else {
					// Other three-byte groups that start with e0 are dropped entirely.
					i=i+3;
				}
			} else {// English
				Integer.parseInt(temp_hex_string, 16);
				final_hexString[k++] = temp_hex_string;
				i++;
			}
		}

		shapedData = "";
		int z = 0;
		while (z < k) {
			shapedData = shapedData + final_hexString[z];
			z++;
		}
		return hexToBytes(shapedData);
	}
}
