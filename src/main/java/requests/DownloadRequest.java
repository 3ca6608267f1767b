package requests;

/**
 * Where the GPS tracking download thread (DownloadLauncher) fetches its files: server, port, user and
 * password, the connection mode ("direct"), the remote path and the local folder.
 */
public class DownloadRequest {

	public String server;
	public int port;
	public String user;
	public String mode;
	public String password;
	public String remotePath;
	public String localPath;

	public DownloadRequest(String server, int port, String user, String mode, String password, String remotePath,
						   String localPath) {
		this.server = server;
		this.port = port;
		this.user = user;
		this.mode = mode;
		this.password = password;
		this.remotePath = remotePath;
		this.localPath = localPath;
	}
}
