// Stand-in for the QuickBlox SDK's QBRequestGetBuilder (the real SDK was a jar inside the app):
// paging of a list request. Without a limit every remaining entry is returned.
package com.quickblox.core.request;

public class QBRequestGetBuilder {

	private int limit = Integer.MAX_VALUE;
	private int skip;

	public void setPagesLimit(int limit) {
		this.limit = limit;
	}

	public void setPagesSkip(int skip) {
		this.skip = skip;
	}

	public int getPagesLimit() {
		return limit;
	}

	public int getPagesSkip() {
		return skip;
	}
}
