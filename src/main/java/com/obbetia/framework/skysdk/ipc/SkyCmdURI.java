/*
 * Parses a command path into its package (the URI authority), its target class (the path without
 * the leading slash) and the cmd, needack and override query values, all in the constructor; the
 * getters only return what it stored. For example "?cmd=play&needack=true" after a package and a
 * class gives cmd "play" and needAck true. An empty class marks a broadcast, and a path with no
 * cmd pair leaves cmd null.
 */
package com.obbetia.framework.skysdk.ipc;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A command path, "elraro://&lt;package&gt;/&lt;class&gt;?cmd=&lt;cmd&gt;", optionally with
 * "&amp;needack=true" and "&amp;override=true". A path without a class addresses every module:
 * it is a broadcast. A sender's own path has no cmd.
 */
public class SkyCmdURI {
	public static final String SCHEME = "elraro";

	/**
	 * Thrown for a URI that is not a command path.
	 */
	public static class SkyCmdPathErrorException extends Exception {
		private static final long serialVersionUID = 1L;

		public SkyCmdPathErrorException(String message) {
			super(message);
		}
	}

	private final String url;
	private final String cmdPackage;
	private final String targetClassName;
	private String cmd = null;
	private boolean needAck = false;
	private boolean override = false;

	public SkyCmdURI(String url) throws URISyntaxException, SkyCmdPathErrorException {
		URI uri = new URI(url);
		// A URI with another scheme or with no authority is rejected, so every built object has a
		// non-null package.
		if (!SCHEME.equals(uri.getScheme()) || uri.getAuthority() == null) {
			throw new SkyCmdPathErrorException("not a command path: " + url);
		}
		this.url = url;
		this.cmdPackage = uri.getAuthority();
		// With no path the class name is empty, which isBroadcastUri treats as a broadcast; a path
		// "/Player" gives "Player".
		String path = uri.getPath() == null ? "" : uri.getPath();
		this.targetClassName = path.startsWith("/") ? path.substring(1) : path;
		if (uri.getQuery() != null) {
			for (String pair : uri.getQuery().split("&")) {
				// A pair without '=' is read as a name with an empty value. Names other than the
				// three are ignored, and a repeated name keeps its last value.
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				if (name.equals("cmd")) {
					cmd = value;
				} else if (name.equals("needack")) {
					// Boolean.parseBoolean is true only for "true" in any case, so "needack=1" or
					// "yes" leaves the flag false.
					needAck = Boolean.parseBoolean(value);
				} else if (name.equals("override")) {
					override = Boolean.parseBoolean(value);
				}
			}
		}
	}

	public String getCmdPackage() {
		return cmdPackage;
	}

	public String getTargetClassName() {
		return targetClassName;
	}

	public String getCmd() {
		return cmd;
	}

	public String getCmdUrl() {
		return url;
	}

	public boolean isCmdNeedAck() {
		return needAck;
	}

	public boolean isCmdIsOverride() {
		return override;
	}

	public boolean isBroadcastUri() {
		return targetClassName.isEmpty();
	}
}
