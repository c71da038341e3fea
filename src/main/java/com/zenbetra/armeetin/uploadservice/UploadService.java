/*
 * startUpload puts a request into an intent and starts the service. onHandleIntent runs on the
 * IntentService worker thread, so uploads run one after another, and hands the request to upload.
 * upload works out the exact body length first, then streams the parameter parts, each file part
 * and the closing boundary. While the file data goes out it broadcasts progress, and when the
 * server answers it broadcasts the response code and body. Every broadcast is built by
 * statusIntent and carries the upload id.
 */
package com.zenbetra.armeetin.uploadservice;

import android.app.IntentService;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends UploadRequests one after another on the service's worker thread as multipart/form-data
 * POSTs, and broadcasts their progress and outcome (see AbstractUploadServiceReceiver).
 */
public class UploadService extends IntentService {

	private static final String NAMESPACE = "com.zenbetra.armeetin";
	private static final String ACTION_UPLOAD = NAMESPACE + ".uploadservice.action.upload";
	private static final String ACTION_BROADCAST = NAMESPACE + ".uploadservice.broadcast.status";
	private static final String PARAM_REQUEST = "request";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Values of the "status" extra in each broadcast.
	 */
	static final int STATUS_IN_PROGRESS = 1;
	static final int STATUS_COMPLETED = 2;
	static final int STATUS_ERROR = 3;

	public UploadService() {
		super("UploadService");
	}

	public static String getActionBroadcast() {
		return ACTION_BROADCAST;
	}

	public static void startUpload(UploadRequest request) {
		Intent intent = new Intent(request.getContext(), UploadService.class);
		intent.setAction(ACTION_UPLOAD);
		intent.putExtra(PARAM_REQUEST, request);
		request.getContext().startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent or one with another action is ignored without a broadcast.
		if (intent == null || !ACTION_UPLOAD.equals(intent.getAction())) {
			return;
		}
		UploadRequest request = (UploadRequest) intent.getSerializableExtra(PARAM_REQUEST);
		try {
			upload(request);
		} catch (Exception e) {
			Intent status = statusIntent(request.getUploadId(), STATUS_ERROR);
			status.putExtra("errorException", e);
			sendBroadcast(status);
		}
	}

	private void upload(UploadRequest request) throws Exception {
		// The UUID without its dashes gives 32 hex characters, so the boundary is 36 characters
		// and very unlikely to occur in file data.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> p : request.getParameters().entrySet()) {
			params.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(p.getKey())
					.append("\"\r\n\r\n").append(p.getValue()).append("\r\n");
		}
		byte[] paramBytes = params.toString().getBytes(UTF8);
		byte[] tail = ("--" + boundary + "--\r\n").getBytes(UTF8);
		// total must equal the bytes actually written, because fixed-length streaming fails on a
		// mismatch. The tail is 42 bytes ("--", 36-character boundary, "--", CRLF). Example: 80
		// parameter bytes, one file with a 120-byte head and 1000 bytes of data gives 80 + 42 +
		// 120 + 1000 + 2 = 1244.
		long total = paramBytes.length + tail.length;
		for (UploadRequest.FileToUpload f : request.getFiles()) {
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ f.paramName + "\"; filename=\"" + f.fileName + "\"\r\nContent-Type: "
					+ f.contentType + "\r\n\r\n").getBytes(UTF8);
			fileHeads.add(head);
			// The 2 is the CRLF written after each file's data. The file must keep this length
			// until it has been sent.
			total += head.length + new File(f.path).length() + 2;
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Sends Content-Length total and streams the body instead of buffering it whole in
			// memory.
			conn.setFixedLengthStreamingMode(total);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
				// Caller headers are set after Content-Type, so one with that name replaces the
				// multipart type.
				conn.setRequestProperty(h.getKey(), h.getValue());
			}

			OutputStream out = conn.getOutputStream();
			out.write(paramBytes);
			// Parameter bytes count as already sent, so the first progress value can be above 0.
			long sent = paramBytes.length;
			int lastPercent = -1;
			byte[] buf = new byte[8192];
			for (int i = 0; i < fileHeads.size(); i++) {
				out.write(fileHeads.get(i));
				sent += fileHeads.get(i).length;
				// The head at index i belongs to file i, because both lists were built from
				// getFiles() in the same order.
				InputStream in = new FileInputStream(request.getFiles().get(i).path);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						sent += n;
						// Percent of the whole body: 622 of 1244 bytes gives 50. Since sent only
						// grows, a broadcast goes out only when the whole-number percent changes.
						// There are at most 101 such broadcasts, and none at all when there are no
						// files.
						int percent = (int) (sent * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							Intent status = statusIntent(request.getUploadId(), STATUS_IN_PROGRESS);
							status.putExtra("progress", percent);
							sendBroadcast(status);
						}
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(UTF8));
				sent += 2;
			}
			out.write(tail);
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			// Codes of 400 and above are read from the error stream. That can be null, and then
			// the body stays null.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = null;
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				in.close();
				body = new String(bytes.toByteArray(), UTF8);
			}
			// STATUS_COMPLETED is sent for every response code, including 4xx and 5xx, so
			// receivers must check serverResponseCode.
			Intent status = statusIntent(request.getUploadId(), STATUS_COMPLETED);
			status.putExtra("serverResponseCode", code);
			status.putExtra("serverResponseMessage", body);
			sendBroadcast(status);
		} finally {
			// The connection is closed whether the upload succeeds or throws.
			conn.disconnect();
		}
	}

	private Intent statusIntent(String uploadId, int status) {
		Intent intent = new Intent(ACTION_BROADCAST);
		// Setting the package limits delivery to receivers inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra("id", uploadId);
		intent.putExtra("status", status);
		return intent;
	}
}
