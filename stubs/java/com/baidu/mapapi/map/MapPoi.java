// Stand-in for the Baidu Map SDK's MapPoi: a map POI handed to OnMapClickListener (the stand-in map has none).
package com.baidu.mapapi.map;

public final class MapPoi {
}
