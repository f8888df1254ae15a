package no.pelrirel.webatlas.android;

/**
 * This enum lists all coordinate reference systems/coordinate systems currently
 * available for use with this API
 */
public enum CoordinateSystem {
	/**
	 * Carries no EPSG code, unlike the other constants.
	 */
	Unspecified,
	// EPSG:32631 WGS84 / UTM zone 31N
	EPSG32631,
	// EPSG:32632 WGS84 / UTM zone 32N
	EPSG32632,
	// EPSG:32633 WGS84 / UTM zone 33N
	EPSG32633,
	// EPSG:32634 WGS84 / UTM zone 34N
	EPSG32634,
	// EPSG:32635 WGS84 / UTM zone 35N
	EPSG32635,
	// EPSG:32636 WGS84 / UTM zone 36N
	EPSG32636,
	// EPSG:25831 ETRS89 / UTM zone 31N
	EPSG25831,
	// EPSG:25832 ETRS89 / UTM zone 32N
	EPSG25832,
	// EPSG:25833 ETRS89 / UTM zone 33N
	EPSG25833,
	// EPSG:25834 ETRS89 / UTM zone 34N
	EPSG25834,
	// EPSG:25835 ETRS89 / UTM zone 35N
	EPSG25835,
	// EPSG:25836 ETRS89 / UTM zone 36N
	EPSG25836,
	// EPSG:5105 NTM zone 5
    NTM205,
    // EPSG:5106 NTM zone 6
    NTM206,
    // EPSG:5107 NTM zone 7
    NTM207,
    // EPSG:5108 NTM zone 8
    NTM208,
    // EPSG:5109 NTM zone 9
    NTM209,
    // EPSG:5110 NTM zone 10
    NTM210,
    // EPSG:5111 NTM zone 11
    NTM211,
    // EPSG:5112 NTM zone 12
    NTM212,
    // EPSG:5113 NTM zone 13
    NTM213,
    // EPSG:5114 NTM zone 14
    NTM214,
    // EPSG:5115 NTM zone 15
    NTM215,
    // EPSG:5116 NTM zone 16
    NTM216,
    // EPSG:5117 NTM zone 17
    NTM217,
    // EPSG:5118 NTM zone 18
    NTM218,
    // EPSG:5119 NTM zone 19
    NTM219,
    // EPSG:5120 NTM zone 20
    NTM220,
    // EPSG:5121 NTM zone 21
    NTM221,
    // EPSG:5122 NTM zone 22
    NTM222,
    // EPSG:5123 NTM zone 23
    NTM223,
    // EPSG:5124 NTM zone 24
    NTM224,
    // EPSG:5125 NTM zone 25
    NTM225,
    // EPSG:5126 NTM zone 26
    NTM226,
    // EPSG:5127 NTM zone 27
    NTM227,
    // EPSG:5128 NTM zone 28
    NTM228,
    // EPSG:5129 NTM zone 29
    NTM229,
    // EPSG:5130 NTM zone 30
    NTM230,
	// EPSG:4326 WGS84
    EPSG4326,
	// EPSG:3857 Web Mercator
	EPSG3857,
	/**
	 * Unofficial code for Web Mercator, the same projection as EPSG:3857. It is kept as its own
	 * constant, so code comparing constants treats the two as distinct.
	 */
	EPSG900913,
	// EPSG:3395 World Mercator
    EPSG3395,
}
