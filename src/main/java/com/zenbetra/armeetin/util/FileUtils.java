package com.zenbetra.armeetin.util;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class FileUtils {

	/**
	 * Names a cached image by the MD5 of its address and keeps the address's file extension,
	 * e.g. ".../a.jpg" becomes "<md5>.jpg".
	 */
	public static class ExtendedMd5FileNameGenerator implements FileNameGenerator {

		private final Md5FileNameGenerator md5 = new Md5FileNameGenerator();

		@Override
		public String generate(String imageUri) {
			String name = md5.generate(imageUri);
			String path = imageUri;
			// The query is dropped first, so ".../a.jpg?x=1" still keeps ".jpg".
			int query = path.indexOf('?');
			if (query >= 0) {
				path = path.substring(0, query);
			}
			int dot = path.lastIndexOf('.');
			if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
				name += path.substring(dot);
			}
			return name;
		}
	}
}
