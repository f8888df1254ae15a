/*
 * Converts a point between WGS84 degrees, ellipsoidal and spherical Mercator, UTM zones and the
 * NTM zones in CoordinateSystem. Unless source and target are equal, every conversion passes
 * through longitude and latitude in radians. The public convert wraps the coordinates in an
 * Unspecified GeoPoint. transform then picks one inverse routine for the source system and one
 * forward routine for the target. UTM and NTM share one series core: geographicToUtm and
 * utmInverse work on unscaled coordinates without false origins, and toUtm/removeUtmScale or
 * applyNtmOffset/removeNtmOffset add or strip the scale and offsets around it. Only convert
 * attaches a real system to the result.
 */
package no.pelrirel.webatlas.android;

/**
 * Holds only static methods and constants, so no state is carried between calls.
 */
class CrsConverter {

    // WGS84 semi-major axis
    private static final double SEMI_MAJOR_EPSG4326 = 6378137.0;
    // WGS84 first eccentricity squared
    private static final double ECCENTRICITY_SQUARED = 0.006694380069978522;
    // Rectifying radius used by the transverse Mercator series
    private static final double RECTIFYING_RADIUS = 6367449.145682385;

    // UTM constants
    private static final double UTM_FALSE_NORTHING = 0.0;
    /**
     * Added after scaling by toUtm and subtracted first by removeUtmScale, so a point on the
     * central meridian gets easting 500000.
     */
    private static final double UTM_FALSE_EASTING = 500000.0;
    /**
     * toUtm multiplies both unscaled coordinates by this and removeUtmScale divides by it, so the
     * two are inverses up to rounding; the NTM path never applies it.
     */
    private static final double UTM_SCALE = 0.9996;

    /**
     * Degrees to radians; for example 180 gives π. Only EPSG4326 input goes through here.
     */
    private static double toRadians(double angle) {
        return Math.PI * angle / 180.0;
    }

    /**
     * Passes the real eccentricity, the square root of ECCENTRICITY_SQUARED, so inverseMercator
     * has to iterate; sphericalInverseMercator passes 0 instead.
     */
    private static GeoPoint mercatorToLatLon(GeoPoint point) {
        return inverseMercator(point, Math.sqrt(ECCENTRICITY_SQUARED));
    }

    /**
     * Inverse transverse Mercator projection.
     * @param point Unscaled projected point without false easting and northing
     * @param longitudeOrigin Central meridian in degrees
     * @return Longitude and latitude in radians
     */
    private static GeoPoint utmInverse(GeoPoint point, double longitudeOrigin) {
        double easting = point.getEasting();
        double northing = point.getNorthing();

        // The meridian arrives in degrees and is added back to the radian longitude difference at
        // the end.
        double longitudeOriginRad = longitudeOrigin / 180.0 * Math.PI;
        Math.sqrt(ECCENTRICITY_SQUARED);

        // The doubled and quadrupled normalized northing and easting feed the sin/cosh and
        // cos/sinh correction terms that turn the input into the corrected xiPrime and etaAngle.
        double xi2 = northing * 2.0 / RECTIFYING_RADIUS;
        double beta1Sin = Math.sin(xi2) * 0.0008377321767970783;
        double eta2 = easting * 2.0 / RECTIFYING_RADIUS;
        double xiPartial = northing / RECTIFYING_RADIUS - beta1Sin * Math.cosh(eta2);
        double xi4 = northing * 4.0 / RECTIFYING_RADIUS;
        double beta2Sin = Math.sin(xi4) * 5.90590304175019e-08;
        double eta4 = easting * 4.0 / RECTIFYING_RADIUS;
        double xiPrime = xiPartial - beta2Sin * Math.cosh(eta4);
        // etaAngle is 2·atan(exp(η')) − π/2 of the corrected easting, so its tangent equals
        // sinh(η'). At easting 0 the exponent is 0, atan(1) = π/4, and the angle is 0.
        double etaAngle = (Math.atan(Math.exp(easting / RECTIFYING_RADIUS
                - 0.0008377321767970783 * Math.cos(xi2) * Math.sinh(eta2)
                - 5.90590304175019e-08 * Math.cos(xi4) * Math.sinh(eta4))) - Math.PI / 4) * 2.0;
        // Longitude relative to the central meridian. At easting 0 and northing 0 every term is
        // zero, so the result is the meridian itself at latitude 0.
        double deltaLongitude = Math.atan2(Math.tan(etaAngle), Math.cos(xiPrime));
        // Conformal latitude from the corrected xi and the longitude difference; the next step
        // adds a sine series in 2, 4 and 6 times it to reach the geodetic latitude.
        double conformalLatitude = Math.atan2(Math.sin(xiPrime),
                Math.cos(xiPrime) * Math.cos(deltaLongitude) + Math.tan(etaAngle) * Math.sin(deltaLongitude));
        double latitude = 0.003356551536327144 * Math.sin(2.0 * conformalLatitude) + conformalLatitude
                + 6.571895978428965e-06 * Math.sin(4.0 * conformalLatitude) + 1.758870578345492e-08 * Math.sin(conformalLatitude * 6.0);
        // Wraps the absolute longitude into [-π, π] via wrapAngle with index 0 and sign -2.
        double longitude = wrapAngle(deltaLongitude + longitudeOriginRad, 0, -2);

        return new GeoPoint(longitude, latitude, CoordinateSystem.Unspecified);
    }

    /**
     * Used after geographicToUtm for NTM targets. The scale factor is 1.0, so only the fixed
     * easting and northing offsets change the point; removeNtmOffset subtracts the same values.
     */
    private static GeoPoint applyNtmOffset(GeoPoint point) {
        double easting = point.getEasting();
        double northing = point.getNorthing();
        // NTM uses scale factor 1.0
        easting = easting * 1.0 + 100000.0;
        northing = northing * 1.0 + -5431282.672;
        return new GeoPoint(easting, northing, CoordinateSystem.Unspecified);
    }

    /**
     * Turns unscaled transverse Mercator output into zone coordinates: multiply by UTM_SCALE, then
     * add the false origin. Example: unscaled easting 100000 becomes 500000 + 99960 = 599960.
     */
    private static GeoPoint toUtm(GeoPoint point) {
        double northing = point.getNorthing();
        double easting = point.getEasting();
        return new GeoPoint(UTM_FALSE_EASTING + UTM_SCALE * easting, UTM_FALSE_NORTHING + UTM_SCALE * northing, CoordinateSystem.Unspecified);
    }

    /**
     * Wraps an angle into a window one full turn wide by adding or subtracting whole turns.
     * fromToIndex picks the turn size from fromTo. sign places the window start: fuzz = 0.25 ×
     * turn × sign. With the calls in this class (index 0, sign -2), fuzz is -π and the window is
     * [-π, π]. An input of 4 rad becomes 4 − 2π ≈ -2.283.
     */
    private static double wrapAngle(double angle, int fromToIndex, int sign) {

        double[] fromTo = new double[]{2 * Math.PI, 360.0, 400.0};
        double fromToAngle = fromTo[fromToIndex];
        double fuzz = 0.25 * fromToAngle * sign;
        double higher = fromToAngle + fuzz;
        double lower = fuzz;

        // Steps one turn per iteration, so large inputs loop many times. Values exactly at π or -π
        // stay unchanged because both comparisons are strict.
        while (angle > higher) {
            angle -= fromTo[fromToIndex];
        }
        while (angle < lower) {
            angle += fromTo[fromToIndex];
        }

        return angle;
    }

    /**
     *
     * @param point Longitude and latitude in radians
     * @return Point in mercator coordinates, or the given point if the latitude is at or beyond a pole.
     */
    private static GeoPoint latLonToMercator(GeoPoint point) {
        double longitude = point.getEasting();
        double latitude = point.getNorthing();

        // Latitudes at or beyond ±π/2 would make 1 − sinφ zero or the log undefined, so they skip
        // projection. The radian input is returned as is, and convert then labels it with the
        // target system.
        if (!(latitude >= (Math.PI / 2)) && !(latitude <= (-Math.PI / 2))) {
            double ecc = Math.sqrt(ECCENTRICITY_SQUARED);

            double phi = latitude;
            double sinphi = Math.sin(phi);
            double eSinPhi = sinphi * ecc;
            // rFe equals SEMI_MAJOR_EPSG4326 / 2, so multiplying the log by it gives half the log
            // times the semi-major axis.
            double rFe = 3189068.5;

            longitude = longitude * SEMI_MAJOR_EPSG4326;
            // Example: latitude 0 gives sinφ = 0, both ratios 1 and log 0, so northing 0;
            // longitude π/2 rad gives easting about 10018754.17.
            latitude = Math.log((sinphi + 1.0) / (1.0 - sinphi) * Math.pow((1.0 - eSinPhi) / (eSinPhi + 1.0), ecc)) * rFe;

            point = new GeoPoint(longitude, latitude, CoordinateSystem.Unspecified);
        }

        return point;
    }

    /**
     * Forward transverse Mercator for a point in radians about a central meridian given in
     * degrees. The result is unscaled and has no false origin, so callers add either the UTM scale
     * and origin or the NTM offsets.
     */
    private static GeoPoint geographicToUtm(GeoPoint point, double meridian) {
        double longitude = point.getEasting();
        double latitude = point.getNorthing();

        double e = Math.sqrt(ECCENTRICITY_SQUARED);
        // Longitude relative to the meridian, wrapped into [-π, π].
        double longitudeRad = wrapAngle(longitude - meridian / 180.0 * Math.PI, 0, -2);

        // Conformal latitude from the geodetic latitude and eccentricity e. At latitude 0 the tan
        // term is tan(π/4) = 1 and the power term is 1, so the result is 0.
        double conformalLatitude = (Math.atan(Math.tan(latitude / 2.0 + Math.PI / 4)
                * Math.pow((1.0 - Math.sin(latitude) * e) / (Math.sin(latitude) * e + 1.0), e / 2.0)) - Math.PI / 4)
                * 2.0;
        // xiPrime and etaPrime are the spherical transverse Mercator coordinates of the conformal
        // point; etaPrime is atanh(cos χ · sin λ) written as half a log.
        double xiPrime = Math.atan2(Math.tan(conformalLatitude), Math.cos(longitudeRad));
        double etaPrime = Math.log((Math.cos(conformalLatitude) * Math.sin(longitudeRad) + 1.0)
                / (1.0 - Math.cos(conformalLatitude) * Math.sin(longitudeRad))) / 2.0;

        double xi2 = xiPrime * 2.0;
        double eta2 = 2.0 * etaPrime;
        double xi4 = xiPrime * 4.0;
        double eta4 = 4.0 * etaPrime;
        double xi6 = xiPrime * 6.0;
        double eta6 = 6.0 * etaPrime;

        // Adds sine/cosine series terms in 2, 4 and 6 times the primed values to RECTIFYING_RADIUS
        // times those values. On the central meridian at the equator every term is zero, so both
        // outputs are 0.
        double northing = xiPrime * RECTIFYING_RADIUS + Math.sin(xi2) * 5334.214815631145 * Math.cosh(eta2)
                + Math.sin(xi4) * 4.844715382132872 * Math.cosh(eta4) + Math.sin(xi6) * 0.00763747062892147 * Math.cosh(eta6);
        double easting = RECTIFYING_RADIUS * etaPrime + 5334.214815631145 * Math.cos(xi2) * Math.sinh(eta2)
                + 4.844715382132872 * Math.cos(xi4) * Math.sinh(eta4) + 0.00763747062892147 * Math.cos(xi6) * Math.sinh(eta6);

        return new GeoPoint(easting, northing, CoordinateSystem.Unspecified);
    }

    /**
     * NTM forward: the unscaled series result plus the NTM offsets, with neither UTM_SCALE nor
     * UTM_FALSE_EASTING applied.
     */
    private static GeoPoint geographicToNtm(GeoPoint point, double meridian) {
        return applyNtmOffset(geographicToUtm(point, meridian));
    }

    /**
     * Same formula as latLonToMercator with eccentricity 0: the power term is 1, and northing is
     * half the log of (1+sinφ)/(1−sinφ) times SEMI_MAJOR_EPSG4326. Latitudes at or beyond the
     * poles pass through unchanged in radians.
     */
    private static GeoPoint latLonToWebMercator(GeoPoint point) {
        double longitude = point.getEasting();
        double latitude = point.getNorthing();

        if (!(latitude >= (Math.PI / 2)) && !(latitude <= (-Math.PI / 2))) {
            // Spherical: eccentricity is zero
            double eccent = 0.0;

            double phi = latitude;
            double sinphi = Math.sin(phi);
            double con = sinphi * eccent;
            double rFe = 3189068.5;

            longitude = longitude * SEMI_MAJOR_EPSG4326;
            latitude = Math.log((sinphi + 1.0) / (1.0 - sinphi) * Math.pow((1.0 - con) / (con + 1.0), eccent)) * rFe;

            point = new GeoPoint(longitude, latitude, CoordinateSystem.Unspecified);
        }

        return point;
    }

    /**
     * UTM forward for the UTM target systems: the unscaled series result, then toUtm for scale and
     * false origin.
     */
    private static GeoPoint geographicToUtmZone(GeoPoint point, double longitudeOrigin) {

        GeoPoint p = geographicToUtm(point, longitudeOrigin);

        return toUtm(p);
    }

    /**
     * Inverse Mercator projection, iterating the latitude until it converges.
     *
     * @param point Point in meters.
     * @param eccentricity Eccentricity of the ellipsoid, 0 for a sphere.
     * @return Longitude and latitude in radians.
     */
    private static GeoPoint inverseMercator(GeoPoint point, double eccentricity) {
        double northing = point.getNorthing();
        // Longitude needs no iteration: easting divided by the semi-major axis, so 10018754.17
        // gives about π/2.
        double longitude = point.getEasting() / SEMI_MAJOR_EPSG4326;

        // ts = e^(−y/a). The first guess, π/2 − 2·atan(ts), is already the exact spherical
        // latitude.
        double ts = Math.pow(Math.E, -northing / SEMI_MAJOR_EPSG4326);
        double phi = Math.PI / 2.0 - Math.atan(ts) * 2.0;

        // Each pass recomputes the latitude from the current guess until it moves by no more than
        // 1e-9 rad. With eccentricity 0 the power term is 1, so the first pass returns the
        // starting value. With northing 0, ts is 1 and the latitude is 0.
        while (true) {
            double con = Math.sin(phi) * eccentricity;
            double nextPhi = Math.PI / 2.0 - Math.atan(Math.pow((1.0 - con) / (con + 1.0), eccentricity / 2.0) * ts) * 2.0;
            // A comparison with NaN is false, so a NaN difference also ends the loop and returns
            // NaN.
            if (!(Math.abs(nextPhi - phi) > 1e-9)) {
                return new GeoPoint(longitude, nextPhi, CoordinateSystem.Unspecified);
            }
            phi = nextPhi;
        }
    }

    /**
     * Undoes applyNtmOffset by subtracting the same offsets; the division by 1.0 mirrors the NTM
     * scale factor.
     */
    private static GeoPoint removeNtmOffset(GeoPoint point) {
        double easting = point.getEasting();
        double northing = point.getNorthing();
        easting = (easting - 100000.0) / 1.0;
        northing = (northing - -5431282.672) / 1.0;
        return new GeoPoint(easting, northing, CoordinateSystem.Unspecified);
    }

    /**
     * NTM inverse: strip the offsets, then run the shared series inverse about the zone meridian,
     * without UTM_SCALE.
     */
    private static GeoPoint ntmToGeographic(GeoPoint point, double meridian){
        return utmInverse(removeNtmOffset(point), meridian);
    }

    /**
     * Radians to degrees; the factor equals 180/π, so π gives 180.
     */
    private static double toDegrees(double angle) {
        return angle * 57.29577951308232;
    }

    /**
     *
     * @param point Point in spherical mercator coordinates
     * @return Longitude and latitude in radians
     */
    private static GeoPoint sphericalInverseMercator(GeoPoint point) {
        // Eccentricity 0 makes inverseMercator return after its first pass.
        return inverseMercator(point, 0);
    }

    /**
     * Public entry point. The input is tagged Unspecified because transform ignores the point's
     * own system; the result copies the transformed coordinates and carries the target system.
     * Unspecified or unsupported systems raise IllegalArgumentException.
     */
    public static GeoPoint convert(double easting, double northing, CoordinateSystem from, CoordinateSystem to) {

        GeoPoint point = new GeoPoint(easting, northing, CoordinateSystem.Unspecified);

        point = transform(point, from, to);

        return new GeoPoint(point.getEasting(), point.getNorthing(), to);
    }

    private static GeoPoint transform(GeoPoint point, CoordinateSystem from, CoordinateSystem to) {
        // The source is checked first, so when both systems are Unspecified the message names
        // fromEPSG.
        if (from == CoordinateSystem.Unspecified) {
            throw new IllegalArgumentException("Unspecified fromEPSG");
        } else if (to == CoordinateSystem.Unspecified) {
            throw new IllegalArgumentException("Unspecified toEPSG");
        }

        // Identical systems return the input untouched. Distinct values sharing a meridian, such
        // as EPSG25831 and EPSG32631, still go through the full inverse and forward projection.
        if (from == to) {
            return point;
        }

        // Between the two switches, latlon holds longitude in easting and latitude in northing,
        // both in radians.
        GeoPoint latlon = null;

        double meridian;

        // Inverse step. The UTM pairs map to meridians 3 to 33 in steps of 6, and NTM205 to NTM230
        // map to 5.5 to 30.5 in steps of 1.
        switch (from) {
            case EPSG4326:
                // Degrees only need conversion to radians; no projection is involved.
                latlon = new GeoPoint(toRadians(point.getEasting()), toRadians(point.getNorthing()), CoordinateSystem.Unspecified);
                break;
            case EPSG3395:
                latlon = mercatorToLatLon(point);
                break;
            case EPSG25831:
            case EPSG32631:
                meridian = 3.0;
                latlon = utmToGeographic(point, meridian);
                break;
            case EPSG25832:
            case EPSG32632:
                meridian = 9.0;
                latlon = utmToGeographic(point, meridian);
                break;
            case EPSG25833:
            case EPSG32633:
                meridian = 15.0;
                latlon = utmToGeographic(point, meridian);
                break;
            case EPSG25834:
            case EPSG32634:
                meridian = 21.0;
                latlon = utmToGeographic(point, meridian);
                break;
            case EPSG25835:
            case EPSG32635:
                meridian = 27.0;
                latlon = utmToGeographic(point, meridian);
                break;
            case EPSG25836:
            case EPSG32636:
                meridian = 33.0;
                latlon = utmToGeographic(point, meridian);
                break;
            case NTM205:
                meridian = 5.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM206:
                meridian = 6.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM207:
                meridian = 7.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM208:
                meridian = 8.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM209:
                meridian = 9.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM210:
                meridian = 10.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM211:
                meridian = 11.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM212:
                meridian = 12.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM213:
                meridian = 13.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM214:
                meridian = 14.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM215:
                meridian = 15.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM216:
                meridian = 16.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM217:
                meridian = 17.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM218:
                meridian = 18.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM219:
                meridian = 19.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM220:
                meridian = 20.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM221:
                meridian = 21.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM222:
                meridian = 22.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM223:
                meridian = 23.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM224:
                meridian = 24.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM225:
                meridian = 25.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM226:
                meridian = 26.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM227:
                meridian = 27.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM228:
                meridian = 28.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM229:
                meridian = 29.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case NTM230:
                meridian = 30.5;
                latlon = ntmToGeographic(point, meridian);
                break;
            case EPSG3857:
            case EPSG900913:
                latlon = sphericalInverseMercator(point);
                break;
            // Reached for any enum value without a case here, so a new system in CoordinateSystem
            // needs a case in both switches.
            default:
                throw new IllegalArgumentException("The CRS is not supported!");
        }

        // Forward step from radians to the target. The meridians match the inverse switch, so a
        // round trip through one zone uses the same central meridian.
        switch (to) {
            case EPSG4326:
                // Example: latlon (π/2, 0) becomes (90, 0).
                point = new GeoPoint(toDegrees(latlon.getEasting()), toDegrees(latlon.getNorthing()), CoordinateSystem.Unspecified);

                break;
            case EPSG3395:
                // At or beyond a pole this returns latlon unchanged, still in radians.
                point = latLonToMercator(latlon);
                break;
            case EPSG25831:
            case EPSG32631:
                meridian = 3.0;
                point = geographicToUtmZone(latlon, meridian);
                break;
            case EPSG25832:
            case EPSG32632:
                meridian = 9.0;
                point = geographicToUtmZone(latlon, meridian);
                break;
            case EPSG25833:
            case EPSG32633:
                meridian = 15.0;
                point = geographicToUtmZone(latlon, meridian);
                break;
            case EPSG25834:
            case EPSG32634:
                meridian = 21.0;
                point = geographicToUtmZone(latlon, meridian);
                break;
            case EPSG25835:
            case EPSG32635:
                meridian = 27.0;
                point = geographicToUtmZone(latlon, meridian);
                break;
            case EPSG25836:
            case EPSG32636:
                meridian = 33.0;
                point = geographicToUtmZone(latlon, meridian);
                break;
            case NTM205:
                meridian = 5.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM206:
                meridian = 6.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM207:
                meridian = 7.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM208:
                meridian = 8.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM209:
                meridian = 9.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM210:
                meridian = 10.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM211:
                meridian = 11.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM212:
                meridian = 12.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM213:
                meridian = 13.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM214:
                meridian = 14.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM215:
                meridian = 15.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM216:
                meridian = 16.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM217:
                meridian = 17.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM218:
                meridian = 18.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM219:
                meridian = 19.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM220:
                meridian = 20.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM221:
                meridian = 21.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM222:
                meridian = 22.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM223:
                meridian = 23.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM224:
                meridian = 24.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM225:
                meridian = 25.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM226:
                meridian = 26.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM227:
                meridian = 27.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM228:
                meridian = 28.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM229:
                meridian = 29.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case NTM230:
                meridian = 30.5;
                point = geographicToNtm(latlon, meridian);
                break;
            case EPSG3857:
            case EPSG900913:
                // Both spherical systems share one forward formula, matching their shared inverse.
                point = latLonToWebMercator(latlon);
                break;
            default:
                throw new IllegalArgumentException("The CRS is not supported!");
        }

        return point;
    }

    /**
     * Inverse of toUtm: subtract the false origin, then divide by UTM_SCALE. Example: easting
     * 600000 gives 100000 / 0.9996 ≈ 100040.02.
     */
    private static GeoPoint removeUtmScale(GeoPoint point) {
        double longitude = point.getEasting();
        double latitude = point.getNorthing();

        // Despite their names, these variables hold projected metres, not angles.
        longitude -= UTM_FALSE_EASTING;
        longitude /= UTM_SCALE;

        latitude -= UTM_FALSE_NORTHING;
        latitude /= UTM_SCALE;

        return new GeoPoint(longitude, latitude, CoordinateSystem.Unspecified);
    }

    /**
     * UTM inverse: unscale, then run the series inverse about the zone meridian in degrees, giving
     * radians.
     */
    private static GeoPoint utmToGeographic(GeoPoint point, double longitudeOrigin) {

        GeoPoint p = removeUtmScale(point);

        return utmInverse(p, longitudeOrigin);
    }
}
