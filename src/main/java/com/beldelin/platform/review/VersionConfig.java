/*
 * Holds the library's version string as a package-private constant.
 */
package com.beldelin.platform.review;

class VersionConfig {
	static final String _VERSION = "1.88.2820";
}
