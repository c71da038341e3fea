// Stand-in for the AMap search SDK's GeocodeResult (not served by any registry): the forward-lookup answer type, only named in the listener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
