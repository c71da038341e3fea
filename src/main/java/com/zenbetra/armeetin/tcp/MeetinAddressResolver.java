/*
 * Looks up the IM server address through a route request and, as a side effect, updates the global
 * ping interval.
 */
package com.zenbetra.armeetin.tcp;

import com.zenbetra.armeetin.UrlManager;
import com.zenbetra.armeetin.http.SyncRouteRequest;
import com.zenbetra.armeetin.http.model.HDRoute;
import com.zenbetra.base.connection.tcp.HostAddress;
import com.zenbetra.base.connection.tcp.ServerAddressResolver;

import java.util.ArrayList;
import java.util.List;

public class MeetinAddressResolver implements ServerAddressResolver {
    @Override
    public List<HostAddress> resolverAddress() {
        List<HostAddress> hostAddressList = null;

        // When the route or its imserver part is missing, the result is null rather than an empty
        // list, and TCPConnectionManager treats null as nothing resolved.
        HDRoute route = SyncRouteRequest.request();
        if (route != null && route.getImserver() != null) {
            hostAddressList = new ArrayList<HostAddress>();
            HostAddress hostAddress =
                    new HostAddress(route.getImserver().getIp(), route.getImserver().getPort());
            hostAddressList.add(hostAddress);
            // Multiplied by 1000 because TCPConnectionManager passes it to Timer.schedule as
            // milliseconds; for example, 30 becomes 30000, so a ping every 30 s.
            UrlManager.setPingInterval(route.getImserver().getPingInterval() * 1000);
        }
        return hostAddressList;
    }
}
