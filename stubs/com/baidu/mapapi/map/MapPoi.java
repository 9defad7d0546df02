// Stand-in for the Baidu map SDK: MapPoi, a labelled place on the map. The stand-in map has none.
package com.baidu.mapapi.map;

public class MapPoi {
}
