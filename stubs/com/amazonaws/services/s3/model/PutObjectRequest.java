// Stands in for the AWS SDK for Java (com.amazonaws:aws-java-sdk-s3), whose client cannot start on this JVM: under
// Robolectric its Apache HTTP client meets android-all's older org.apache.http.conn.ssl classes (NoSuchFieldError
// INSTANCE). Called members only; the S3 client PUTs objects to the endpoint the SDK's regions-file setting
// (system property com.amazonaws.regions.RegionUtils.fileOverride) names for s3 in the region, here the local
// S3 stand-in of backend.SyncServer.
package com.amazonaws.services.s3.model;

import java.io.File;

public class PutObjectRequest {

	private final String bucketName;
	private final String key;
	private final File file;

	public PutObjectRequest(String bucketName, String key, File file) {
		this.bucketName = bucketName;
		this.key = key;
		this.file = file;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getKey() {
		return key;
	}

	public File getFile() {
		return file;
	}
}
