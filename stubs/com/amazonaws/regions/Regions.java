// Stands in for the AWS SDK for Java (com.amazonaws:aws-java-sdk-s3), whose client cannot start on this JVM: under
// Robolectric its Apache HTTP client meets android-all's older org.apache.http.conn.ssl classes (NoSuchFieldError
// INSTANCE). Called members only; the S3 client PUTs objects to the endpoint the SDK's regions-file setting
// (system property com.amazonaws.regions.RegionUtils.fileOverride) names for s3 in the region, here the local
// S3 stand-in of backend.SyncServer.
package com.amazonaws.regions;

public enum Regions {
	AP_SOUTHEAST_1("ap-southeast-1");

	private final String name;

	Regions(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
