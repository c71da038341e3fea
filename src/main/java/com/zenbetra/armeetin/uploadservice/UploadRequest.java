/*
 * Holds one upload: a target URL, an id that tags its broadcasts, an ordered list of file parts,
 * and ordered maps of headers and form parameters. The caller fills it with the add methods before
 * calling UploadService.startUpload. After that, UploadService reads it back only through the
 * package-private getters.
 */
package com.zenbetra.armeetin.uploadservice;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One multipart/form-data upload: files, form parameters and request headers. It travels to
 * UploadService inside the start intent.
 */
public class UploadRequest implements Serializable {

	/** A file part: path on the device, form field name, file name and content type. */
	public static class FileToUpload implements Serializable {
		public final String path;
		public final String paramName;
		public final String fileName;
		public final String contentType;

		FileToUpload(String path, String paramName, String fileName, String contentType) {
			this.path = path;
			this.paramName = paramName;
			this.fileName = fileName;
			this.contentType = contentType;
		}
	}

	/**
	 * Java serialization skips transient fields, so a request read back from the intent has null
	 * here; only startUpload reads it, before the request goes into the intent.
	 */
	private final transient Context context;
	private final String uploadId;
	private final String url;
	/**
	 * The order of this list sets the order of file parts in the body and matches the order of
	 * fileHeads in UploadService.upload.
	 */
	private final ArrayList<FileToUpload> files = new ArrayList<FileToUpload>();
	private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
	/**
	 * LinkedHashMap keeps insertion order, so parameters go into the body in the order added;
	 * re-adding a name replaces its value but keeps its first position.
	 */
	private final LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

	public UploadRequest(Context context, String uploadId, String url) {
		this.context = context;
		this.uploadId = uploadId;
		this.url = url;
	}

	public void addFileToUpload(String path, String parameterName, String fileName,
			String contentType) {
		files.add(new FileToUpload(path, parameterName, fileName, contentType));
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	Context getContext() {
		return context;
	}

	String getUploadId() {
		return uploadId;
	}

	String getUrl() {
		return url;
	}

	List<FileToUpload> getFiles() {
		return files;
	}

	Map<String, String> getHeaders() {
		return headers;
	}

	Map<String, String> getParameters() {
		return parameters;
	}
}
