// Stand-in for the Baidu search SDK's PoiIndoorResult (indoor search answer). This stand-in runs
// no indoor searches, so none is ever delivered.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
