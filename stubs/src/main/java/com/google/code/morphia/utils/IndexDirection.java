// Stand-in for Morphia's index kinds used by @Indexed: ascending (the default) and 2D geo.
package com.google.code.morphia.utils;

public enum IndexDirection {
	ASC, GEO2D
}
