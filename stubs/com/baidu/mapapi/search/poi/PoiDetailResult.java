// Stand-in for the Baidu search SDK's PoiDetailResult (place detail answer). This stand-in runs
// no detail searches, so none is ever delivered.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
