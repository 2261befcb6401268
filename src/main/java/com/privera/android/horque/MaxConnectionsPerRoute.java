/*
 * Gives an HTTP connection manager a fixed limit of 25 connections for every route, without
 * looking at the route passed in.
 */
package com.privera.android.horque;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class MaxConnectionsPerRoute implements ConnPerRoute
{
  final HorqueActivity activity;

  MaxConnectionsPerRoute(HorqueActivity activity)
  {
    this.activity = activity;
  }

  public int getMaxForRoute(HttpRoute route)
  {
    return 25;
  }
}
