package com.quanovan.app.tagnspotlocation.mapdirection;

/**
 * Result of a DirectionFetcherAsyncTask, delivered on the main thread.
 */
public interface DirectionUpdateCB
{
    void onDirectionsFetched(Route routeData);

    void onDirectionFetchFailed();
}
