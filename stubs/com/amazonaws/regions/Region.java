// Stands in for the AWS SDK for Java (com.amazonaws:aws-java-sdk-s3), whose client cannot start on this JVM: under
// Robolectric its Apache HTTP client meets android-all's older org.apache.http.conn.ssl classes (NoSuchFieldError
// INSTANCE). Called members only; the S3 client PUTs objects to the endpoint the SDK's regions-file setting
// (system property com.amazonaws.regions.RegionUtils.fileOverride) names for s3 in the region, here the local
// S3 stand-in of backend.SyncServer.
package com.amazonaws.regions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Region {

	public static final String FILE_OVERRIDE = "com.amazonaws.regions.RegionUtils.fileOverride";

	private final String name;

	private Region(String name) {
		this.name = name;
	}

	public static Region getRegion(Regions region) {
		return new Region(region.getName());
	}

	public String getName() {
		return name;
	}

	/**
	 * The endpoint of service in this region: the Hostname the regions file (FILE_OVERRIDE) gives it, else the
	 * public AWS host.
	 */
	public String getServiceEndpoint(String service) {
		String file = System.getProperty(FILE_OVERRIDE);
		if (file != null) {
			try {
				String xml = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
				Matcher region = Pattern.compile("<Region>\\s*<Name>" + Pattern.quote(name) + "</Name>(.*?)</Region>", Pattern.DOTALL).matcher(xml);
				if (region.find()) {
					Matcher endpoint = Pattern.compile("<Endpoint>\\s*<ServiceName>" + Pattern.quote(service)
							+ "</ServiceName>.*?<Hostname>(.*?)</Hostname>", Pattern.DOTALL).matcher(region.group(1));
					if (endpoint.find()) {
						return endpoint.group(1).trim();
					}
				}
			} catch (Exception e) {
				// an unreadable file leaves the public host
			}
		}
		return service + "." + name + ".amazonaws.com";
	}
}
