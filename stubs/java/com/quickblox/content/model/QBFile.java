// Stand-in for the QuickBlox SDK's QBFile (the real SDK was a jar inside the app): an uploaded
// file, fetchable by anyone at its public URL.
package com.quickblox.content.model;

public class QBFile {

	private final String name;
	private final String contentType;
	private final String publicUrl;

	public QBFile(String name, String contentType, String publicUrl) {
		this.name = name;
		this.contentType = contentType;
		this.publicUrl = publicUrl;
	}

	public String getName() {
		return name;
	}

	public String getContentType() {
		return contentType;
	}

	public String getPublicUrl() {
		return publicUrl;
	}

	@Override
	public String toString() {
		return "QBFile{name=" + name + ", contentType=" + contentType + ", publicUrl=" + publicUrl + "}";
	}
}
