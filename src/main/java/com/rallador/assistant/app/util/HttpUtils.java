/*
 * Sends a multipart/form-data POST to the server URL and returns the reply body as UTF-8 text. The
 * request holds a JSON part named Data, with the fields plus the function name, then one binary
 * part per file. writePartHeader opens each part with the boundary line and its
 * Content-Disposition headers. copy streams a source into the request or into the reply buffer,
 * closing the source when done. The call blocks until the whole reply has been read.
 */
package com.rallador.assistant.app.util;

import com.rallador.assistant.app.constants.ConstantsNetwork;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Synchronous calls to the server's Entrance; run them off the main thread.
 */
public class HttpUtils {

	private static final String BOUNDARY = "----RalladorFormBoundary";

	/**
	 * Posts a multipart form to ConstantsNetwork.SERVER_URL: the part "Data" holds the JSON of the
	 * fields with "function", and each file goes in a part of its key's name. Returns the reply.
	 */
	public static String uploadTextAndFile(String function, Map<String, String> fields, Map<String, File> files)
			throws IOException {
		// Copies the fields so the caller's map is left unchanged; a "function" key already in it
		// is overwritten.
		Map<String, String> data = new HashMap<String, String>(fields);
		data.put("function", function);
		HttpURLConnection connection = (HttpURLConnection) new URL(ConstantsNetwork.SERVER_URL).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			writePartHeader(out, "Data", null);
			out.write(new JSONObject(data).toString().getBytes("UTF-8"));
			out.writeBytes("\r\n");
			for (Map.Entry<String, File> file : files.entrySet()) {
				writePartHeader(out, file.getKey(), file.getValue().getName());
				copy(new FileInputStream(file.getValue()), out);
				out.writeBytes("\r\n");
			}
			// The closing boundary, with its two trailing dashes, ends the form.
			out.writeBytes("--" + BOUNDARY + "--\r\n");
			out.close();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(connection.getInputStream(), reply);
			return reply.toString("UTF-8");
		} finally {
			// disconnect runs even when writing or reading throws.
			connection.disconnect();
		}
	}

	private static void writePartHeader(DataOutputStream out, String name, String fileName) throws IOException {
		out.writeBytes("--" + BOUNDARY + "\r\n");
		// A null fileName marks the plain Data part, which is written without a filename or
		// Content-Type.
		if (fileName == null) {
			out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
		} else {
			out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
	}
}
