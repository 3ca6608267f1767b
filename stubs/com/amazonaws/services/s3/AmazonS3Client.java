// Stands in for the AWS SDK for Java (com.amazonaws:aws-java-sdk-s3), whose client cannot start on this JVM: under
// Robolectric its Apache HTTP client meets android-all's older org.apache.http.conn.ssl classes (NoSuchFieldError
// INSTANCE). Called members only; the S3 client PUTs objects to the endpoint the SDK's regions-file setting
// (system property com.amazonaws.regions.RegionUtils.fileOverride) names for s3 in the region, here the local
// S3 stand-in of backend.SyncServer.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class AmazonS3Client {

	private final AWSCredentials credentials;
	private String endpoint = "https://s3.amazonaws.com";

	public AmazonS3Client(AWSCredentials credentials) {
		this.credentials = credentials;
	}

	public void setRegion(Region region) {
		String host = region.getServiceEndpoint("s3");
		endpoint = host.contains("://") ? host : "https://" + host;
	}

	/** PUTs the request's file to endpoint/bucket/key (path style). */
	public void putObject(PutObjectRequest request) {
		HttpURLConnection conn = null;
		int code;
		try {
			conn = (HttpURLConnection) new URL(endpoint + "/" + request.getBucketName() + "/" + request.getKey()).openConnection();
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setRequestProperty("x-amz-meta-access-key", credentials == null ? "" : credentials.getAWSAccessKeyId());
			try (OutputStream out = conn.getOutputStream()) {
				out.write(Files.readAllBytes(request.getFile().toPath()));
			}
			code = conn.getResponseCode();
		} catch (Exception e) {
			throw new AmazonClientException("Unable to put " + request.getKey() + ": " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (code / 100 != 2) {
			throw new AmazonServiceException("S3 put " + request.getKey() + ": HTTP " + code, code);
		}
	}
}
